package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
	public static int selectedIndex;      // Index of currently selected/hovered menu item.
	public static int pendingIndex;		  // Selection saved when a sub-screen (200 and above) is opened from a menu.
	public static int currentScreen;      // ID of the menu screen currently displayed/active.
	public static int currentMode;        // State/sub-state of the currently active menu screen (can differ from currentScreen for sub-screens like message display).
	public static int resultCode;         // Temporary storage for action result (new screen ID or negative code).
	public static boolean selectionMade;  // Flag set when user selects an option, causing items to animate off-screen.
	public static boolean allHidden;      // Flag set when all items have animated off-screen (used to trigger the next screen transition).
	public static boolean itemsArrived;   // Flag set when the items have animated on-screen (enabling input).
	public static int itemCount;          // Total number of visible items on the current screen.
	public static int[] itemX = new int[10]; // Current horizontal animation offset for each menu item.
	public static int[] valueStack = new int[16]; // Stack of screen IDs to return to.
	public static int headerHeight;       // Calculated height of the drawn header image.
	public static Image headerImage = null; // Preloaded image for the screen header.
	public static Image backgroundImage = null; // Preloaded background image (not drawn by this class).
	public static Image tileImage = null;     // Preloaded image for background tiles/pattern.
	public static int iconOffset;  // Offset added to an item's text ID to show the alternate label of a toggle.
	public static int stackSize;   // Number of items currently stored in the valueStack.
	public static final int screenWidth = GameScreen2.screenWidth; // Cached width of the drawing area.
	public static final int margin = GameScreen2.screenWidth / 8;  // Left margin of the menu items.
	public static int scrollX;     // Current horizontal scroll offset for background tiles.
	public static Image linkImage = null;  // Preloaded image used for promotional screens (e.g., WAP link).
	public static int transitionStep = 1;
	public static char[] pendingText;
	public static int lastSelected;


	// Wheel Config
	public static Image wheelIconA = null; // Icon A for the revolving wheel main screen.
	public static Image wheelIconB = null; // Icon B for the revolving wheel main screen.
	public static Image wheelIconC = null; // Icon C for the revolving wheel main screen.
	public static Image wheelArrow = null;     // Preloaded image for the menu selection arrows (left/right).
	private static int wheelAngle = 18;        // Current rotation angle (0-36) for the revolving wheel animation.
	private static int wheelTicks = 0;         // Counter for frames remaining in the current rotation animation step.
	private static int wheelDirection = 0;     // -1 or 1 while rotating, 0 when stopped.
	public static boolean isLoaded = false;    // Set when the wheel was already entered, so that the menu state keeps it.
	public static int fadeLevel = 64;          // Extra wheel radius; starts at 64 and shrinks to 0.


	/**
	 * Returns -1 while the menu stays up, or a target from 100 to 199 once one is chosen.
	 */
	public static int updateScreen() {
		switch (currentMode) {
			case 200: return updateAbout();
			case 201: return updateConfirm();
			case 202: return updateLink();
			case 203: return updateRules();
			case 204: return updateScores();
			default:
				for (int i = 0; i < itemCount; i++) {
					if (selectionMade) {
						// Leaving items multiply their offset by 4 from -1: on a 240-wide screen
						// -1, -4, -16, -64, -256, so they are gone in five frames. All share one
						// value, so they finish together.
						if (GraphicsUtil.abs(itemX[i]) >= GameScreen2.screenWidth)
							allHidden = true;
						else
							itemX[i] = itemX[i] * 32 / 8;
					} else {
						// Arriving items keep 40% of their offset, truncated toward zero: -270,
						// -108, -43, -17, -6, -2, 0. itemsArrived is set once any item reaches 0,
						// which is item 0 because it starts nearest.
						if (itemX[i] < 0)
							itemX[i] = itemX[i] * 8 / 20;
						else {
							itemX[i] = 0;
							itemsArrived = true;
						}
					}
				}

				if (allHidden) {
					// Targets from 100 up leave the menu: 100 to 199 are returned to the caller,
					// 200 and above open a sub-screen drawn by this class.
					if (resultCode >= 100) {
						// transitionStep counts down by 16 until it is 1 or less before the target
						// is acted on; loadImages starts it at 1.
						if (transitionStep > 1)
							transitionStep -= 16;
						else {
							// Screens 6 and 7 apply the chosen item before their target is
							// returned: 6 loads the language, 7 sets loadingFlag only for item 0.
							if (resultCode < 200) {
								if (currentScreen == 6)
									GameScreen2.loadLanguage(GameScreen2.m_astrLangItems[selectedIndex]);
								else if (currentScreen == 7)
								{
									if (selectedIndex == 0)
										GameScreen2.loadingFlag = true;
									else
										GameScreen2.loadingFlag = false;
								}
								return resultCode;
							}
							// currentScreen stays unchanged so leaveScreen can return to the menu
							// that opened the sub-screen; pendingIndex keeps the item that
							// openRules and openScores use to pick their page.
							currentMode = resultCode;
							allHidden = false;
							pendingIndex = selectedIndex;
							runCommand(currentMode);
						}
					} else
						enterScreen(resultCode);
				} else {
					if ((!selectionMade) && itemsArrived) {
						// The left soft key acts like the select code -5.
						if (GameScreen2.isLeftTapped())
							GameScreen2.keyAction = -5;

						switch (GameScreen2.keyAction) {
							case -1:
								// -1 and -2 move the selection and wrap at both ends.
								selectedIndex--;
								if (selectedIndex < 0)
									selectedIndex = itemCount - 1;
								break;
							case -2:
								selectedIndex++;
								if (selectedIndex > itemCount - 1)
									selectedIndex = 0;
								break;
							case -5:
								// Targets follow the item IDs in the row, at itemCount + 2 +
								// selectedIndex. On the main menu (count 6) item 0 reads index 8,
								// target 1. A target of -1 keeps the menu on screen and handles
								// the choice in place.
								resultCode = menuTable[currentScreen][itemCount + 2 + selectedIndex];
								if (resultCode != -1) {
									selectionMade = true;
									for (int i = 0; i < itemCount; i++)
										itemX[i] = -1;
									// Only targets 1 to 99 push the current screen for back;
									// target 0 is the main menu, which resets the stack itself.
									// Both sides of & are always evaluated.
									if ((resultCode < 100) & (resultCode != 0))
										pushValue(currentScreen);
									if (currentScreen == 5) {
										GameScreen2.loadLanguage(GameScreen2.m_astrLangItems[selectedIndex]);
									}
								} else if (currentScreen == 3) {
									switch (selectedIndex) {
										case 0:
											if (GameScreen2.loadingFlag) {
												GameScreen2.loadingFlag = false;
											} else {
												GameScreen2.loadingFlag = true;
											}
											break;
									}
								} else if (currentScreen == 5)
									GameScreen2.loadLanguage(GameScreen2.m_astrLangItems[selectedIndex]);
						}
					}
				}

				if (itemsArrived && (!selectionMade)) {
					if ((currentScreen != 7) && (currentScreen != 6)) {
						// Back is ignored while resultCode is 0, the main-menu target and what
						// popValue gives on an empty stack. The popped screen is entered once the
						// items have left, since it is below 100.
						if ((resultCode != 0) && GameScreen2.isRightTapped()) {
							resultCode = popValue();
							selectionMade = true;
							for (int i = 0; i < itemCount; i++) {
								itemX[i] = -1;
							}
						}
					} else if (GameScreen2.isRightTapped()) {
						// Back is read but has no effect on these screens
					}
				}
		}
		return -1;
	}

	public static void paintScreen(Graphics g) {
		headerHeight = paintHeader(g);
		// 22 pixels at the bottom stay free. The list block is itemCount + 1 lines tall, title
		// line included, and is centred in what remains; lineStep is 120% of the font line height,
		// e.g. 15 gives 18.
		int listHeight = GameScreen2.screenHeight - headerHeight - 22;
		int lineStep = GameScreen2.fontRenderer.lineHeight * 120 / 100;
		int listTop = headerHeight + (listHeight - (itemCount + 1) * lineStep) / 2;

		switch (currentMode) {
			case 200: paintAbout(g); break;
			case 202: paintLink(g); break;
			case 203: paintRules(g); break;
			case 204: paintScores(g); break;
		}

		if (currentMode == 1) {
			// Advance the wheel rotation
			if (wheelDirection == -1)
				wheelAngle += ArtData.stepSizes[wheelTicks];
			else if (wheelDirection == 1)
				wheelAngle -= ArtData.stepSizes[wheelTicks];
			// Keeps wheelAngle in 0..36, where 36 and 0 are the same position.
			if (wheelAngle > 36)
				wheelAngle -= 36;
			if (wheelAngle < 0)
				wheelAngle += 36;

			// Place the three icons on an ellipse around the centre
			int areaHeight = GameScreen2.screenHeight - (headerHeight + 22);
			int centerX = GameScreen2.screenWidth >> 1;
			int centerY = headerHeight + (areaHeight >> 1);
			int radiusX = 64 + fadeLevel;
			// The vertical radius is 80% of the horizontal one; at rest (fadeLevel 0) that is 64
			// by 51 pixels.
			int radiusY = radiusX * 8 / 10;
			// Icons sit 12 units apart on a 36-unit turn, a third of a circle each.
			int ax = GraphicsUtil.cos(wheelAngle) * radiusX >> 8;
			int ay = GraphicsUtil.sin(wheelAngle) * radiusY >> 8;
			int bx = GraphicsUtil.cos(wheelAngle + 12) * radiusX >> 8;
			int by = GraphicsUtil.sin(wheelAngle + 12) * radiusY >> 8;
			int cx = GraphicsUtil.cos(wheelAngle + 24) * radiusX >> 8;
			int cy = GraphicsUtil.sin(wheelAngle + 24) * radiusY >> 8;
			int halfAW = GraphicsUtil.imageWidth(wheelIconA) >> 1;
			int halfAH = GraphicsUtil.imageHeight(wheelIconA) >> 1;
			int halfBW = GraphicsUtil.imageWidth(wheelIconB) >> 1;
			int halfBH = GraphicsUtil.imageHeight(wheelIconB) >> 1;
			int halfCW = GraphicsUtil.imageWidth(wheelIconC) >> 1;
			int halfCH = GraphicsUtil.imageHeight(wheelIconC) >> 1;
			GraphicsUtil.drawImage(g, wheelIconA, centerX + ax - halfAW, centerY + ay - halfAH);
			GraphicsUtil.drawImage(g, wheelIconB, centerX + bx - halfBW, centerY + by - halfBH);
			GraphicsUtil.drawImage(g, wheelIconC, centerX + cx - halfCW, centerY + cy - halfCH);

			// Arrows beside the front icon while the wheel is at rest
			int arrowHalf = GraphicsUtil.imageWidth(wheelArrow) >> 1;
			int arrowH = GraphicsUtil.imageHeight(wheelArrow);
			if (wheelTicks == 0) {
				int gap = halfAW;
				// The arrows flank the front position, angle 18, spaced by half the width of icon
				// A; each takes one half of the arrow image.
				int arrowX = GraphicsUtil.cos(18) * radiusX >> 8;
				int arrowY = GraphicsUtil.sin(18) * radiusY >> 8;
				GraphicsUtil.drawImageRegion(g, wheelArrow, centerX + arrowX - (gap + arrowHalf + arrowHalf), centerY + arrowY - (arrowH >> 1), 0, 0, arrowHalf, arrowHalf);
				GraphicsUtil.drawImageRegion(g, wheelArrow, centerX + arrowX + (gap + arrowHalf), centerY + arrowY - (arrowH >> 1), arrowHalf, 0, arrowHalf, arrowHalf);
			}
			GameScreen2.paintMessage(g);

			// The step at index 0 is still applied before direction is cleared, so one press turns
			// the wheel by the sum of all stepSizes entries; an icon only stops at the front when
			// that sum is a multiple of 12.
			if (wheelTicks > 0)
				wheelTicks--;
			else
				wheelDirection = 0;

			// Start a rotation on left/right input
			if (wheelDirection == 0 && fadeLevel == 0) {
				// Rotation starts only while the wheel is stopped and the radius has finished
				// shrinking. Clearing lastSelected makes the label show again when it stops.
				if (GameScreen2.keyAction == -3) {
					wheelTicks = ArtData.stepSizes.length - 1;
					wheelDirection = -1;
					lastSelected = -1;
				} else if (GameScreen2.keyAction == -4) {
					wheelTicks = ArtData.stepSizes.length - 1;
					wheelDirection = 1;
					lastSelected = -1;
				}
			}

			// The icon nearest the front is the selection
			int frontAngle;
			// The front sits at angle 18, so the icon whose offset (0, 12 or 24) plus wheelAngle
			// is 18 modulo 36 is in front. At rest wheelAngle 18 gives frontAngle 6 and index 0
			// (icon A); one turn with direction -1 gives 30, frontAngle 30 and index 2 (icon C).
			if ((frontAngle = 24 - wheelAngle) > 36)
				frontAngle -= 36;
			else if (frontAngle < 0)
				frontAngle += 36;
			selectedIndex = frontAngle / 12;
			if (wheelTicks == 0 && selectedIndex != lastSelected) {
				// Label IDs 34 to 36 match the wheel item IDs; each is shown once per stop.
				GameScreen2.showMessage(34 + selectedIndex, 0, 5);
				lastSelected = selectedIndex;
			}

			// Shrink the wheel radius toward its resting size
			if (fadeLevel <= 0) {
				fadeLevel = 0;
				return;
			}
			// Shrinks the extra radius by a third each frame in 8-bit fixed point, so 64 goes 42,
			// 28, 18, 12, 8, 5, 3, 2, 1, 0 and wheel input starts after ten frames.
			fadeLevel *= 256;
			fadeLevel -= fadeLevel * 256 / 768;
			fadeLevel /= 256;
		} else {
			if (menuTable[currentScreen][1] != -1)
				GameScreen2.fontRenderer.drawTextCentered(g, menuTable[currentScreen][1], 0, headerHeight, GameScreen2.screenWidth, 1, false);
			for (int i = 0; i < itemCount; i++) {
				iconOffset = 0;
				if (currentScreen == 3) {
					switch (i) {
						case 0:
							if (!GameScreen2.loadingFlag)
								iconOffset = 1;
							break;
					}
				}
				// Row i + 1 because row 0 of the block is the title; itemX slides the item in from
				// the left.
				GameScreen2.fontRenderer.drawMenuItem(g, menuTable[currentScreen][i + 2] + iconOffset, margin + itemX[i], listTop + lineStep * (i + 1), selectedIndex == i);
			}
		}
	}

	/**
	 * Sets up the sub-screen; runDeferred undoes it. 201 needs neither.
	 */
	private static void runCommand(int mode) {
		switch(mode) {
			case 200: openAbout(); return;
			case 201: return;
			case 202: openLink(); return;
			case 203: openRules(); return;
			case 204: openScores(); break;
		}
	}

	private static void runDeferred(int mode) {
		switch(mode) {
			case 200: closeAbout(); return;
			case 201: return;
			case 202: closeLink(); return;
			case 203: closeRules(); return;
			case 204: closeScores(); break;
		}
	}

	// Leave the text screen when back is pressed
	private static int updateAbout() {
		leaveScreen();
		return -1;
	}

	// Draw the text panel
	private static void paintAbout(Graphics g) {
		GameScreen2.messagePanel.paint(g, false, false);
	}

	// Open the about page
	private static void openAbout() {
		BitmapFont.clearWrappedLines();
		int mWidth = GameScreen2.screenWidth * 80 / 100;
		int mHeight = GameScreen2.screenHeight - headerHeight - 22;
		GameScreen2.messagePanel.setSize(mWidth, mHeight);
		int mX = (GameScreen2.screenWidth - mWidth) / 2;
		int mY = headerHeight;
		GameScreen2.messagePanel.setPosition(mX, mY);

		char[] cs = GameScreen2.fontRenderer.toCharIndices("" + getAppTitle() + "\n\n");
		char[] cs1 = BitmapFont.textToChars(22);
		char[] cb = BitmapFont.concatChars(cs, cs1);
		GameScreen2.fontRenderer.wrapText(cb, mWidth);

		GameScreen2.messagePanel.visible = true;

		GameScreen2.setSoftKeys(-1, 1);
	}

	private static String getAppTitle() {
		return GameScreen2.getAppTitle();
	}

	// Open a text page chosen by the saved selection
	private static void openRules() {
		BitmapFont.scrollVelocity = 0;
		BitmapFont.scrollOffset = 0;
		int mWidth = GameScreen2.screenWidth * 80 / 100;
		int mHeight = GameScreen2.screenHeight - headerHeight - 22;
		GameScreen2.messagePanel.setSize(mWidth, mHeight);
		int mX = (GameScreen2.screenWidth - mWidth) / 2;
		int mY = headerHeight;
		GameScreen2.messagePanel.setPosition(mX, mY);

		GameScreen2.messagePanel.visible = true;
		
		int i = 92;

		// pendingIndex is the menu item saved when this page was opened; any other value keeps
		// text 92.
		switch (pendingIndex) {
			case 0:
				i = 94;
				break;
			case 1:
				i = 92;
				break;
			case 2:
				i = 91;
				break;
			case 3:
				i = 93;
				break;
		}
		
		// On screen 10 the page is picked by GameScreen2.selectedIndex instead.
		if (currentScreen == 10) {
			i = 92;
			if (GameScreen2.selectedIndex == 1) {
				i = 91;
			}
			if (GameScreen2.selectedIndex == 2) {
				i = 93;
			}
		}

		BitmapFont.clearWrappedLines();

		char[] data = GameScreen2.m_astrItems[i].toCharArray();
		GameScreen2.fontRenderer.wrapText(data, mWidth);

		GameScreen2.setSoftKeys(-1, 1);
	}

	private static void closeRules() {
		BitmapFont.clearWrappedLines();
	}

	// Leave the text page when back is pressed
	private static int updateRules() {
		leaveScreen();
		return -1;
	}

	// Draw the text panel
	private static void paintRules(Graphics g) {
		GameScreen2.messagePanel.paint(g, false, false);
	}

	private static void openScores() {
		int mWidth = GameScreen2.screenWidth * 80 / 100;
		int mHeight = GameScreen2.screenHeight - (headerHeight + 22);
		GameScreen2.messagePanel.setSize(mWidth, mHeight);
		int mX = (GameScreen2.screenWidth - mWidth) / 2;
		int mY = headerHeight;
		GameScreen2.messagePanel.setPosition(mX, mY);

		GameScreen2.messagePanel.visible = true;

		BitmapFont.scrollVelocity = 0;
		BitmapFont.scrollOffset = 0;

		BitmapFont.clearWrappedLines();

		pendingText = BitmapFont.textToChars(21);

		pendingText = BitmapFont.concatChars(pendingText, GameScreen2.fontRenderer.toCharIndices("\n\n"));

		// One block of five name and score pairs per table 0 to 2; any other index shows only the
		// heading.
		switch (pendingIndex) {
			case 0:
				for (int i = 0; i < 5; i++) {
					char[] data = GameScreen2.fontRenderer.toCharIndices(GameScreen2.m_astrNamesTable[0][i] + "\n" + GameScreen2.m_aiScoreTable[0][i] + "\n\n");
					pendingText = BitmapFont.concatChars(pendingText, data);
				}
				break;
			case 1:
				for (int i = 0; i < 5; i++) {
					char[] data = GameScreen2.fontRenderer.toCharIndices(GameScreen2.m_astrNamesTable[1][i] + "\n" + GameScreen2.m_aiScoreTable[1][i] + "\n\n");
					pendingText = BitmapFont.concatChars(pendingText, data);
				}
				break;
			case 2:
				for (int i = 0; i < 5; i++) {
					char[] data = GameScreen2.fontRenderer.toCharIndices(GameScreen2.m_astrNamesTable[2][i] + "\n" + GameScreen2.m_aiScoreTable[2][i] + "\n\n");
					pendingText = BitmapFont.concatChars(pendingText, data);
				}
				break;
		}

		GameScreen2.fontRenderer.wrapText(pendingText, mWidth);

		GameScreen2.setSoftKeys(-1, 1);
	}

	private static void closeScores() {
		BitmapFont.clearWrappedLines();
		pendingText = null;
	}

	// Leave the score list when back is pressed
	private static int updateScores() {
		leaveScreen();
		return -1;
	}

	// Draw the text panel
	private static void paintScores(Graphics g) {
		GameScreen2.messagePanel.paint(g, false, false);
	}

	// Leave screen 201 when back is pressed
	private static int updateConfirm() {
		leaveScreen();
		return -1;
	}

	private static void openLink() {
		GameScreen2.m_bSessionStarted = false;

		// Mode 1 shows the no-link image with only the back key.
		if (GameScreen2.m_iNetConnectionMode == 1) {
			linkImage = GameScreen2.loadImage("/NoWapLink1.png");
			GameScreen2.setSoftKeys(-1, 1);
			return;
		}
		linkImage = GameScreen2.loadImage("/WapLink1.png");
		GameScreen2.setSoftKeys(0, 1);
	}

	private static void closeLink() {
		linkImage = null;
		// Closing the link screen pops the back stack like closeAbout.
		resultCode = popValue();
		GameScreen2.m_bSessionStarted = true;
	}

	// Leave the link screen when back is pressed
	private static int updateLink() {
		leaveScreen();
		return -1;
	}

	// Draw the link image and open the link on select
	private static void paintLink(Graphics g) {
		GraphicsUtil.drawImageCentered(g, linkImage, GameScreen2.screenWidth, GameScreen2.screenHeight);
		if (GameScreen2.m_iNetConnectionMode == 2)
			if (GameScreen2.isLeftTapped())
				GameScreen2.activateWAPLink(GameScreen2.m_strWAPLink);
	}

	// Close the sub-screen and return to its menu when back is pressed
	private static void leaveScreen() {
		// Closes the sub-screen and re-enters the menu that opened it, which resets the selection
		// to 0 and slides the items in again.
		if (GameScreen2.isRightTapped()) {
			runDeferred(currentMode);
			currentMode = currentScreen;
			enterScreen(currentMode);
		}
	}

	public static void loadImages(int mode) {
		transitionStep = 1;
		currentMode = mode;
		resultCode = mode;
		// Images are loaded once and kept across calls; the wheel radius and label state are reset
		// each time.
		if (headerImage == null)
			headerImage = DataImageLoader.loadImage(17, 4);
		if (backgroundImage == null)
			backgroundImage = DataImageLoader.loadImage(18, 4);
		if (tileImage == null)
			tileImage = DataImageLoader.loadImage(12, 4);

		if (wheelIconA == null) wheelIconA = DataImageLoader.loadImage(13, 4);
		if (wheelIconB == null) wheelIconB = DataImageLoader.loadImage(14, 4);
		if (wheelIconC == null) wheelIconC = DataImageLoader.loadImage(15, 4);
		if (wheelArrow == null) wheelArrow = DataImageLoader.loadImage(16, 4);

		fadeLevel = 64;

		lastSelected = -1;
	}

	// Return to the screen on top of the stack
	private static void closeAbout() {
		resultCode = popValue();
	}

	public static int paintHeader(Graphics g) {
		int y = GameScreen2.screenHeight * 1 / 100;
		// The header bottom is returned even on screen 202, where only a flat fill is drawn, so
		// the panel layout stays the same.
		int y1 = GraphicsUtil.imageHeight(headerImage) + y;
		if (currentMode != 202) {
			paintBackground(g);
			GraphicsUtil.drawImageTopCenter(g, headerImage, GameScreen2.screenWidth, y);
		} else
			GraphicsUtil.fillRectColor(g, 0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight, 0x167CFF);

		return y1;
	}
	
	// Method used by gameScreen to reset and load a menu screen
	public static void enterScreen(int screenIndex) {
		lastSelected = -1;
		
		selectedIndex = 0;
		pendingIndex = 0;
		selectionMade = false;
		allHidden = false;
		itemsArrived = false;
		currentScreen = screenIndex;
		itemCount = menuTable[screenIndex][0];
		
		// Start the menu items off-screen to the left
		for (int i = 0; i < itemCount; i++) {
			// Each later item starts a further screen width to the left, so they arrive one after
			// another; with width 240 and margin 30 item 0 starts at -270, item 1 at -510.
			itemX[i] = -(GameScreen2.screenWidth + margin + i * screenWidth);
		}

		// Special screen actions
		currentMode = screenIndex;
		
		// Screen 0 clears the back stack and has no back key; screen 10 has no back key either.
		switch (screenIndex) {
			case 0:
				// Initialize game stack
				resetStack();

				GameScreen2.m_bScreenPaused = false;

				GameScreen2.setSoftKeys(0, -1);

				GameScreen2.m_bSessionStarted = true;
				break;
			case 10:
				GameScreen2.setSoftKeys(0, -1);
				break;
			default:
				GameScreen2.setSoftKeys(0, 1);
		}

		fadeLevel = 64;
	}

	private static void resetStack() {
		stackSize = 0;
	}

	private static void pushValue(int v) {
		 // Keeps at most 15 entries; a push beyond that is dropped, so back then skips a level.
		 if (stackSize < 15) {
			valueStack[stackSize] = v;
			stackSize++;
		}
	}

	public static int popValue() {
		// An empty stack yields 0, the main menu.
		if (stackSize < 1) {
			return 0;
		}
		stackSize--;
		return valueStack[stackSize];
	}

	public static void paintBackground(Graphics g) {
		GraphicsUtil.fillRectColor(g, 0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight, 0x167CFF);

		int tileW = GraphicsUtil.imageWidth(tileImage);
		int tileH = GraphicsUtil.imageHeight(tileImage);

		int tileY = GameScreen2.m_iAreaY + 320 - tileH;
		
		// Two extra tiles cover the gap left by the scroll; scrollX runs 0 to tileW inclusive, one
		// pixel per paint.
		int tileCount = (GameScreen2.screenWidth / tileW) + 2;
		
		for (int i = 0; i < tileCount; i++) {
			GraphicsUtil.drawImage(g, tileImage, (i * tileW) - scrollX, tileY);
		}
		
		if (scrollX < tileW) {
			scrollX++;
		} else {
			scrollX = 0;
		}
	}
	
	/**
	 * Each row is copied so that edits to menuTable leave the source tables untouched.
	 */
	public static void copyTables(boolean useAlternate) {
		if (useAlternate) {
			menuTable = new int[alternateTable.length][];
			for (int i = 0; i < menuTable.length; i++) {
				int l = alternateTable[i].length;
				menuTable[i] = new int[l];
				System.arraycopy(alternateTable[i], 0, menuTable[i], 0, l);
			}
		} else {
			menuTable = new int[defaultTable.length][];
			for (int i = 0; i < menuTable.length; i++) {
				int l = defaultTable[i].length;
				menuTable[i] = new int[l];
				System.arraycopy(defaultTable[i], 0, menuTable[i], 0, l);
			}
		}
	}

	// Row layout: item count, title text ID, item text IDs, then the target of each item
	public static int[][] menuTable;
	/**
	 * Targets: -1 handled in place, 0 to 99 another menu screen, 100 to 199 returned to the
	 * caller, 200 and above a sub-screen. Row 2 is empty, so no target may name screen 2.
	 */
	public static final int[][] defaultTable = {
			{  6,  -1,   7,   9,  37,  24,  15,  10,   1,   3,   8,   9, 200,   4,}, // Main Menu
			{  3,  -1,  34,  35,  36, 100, 101, 110,                              }, // Wheel Menu
			{                                                                      }, // (empty)
			{  1,  -1,  15,   5,                                                   }, // Options Menu
			{  2,  14,  18,  17, 131,   0,                                         },
			{  5,  -1,   0,   1,   2,   3,   4,  -1,  -1,  -1,  -1,  -1,          }, // Language Menu
			{  5,  -1,   0,   1,   2,   3,   4, 121, 121, 121, 121, 121,          }, // Language Menu (selection continues)
			{  2,  -1,  19,  20, 122, 122,                                         }, // Two-choice menu (sets the loading flag)
			{  4,  -1,  39,  34,  35,  36, 203, 203, 203, 203,                     },
			{  3,  -1,  34,  35,  36, 204, 204, 204,                               }, // Score list selection
			{  5,  -1,  28,  29,   9,  37,  23, 133,  11,   3, 203,  12,           },
			{  2,  14,  18,  17, 134,  10,                                         },
			{  2,  14,  18,  17, 136,  10,                                         },
	};
	/**
	 * Same as defaultTable except the main menu, which has a seventh item with target 202.
	 */
	public static final int[][] alternateTable = {
			{  7,  -1,   7,   6,   9,  37,  24,  15,  10,   1, 202,   3,   8,   9, 200,   4,}, // Main Menu
			{  3,  -1,  34,  35,  36, 100, 101, 110,                              }, // Wheel Menu
			{                                                                      }, // (empty)
			{  1,  -1,  15,   5,                                                   }, // Options Menu
			{  2,  14,  18,  17, 131,   0,                                         },
			{  5,  -1,   0,   1,   2,   3,   4,  -1,  -1,  -1,  -1,  -1,          }, // Language Menu
			{  5,  -1,   0,   1,   2,   3,   4, 121, 121, 121, 121, 121,          }, // Language Menu (selection continues)
			{  2,  -1,  19,  20, 122, 122,                                         }, // Two-choice menu (sets the loading flag)
			{  4,  -1,  39,  34,  35,  36, 203, 203, 203, 203,                     },
			{  3,  -1,  34,  35,  36, 204, 204, 204,                               }, // Score list selection
			{  5,  -1,  28,  29,   9,  37,  23, 133,  11,   3, 203,  12,           },
			{  2,  14,  18,  17, 134,  10,                                         },
			{  2,  14,  18,  17, 136,  10,                                         },
	};
}
