package game.ui;

import javax.microedition.lcdui.Image;

/** Loads the game's numbered images: one PNG in the jar per (id, type), /img/<id>_<type>.png. */
public final class DataImageLoader
{
	// all images come from the jar, whatever the mode
	public static void setMode(int m)
	{
	}

	public static Image loadImage(int id, int type)
	{
		try
		{
			return Image.createImage("/img/" + id + "_" + type + ".png");
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
