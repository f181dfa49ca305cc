/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.DirectGraphics), which no registry serves:
 * drawImage draws through MIDP 2.0 Graphics.drawRegion, the manipulation taken as a
 * MIDP Sprite transform (0 draws the image as it is).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), manipulation, x, y, anchor);
    }
}
