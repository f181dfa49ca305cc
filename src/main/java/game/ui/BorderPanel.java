/*
 * Draws a framed panel made of image pieces loaded by loadImages, with a translucent tiled fill, a
 * wrapped scrolling text list inside and optional scroll arrows and a hint line. loadImages must
 * run before setPosition, setSize, paint or paintCursor, since they all read the images array.
 * paint stores the interior rectangle in the public clip fields, and drawText then uses those
 * fields to place the text list.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BorderPanel
{
    private Image[] images;
    private int originX;
    private int originY;
    private int width;
    private int height;
    public boolean visible;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public int textIndex;

    public final void loadImages()
    {
        // Eleven pieces: images[8] is the fill tile, images[10] is the arrow sheet, and the rest
        // are the edges and corners that paint places.
        images = new Image[11];
        images[0] = DataImageLoader.loadImage(1, 4);
        images[1] = DataImageLoader.loadImage(2, 4);
        images[2] = DataImageLoader.loadImage(3, 4);
        images[3] = DataImageLoader.loadImage(4, 4);
        images[4] = DataImageLoader.loadImage(5, 4);
        images[5] = DataImageLoader.loadImage(6, 4);
        images[6] = DataImageLoader.loadImage(7, 4);
        images[7] = DataImageLoader.loadImage(8, 4);
        // Only the fill tile is made translucent, so the interior shows what is behind it while
        // the frame stays opaque.
        images[8] = withAlpha(DataImageLoader.loadImage(9, 4), 64);
        images[9] = DataImageLoader.loadImage(10, 4);
        images[10] = DataImageLoader.loadImage(11, 4);
    }

    private static Image withAlpha(Image image, int alpha) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Keeps each pixel's RGB and overwrites its alpha. For example, 0xFF336699 with alpha
            // 64 becomes 0x40336699, about a quarter opacity, even where the source pixel was
            // fully transparent.
            pixels[i] = (pixels[i] & 0x00FFFFFF) | (alpha << 24);
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    public final void setPosition(int x, int y)
    {
        // Moves left by half the border width so that x marks the middle of the two side borders'
        // extra width rather than the frame's left edge.
        originX = x - borderWidth() / 2;
        originY = y;
    }

    public final void setSize(int width, int height) {
        // Only the width grows to include both side borders. For example, with sides 8 and 6
        // pixels wide, setSize(100, 40) stores width 114 and height 40.
        this.width = width + borderWidth();
        this.height = height;
    }

    private int borderWidth() {
        return GraphicsUtil.imageWidth(images[6]) + GraphicsUtil.imageWidth(images[2]);
    }


    public final void paint(Graphics g, boolean wrapText, boolean drawHint)
    {
        if (!visible) {
            return;
        }
        GraphicsUtil.saveClip(g);
        // The interior starts inside the left and top border pieces and stops before the right and
        // bottom ones. The same rectangle clips the fill and is kept in the clip fields for the
        // text.
        int clipXStart = originX + images[6].getWidth();
        int clipYStart = originY + images[0].getHeight();
        int clipWidth = (width - images[2].getWidth()) - images[6].getWidth();
        int clipHeight = (height - images[4].getHeight()) - images[0].getHeight();
        g.setClip(clipXStart, clipYStart, clipWidth, clipHeight);
        int tilesX = width - images[2].getWidth();
        int tilesY = height - images[4].getHeight();

        for (int x = images[6].getWidth(); x < tilesX; x += images[8].getWidth()) {
            for (int y = images[0].getHeight(); y < tilesY; y += images[8].getHeight()) {
                g.drawImage(images[8], originX + x, originY + y, 0);
            }
        }

        // These values must be saved before drawText runs, because it reads the fields and not the
        // locals.
        clipX = clipXStart;
        clipY = clipYStart;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;

        // Each edge pass has its own clip so that repeated tiles cannot run past the frame where
        // the edge length is not a multiple of the tile size.
        g.setClip(originX, originY, width - images[2].getWidth(), height);
        for (int x = images[6].getWidth(); x <= width; x += images[4].getWidth()) {
            g.drawImage(images[0], originX + 0 + x, originY + 0, 0);
            g.drawImage(images[4], originX + 0 + x, originY + height - images[4].getHeight(), 0);
        }
        g.setClip(originX, originY, width, height - images[4].getHeight());
        for (int y = images[7].getHeight(); y <= height - images[5].getHeight(); y += images[2].getHeight()) {
            g.drawImage(images[2], originX + 0, originY + 0 + y, 0);
            g.drawImage(images[6], originX + width - images[2].getWidth(), originY + 0 + y, 0);
        }
        // Corners are drawn last so they cover the ends of the edge tiles.
        g.setClip(originX, originY, width, height);
        g.drawImage(images[1], originX + width - images[1].getWidth(), originY + 0, 0);
        g.drawImage(images[3], originX + width - images[3].getWidth(), originY + height - images[3].getHeight(), 0);
        g.drawImage(images[5], originX + 0, originY + height - images[5].getHeight(), 0);
        g.drawImage(images[7], originX + 0, originY + 0, 0);

        GraphicsUtil.restoreClip(g);
        if (wrapText)
            GameScreen2.fontRenderer.wrapText(GameScreen2.m_astrItems[textIndex].toCharArray(), clipWidth);
        drawText(g, GameScreen2.fontRenderer);

        if (drawHint)
            drawTextLine(g);
    }

    private void drawText(Graphics g, BitmapFont font)
    {
        font.drawScrollList(g,clipX,clipY,clipWidth,clipHeight);
    }

    public final void paintCursor(Graphics g, boolean showUp, boolean showDown)
    {
        if (!visible) {
            return;
        }

        if (images == null) {
            return;
        }
        int arrowWidth = GraphicsUtil.imageWidth(images[10]);
        // The arrow sheet holds two stacked halves, up on top and down below; for an odd height of
        // 15 each half is 7 rows.
        int arrowHalf = GraphicsUtil.imageHeight(images[10])/2;

        // The arrows sit just left of the bottom-right corner piece and are centred vertically
        // within the bottom edge strip.
        int x = (originX + width - GraphicsUtil.imageWidth(images[3])) - arrowWidth;
        int y = ((originY + height) - images[4].getHeight()) + (images[4].getHeight() - arrowHalf * 2) / 2;

        if (showUp){

            GraphicsUtil.drawImageRegion(g, images[10], x, y, 0, 0, arrowWidth, arrowHalf);
        }
        // down arrow
        if (showDown){
            GraphicsUtil.drawImageRegion(g, images[10], x, y+ arrowHalf, 0, arrowHalf, arrowWidth, arrowHalf);
        }
    }

    private void drawTextLine(Graphics g)
    {
        // The hint line sits one font line above the panel's bottom edge, and it is drawn at x 0
        // instead of the panel's left edge.
        int y = (originY + height) - 1 - GameScreen2.fontRenderer.lineHeight;
        GameScreen2.fontRenderer.drawHint(g,0,y);
    }
}
