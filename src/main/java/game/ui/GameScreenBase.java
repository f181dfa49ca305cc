/*
 * Base class for the game screen logic. The constructor records the MIDlet, creates a GameScreen
 * canvas bound to this object, creates a MadPlayerListener and makes the canvas current, while
 * subclasses supply key, pause, resume, resize and paint handling. getResourceValue reads a table
 * of eight integers from a bundled resource on first use and returns them by index.
 */
package game.ui;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreenBase 
{        
   
    public GameScreenBase(MIDlet midlet)
    {
        // midlet must be set before show, which looks up the Display through it.
        GameScreenBase.midlet = midlet;        
        canvas = new GameScreen(this);        
        new MadPlayerListener();
        show(canvas);
    }
    
    public static void show(GameScreen canvas)
    {
        Display.getDisplay(midlet).setCurrent(canvas);
    }
    
    public abstract void keyPressed(int keyCode);
    public abstract void keyReleased();
    public abstract void pause();
    public abstract void resume();
    public abstract void sizeChanged();
    
    public abstract void paint(Graphics g);
    
    public static GameScreen canvas;
    public static MIDlet midlet;	
    
    private static int resourceValues[] = null;
    
    public static int getResourceValue(int index)
    {
    	 // Loads only once. After a failed load the zeros stay cached and the load is not retried.
    	 if (resourceValues == null)
         {
             resourceValues = new int[8];
             DataInputStream dataInputStream = null;
             try
             {
                 dataInputStream = new DataInputStream((new Object()).getClass().getResourceAsStream("/res/WRdat.res"));
                 // Skips a 4-byte header, then reads eight big-endian ints; for example, bytes 00
                 // 00 01 2C give 300.
                 dataInputStream.skipBytes(4);
                 
                 byte bytes[] = new byte[4];
                 for (int i = 0; i < resourceValues.length; i++)
                 {
                     for (int j = 0; j < 4; j++)
                     {
                         bytes[j] = dataInputStream.readByte();
                     }
                     
                     resourceValues[i] = ((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16) + ((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff);
                 }
                 
             }
             catch (Exception e)
             {
                 // Any failure, even partway through reading, resets all eight values to 0.
                 for (int j = 0; j < resourceValues.length; j++)
                 {
                     resourceValues[j] = 0;
                 }
             }
             finally
             {
                 if (dataInputStream != null)
                 {
                     try
                     {
                         dataInputStream.close();
                     }
                     catch (Exception _ex)
                     {
                     }
                 }
             }
         }
         // index must be 0..7, otherwise the array access throws.
         return resourceValues[index];
    }
}
