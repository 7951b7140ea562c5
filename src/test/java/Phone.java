/*
 * Builds an emulator context without a window, registers the device once, and gives every caller a
 * new 176 by 208 black image as the screen. Each repaint the MIDlet requests is painted straight
 * onto the current screen image, so canvas painting done under the frame loop lands where pixel
 * reads it back.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Installs the emulator's device without a window, so that images, graphics and the MIDlet run
 * headless, and gives a black screen to draw on.
 */
final class Phone {

    /**
     * This image is replaced on every install, and the repaint hook always paints onto the latest
     * one.
     */
    static Image screen;

    static Graphics install() throws Exception {
        // The device is global to the emulator, so it is created only on the first call; later
        // calls keep it and just replace the screen.
        if (DeviceFactory.getDevice() == null) {
            EmulatorContext context = new EmulatorContext() {
                // the window's part: each repaint the MIDlet asks for is painted on the screen
                final DisplayComponent component = new NoUiDisplayComponent() {
                    public void repaintRequest(int x, int y, int width, int height) {
                        // Repaints the whole current display at once and ignores the requested
                        // rectangle; it goes through the bridge's current MIDlet, which the
                        // frame-loop test sets before startApp.
                        MIDletBridge.getMIDletAccess().getDisplayAccess().paint(screen.getGraphics());
                    }
                };
                final InputMethod inputMethod = new J2SEInputMethod();
                final DeviceDisplay display = new J2SEDeviceDisplay(this);
                final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return component;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return display;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    return getClass().getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
                    DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        }
        screen = Image.createImage(176, 208);
        Graphics g = screen.getGraphics();
        // A new mutable image starts white, so it is filled black to keep the white sprites and
        // the coloured rings distinct from the background.
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        return g;
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB, and the mask drops the alpha byte so checks compare plain values such
        // as 0xFFFFFF.
        return rgb[0] & 0xFFFFFF;
    }
}
