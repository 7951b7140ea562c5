import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game: owns the map, the direction tables and the walkers, runs the frame loop on a
 * full-screen canvas and moves the crosshair that shoots the walkers.
 */
public final class MissionVietnam_N60 extends MIDlet implements Runnable {

    static final int TILE_SIZE = 16;
    static final int FRAME_MILLIS = 40;
    static final int CROSSHAIR_STEP = 4;

    // Tile codes: 0 regular, 1 alternate, 2 between regular and alternate ground, 3 beside
    // alternate ground, 4 and 5 repick the heading on every step.
    final byte[][] tileMap = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 4, 0, 0, 0, 0, 0, 0, 0, 5, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 2, 2, 2, 2, 2, 0, 0, 0},
        {0, 0, 3, 1, 1, 1, 1, 1, 3, 0, 0},
        {0, 0, 3, 1, 1, 1, 1, 1, 3, 0, 0},
        {0, 0, 3, 1, 1, 1, 1, 1, 3, 0, 0},
        {0, 0, 0, 2, 2, 2, 2, 2, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 5, 0, 0, 0, 0, 0, 0, 0, 4, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };

    // Headings: 0 down, 1 left, 2 right, 3 down left, 4 down right, 5 up, 6 up left, 7 up right.
    final byte[] directionsFromRegularTile = {0, 3, 4, 5, 6, 7}; // cross the tile
    final byte[] directionsFromAlternateTile = {1, 2};          // walk along it
    final byte[] tile4Directions = {0, 1, 2, 5};
    final byte[] tile5Directions = {3, 4, 6, 7};
    // Each bounce table leads back into the play area from the edge its heading ran into.
    final byte[] bounceDown = {5, 6, 7};
    final byte[] bounceLeft = {2, 4, 7};
    final byte[] bounceRight = {1, 3, 6};
    final byte[] bounceDownLeft = {2, 5, 7};
    final byte[] bounceDownRight = {1, 5, 6};
    final byte[] bounceUp = {0, 3, 4};
    final byte[] bounceUpLeft = {0, 2, 4};
    final byte[] bounceUpRight = {0, 1, 3};

    // The art is missing: blank placeholder frames of the sprite's size.
    final Image[] walkerFrames = blankFrames(28);
    final Image[] deathFrames = blankFrames(4);
    final Image[] overlayFrames = blankFrames(9);

    private final Random random = new Random();
    final Walker[] walkers;
    final Screen screen = new Screen();
    int crossX = 88, crossY = 95; // crosshair position
    /**
     * run() reads this field at the top of every frame, so volatile makes a null set by pauseApp
     * or destroyApp seen there, and the loop ends after at most one more frame.
     */
    private volatile Thread loop;

    public MissionVietnam_N60() {
        walkers = new Walker[] {
            new Walker(this, null, 40, 40, 60),
            new Walker(this, null, 136, 40, 75),
            new Walker(this, null, 88, 100, 90),
            new Walker(this, null, 56, 160, 105)
        };
    }

    private static Image[] blankFrames(int count) {
        Image[] frames = new Image[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Image.createImage(16, 24);
        }
        return frames;
    }

    protected void startApp() {
        screen.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(screen);
        loop = new Thread(this);
        loop.start();
    }

    protected void pauseApp() {
        loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    public void run() {
        // The loop ends once loop is null or names another thread, so a second startApp leaves
        // only the newest thread running.
        while (loop == Thread.currentThread()) {
            screen.repaint();
            // This waits until paint has finished, so each frame paints once before the sleep and
            // repaints never pile up.
            screen.serviceRepaints();
            try {
                // An interrupt only cuts the sleep short; only the loop condition ends the loop.
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 0 to n - 1.
     */
    int randomInt(int n) {
        // n must be positive, else nextInt throws IllegalArgumentException.
        return random.nextInt(n);
    }

    /**
     * low to high, both included.
     */
    int randomBetween(int low, int high) {
        // Example: randomBetween(10, 15) adds nextInt(6) to 10. A high below low makes the
        // argument zero or negative, and nextInt throws.
        return low + random.nextInt(high - low + 1);
    }

    int tileRow(int x, int y) {
        // Integer division: y 90 gives row 5, y 15 row 0. It truncates toward zero, so y -1 also
        // gives row 0.
        return y / TILE_SIZE;
    }

    int tileColumn(int x, int y) {
        return x / TILE_SIZE;
    }

    /**
     * The arc centred on (x, y).
     */
    void drawArc(Graphics g, int x, int y, int w, int h, int startAngle, int arcAngle) {
        // Turns the centre into the top left of the bounding box: w 23 at x 100 gives left 89.
        g.drawArc(x - w / 2, y - h / 2, w, h, startAngle, arcAngle);
    }

    final class Screen extends Canvas {

        protected void paint(Graphics g) {
            // The whole canvas is cleared first, or each walker would leave last frame's sprite
            // behind.
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int i = 0; i < walkers.length; i++) {
                walkers[i].render(g);
            }
            g.setColor(0xFFFF00);
            g.drawLine(crossX - 4, crossY, crossX + 4, crossY);
            g.drawLine(crossX, crossY - 4, crossX, crossY + 4);
        }

        protected void keyPressed(int keyCode) {
            switch (getGameAction(keyCode)) {
                case UP:
                    // The crosshair stays within x 15-165 and y 15-175.
                    crossY = Math.max(15, crossY - CROSSHAIR_STEP);
                    break;
                case DOWN:
                    crossY = Math.min(175, crossY + CROSSHAIR_STEP);
                    break;
                case LEFT:
                    crossX = Math.max(15, crossX - CROSSHAIR_STEP);
                    break;
                case RIGHT:
                    crossX = Math.min(165, crossX + CROSSHAIR_STEP);
                    break;
                case FIRE:
                    // each live walker whose sprite, drawn HCENTER | BOTTOM, holds the crosshair
                    int width = walkerFrames[0].getWidth();
                    int height = walkerFrames[0].getHeight();
                    for (int i = 0; i < walkers.length; i++) {
                        Walker w = walkers[i];
                        int left = w.xPos - width / 2;
                        if (w.alive && crossX >= left && crossX < left + width
                                && crossY >= w.yPos - height && crossY < w.yPos) {
                            // One shot kills every live walker whose box holds the crosshair, not
                            // just the first.
                            w.alive = false;
                        }
                    }
                    break;
            }
        }
    }
}
