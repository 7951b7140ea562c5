// Stand-in for the Nokia UI API's DirectGraphics, which no registry here serves: only the members
// the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    /**
     * Draws the image at (x, y) by its anchor, mirrored left to right when manipulation holds
     * FLIP_HORIZONTAL.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
