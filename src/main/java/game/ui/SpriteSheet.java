/*
 * Cuts one loaded image into a grid of equal frames and draws a frame by index at a point, shifted
 * by MIDP anchor flags. The constructor loads the image and builds the frame table. If that fails,
 * the exception is swallowed, and every later draw fails inside its own try and draws nothing. The
 * three draw methods share the anchor rules and differ only in the region drawn: a plain region,
 * an offset region, or a narrowed region.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	private Image image = null;	    
    private int[][] frames;
    
    public int frameWidth;
    public int frameHeight;
        
    
    public SpriteSheet(int imageId, int resType, int hFrames, int vFrames)
    {
        try
        {
            image = DataImageLoader.loadImage(imageId, resType);
            splitFrames(hFrames, vFrames);
        }catch(Exception e){}
        
    }
    
    private final void splitFrames(int hFrames, int vFrames)
    {
        // Frames are stored row by row at index x + y * hFrames, so in an 18 by 3 sheet frame 20
        // sits at column 2, row 1. Pixels left over from the integer division are never drawn.
        frames = new int[hFrames * vFrames][4];
        
        frameWidth = image.getWidth() / hFrames;
        frameHeight = image.getHeight() / vFrames;
        
        for(int y = 0; y < vFrames; y++)
        {
        	for(int x = 0; x < hFrames; x++)
            {
        		int rect[] = frames[x + (y * hFrames)];
                rect[0] = x * frameWidth;
                rect[1] = y * frameHeight;
                rect[2] = frameWidth;
                rect[3] = frameHeight;
            }
        }
    }
        
    
    public final void drawFrame(Graphics g, int frameIndex, int x, int y, int anchor)
    {
        try
        {
        	int rect[] = frames[frameIndex];
        	
        	// HCENTER is tested before RIGHT, so it wins when both are set. With neither flag, x
        	// and y stay the top-left corner.
        	if((anchor & Graphics.HCENTER) != 0)
        	{
        		x = x - (rect[2] / 2);
        	}
        	else
        	if((anchor & Graphics.RIGHT) != 0)
        	{
        		x = x - rect[2];
        	}
        	
        	if((anchor & Graphics.VCENTER) != 0)
        	{
        		y = y - (rect[3] / 2);
        	}
        	else
        	if((anchor & Graphics.BOTTOM) != 0)
        	{
        		y = y - rect[3];
        	}                
             
            GraphicsUtil.drawImageRegion(g, image, x, y, rect[0], rect[1], rect[2], rect[3]);
        }catch(Exception e){}
    }
    
    public final void drawFrameInArea(boolean inPlayArea, Graphics g, int frameIndex, int x, int y, int anchor)
    {
        try
        {
        	int rect[] = frames[frameIndex];
        	
        	if((anchor & Graphics.HCENTER) != 0)
        	{
        		x = x - (rect[2] / 2);
        	}
        	else
        	if((anchor & Graphics.RIGHT) != 0)
        	{
        		x = x - rect[2];
        	}
        	
        	if((anchor & Graphics.VCENTER) != 0)
        	{
        		y = y - (rect[3] / 2);
        	}
        	else
        	if((anchor & Graphics.BOTTOM) != 0)
        	{
        		y = y - rect[3];
        	}                
             
        	if(inPlayArea)
        		GraphicsUtil.drawImageRegionOffset(g, image, x, y, rect[0], rect[1], rect[2], rect[3]);
        	else
        		GraphicsUtil.drawImageRegion(g, image, x, y, rect[0], rect[1], rect[2], rect[3]);        		
        }catch(Exception e){}
    }
    
    // draws only the rightmost visibleWidth pixels of the frame
    public final void drawFrameClipped(Graphics g, int frameIndex, int x, int y, int visibleWidth, int anchor)
    {
        try
        {
        	int rect[] = frames[frameIndex];
        	
        	if((anchor & Graphics.HCENTER) != 0)
        	{
        		x = x - (rect[2] / 2);
        	}
        	else
        	if((anchor & Graphics.RIGHT) != 0)
        	{
        		x = x - rect[2];
        	}
        	
        	if((anchor & Graphics.VCENTER) != 0)
        	{
        		y = y - (rect[3] / 2);
        	}
        	else
        	if((anchor & Graphics.BOTTOM) != 0)
        	{
        		y = y - rect[3];
        	}                
             
            // Source x moves right by frameWidth - visibleWidth, so with frameWidth 10 and
            // visibleWidth 4, frame pixels 6..9 are drawn. Anchoring still uses the full frame
            // width.
            GraphicsUtil.drawImageRegion(g, image, x, y, rect[0] + (frameWidth - visibleWidth), rect[1], visibleWidth, rect[3]);
        }catch(Exception e){}
    }
}
