/*
 * Draws fixed-width bitmap text from a glyph sprite sheet whose frame order follows charset, using
 * either a String looked up in charset or glyph indices given directly. init() must run before any
 * width or drawing call, because those read frame sizes from the sprite sheets it builds. Both
 * centered drawing methods can add a two-part frame image behind the text, side arrows, and a
 * blinking cursor around one glyph, all controlled by a packed cursor value and
 * GameScreen2.frameCount.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapText 
{    
    /**
     * Frame indices into the arrows sheet, which init() splits into four frames in one row.
     */
    public static int leftArrow = 0;
    public static int rightArrow = 1;
    public static int cursorTop = 2;
    public static int cursorBottom = 3;
    
    /**
     * Cursor indices at which the left or right side arrow is hidden, so an edit position stays
     * within 0..7.
     */
    public static int leftLimit = 0;
    public static int rightLimit = 7;
	
	public Image fontImage;
	public SpriteSheet glyphs;
	public SpriteSheet arrows;
	public String charset;
	
	public BitmapText()
	{		 
		// The character at position n selects glyph frame n, so the 41 characters cover indices
		// 0..40.
		charset = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZ .-/:0123456789");
	}
	
	public final void init()
	{
		arrows = new SpriteSheet(20, 4, 4, 1);        
        glyphs = new SpriteSheet(19, 4, 18, 3);
        fontImage = DataImageLoader.loadImage(18, 4);
	}
	
	public final int indicesWidth(int indices[])
    {
        // Every glyph takes the same cell width, so 5 glyphs of 8 pixels give 40.
        int cellWidth = glyphs.frameWidth;
        int width = indices.length * cellWidth;
        return width;
    }

    public final int textWidth(String text)
    {
        int cellWidth = glyphs.frameWidth;
        int width = text.length() * cellWidth;
        return width;
    }
    
    public final String toText(int indices[])
    {
        StringBuffer text = new StringBuffer();
        for(int c : indices)
        {
            // Each index must lie in 0..40, otherwise substring throws.
            String s = charset.substring(c, c + 1);
            text.append( s );
        }
        return text.toString();
    }

    public final int[] toIndices(String text)
    {
        int indices[] = new int[text.length()];
        int len = indices.length;
        for(int i = 0; i < len; i++)
        {
            // Characters not in charset, such as lowercase letters, map to -1. drawFrame catches
            // the bad index and draws nothing in that cell.
            indices[i] = charset.indexOf(text.charAt(i));
        }
        return indices;
    }
    
    public final void drawIndices(Graphics g, int[] text, int x, int y)
    {
        int len = text.length;
        int cellWidth = glyphs.frameWidth;
        for(int i = 0; i < len; i++)
        {
            int c = text[i];
            glyphs.drawFrame(g, c, x, y, 0);            
            x += cellWidth;
        }
    }

    public final void drawText(Graphics g, String text, int y, boolean displayArrows, int cursorPos)
    {
    	// cursorPos packs a display flag in bits 4..7 and a glyph index in bits 0..3. For example,
    	// 0xF3 puts the cursor on glyph 3, while 0 shows neither the cursor nor the arrows.
    	int cursorMode = (cursorPos & 0xF0);
    	int cursorIndex = cursorPos & 0xF;
    	
    	boolean cursorDisplayMode = cursorMode != 0;
    	
        int cellWidth = glyphs.frameWidth;
        int cellHeight = glyphs.frameHeight;
          
        int width = text.length() * cellWidth;
    
        int x = (GameScreen2.screenWidth - width) / 2;
    
        int fontImageWidth = GraphicsUtil.imageWidth(fontImage);
        int fontImageHeight = GraphicsUtil.imageHeight(fontImage);
        
        int deltaY = (fontImageHeight - cellHeight) / 2;
    
        // The frame image is drawn as its two outer ends, each halfWidth wide, so it stretches to
        // fit. With 8 glyphs of 8 pixels, width is 64 and halfWidth is 36, so the pieces span
        // x-4..x+32 and x+32..x+68. This assumes fontImage is at least halfWidth wide.
        int halfWidth = (width / 2) + 4;
        
        if(displayArrows)
        {       	            
            GraphicsUtil.drawImageRegion(g, fontImage, x - 4 , y, 0, 0, halfWidth, fontImageHeight);        
            GraphicsUtil.drawImageRegion(g, fontImage, (x + halfWidth) - 4 , y, fontImageWidth - halfWidth, 0, halfWidth, fontImageHeight);
        
        
            // The arrows blink, since frameCount & 7 is above 3 for four frames out of every
            // eight.
            if((cursorPos != 0) && ((GameScreen2.frameCount & 7) > 3))
            {
            	// At each limit the arrow pointing further out is hidden, so index 0 drops the
            	// left arrow.
            	if(cursorIndex != leftLimit)
            	{
            		arrows.drawFrame(g, leftArrow, x - 4, y + (fontImageHeight >> 1), Graphics.RIGHT | Graphics.VCENTER);
            	}
            	
            	if(cursorIndex != rightLimit)
            	{
            		arrows.drawFrame(g, rightArrow, (x + width) + 4, y + (fontImageHeight >> 1), Graphics.VCENTER);
            	}
            }
        }
           
        int len = text.length();
        for(int i = 0; i < len; i++)
        {
            char c = text.charAt(i);
            int index = charset.indexOf(c);
            glyphs.drawFrame(g, index, x, y + deltaY, 0);
            // The cursor needs both the frame display and the flag bits, and it blinks in the same
            // phase as the arrows.
            if(displayArrows && cursorDisplayMode && (i == cursorIndex))
            {
                if((GameScreen2.frameCount & 7) > 3)
                {
                    arrows.drawFrame(g, cursorTop, x, y, Graphics.BOTTOM);
                    arrows.drawFrame(g, cursorBottom, x, y + fontImageHeight, 0);
                }
            }
            x += cellWidth;
        }
    }

    public final void drawIndexedText(Graphics g, int[] indices, int y, boolean displayArrows, int cursorPosition)
    {
    	// Uses the same packing and layout as drawText, but takes glyph indices directly with no
    	// charset lookup.
    	int cursorMode = (cursorPosition & 0xF0);
    	int cursorPos = cursorPosition & 0xF;
    	
    	boolean cursorDisplayMode = (cursorMode != 0);
    	
        int cellWidth = glyphs.frameWidth;
        int cellHeight = glyphs.frameHeight;
        int width = indices.length * cellWidth;
        int x = (GameScreen2.screenWidth - width) / 2;
        int fontImageWidth = GraphicsUtil.imageWidth(fontImage);
        int fontImageHeight = GraphicsUtil.imageHeight(fontImage);
        int deltaY = (fontImageHeight - cellHeight) / 2;
        int imageWidth = width / 2 + 4;
        if(displayArrows)
        {
            GraphicsUtil.drawImageRegion(g, fontImage, x - 4, y, 0, 0, imageWidth, fontImageHeight);
            GraphicsUtil.drawImageRegion(g, fontImage, x + imageWidth - 4, y, fontImageWidth - imageWidth, 0, imageWidth, fontImageHeight);
            if(cursorPosition != 0 && (GameScreen2.frameCount & 7) > 3)
            {
            	if(cursorPos != leftLimit)
            	{
            		arrows.drawFrame(g, leftArrow, x - 4, y + (fontImageHeight >> 1), Graphics.RIGHT | Graphics.VCENTER);
            	}
            	
            	if(cursorPos != rightLimit)
            	{
            		arrows.drawFrame(g, rightArrow, x + width + 4, y + (fontImageHeight >> 1), Graphics.VCENTER);
            	}
            }
        }
        
        int len = indices.length;
        for(int i = 0; i < len; i++)
        {
            int imageIndex = indices[i];
            glyphs.drawFrame(g, imageIndex, x, y + deltaY, 0);
            if(displayArrows && cursorDisplayMode && i == cursorPos && (GameScreen2.frameCount & 7) > 3)
            {
                arrows.drawFrame(g, cursorTop, x, y, Graphics.BOTTOM);
                arrows.drawFrame(g, cursorBottom, x, y + fontImageHeight, 0);
            }
            x += cellWidth;
        }

    }   
}
