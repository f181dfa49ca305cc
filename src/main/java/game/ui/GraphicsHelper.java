package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class GraphicsHelper {
    static {
        FontHolder.create();
    }

    public static void drawRegionClipped(Graphics GGfx, Image fSprite, int iX, int iY, int iWidth, int iHeight, int iTransform, int iX1, int iY1, int iWidth0) {
        if (iX < 0) {
            iWidth += -iX;
            iX = 0;
        }
        if (iY < 0) {
            iHeight += -iY;
            iY = 0;
        }

        if ((iX + iWidth) > fSprite.getWidth())
            iWidth = (fSprite.getWidth() - iX);
        if ((iY + iHeight) > fSprite.getHeight())
            iHeight = (fSprite.getHeight() - iY);

        GGfx.drawRegion(fSprite, iX, iY, iWidth, iHeight, iTransform, iX1, iY1, iWidth0);
    }

    public static void setColorRgb(Graphics GGfx, int iR, int iG, int iB) {
        GGfx.setColor(iR, iG, iB);
    }

}
