/*
 * Wraps the default font. The constructor calls GameScreenBase.getResourceValue with 1, 2 or 3 for
 * a small, medium or large font, and skips this when the font is null. Instances come from
 * create().
 */
package game.ui;

import javax.microedition.lcdui.Font;

public final class FontHolder 
{
	private FontHolder(Font font)
	{
		this.font = font;
		if(this.font == null) return; 
		
		if(this.font.getSize() == Font.SIZE_SMALL)
		{
			GameScreenBase.getResourceValue(1);
		}else
		if(this.font.getSize() == Font.SIZE_MEDIUM)
		{
			GameScreenBase.getResourceValue(2);
		}else
		if(this.font.getSize() == Font.SIZE_LARGE)
		{
			GameScreenBase.getResourceValue(3);
		}
	}
	
	public static FontHolder create()
	{
		return new FontHolder(Font.getDefaultFont());
	}
	
	public Font font;
}
