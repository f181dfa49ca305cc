/*
 * Draws game text with the device font in a normal and a highlight colour read from a resource. It
 * centres strings, prefixes selected menu items, and wraps long text into a static line list that
 * drawScrollList paints inside a clipped area scrolled by key presses. loadFont must run before
 * any drawing or measuring, since it sets the font and lineHeight. wrapText resets the scroll and
 * only appends lines, so old lines stay until clearWrappedLines is called.
 */
package game.ui;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Font of menus, messages and text panels: draws with the device font, in the colours read from font.bin.
 */
public final class BitmapFont
{
	public int lineHeight;
	public boolean m_bLineStyle;

	// Position and width of the text drawn last by drawGlyphsCentered
	public int textX;
	public int textY;
	public int textWidth;

	public static int scrollOffset;
	public static int scrollVelocity;

	private static Vector wrappedLines = new Vector();

	private Font font;
	private int color = 0xFFFFFF;
	private int highlightColor = 0xFFFF00;

	/** Reads the text colour and the highlight colour (3 bytes R, G, B each). */
	public final void loadFont(String path)
	{
		font = FontHolder.create().font;
		// Two extra pixels per line; drawChars draws one pixel below y, so text keeps a one-pixel
		// margin above and below.
		lineHeight = font.getHeight() + 2;
		try
		{
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
			color = readColor(in);
			highlightColor = readColor(in);
			in.close();
		}
		catch (Exception e)
		{
		}
	}

	private static int readColor(DataInputStream in) throws Exception
	{
		// Packs three bytes into 0xRRGGBB, e.g. 255, 128, 0 gives 0xFF8000.
		return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
	}

	public final int getTextWidth(char[] chars)
	{
		return font.charsWidth(chars, 0, chars.length);
	}

	public final char[] toCharIndices(String text)
	{
		return text.toCharArray();
	}

	public static char[] textToChars(int id)
	{
		return GameScreen2.getString(id).toCharArray();
	}

	public static char[] concatChars(char[] a, char[] b)
	{
		char[] chars = new char[a.length + b.length];
		System.arraycopy(a, 0, chars, 0, a.length);
		System.arraycopy(b, 0, chars, a.length, b.length);
		return chars;
	}

	private void drawChars(Graphics g, char[] chars, int x, int y, boolean highlight)
	{
		g.setFont(font);
		if (m_bLineStyle)
		{
			// Line style paints a black band the full screen width behind the text, whatever x is.
			GraphicsUtil.fillRectColor(g, 0, y, GameScreen2.screenWidth, lineHeight, 0x000000);
		}
		GraphicsUtil.setColor(g, highlight ? highlightColor : color);
		g.drawChars(chars, 0, chars.length, x, y + 1, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawText(Graphics g, int id, int x, int y, boolean highlight)
	{
		drawChars(g, textToChars(id), x, y, highlight);
	}

	public final void drawTextCentered(Graphics g, int id, int x, int y, int w, int h, boolean highlight)
	{
		drawGlyphsCentered(g, textToChars(id), x, y, w, highlight);
	}

	public final void drawGlyphsCentered(Graphics g, char[] chars, int x, int y, int w, boolean highlight)
	{
		textWidth = getTextWidth(chars);
		// E.g. x=0, w=176 and textWidth=60 give textX=58; text wider than w gets a negative
		// offset.
		textX = x + (w - textWidth) / 2;
		textY = y;
		drawChars(g, chars, textX, textY, highlight);
	}

	public final void drawMenuItem(Graphics g, int id, int x, int y, boolean selected)
	{
		char[] chars = textToChars(id);
		if (selected)
		{
			chars = concatChars(toCharIndices("> "), chars);
		}
		drawChars(g, chars, x, y, selected);
	}

	/** Draws the "press 5" line across the screen. */
	public final void drawHint(Graphics g, int x, int y)
	{
		drawTextCentered(g, 33, x, y, GameScreen2.screenWidth, lineHeight, true);
	}

	public final void wrapText(char[] chars, int width)
	{
		resetScroll();
		wrapTextNoReset(chars, width);
	}

	/** Breaks the text into lines of at most the given width, at spaces and at line breaks. */
	public final void wrapTextNoReset(char[] chars, int width)
	{
		int start = 0;
		// Using <= means empty input, or text ending in '\n', still adds one trailing empty line.
		while (start <= chars.length)
		{
			int end = start;
			int lastSpace = -1;
			while (end < chars.length && chars[end] != '\n')
			{
				if (chars[end] == ' ')
				{
					lastSpace = end;
				}
				// The end > start test puts at least one character on each line, even one wider
				// than width, so start always advances.
				if (font.charsWidth(chars, start, end - start + 1) > width && end > start)
				{
					break;
				}
				end++;
			}
			// Only when width stopped the scan does the break move back to the last space; a space
			// at start is ignored so the line cannot be empty.
			if (end < chars.length && chars[end] != '\n' && lastSpace > start)
			{
				end = lastSpace;
			}
			char[] line = new char[end - start];
			System.arraycopy(chars, start, line, 0, line.length);
			wrappedLines.addElement(line);
			// Skips the space or newline at the break so the next line does not begin with it.
			start = (end < chars.length && (chars[end] == '\n' || chars[end] == ' ')) ? end + 1 : end;
			if (end >= chars.length)
			{
				break;
			}
		}
	}

	/** Draws the wrapped lines inside the given area, scrolled by holding up or down. */
	public final void drawScrollList(Graphics g, int x, int y, int w, int h)
	{
		// E.g. 10 lines of 14 pixels in an area of h=100 allow scrolling by at most 40.
		int maxOffset = wrappedLines.size() * lineHeight - h;
		if (maxOffset < 0)
		{
			maxOffset = 0;
		}
		// While key code -1 or -2 is held, the offset moves half a line per call, back or forward.
		if (GameScreen2.m_iKeyCode == -1)
		{
			scrollVelocity = -lineHeight / 2;
		}
		else if (GameScreen2.m_iKeyCode == -2)
		{
			scrollVelocity = lineHeight / 2;
		}
		else
		{
			scrollVelocity = 0;
		}
		scrollOffset += scrollVelocity;
		if (scrollOffset > maxOffset)
		{
			scrollOffset = maxOffset;
		}
		if (scrollOffset < 0)
		{
			scrollOffset = 0;
		}

		// The caller's clip is saved first so restoreClip can undo the narrower clip below.
		GraphicsUtil.saveClip(g);
		g.setClip(x, y, w, h);
		for (int i = 0; i < wrappedLines.size(); i++)
		{
			char[] line = (char[]) wrappedLines.elementAt(i);
			// Every line is drawn, centred; the clip hides those scrolled outside the area.
			drawChars(g, line, x + (w - getTextWidth(line)) / 2, y + i * lineHeight - scrollOffset, false);
		}
		GraphicsUtil.restoreClip(g);
	}

	public static void resetScroll()
	{
		scrollOffset = 0;
		scrollVelocity = 0;
	}

	public static void clearWrappedLines()
	{
		wrappedLines.removeAllElements();
	}
}
