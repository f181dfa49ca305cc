package game.ui;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import TalraRio.YamsGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class GameScreen2 extends GameScreenBase {

	public static Image		m_fSplashImage	= null;
	public static Image		m_fLogoImage	= null;
	public Image	m_obSpriteImgLandScape = null;
	
	public static int		screenWidth;
	public static int		screenHeight;
	public static int		m_iCenterX;
	public static int		m_iCenterY;
	public static int		m_iAreaX;
	public static int		m_iAreaY;
	public static int		m_iKeyCode;
	public static int		keyAction;
	public static boolean	m_bIsKeyPressed;
	public static int		m_iState;
	public static int		m_iStateNext;
	public int 				m_iMemGCDelay;
	public long				m_lTotalMemory = 0L;
	public long				m_lFreeMemory = 0L;
	
	public static int	m_iLeftSoftKey;
	public static int	m_iRightSoftKey;
	
	public static boolean m_bIsLandScapeMode = false;
	
	public static int m_iSoftkeyWidth;
	public static int m_iSoftkeyHeight;
	public static Image m_fSoftkey_img = null;
	public static int m_iLeftKeyX = -1;
	public static int m_iRightKeyX = -1;
	
	public static BorderPanel messagePanel;
	
	public static int frameCount;
	public static int m_iTime = 0;
	
	// Global registered status
	public static boolean m_bRegistered;
	public static boolean m_bScreenPaintNeeded;
	public static boolean m_bScreenPaused;
	
	public static GameMidlet	m_obMidlet ;
	public static BitmapFont	fontRenderer;
	public static BitmapText	bitmapText;
	
	public static int	m_iNetConnectionMode;
	public static String m_strWAPLink ; // WAP link from the application properties, or "http://"
	
	// Session flag
	public static boolean	m_bSessionStarted; 
	
	// Pointer state
	public static boolean m_bIsPressedEvent;
	public static int m_iStylusX;
	public static int m_iStylusY;
	
	public static int m_iReturnState;
	
	public static int m_iSavedLeftKey;
	public static int m_iSavedRightKey;
	
	public GameScreen2(GameMidlet m) {
		super (m) ;
		m_obMidlet = m;
		
		// Init loader
		DataImageLoader.setMode(0);
		
		/** Get the registered status */
		m_bRegistered = false;
		
		/**
		 * Init default settings, then load saved data
		 * which also returns the registered status 
		 */
		initDefaults();
		// Defaults are set first so that the saved state, read here, overwrites them.
		m_bRegistered = RecordStore2.loadState();
		
		/** Preset session indicator */
		m_bSessionStarted = false;
		
		/** Init memory tuning */
		m_iMemGCDelay = 0;
		
		/** Seed random generator */
		GraphicsUtil.seedRandom();
			
		/** Preset screen paint flag */
		m_bScreenPaintNeeded = false;
		m_bScreenPaused = false;
		
		/**
		 * Init display in fullscreen mode
		 * Retrieve size of canvas
		 */
		canvas.setFullScreenMode(true);
		// The offsets below center a 240x320 area and go negative on smaller screens. For example,
		// 176x208 gives -32 and -56.
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight() ;
		
		/** Calculate level offsets */
		m_iAreaX = ((screenWidth - 240) / 2);
		m_iAreaY = ((screenHeight - 320) / 2);
		
		/** Determine screen center */
		m_iCenterX = screenWidth >> 1;
		m_iCenterY = screenHeight >> 1;
		
		/** Init software keys */
		setSoftKeys(-1, -1);
		
		/**
		 * Init key variables
		 */
		m_iKeyCode 			= 0;
		keyAction 		= 0;
		m_bIsKeyPressed 	= false;
		
		// Save related
		loadingFlag = false;

		// Net connection mode
		detectNetConnectionMode() ;
		
		// Init menu 
		// determine whether to use normal or advanced text
		MenuScreen.copyTables(m_iNetConnectionMode > 0);
		
		// Load available languages from file
		loadLangNames();
		
		// Load current language
		loadLanguage(m_strLanguage);
		
		// Load SoftKey image
		m_fSoftkey_img = loadImage("/softkey.png");
		// The soft key image holds five equal frames side by side. A soft key index selects one
		// frame, and -1 means none.
		m_iSoftkeyWidth = GraphicsUtil.imageWidth(m_fSoftkey_img) / 5;
		m_iSoftkeyHeight = GraphicsUtil.imageHeight(m_fSoftkey_img);

		// Load LandScape Mode picture
		m_obSpriteImgLandScape = loadImage("/warning_landscape.png");
		
		fontRenderer = new BitmapFont();
		fontRenderer.loadFont("/font.bin");
		
		bitmapText = new BitmapText();
		bitmapText.init();

		/** Create message panel */
		messagePanel = new BorderPanel();
		messagePanel.loadImages();
		messagePanel.visible = false;
		
		/** Init the game with the logo state */
		m_iStateNext = 1;
		m_iTime = 0;
		// State 1, the logo, is entered at once, so the first paint already shows it.
		changeState();
	}

	public static void enterActive() { 
		canvas.startRepaintLoop(70, 1);
	}
	
	public static void leaveActive() {
		canvas.stopRepaintLoop();
		// The next paint during a game then opens the pause menu.
		m_bScreenPaintNeeded = true;
	}

	/** Stops painting when the application is destroyed. */
	public static void shutdown() {
		canvas.stopRepaintLoop();
	}

	/** Re-reads the canvas size and updates the landscape flag and offsets. */
	public final void sizeChanged() {
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		
		// Landscape means width greater than height, so a square screen counts as portrait.
		if(screenWidth > screenHeight) 
			m_bIsLandScapeMode = true;
		else
			m_bIsLandScapeMode = false;
		
		/** Calculate level offsets */
		m_iAreaX = ((screenWidth - 240) / 2);
		m_iAreaY = ((screenHeight - 320) / 2);
	}
	
	private static String getWAPLink() {
		try {
			return m_obMidlet.getAppProperty("WAP-LINK");
		} catch (Exception ex) {
			return null;
		}
	}	
	
	public static String getAppTitle() {
		try {
			String strName = m_obMidlet.getAppProperty("MIDlet-Name");
			String strVersion = m_obMidlet.getAppProperty("MIDlet-Version");
			 
			// The title is the name, a line break, then "V" and the version.
			return new StringBuffer().append(strName).append("\n").append("V").append(strVersion).toString();
		} catch (Exception ex) {
			return "00.00.00"; 
		}
	}	
	
	/** Opens the given address in the browser and quits the application. */
	public static boolean activateWAPLink(final String strUrl) {
		Thread wapLink;
		
		wapLink = new Thread() {
			public final void run() {
				try {
					m_obMidlet.platformRequest("http://" + strUrl);
					
					m_obMidlet.quit();
				} catch (Exception ex) { 
					m_obMidlet.quit();
				}
			}
		};
	
		wapLink.start();
		return true;
	}	
	
	/** Set the current key flags from a pressed key code */
	public final void keyPressed(int kCode) {
		// m_iKeyCode follows every press, but keyAction is set only on the first press after a
		// release or a state change. A held or repeated key therefore yields one action.
		m_iKeyCode = kCode;
		
		if(m_bIsKeyPressed) {
			keyAction = kCode;
			m_bIsKeyPressed = false;

			// Map the numeric keys 2, 4, 5, 6 and 8 to navigation codes
			switch (kCode) {
				// 50 to 56 are the character codes of '2' to '8'. The same mapping is applied to
				// m_iKeyCode below.
				case 50:	{ keyAction = -1 ; break; }
				case 52:	{ keyAction = -3 ; break; }
				case 53:	{ keyAction = -5 ; break; }
				case 54:	{ keyAction = -4 ; break; }
				case 56:	{ keyAction = -2 ; break; }
			}
		}
		
		switch (kCode) {
			case 50:	{ m_iKeyCode = -1 ; break; }
			case 52:	{ m_iKeyCode = -3 ; break; }
			case 53:	{ m_iKeyCode = -5 ; break; }
			case 54:	{ m_iKeyCode = -4 ; break; }
			case 56:	{ m_iKeyCode = -2 ; break; }
		}

		// In landscape mode all key input is discarded. This matches paint, which then shows only
		// the warning and advances no state.
		if(m_bIsLandScapeMode) {
			keyAction = 0;
			m_iKeyCode = 0;
		}
	}

	/** Clears the key code and allows the next key press to set a key action. */
	public final void keyReleased() {
		m_iKeyCode = 0;
		m_bIsKeyPressed = true;
	}

	public final void pause() {
		if(m_iState == 4 && m_bSessionStarted) {
			// In the menu state, after a session has started, a pointer press at 0,0 is simulated.
			// The flag is cleared at the end of the next paint.
			m_bIsPressedEvent = true;
			m_iStylusX = 0;
			m_iStylusY = 0;
		}
	}

	public final void resume() {
		if(m_iState == 4 && m_bSessionStarted) {
			m_bIsPressedEvent = true;
			m_iStylusX = 0;
			m_iStylusY = 0;
		}
		// In the game state, this opens the pause menu on the next paint.
		m_bScreenPaintNeeded = true;
	}

	/**
	 * Paints and advances the current state. In landscape mode only a warning is shown.
	 */	
	public final void paint(Graphics g) {
		if(m_bIsLandScapeMode) {
			paintBackdrop(g, 0x000000);
			GraphicsUtil.drawImageCentered(g, m_obSpriteImgLandScape, screenWidth, screenHeight);
		} else {
			/** Handle the current state */
	        changeState();
	        paintState(g, m_iState);
	        
			/**
			 * First we have to manage the current state,
			 * then draw the soft keys and the message. 
			 */
			m_iStateNext = getState(m_iState) ;
			
			// Execute if we have no transition
			updateState();
	
			paintSoftKeys(g);
	
			// if in game, splash or options state, show message
			if(m_iState == 2 || m_iState == 5 || m_iState == 10) 
				paintMessage(g);
			
			// Open the pause menu when the game is interrupted or the right soft key is tapped
			if(m_iState == 2 &&
					(isRightTapped() || m_bScreenPaintNeeded)) {
				// m_bScreenPaintNeeded is set by leaveActive and resume, so coming back to the
				// application during a game also opens this menu. Pausing blocks changeState and
				// updateState, which keeps the running scene from being destroyed.
				saveSoftKeys();
				
				// The menu's resume choice (133) returns to the game only when this is 2.
				m_iReturnState = m_iState;

				// Force management
				m_iStateNext = -1;
				m_iState = 4;
				MenuScreen.enterScreen(10);
				MenuScreen.loadImages(10);
				
				m_bScreenPaused = true;
				m_bScreenPaintNeeded = false;
			}
			
			/**
			 * Counters
			 */
			m_iTime++;
			frameCount++;
	
			/** To save memory prevent the game from out of memory */
			manageMemory(30);
	
			/** Reset key action */
			keyAction = 0;
			
			/** Reset Stylus action */
			clearPointerFlag();
		}
	}

	/** Returns the state to switch to, or -1 to stay. */
	private int getState(int iState) {
	    switch(iState) {
		    case 0:		return handleLogoWait();
		    case 1:		return handleLogo();
		    case 2:		return updateScene();
		    case 3:		return handleRestart();
		    case 4:		return handleMenu();
		    case 5:		return handleSplash();
		    case 6:		return handleIntro();
		    case 7:		return handleHelp();
		    case 8:		return handleIdle();
		    case 10:	return handleOptions();
	    }
	    
	    // States with no handler, such as 9, stay where they are.
	    return -1;
	}

	private void paintState(Graphics g, int iState) {
	    switch(iState) {
		    case 0:		break;
		    case 1:		paintLogo(g); 		break;
		    case 2:		paintScene(g); 			break;
		    case 3:		break;
		    case 4:		paintMenu(g); 			break;
		    case 5:		paintSplash(g); 		break;
		    case 6:		paintIntro(g); 			break;
		    case 7:		paintHelp(g); 			break;
		    case 8:		break;
		    case 10:	paintOptions(g);		break;
	    }
	}

	private static void clearPointerFlag() {
		/** Reset pointer action flag*/
		if(m_bIsPressedEvent)
			m_bIsPressedEvent = false;
	}
	
	private static void paintSoftKeys(Graphics g) {
		// Determine whether there are softkeys or not
		m_iLeftKeyX = -1;
		m_iRightKeyX = -1;
		
		// return if there are no button images
		if (m_iLeftSoftKey == -1 && m_iRightSoftKey == -1)
			return;

		// determine source X position in the softkey image
		if(m_iLeftSoftKey != -1) {
			m_iLeftKeyX = m_iLeftSoftKey * m_iSoftkeyWidth;
		}
		if(m_iRightSoftKey != -1) {
			m_iRightKeyX = m_iRightSoftKey * m_iSoftkeyWidth;
		}
		
		// The left soft key frame is drawn at the right edge and the right one at the left edge, 2
		// pixels from the sides and bottom.
		final int Y = screenHeight - m_iSoftkeyHeight - 2;
		final int LEFT_X = (screenWidth - m_iSoftkeyWidth - 2);
		final int RIGHT_X = 2;

		// paint image with correct offset
		if(m_iLeftKeyX != -1 ) {
			GraphicsUtil.drawImageRegion(g, m_fSoftkey_img, LEFT_X, Y, 
					m_iLeftKeyX, 0, m_iSoftkeyWidth, m_iSoftkeyHeight);
		}
		
		if(m_iRightKeyX != -1 ) {
			GraphicsUtil.drawImageRegion(g, m_fSoftkey_img, RIGHT_X, Y, 
					m_iRightKeyX, 0, m_iSoftkeyWidth, m_iSoftkeyHeight);
		}
	}
	
	/** Enters the requested next state, unless paused. */
	private void changeState() {
		// While paused no state is entered, so a pending m_iStateNext waits until the pause is
		// cleared.
		if (m_bScreenPaused) 
			return;
		
		if (m_iStateNext == -1)
			return;

	    switch(m_iStateNext) {
		    case 0:		initLogoWait(); 	break;
		    case 1:		initLogoState(); 	break;
		    case 2:		createScene(); 		break;
		    case 4:		initMenu(); 		break;
		    case 5:		initSplash(); 		break;
		    case 6:		enterIntro(); 		break;
		    case 7:		enterHelp(); 		break;
		    case 10:	initOptions(); 		break;
	    }
		
	    // An unlisted state number is still stored. getState returns -1 for it, so the screen
	    // stays there.
	    m_iState = m_iStateNext;

	    /** Reset state change */
		m_iStateNext = -1;	
		
		/** Reset the key code */
		m_iKeyCode = 0;
		keyAction = 0;
		
		// Input from the previous state is cleared, and the first press in the new state can set
		// keyAction.
		m_bIsKeyPressed = true;
	}
	
	/** Leaves the current state when a next state was requested, unless paused. */
	private void updateState() {
		if (m_iStateNext == -1)
			return;
		
		if (m_bScreenPaused) 
			return;
	    switch(m_iState) {
		    case 0:		onExitLogoWait(); 	break;
		    case 1:		onExitLogoState(); 	break;
		    case 2:		destroyScene(); 	break;
		    case 3:		break;
		    case 4:		break;
		    case 5:		exitSplash(); 		break;
		    case 6:		exitIntro(); 		break;
		    case 7:		exitHelp(); 		break;
		    case 8:		break;
		    case 10:	updateOptions(); 	break;
	    }
	}
	
	/**
	 * Memory is checked once every 71 frames: after a check the delay is 70 and counts down by one
	 * per frame. A collection is requested when free memory is below iPercentage of the total.
	 * With 2,000,000 bytes total and 30, the threshold is 600,000.
	 */
	private void manageMemory(int iPercentage) {
		if (m_iMemGCDelay > 0) {
			m_iMemGCDelay--;
		} else {
			m_iMemGCDelay = 70;
			
			m_lTotalMemory = Runtime.getRuntime().totalMemory(); 
			m_lFreeMemory = Runtime.getRuntime().freeMemory(); 
			
			long lAim = (m_lTotalMemory * iPercentage) / 100;
			
			if (m_lFreeMemory<lAim) 
				System.gc();			
		}
	}
	
	public static boolean isLeftTapped() {
		// -7 and -6 are the key actions this screen takes as the left and right soft keys.
		if(m_iLeftKeyX!=-1 && keyAction==-7)
			return true;
		
		return false;
	}
	
	public static boolean isRightTapped() {
		if(m_iRightKeyX!=-1 && keyAction==-6)
			return true;
		
		return false;
	}

	private static void initSplash() {
		m_fSplashImage = loadImage("/splash.png");
		m_iTime = 0;
		
		// Message 33 closes on key action -5, which keyPressed also produces for the '5' key.
		// Style 3 means centered and line styled.
		showMessage(33, -5, 3);
		setSoftKeys(-1, -1);
	}
	
	private static void exitSplash() {
		m_fSplashImage = null;
	}
	
	private static int handleSplash() {
		// Go to the menu once the message was closed
		if(m_iMsgStage == 2) 
			return 4;
		
		return -1;
	}

	private static void paintSplash(Graphics g) {
		MenuScreen.paintBackground(g);

        GraphicsUtil.drawImage(g, m_fSplashImage, (screenWidth - GraphicsUtil.imageWidth(m_fSplashImage)) / 2, (screenHeight - GraphicsUtil.imageHeight(m_fSplashImage)) / 2);
	}
	
	private static void initOptions() {
		OptionsMenu.init();
	}
	
	private static void updateOptions() {
		OptionsMenu.refresh();
	}

	private static int handleOptions() {
		return OptionsMenu.update();
	}
	
	private static void paintOptions(Graphics g) {
		OptionsMenu.draw(g);
	}

	private static void initMenu() { 
		// Set on entering the menu and cleared in createScene. pause and resume only act while it
		// is set.
		m_bSessionStarted = true;
		
		// Load the menu unless it is already loaded
		if(!MenuScreen.isLoaded) {
			MenuScreen.loadImages(0);
			MenuScreen.enterScreen(0);
		}
		
		// Cleared so that the next menu entry loads screen 0 again, unless handleMenu sets the
		// flag once more.
		MenuScreen.isLoaded = false;
	}
	
	private static int handleMenu() {
		
		int menuResult;
		
		if ((menuResult=MenuScreen.updateScreen()) != -1) {
			m_bScreenPaintNeeded = false;
			
			switch (menuResult) {
				// selectedIndex follows the order 100, 101, 110. The game itself is only created
				// when state 2 is entered.
				case 100	: m_iSceneId = 100; selectedIndex = 0; return 10; 
				case 101	: m_iSceneId = 101; selectedIndex = 1; return 10; 
				case 110	: m_iSceneId = 110; selectedIndex = 2; return 10; 
				// After quitting, -1 keeps the current state.
				case 131	: m_obMidlet.quit(); break; 	
				case 133	: {
					// Back to the paused game
					m_bScreenPaused = true;

					// The game is restored without being recreated. m_iState is set directly, and
					// with m_bScreenPaused still set, changeState and updateState do not run.
					if(m_iReturnState == 2) {
						m_iStateNext = 2;
						m_iState = 2;

						// Restore softkeys
						restoreSoftKeys();

						return 2;
					}
					break;
					}
				// The pause is cleared and m_iState is set to 2, so updateState destroys the scene
				// in this frame. isLoaded makes initMenu keep menu screen 1 instead of loading
				// screen 0.
				case 134 : {
						// Leave the game and reopen the main menu
						m_bScreenPaused = false;
						m_iStateNext = 4;
						m_iState = 2;
						
						// Prevent reloading the menu images
						MenuScreen.isLoaded = true;
						
						MenuScreen.loadImages(1);
						MenuScreen.enterScreen(1);
						
						MenuScreen.popValue();
						
						return 4;
					}
				// Like 134, but initMenu loads menu screen 0.
				case 136	: {
					m_bScreenPaused = false;
					
					m_iStateNext = 4;
					m_iState = 2;
					
					return 4;
					}
				}
		}
		
		return -1;
	}
	
	private static void paintMenu(Graphics g) {
    	MenuScreen.paintScreen(g);
	}

	private static void initLogoWait() {
		m_iTime = 0;
	}

	private static void onExitLogoWait() {
		m_fLogoImage = null;
	}

	private static int handleLogoWait() {
		// m_iTime counts 56 frames in state 0. Registered users then go to the splash, the others
		// to the intro first.
		if(m_iTime >= 56) {
			if(m_bRegistered)
				return 5;
			else
				return 6;
		}
		
		return -1;
	}

	private static void initLogoState() {
		// Dynamically load logo image
		m_fLogoImage = loadImage("/logo.png");
		m_iTime = 0;

		MenuScreen.loadImages(6);
	}

	private static void onExitLogoState() {
		m_fLogoImage = null;
	}

	private static int handleLogo() {
		// The logo state lasts a single frame, and the wait is counted in state 0.
		return 0;
	}

	private static void paintLogo(Graphics g) {
		GraphicsUtil.setColor(g, 0x590159);
		GraphicsUtil.fillRect(g, 0, 0, canvas.getWidth(), canvas.getHeight());
        
		GraphicsUtil.drawImageCentered(g, m_fLogoImage, screenWidth, screenHeight);
	}

	private static int handleRestart() {
		return 1;
	}

	private static int handleIdle() {
		return -1;
	}

	public YamsGame	m_oFirst;
	public SolitaireGame m_oSecond;
	public BackgammonGame m_oThird;

	public static int m_iSceneId;
	public static int selectedIndex;

	/**
	 * Create the scene of the selected game
	 */
	private void createScene() {

		// Only ids 100, 101 and 110 create a game. For any other id, updateScene returns -1 and
		// paintScene draws nothing.
		switch (m_iSceneId) {
			
			case 100	: { 
					m_oFirst = new YamsGame();
					m_oFirst.setScreenSize(screenWidth, screenHeight);
					m_oFirst.init();
					break; }
			case 101	: { 
					m_oSecond = new SolitaireGame();
					m_oSecond.setScreenSize(screenWidth, screenHeight);
					m_oSecond.init();
					break; }
			case 110	: {
					m_oThird = new BackgammonGame();
					m_oThird.setScreenSize(screenWidth, screenHeight);
					m_oThird.init();
					break; }
			default : {
			}
		}

		// Reset the screen painting need
		m_bScreenPaintNeeded = false;
		
		// Reset session started indicator
		m_bSessionStarted = false;
		
		// There is no left key, and the right key shows frame 2. A tap on it opens the pause menu
		// in paint.
		setSoftKeys(-1, 2);
	}
	
	/**
	 * Destroy the scene of the selected game
	 */
	private void destroyScene() {

		switch (m_iSceneId) {
			case 100	: { m_oFirst.destroy();
					m_oFirst = null;
					break; }
			case 101	: { m_oSecond.destroy();
					m_oSecond = null;
					break; }
			case 110	: { m_oThird.destroy();
					m_oThird = null;
					break; }
			default : {
			}
		}
	}

	/**
	 * Process the scene of the selected game
	 * @return the next state or -1
	 */
	private int updateScene() {
		switch (m_iSceneId) {
			case 100	: { return m_oFirst.update(); }
			case 101	: { return m_oSecond.update(); }
			case 110	: { return m_oThird.update(); }
			default : {
				return -1;
			}
		}
	}

	private void paintScene(Graphics g) {
		switch (m_iSceneId) {
			case 100: { m_oFirst.paint(g); break; }
			case 101: { m_oSecond.paint(g); break; }
			case 110: { m_oThird.paint(g); break; }
			default : {
			}
		}
	}
	
	public static int[][][] playerNames = { { { 15, 11, 0, 24, 4, 17, 27, 32 }, { 15, 11, 0, 24, 4, 17 , 27, 33}, { 15, 11, 0, 24, 4, 17, 27, 34}, { 15, 11, 0, 24, 4, 17 , 27, 35}
	}, { { 15, 11, 0, 24, 4, 17, 27, 32 }, { 15, 11, 0, 24, 4, 17 , 27, 33}, { 15, 11, 0, 24, 4, 17, 27, 34}, { 15, 11, 0, 24, 4, 17 , 27, 35}
	}, { { 15, 11, 0, 24, 4, 17, 27, 32 }, { 15, 11, 0, 24, 4, 17 , 27, 33}, { 15, 11, 0, 24, 4, 17, 27, 34}, { 15, 11, 0, 24, 4, 17 , 27, 35}
	} }; 

	// Menu and Sub-Menu functions
	private static void enterIntro() {
		MenuScreen.loadImages(6);
		//Init the screen
		MenuScreen.enterScreen(6);
		
		setSoftKeys(0, -1);
	}
	
	private static void exitIntro() {
		// Reset softkeys to default
		setSoftKeys(-1, -1);
		
		RecordStore2.saveState();
	}

	// Go to the splash screen when the intro is done
	private static int handleIntro() {
		if(MenuScreen.updateScreen() != -1) {
			return 5;
		}

		return -1;
	}

	private static void paintIntro(Graphics g) {
		MenuScreen.paintScreen(g);
	}

	private static void enterHelp() {
		MenuScreen.loadImages(7);
		//Init the screen
		MenuScreen.enterScreen(7);
		
		setSoftKeys(0, -1);
	}

	// Go to the splash screen when the help is done
	private static int handleHelp() {
		if(MenuScreen.updateScreen() != -1) {
			return 5;
		}

		return -1;
	}

	private static void exitHelp() {
		setSoftKeys(-1, -1);
	}
	
	private static void paintHelp(Graphics g) {
		MenuScreen.paintScreen(g);
	}

	public static Image loadImage(String strFullpath){
		try {
			return Image.createImage(strFullpath);
		} catch (Exception ex) {
			return null;
		}
	}

	// SoftKey components
	public static void setSoftKeys (int iLeft, int iRight){
		m_iLeftSoftKey = iLeft;
		m_iRightSoftKey = iRight;
	}
	
	private static void saveSoftKeys() {
		m_iSavedLeftKey = m_iLeftSoftKey;
		m_iSavedRightKey = m_iRightSoftKey;
	}
	
	private static void restoreSoftKeys() {
		m_iLeftSoftKey = m_iSavedLeftKey;
		m_iRightSoftKey = m_iSavedRightKey;
	}
	
	// Selected language
	public static String m_strLanguage;
	
	public static boolean loadingFlag;
	public static boolean m_bSavingAllowed;
	
	public static boolean[] startsNew = new boolean[3];
	public static int[] humanCounts = new int[3];
	public static int[] cpuCounts = new int[3];

	public static int[][] m_aiScoreTable = new int[3][5]; // Score matrix
	public static String[][] m_astrNamesTable = new String[3][5]; // Name table (cross reference)

	public static int m_iAimScore = 0;
	
	// Used only to reach the resources via its class
	public static String m_strEmpty = "";
	
	// Buffers for string items
	public static String[] m_astrItems = null; 

	// Available languages
	public static Vector m_vLangNames;
	public static int m_iLangCount;
	public static String[] m_astrLangItems;
	
	public static void loadLanguage(String strLang) {
		
		// The old table is dropped first, so if loading fails, getString returns ".?." for every
		// index.
		if(m_astrItems != null) {
			for(int i=0, iNum=m_astrItems.length;i< iNum;i++) {
				m_astrItems[i] = null;				
			}

			m_astrItems = null;
		}
		
		// Read table
		try {
			// The resource holds a 2-byte big-endian string count, then each string as a 2-byte
			// big-endian length followed by one byte per character. Example: the bytes 00 02
			// announce two strings.
			InputStream is = GameScreen2.class.getResourceAsStream("/LG_" + strLang);
			DataInputStream dis = new DataInputStream(is);
			int iSize = (dis.read() & 255) << 8 | (dis.read() & 255);
			m_astrItems = new String[iSize];
			
			for(int i=0;i<iSize; i++) {
				m_astrItems[i] = readString(dis);
			}
				
			dis.close();
			
			// The language is switched and saved only after the whole table has been read.
			m_strLanguage = strLang;
			
			RecordStore2.saveState();

		} catch(Exception e) {
		}
	}
	
	private static String readString(DataInputStream dis) {
		try {
			StringBuffer stringbuffer = new StringBuffer(256);
			// At end of stream read() returns -1, which the mask turns into 255. A truncated file
			// therefore yields large counts instead of an exception.
			int count = (dis.read() & 255) << 8 | (dis.read() & 255);
	
			for(int i=0; i<count; i++) {
				// Each byte becomes one char, so only single-byte characters come through
				// unchanged.
				stringbuffer.append((char)dis.read());
			}
	
			return new String(stringbuffer);
		} catch(Exception ex) {
			return new String("");
		}
	}
	
	public static String getString(int iIndex) {
        try {
            // An index out of range, or no table loaded, gives ".?.".
            return m_astrItems[iIndex];
        }
        catch (Exception e) {
        	return ".?.";
        } 
    }

	/** Reads the language codes, one per line, from /lang.ini */
	private void loadLangNames() {
		try {
			m_vLangNames = new Vector();
			InputStream is = getClass().getResourceAsStream("/lang.ini");
			StringBuffer buffer = new StringBuffer();
			int iRead;
			// Reading stops at a zero byte as well as at end of stream. CR and LF both end a line,
			// and empty lines are skipped.
			while((iRead = is.read()) > 0) {
				if(iRead != 13 && iRead != 10) {
					buffer.append((char)iRead);
					continue;
				}
				if(buffer.length() != 0) {
					m_vLangNames.addElement(buffer.toString());
					buffer.delete(0, buffer.length());
				}
			}
			// Keep a last line that has no line break
			if(buffer.length() != 0) {
				m_vLangNames.addElement(buffer.toString());
			}
			is.close();
			m_iLangCount = m_vLangNames.size();
			m_astrLangItems = new String[m_iLangCount];
			for(int i=0; i<m_iLangCount; i++) {
				m_astrLangItems[i] = new String((String)m_vLangNames.elementAt(i));
			}
		} catch(Exception e) {
			// On failure the count is forced to 1.
			m_iLangCount = 1;
		}
	}

	/** Reads the WAP link property and sets the connection mode: 0 none, 1 disabled ("no"), 2 link */
	private void detectNetConnectionMode() {
		String strLink = null;
		try {
			System.gc();
			strLink = getWAPLink();
		} catch(Exception e) {
		}
		if(strLink != null) {
			if(strLink.toLowerCase().equals("no")) {
				m_iNetConnectionMode = 1;
				m_strWAPLink = new String("http://");
				return;
			}
			m_iNetConnectionMode = 2;
			m_strWAPLink = new String(strLink);
			return;
		}
		m_iNetConnectionMode = 0;
		m_strWAPLink = new String("http://");
	}

	private static void initDefaults() {
		m_strLanguage = "EN";
		loadingFlag = false;
		m_bSavingAllowed = false;
		humanCounts[0] = 1;
		humanCounts[1] = 1;
		humanCounts[2] = 1;
		cpuCounts[0] = 1;
		cpuCounts[1] = 1;
		cpuCounts[2] = 1;
		startsNew[0] = true;
		startsNew[1] = true;
		startsNew[2] = true;
		for(int i=0; i<3; i++) {
			for(int j=0; j<5; j++) {
				m_aiScoreTable[i][j] = 0;
				// Each of the 3 games gets a 5-entry score table of zeros with placeholder names.
				m_astrNamesTable[i][j] = new String("........");
			}
		}
	}
	
	public static int m_iMsgStage;
	
	private static boolean m_bMessageVisible;
	private static boolean m_bIsCenterize;
	private static boolean m_bIsLineStyled;
	private static boolean m_bIsBoxed;
	private static int m_iMessageId;
	private static int m_iOldMessageId;
	private static int m_iMessageGoTo;
	private static int m_iMarqueX;
	private static int m_iTextWidth;
	
	public static void resetMessage() {
		m_bMessageVisible = false;
		m_iMsgStage = 0;
		m_iMessageId = 0;
		m_iOldMessageId = -1;
		m_iMarqueX = 0;
	}
	
	/**
	 * Shows a text message.
	 * @param iMessageId string index
	 * @param iGoToState key action that closes the message, 0 for none
	 * @param iStyle 1 centered, 2 line styled, 4 boxed marquee
	 */
	public static void showMessage(int iMessageId, int iGoToState, int iStyle) {
		
		// Restart the marquee only when a new string is requested
		if(iMessageId!=m_iOldMessageId) {
			m_iMarqueX = 0;
			m_iMessageId = iMessageId;
			m_iOldMessageId = iMessageId;
		}
		
		//Store string width
		m_iTextWidth = fontRenderer.getTextWidth(getString(m_iMessageId).toCharArray());
		
		m_iMessageGoTo = iGoToState;
		
		m_bIsCenterize = false;
		m_bIsLineStyled = false;
		m_bIsBoxed = false;
		
		// Style bits combine: 3 means centered and line styled, 4 means boxed.
		if((iStyle & 1) == 1)
			m_bIsCenterize   = true;

		if((iStyle & 2) == 2)
			m_bIsLineStyled   = true;
		
		if((iStyle & 4) == 4)
			m_bIsBoxed   = true;
		
		// Proceed to message pane
		m_bMessageVisible = true;
 		m_iMsgStage = 1;
	}
	
	public static void paintMessage(Graphics g) {
		if(!m_bMessageVisible) return;
		
		if(m_bIsLineStyled)
			fontRenderer.m_bLineStyle = true;
		
		if(m_bIsBoxed) {
			// Half width of the marquee panel
			int iHalfWidth = screenWidth / 2 - (m_iSoftkeyWidth + 4 + 4);
			int iPanelW = GraphicsUtil.imageWidth(MenuScreen.backgroundImage);
			int iPanelH = GraphicsUtil.imageHeight(MenuScreen.backgroundImage);
			
			if(iHalfWidth > iPanelW - 8)
				iHalfWidth = iPanelW - 8;
			
			int iX = screenWidth / 2 - iHalfWidth;
			int iY = screenHeight - fontRenderer.lineHeight - 2;
			
			// Left and right part of the panel
			GraphicsUtil.drawImageRegion(g, MenuScreen.backgroundImage, iX, iY, 0, 0, iHalfWidth, iPanelH);
			// The right half is cut from the right end of the image, so both image ends frame the
			// panel at any width.
			GraphicsUtil.drawImageRegion(g, MenuScreen.backgroundImage, iX + iHalfWidth, iY, iPanelW - iHalfWidth, 0, iHalfWidth, iPanelH);
			
			// Scroll the text inside the panel
			GraphicsUtil.saveClip(g);
			GraphicsUtil.setClip(g, iX, iY, iHalfWidth * 2, iPanelH);
			// The text starts at the panel's right edge and moves left 2 pixels per frame.
			fontRenderer.drawText(g, m_iMessageId, iX + iHalfWidth * 2 - m_iMarqueX, iY, false);
			GraphicsUtil.restoreClip(g);
			
			m_iMarqueX += 2;
			// The marquee restarts once the text has fully left the panel. With a half width of 72
			// and a text width of 100, this happens when m_iMarqueX passes 244, after 123 frames.
			if(m_iMarqueX > iHalfWidth * 2 + m_iTextWidth)
				m_iMarqueX = 0;
		} else {
			fontRenderer.drawTextCentered(g, m_iMessageId, 0, screenHeight - fontRenderer.lineHeight, screenWidth, screenHeight, m_bIsCenterize);
		}
		
		// Reset so the line style does not carry over to other text.
		fontRenderer.m_bLineStyle = false;
		
		// Close the message on the requested key
		if(m_iMessageGoTo != 0 && keyAction == m_iMessageGoTo) {
			// With iGoToState 0 the message never closes. Stage 2 is what handleSplash waits for.
			m_iMsgStage = 2;
			m_bMessageVisible = false;
		}
	}
	
	private static void paintBackdrop(Graphics g, int color) {
		GraphicsUtil.setColor(g, color);
		GraphicsUtil.fillRect(g, 0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/** Inserts the given scores with their names into a score table and stores the data. */
	public static void addScores(int iTable, int[] aiScores, String[] astrNames) {
		// astrNames needs at least as many entries as aiScores, and iTable must be 0 to 2 for the
		// 3x5 tables. The data is saved once, after all inserts.
		int iCount = aiScores.length;
		for(int i=0; i<iCount; i++) {
			insertScore(iTable, aiScores[i], astrNames[i]);
		}
		RecordStore2.saveState();
	}
	
	private static void insertScore(int iTable, int iScore, String strName) {
		for(int i=0; i<5; i++) {
			// The table is kept in descending order. A score is stored only if it is strictly
			// greater than some entry, so a tie with the fifth entry is not stored, and neither is
			// 0 in a fresh all-zero table.
			if(m_aiScoreTable[iTable][i] < iScore) {
				int iSavedScore = m_aiScoreTable[iTable][i];
				m_aiScoreTable[iTable][i] = iScore;
				String strSavedName = m_astrNamesTable[iTable][i];
				m_astrNamesTable[iTable][i] = strName;
				
				// Push the replaced entries down the table
				for(int j=i; j<5; j++) {
					if(m_aiScoreTable[iTable][j] < iSavedScore) {
						int iTemp = m_aiScoreTable[iTable][j];
						m_aiScoreTable[iTable][j] = iSavedScore;
						iSavedScore = iTemp;
						String strTemp = m_astrNamesTable[iTable][j];
						m_astrNamesTable[iTable][j] = strSavedName;
						strSavedName = strTemp;
					}
				}
				return;
			}
		}
	}
}
