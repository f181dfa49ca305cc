/*
 * Ties the MIDlet lifecycle to GameScreen2. The game is built on the first start and activated on
 * each start, paused in pauseApp, and shut down and dropped only on an unconditional destroy,
 * which quit also reports.
 */
package game.ui;

import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet 
{  
    public final void startApp() {
    	if (game == null) {
    		game = new GameScreen2(this);
    	}
    	GameScreen2.enterActive();
    }

    public final void pauseApp() {	
    	if (game != null) {
    		GameScreen2.leaveActive();
    	}
    }

    public final void destroyApp(boolean unconditional) {	
    	if (unconditional) {
    		if (game != null) {
    			GameScreen2.shutdown();
    		}
    		game = null;
    	}
    }
    
    public final void quit()
    {
    	this.destroyApp(true);	  
    	this.notifyDestroyed();
    }
	
	public GameScreen2 game;
}
