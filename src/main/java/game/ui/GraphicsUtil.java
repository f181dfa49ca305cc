/*
 * Static drawing and number helpers for the game screens. They include image drawing that
 * tolerates null images and clamps source regions, plus colour and clip shortcuts and a 36-step
 * sine table. They also give random ranges, weighted die draws and a descending sort over the
 * shared sortKeys and sortValues arrays. The Offset variants add the play-area origin from
 * GameScreen2. Callers fill sortKeys and sortValues before calling quickSort, and saveClip holds
 * one clip for the next restoreClip.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Random;

final public class GraphicsUtil {
    static {
        // Runs once, when the class is first used.
        FontHolder.create();
    }

    /**
     * Shifts a source region that starts left of or above the image. E.g. srcX -3, width 10, destX
     * 20 becomes srcX 0, width 7, destX 23, so the visible part stays where it would have been
     * drawn.
     */
    public static void drawRegionClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
        if (srcX < 0) {
            width += srcX;
            destX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            height += srcY;
            destY -= srcY;
            srcY = 0;
        }

        // Then trims the region to the image's right and bottom edges.
        if ((srcX + width) > image.getWidth())
            width = (image.getWidth() - srcX);
        if ((srcY + height) > image.getHeight())
            height = (image.getHeight() - srcY);

        g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
    }

    public static void setColorRgb(Graphics g, int red, int green, int blue) {
        g.setColor(red, green, blue);
    }

    // sine of 36 steps a turn, scaled by 256
    private static final int[] SINES = {
            0, 44, 88, 128, 165, 196, 222, 241, 252, 256, 252, 241, 222, 196, 165, 128, 88, 44,
            0, -44, -88, -128, -165, -196, -222, -241, -252, -256, -252, -241, -222, -196, -165, -128, -88, -44
    };

    // cumulative thresholds of the die faces 1..6: a plain roll, and a roll after a six
    public static final int[] thresholdTable = {10, 20, 30, 40, 50, 60};
    public static final int[] weightTable = {11, 22, 33, 44, 55, 60};

    /**
     * Shared scratch arrays for quickSort: keys and the values carried with them, 4 entries each.
     */
    public static int[] sortKeys = new int[4];
    public static int[] sortValues = new int[4];

    private static Random random = new Random();
    /**
     * A single saved clip: a second saveClip overwrites the first.
     */
    private static int clipX, clipY, clipW, clipH;

    public static void drawImageRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
        // Skips a null image, an empty size, or a source start past the image.
        if (img == null || w <= 0 || h <= 0 || srcX >= img.getWidth() || srcY >= img.getHeight()) return;
        drawRegionClipped(g, img, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // draws relative to the 240x320 play area
    public static void drawImageRegionOffset(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
        drawImageRegion(g, img, GameScreen2.m_iAreaX + x, GameScreen2.m_iAreaY + y, srcX, srcY, w, h);
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        if (img != null) g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImageOffset(Graphics g, Image img, int x, int y) {
        drawImage(g, img, GameScreen2.m_iAreaX + x, GameScreen2.m_iAreaY + y);
    }

    public static void drawImageCentered(Graphics g, Image img, int w, int h) {
        drawImage(g, img, (w - imageWidth(img)) / 2, (h - imageHeight(img)) / 2);
    }

    public static void drawImageTopCenter(Graphics g, Image img, int w, int y) {
        drawImage(g, img, (w - imageWidth(img)) / 2, y);
    }

    public static int imageWidth(Image img) {
        return img == null ? 0 : img.getWidth();
    }

    public static int imageHeight(Image img) {
        return img == null ? 0 : img.getHeight();
    }

    public static void setColor(Graphics g, int rgb) {
        setColorRgb(g, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void fillRectColor(Graphics g, int x, int y, int w, int h, int rgb) {
        setColor(g, rgb);
        fillRect(g, x, y, w, h);
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
    }

    public static void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static int sin(int angle) {
        // Each step is 10 degrees. Negative angles wrap: -1 gives index 35, i.e. -44.
        return SINES[((angle % 36) + 36) % 36];
    }

    public static int cos(int angle) {
        // 9 steps are a quarter turn.
        return sin(angle + 9);
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    public static void seedRandom() {
        random.setSeed(System.currentTimeMillis());
    }

    public static int randomRange(int lo, int hi) {
        // Masking the sign bit keeps the remainder non-negative; both bounds are inclusive, so (1,
        // 6) gives 1 to 6.
        return lo + (random.nextInt() & 0x7FFFFFFF) % (hi - lo + 1);
    }

    // a die from 1 to 6 drawn against cumulative thresholds
    public static int pickWeighted(int[] table) {
        // r runs from 0 to the last threshold minus 1. With thresholdTable, r 25 stops at index 2
        // and returns face 3; with weightTable a 6 comes only for r 55-59, 5 chances in 60.
        int r = randomRange(0, table[table.length - 1] - 1);
        int face = 0;
        while (r >= table[face]) face++;
        return face + 1;
    }

    // sorts sortKeys from lo to hi, best (highest) first, carrying sortValues along
    public static void quickSort(int lo, int hi) {
        int i = lo;
        int j = hi;
        int pivot = sortKeys[(lo + hi) >> 1];
        while (i <= j) {
            while (sortKeys[i] > pivot) i++;
            while (sortKeys[j] < pivot) j--;
            if (i <= j) {
                int t = sortKeys[i]; sortKeys[i] = sortKeys[j]; sortKeys[j] = t;
                t = sortValues[i]; sortValues[i] = sortValues[j]; sortValues[j] = t;
                i++;
                j--;
            }
        }
        if (lo < j) quickSort(lo, j);
        if (i < hi) quickSort(i, hi);
    }

    // the current time in minutes
    public static long getAmsterdamMinutes() {
        // Whole minutes since the epoch.
        return System.currentTimeMillis() / 60000L;
    }
}
