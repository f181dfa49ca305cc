/*
 * Runs one backgammon game on a phone screen. paint() first plays an intro that loads images a few
 * frames apart, then switches to the game phase. There, update() drives each turn through the
 * roll, pick, target and pass states, and paint() draws the board, cursor, dice and HUD from the
 * same fields. The rule methods work on points, bar, off and the live dice in moves, and the turn
 * code keeps the sources and targets lists for the cursor. A human turn steps on
 * GameScreen2.keyAction, while a CPU turn advances one state each time a frame timer runs out.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgammonGame {

	// sources and targets besides the 24 points
	static final int BAR = 24;
	static final int OFF = 25;

	// turn states
	static final int T_ROLL = 0;   // waiting for the roll
	static final int T_PICK = 1;   // choosing the checker to move
	static final int T_TARGET = 2; // choosing where it goes
	static final int T_PASS = 3;   // no legal move: the turn passes

	// board layout (play area coordinates)
	private static final int BX = 4;
	private static final int BY = 40;
	private static final int BW = 232;
	private static final int BH = 240;
	private static final int PW = 16;   // point width
	private static final int CD = 14;   // checker size
	/**
	 * Indexed by player: player 0 light, player 1 red; used for checkers, off-tray bars and the
	 * HUD disc.
	 */
	private static final int[] COLORS = { 0xF0F0F0, 0xC02020 };

	private int introStep;
	private Image introImage;
	private Image boardImage;
	private Image hudImage;
	private SpriteSheet checkerSprite;
	private SpriteSheet diceSprite;
	private SpriteSheet cursorSprite;
	private SpriteSheet badgeSprite;

	private int phase; // 0 = paused, 1 = intro, 2 = game
	private int panelWidth;
	private int panelHeight;
	private boolean needsRedraw; // the hint message needs refreshing
	/**
	 * Players with an index below humans are human; the rest are played by the CPU (see isCpu).
	 */
	private int humans;

	// the position: points[i] > 0 are player 0's checkers, < 0 player 1's.
	// Player 0 moves from point 23 down to 0 (home 0-5), player 1 from 0 up to 23 (home 18-23).
	int[] points = new int[24];
	/**
	 * bar, off and score are indexed by player.
	 */
	int[] bar = new int[2];
	int[] off = new int[2];
	int[] score = new int[2];
	int current;
	int die1;
	int die2;
	int[] moves = new int[4]; // dice still to play
	/**
	 * Only moves[0..movesLeft-1] are live: 4 after doubles, else 2. A used die is removed by
	 * copying the last live entry into its slot.
	 */
	int movesLeft;
	int turnState;
	int winner = -1;
	/**
	 * Frames left before the CPU takes its next step or a passed turn ends: 14 normally, 28 after
	 * a pass.
	 */
	int timer;

	// cursor lists of the human turn
	int[] sources = new int[25];
	int sourceCount;
	int sourceCursor;
	/**
	 * At most one target per live die; targetDice[j] is the die that reaches targets[j].
	 */
	int[] targets = new int[4];
	int[] targetDice = new int[4];
	int targetCount;
	int targetCursor;
	/**
	 * -1 means no checker is picked.
	 */
	int pickedSource = -1;

	/**
	 * Stores the position only while the game phase is on. A write error is dropped, and the
	 * record store is still saved afterwards.
	 */
	private void saveState() {
		if (phase != 2) return;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			writePosition(dos);
			// Flushes so every byte is in baos before it is handed to the slot.
			dos.flush();
			RecordStore2.writeSlot(baos, GameScreen2.selectedIndex);
			baos.close();
			dos.close();
		} catch (Exception e) {
		}
		RecordStore2.saveState();
	}

	/**
	 * With no slot, the position set by newGame stays. A read error leaves whatever fields were
	 * read before it.
	 */
	private void loadState() {
		byte[] data = RecordStore2.readSlot(GameScreen2.selectedIndex);
		if (data == null) return;
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			readPosition(dis);
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Record layout: 40 shorts (80 bytes), with bar, off and score interleaved per player; the
	 * order must match readPosition field for field.
	 */
	void writePosition(DataOutputStream dos) throws IOException {
		for (int i = 0; i < 24; i++) {
			dos.writeShort(points[i]);
		}
		for (int p = 0; p < 2; p++) {
			dos.writeShort(bar[p]);
			dos.writeShort(off[p]);
			dos.writeShort(score[p]);
		}
		dos.writeShort(current);
		dos.writeShort(die1);
		dos.writeShort(die2);
		for (int i = 0; i < 4; i++) {
			dos.writeShort(moves[i]);
		}
		dos.writeShort(movesLeft);
		dos.writeShort(turnState);
		dos.writeShort(winner);
	}

	void readPosition(DataInputStream dis) throws IOException {
		for (int i = 0; i < 24; i++) {
			points[i] = dis.readShort();
		}
		for (int p = 0; p < 2; p++) {
			bar[p] = dis.readShort();
			off[p] = dis.readShort();
			score[p] = dis.readShort();
		}
		current = dis.readShort();
		die1 = dis.readShort();
		die2 = dis.readShort();
		for (int i = 0; i < 4; i++) {
			moves[i] = dis.readShort();
		}
		movesLeft = dis.readShort();
		turnState = dis.readShort();
		winner = dis.readShort();
		// The cursor lists and the picked source are not in the record, so a turn saved while
		// choosing a target resumes at choosing the checker, with sources rebuilt.
		if (turnState == T_TARGET) {
			turnState = T_PICK;
		}
		pickedSource = -1;
		buildSources();
		timer = 14;
		needsRedraw = true;
	}

	/**
	 * Ignores the size and pauses: in phase 0 paint draws nothing and update runs no turn.
	 */
	public final void setScreenSize(int w, int h) {
		this.phase = 0;
	}

	public final void init() {
		this.introStep = 0;
		this.phase = 1;
	}

	private void releaseImages() {
		introImage = null;
		boardImage = null;
		hudImage = null;
		checkerSprite = null;
		diceSprite = null;
		cursorSprite = null;
		badgeSprite = null;
	}

	/**
	 * Saves before the images are dropped; saveState itself does nothing outside the game phase.
	 */
	public final void destroy() {
		saveState();
		releaseImages();
		GameScreen2.resetMessage();
	}

	/**
	 * Returns 4 when fire is pressed after a win, after sending the menu back to screen 1;
	 * otherwise it returns -1. The intro is advanced by paint, not here.
	 */
	public final int update() {
		if (this.phase != 1) {
			if (this.winner != -1 && GameScreen2.keyAction == -5) {
				// Marks the slot to start fresh, so the next entry skips loadState instead of
				// resuming the finished game.
				GameScreen2.startsNew[GameScreen2.selectedIndex] = true;
				GameScreen2.m_bScreenPaused = false;
				GameScreen2.m_iStateNext = 4;
				GameScreen2.m_iState = 2;
				MenuScreen.isLoaded = true;
				MenuScreen.loadImages(1);
				MenuScreen.enterScreen(1);
				MenuScreen.popValue();
				return 4;
			}
			if (this.phase == 2) {
				updateTurn();
			}
		}
		return -1;
	}

	public final void paint(Graphics g) {
		switch (this.phase) {
			case 1:
				this.paintIntro(g);
				return;
			case 2:
				this.paintGame(g);
				break;
			default:
				break;
		}
	}

	/**
	 * Each call is one intro frame. It loads at most one asset, at steps 2, 6, ... 26, so the
	 * loads are spread over frames, then reveals the menu background in two strips and slides
	 * introImage right.
	 */
	private void paintIntro(Graphics g) {
		MenuScreen.paintBackground(g);
		switch (introStep) {
			case 2: this.introImage = DataImageLoader.loadImage(43, 12); break;
			case 6: this.boardImage = DataImageLoader.loadImage(44, 12); break;
			case 10: this.checkerSprite = new SpriteSheet(45, 12, 2, 1); break;
			case 14: this.diceSprite = new SpriteSheet(46, 12, 6, 1); break;
			case 18: this.cursorSprite = new SpriteSheet(47, 12, 2, 1); break;
			case 22: this.hudImage = DataImageLoader.loadImage(58, 13); break;
			case 26: this.badgeSprite = new SpriteSheet(59, 13, 4, 1); break;
			default: break;
		}
		introStep++;

		int imgW = GraphicsUtil.imageWidth(MenuScreen.backgroundImage);
		int imgH = GraphicsUtil.imageHeight(MenuScreen.backgroundImage);
		// introX runs from 0 to 2*imgW over 50 steps; e.g. with imgW 100 at step 25, introX is 100
		// and each strip is 50 px wide.
		int introX = imgW * 2 * introStep / 50;
		int startX = (GameScreen2.screenWidth - (imgW * 2)) / 2;
		int startY = (GameScreen2.screenHeight >> 1) - imgH - 2;
		GraphicsUtil.drawImageRegion(g, MenuScreen.backgroundImage, startX, startY, 0, 0, introX >> 1, imgH);
		// The left strip comes from the image's left edge and the right strip from its right edge,
		// placed side by side; at step 50 both are full width, and the image shows twice.
		GraphicsUtil.drawImageRegion(g, MenuScreen.backgroundImage, startX + (introX >> 1), startY, imgW - (introX >> 1), 0, introX >> 1, imgH);
		if (introImage != null) {
			GraphicsUtil.drawImage(g, introImage, startX + introX, startY);
		}

		// newGame runs before loadState, so with no saved slot a fresh position is in place; a
		// resumed game overwrites it.
		if (introStep >= 50) {
			introImage = null;
			this.phase = 2;
			this.humans = GameScreen2.humanCounts[GameScreen2.selectedIndex];
			newGame();
			if (!GameScreen2.startsNew[GameScreen2.selectedIndex]) {
				loadState();
			} else {
				GameScreen2.startsNew[GameScreen2.selectedIndex] = false;
			}
			// On a 240x320 screen this gives a 192x192 message panel.
			this.panelWidth = GameScreen2.screenWidth * 80 / 100;
			this.panelHeight = GameScreen2.screenHeight * 60 / 100;
			GameScreen2.messagePanel.setSize(this.panelWidth, this.panelHeight);
			GameScreen2.messagePanel.setPosition((GameScreen2.screenWidth - this.panelWidth) / 2, MenuScreen.headerHeight);
			BitmapFont.scrollVelocity = 0;
			BitmapFont.scrollOffset = 0;
			GameScreen2.messagePanel.visible = false;
			BitmapFont.clearWrappedLines();
			BitmapFont.resetScroll();
			this.needsRedraw = true;
		}
	}

	// ---------------------------------------------------------------- rules

	void newGame() {
		// Standard start: player 0 has 2, 5, 3, 5 checkers on 23, 12, 7, 5 (15 in all), mirrored
		// by player 1 on 0, 11, 16, 18.
		for (int i = 0; i < 24; i++) points[i] = 0;
		points[23] = 2;
		points[12] = 5;
		points[7] = 3;
		points[5] = 5;
		points[0] = -2;
		points[11] = -5;
		points[16] = -3;
		points[18] = -5;
		bar[0] = bar[1] = 0;
		off[0] = off[1] = 0;
		score[0] = score[1] = 0;
		current = 0;
		die1 = die2 = 0;
		movesLeft = 0;
		turnState = T_ROLL;
		winner = -1;
		timer = 14;
		pickedSource = -1;
		needsRedraw = true;
	}

	// checkers of player p on point i
	int count(int p, int i) {
		// Makes a point value player-relative: 0 when the point is empty or held by the other
		// player.
		int n = points[i];
		if (p == 1) n = -n;
		return n > 0 ? n : 0;
	}

	/**
	 * Counts p's checkers on its six home points plus those borne off; the total is 15 only when
	 * none are outside home or on the bar.
	 */
	boolean allHome(int p) {
		int n = off[p];
		for (int i = 0; i < 6; i++) {
			n += count(p, p == 0 ? i : 23 - i);
		}
		return n == 15;
	}

	// where the checker of p on src (a point or BAR) goes with die: a point, OFF, or -1 if not legal
	int targetFor(int p, int src, int die) {
		int dest;
		if (src == BAR) {
			if (bar[p] == 0) return -1;
			// Player 0 enters on 24-die (die 1 gives 23, die 6 gives 18) and player 1 on die-1; an
			// entry never leaves the board.
			dest = p == 0 ? 24 - die : die - 1;
		} else {
			// While p has a checker on the bar every point source is refused, so BAR is the only
			// legal source.
			if (bar[p] > 0 || count(p, src) == 0) return -1;
			dest = p == 0 ? src - die : src + die;
		}
		if (dest >= 0 && dest <= 23) {
			// Two or more opposing checkers close the point; a single one is a blot that can be
			// hit.
			return count(1 - p, dest) >= 2 ? -1 : dest;
		}
		// Past the edge only bearing off is possible, and only with every checker home.
		if (!allHome(p)) return -1;
		// An exact bear-off, e.g. player 0 from point 3 with die 4 gives -1.
		if (dest == -1 || dest == 24) return OFF;
		// a larger die bears off only the furthest checker
		if (p == 0) {
			// Player 0 with checkers on 3 and 5: die 6 from 3 gives dest -3, but point 5 still
			// holds a checker, so the answer is -1; from 5 the same die is exact.
			for (int i = src + 1; i < 6; i++) if (count(0, i) > 0) return -1;
		} else {
			for (int i = 18; i < src; i++) if (count(1, i) > 0) return -1;
		}
		return OFF;
	}

	boolean canMoveFrom(int p, int src) {
		for (int i = 0; i < movesLeft; i++) {
			if (targetFor(p, src, moves[i]) != -1) return true;
		}
		return false;
	}

	boolean hasAnyMove(int p) {
		for (int src = 0; src <= BAR; src++) {
			if (canMoveFrom(p, src)) return true;
		}
		return false;
	}

	// moves a checker of p from src with die (must be legal) and uses the die; returns the target
	int applyMove(int p, int src, int die) {
		// An illegal move returns -1 and changes nothing.
		int dest = targetFor(p, src, die);
		if (dest == -1) return -1;
		int sign = p == 0 ? 1 : -1;
		if (src == BAR) {
			bar[p]--;
		} else {
			points[src] -= sign;
		}
		if (dest == OFF) {
			off[p]++;
		} else {
			// A hit blot goes to the opponent's bar before p's checker is added, so the point ends
			// at +1 or -1 for p.
			if (count(1 - p, dest) == 1) {
				points[dest] = 0;
				bar[1 - p]++;
			}
			points[dest] += sign;
		}
		// Example: moves {6,5,6,5} with movesLeft 2, playing 6, leaves {5,5,6,5} with movesLeft 1.
		// If no live entry matches die, no die is used.
		for (int i = 0; i < movesLeft; i++) {
			if (moves[i] == die) {
				moves[i] = moves[movesLeft - 1];
				movesLeft--;
				break;
			}
		}
		return dest;
	}

	// pips player p still has to travel
	int pipCount(int p) {
		// A bar checker counts 25 pips. A point checker counts its distance past the edge: player
		// 0 on point 5 needs 6, player 1 on point 20 needs 4.
		int pips = bar[p] * 25;
		for (int i = 0; i < 24; i++) {
			pips += count(p, i) * (p == 0 ? i + 1 : 24 - i);
		}
		return pips;
	}

	// sets the dice of the current player; with no legal move the turn passes
	boolean rollDice(int a, int b) {
		die1 = a;
		die2 = b;
		moves[0] = a;
		moves[1] = b;
		// moves[2] and moves[3] are live only for doubles.
		moves[2] = a;
		moves[3] = b;
		movesLeft = a == b ? 4 : 2;
		pickedSource = -1;
		needsRedraw = true;
		if (!hasAnyMove(current)) {
			turnState = T_PASS;
			// A pass gets the longer 28-frame delay, so the pass message stays up before endTurn.
			timer = 28;
			return false;
		}
		turnState = T_PICK;
		timer = 14;
		buildSources();
		return true;
	}

	// plays one move of the current player and goes on with the turn
	int playMove(int src, int die) {
		int dest = applyMove(current, src, die);
		pickedSource = -1;
		needsRedraw = true;
		// The win check comes first, so the winning move leaves turnState unchanged and updateTurn
		// stops on winner.
		if (off[current] == 15) {
			winner = current;
			int loser = 1 - current;
			// The winner scores the loser's pips plus its 15; e.g. a losing player 1 with two
			// checkers on point 20 gives 2*4+15 = 23. The loser keeps only its borne-off count.
			score[current] = pipCount(loser) + off[current];
			score[loser] = off[loser];
		} else if (movesLeft == 0) {
			endTurn();
		} else if (!hasAnyMove(current)) {
			turnState = T_PASS;
			timer = 28;
		} else {
			turnState = T_PICK;
			timer = 14;
			buildSources();
		}
		return dest;
	}

	void endTurn() {
		current = 1 - current;
		movesLeft = 0;
		die1 = die2 = 0;
		turnState = T_ROLL;
		timer = 14;
		pickedSource = -1;
		needsRedraw = true;
	}

	// the sources that can move, from the furthest back
	void buildSources() {
		sourceCount = 0;
		if (canMoveFrom(current, BAR)) sources[sourceCount++] = BAR;
		for (int k = 0; k < 24; k++) {
			int src = current == 0 ? 23 - k : k;
			if (canMoveFrom(current, src)) sources[sourceCount++] = src;
		}
		sourceCursor = 0;
	}

	/**
	 * Keeps one entry per distinct destination, storing the smaller die when two reach it. E.g.
	 * player 0, all home, furthest checker on 2: dice 4 and 6 both give OFF and 4 is stored.
	 */
	void buildTargets(int src) {
		targetCount = 0;
		for (int i = 0; i < movesLeft; i++) {
			int die = moves[i];
			int dest = targetFor(current, src, die);
			if (dest == -1) continue;
			boolean known = false;
			for (int j = 0; j < targetCount; j++) {
				if (targets[j] == dest) {
					known = true;
					if (die < targetDice[j]) targetDice[j] = die;
				}
			}
			if (!known) {
				targets[targetCount] = dest;
				targetDice[targetCount++] = die;
			}
		}
		targetCursor = 0;
	}

	// CPU: hit when it can, else bear off, else move the furthest-back checker
	private void chooseCpuMove() {
		int bestSrc = -1;
		int bestDie = 0;
		int bestKind = 0;
		for (int k = 0; k < sourceCount; k++) {
			int src = sources[k];
			for (int i = 0; i < movesLeft; i++) {
				int dest = targetFor(current, src, moves[i]);
				if (dest == -1) continue;
				int kind = 1;
				if (dest == OFF) kind = 2;
				else if (count(1 - current, dest) == 1) kind = 3;
				if (kind > bestKind) {
					bestKind = kind;
					bestSrc = src;
					bestDie = moves[i];
				}
			}
		}
		pickedSource = bestSrc;
		buildTargets(bestSrc);
		// Points the cursor at the chosen destination. movePicked uses the die stored there, which
		// can be smaller than bestDie when two dice share the destination.
		for (int j = 0; j < targetCount; j++) {
			if (targetFor(current, bestSrc, bestDie) == targets[j]) targetCursor = j;
		}
	}

	// ---------------------------------------------------------------- turn

	private boolean isCpu(int p) {
		return p >= humans;
	}

	private void updateTurn() {
		// After a win only the message is cleared; update handles the return to the menu.
		if (winner != -1) {
			GameScreen2.resetMessage();
			return;
		}
		// Runs before the input, so a state change made on the previous frame gets its hint now.
		showHint();
		int key = GameScreen2.keyAction;
		if (isCpu(current)) {
			// CPU steps wait out the timer, one state change per expiry. Every branch below resets
			// it, so each step stays visible for 14 or 28 frames.
			if (timer > 0) {
				timer--;
				return;
			}
			switch (turnState) {
				case T_ROLL:
					rollDice(GraphicsUtil.randomRange(1, 6), GraphicsUtil.randomRange(1, 6));
					break;
				case T_PICK:
					chooseCpuMove();
					// The chosen move is drawn by paintCursor for 14 frames before it is played.
					turnState = T_TARGET;
					timer = 14;
					break;
				case T_TARGET:
					movePicked();
					break;
				case T_PASS:
					endTurn();
					break;
				default:
					break;
			}
			return;
		}
		switch (turnState) {
			case T_ROLL:
				if (key == -5) {
					rollDice(GraphicsUtil.randomRange(1, 6), GraphicsUtil.randomRange(1, 6));
				}
				break;
			case T_PICK:
				if (key == -3) {
					// Wraps backward: with 3 sources, cursor 0 goes to 2.
					sourceCursor = (sourceCursor + sourceCount - 1) % sourceCount;
				} else if (key == -4) {
					sourceCursor = (sourceCursor + 1) % sourceCount;
				} else if (key == -5) {
					pickedSource = sources[sourceCursor];
					buildTargets(pickedSource);
					turnState = T_TARGET;
					needsRedraw = true;
				}
				break;
			case T_TARGET:
				int was = targets[targetCursor];
				if (key == -3) {
					targetCursor = (targetCursor + targetCount - 1) % targetCount;
				} else if (key == -4) {
					targetCursor = (targetCursor + 1) % targetCount;
				} else if (key == -1) {
					pickedSource = -1;
					turnState = T_PICK;
					needsRedraw = true;
				} else if (key == -5) {
					movePicked();
					// Leaves the switch at once, skipping the OFF check below, because playMove
					// may have rebuilt or ended the lists.
					break;
				}
				// showHint picks a different message for OFF, so the hint is refreshed only when
				// the cursor crosses between OFF and a point.
				if ((was == OFF) != (targets[targetCursor] == OFF)) needsRedraw = true;
				break;
			case T_PASS:
				if (timer > 0) {
					timer--;
				} else {
					endTurn();
				}
				break;
			default:
				break;
		}
	}

	private void movePicked() {
		// Plays with the die stored for the selected target, the smallest one that reaches it.
		playMove(pickedSource, targetDice[targetCursor]);
		if (winner != -1) {
			submitScores();
		}
	}

	/**
	 * Shows one message per raised needsRedraw flag. The id is chosen by state, with its own id
	 * for a human who must enter from the bar, for an OFF target, and for each CPU player.
	 */
	private void showHint() {
		if (!needsRedraw) return;
		needsRedraw = false;
		if (turnState == T_PASS) {
			GameScreen2.showMessage(30, 0, 5);
		} else if (isCpu(current)) {
			GameScreen2.showMessage(59 + (current - humans), 0, 5);
		} else if (turnState == T_ROLL) {
			GameScreen2.showMessage(25, 0, 5);
		} else if (turnState == T_PICK) {
			GameScreen2.showMessage(bar[current] > 0 ? 31 : 26, 0, 5);
		} else if (turnState == T_TARGET) {
			GameScreen2.showMessage(targets[targetCursor] == OFF ? 32 : 27, 0, 5);
		}
	}

	private String playerName(int p) {
		if (p < humans) {
			// Human names are stored as font index arrays; CPU names come from the string table,
			// offset by the CPU's index.
			return GameScreen2.bitmapText.toText(GameScreen2.playerNames[GameScreen2.selectedIndex][p]);
		}
		return GameScreen2.getString(63 + (p - humans));
	}

	private void submitScores() {
		int[] scores = new int[2];
		String[] names = new String[2];
		for (int i = 0; i < 2; i++) {
			scores[i] = score[i];
			names[i] = playerName(i);
		}
		GameScreen2.addScores(GameScreen2.selectedIndex, scores, names);
	}

	// ---------------------------------------------------------------- paint

	private void paintGame(Graphics g) {
		// Draw order is board image, triangles, bar and tray strips, checkers, cursor, dice and
		// HUD, so each later layer covers the earlier ones.
		MenuScreen.paintBackground(g);
		GraphicsUtil.drawImageOffset(g, boardImage, BX, BY);
		int ax = GameScreen2.m_iAreaX;
		int ay = GameScreen2.m_iAreaY;
		// points, bar and tray
		for (int i = 0; i < 24; i++) {
			int x = ax + pointX(i);
			// Points 12-23 hang from the top edge and 0-11 rise from the bottom; colours alternate
			// by parity and are swapped between the rows.
			if (i >= 12) {
				GraphicsUtil.setColor(g, (i & 1) == 0 ? 0xD8B070 : 0x804020);
				g.fillTriangle(x, ay + BY, x + PW, ay + BY, x + PW / 2, ay + BY + 100);
			} else {
				GraphicsUtil.setColor(g, (i & 1) == 0 ? 0x804020 : 0xD8B070);
				g.fillTriangle(x, ay + BY + BH, x + PW, ay + BY + BH, x + PW / 2, ay + BY + BH - 100);
			}
		}
		// The bar column follows six points. The tray fills the right edge, 24 px wide (232 -
		// 13*16).
		GraphicsUtil.fillRectColor(g, ax + BX + 6 * PW, ay + BY, PW, BH, 0x503010);
		GraphicsUtil.fillRectColor(g, ax + BX + 13 * PW, ay + BY, BW - 13 * PW, BH, 0x503010);
		// checkers
		for (int i = 0; i < 24; i++) {
			int n = points[i];
			if (n != 0) {
				paintStack(g, n > 0 ? 0 : 1, n > 0 ? n : -n, ax + pointX(i) + 1, i >= 12);
			}
		}
		// Both players' bar checkers share one column: player 0 stacks from the top, player 1 from
		// the bottom.
		paintStack(g, 0, bar[0], ax + BX + 6 * PW + 1, true);
		paintStack(g, 1, bar[1], ax + BX + 6 * PW + 1, false);
		for (int p = 0; p < 2; p++) {
			int x = ax + BX + 13 * PW + 2;
			for (int k = 0; k < off[p]; k++) {
				// Borne-off checkers are 4 px bars 5 px apart: player 0 rising from the bottom,
				// player 1 falling from the top.
				int y = p == 0 ? ay + BY + BH - 6 - k * 5 : ay + BY + 2 + k * 5;
				GraphicsUtil.fillRectColor(g, x, y, BW - 13 * PW - 4, 4, COLORS[p]);
			}
		}
		paintCursor(g);
		paintDice(g);
		paintHud(g);
	}

	// left x of point i on the board
	private int pointX(int i) {
		// The top row runs 12 to 23 and the bottom row 11 down to 0, both left to right. Columns
		// from 6 on skip one width for the bar; e.g. point 0 is column 11 at 4+176+16 = 196, and
		// point 18 is column 6 at 116.
		int col = i >= 12 ? i - 12 : 11 - i;
		return BX + col * PW + (col >= 6 ? PW : 0);
	}

	private void paintStack(Graphics g, int p, int n, int x, boolean top) {
		// At most five checkers are drawn, stacked inward from the top or bottom edge; with more,
		// the fifth carries the full count.
		int shown = n > 5 ? 5 : n;
		int ay = GameScreen2.m_iAreaY;
		for (int k = 0; k < shown; k++) {
			int y = top ? ay + BY + 2 + k * CD : ay + BY + BH - 2 - CD - k * CD;
			checkerSprite.drawFrame(g, p, x, y, 0);
			GraphicsUtil.setColor(g, COLORS[p]);
			g.fillArc(x, y, CD, CD, 0, 360);
			GraphicsUtil.setColor(g, 0x000000);
			g.drawArc(x, y, CD - 1, CD - 1, 0, 360);
			if (k == shown - 1 && n > 5) {
				GraphicsUtil.setColor(g, p == 0 ? 0x000000 : 0xFFFFFF);
				g.drawString("" + n, x + CD / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	// rectangle of a source or target in play area coordinates: x, y, w, h
	private int[] spotRect(int spot, int p) {
		// Each spot is half the board high. The bar half matches where that player's bar stack is
		// drawn, and the tray half matches where its off bars go.
		if (spot == BAR) {
			return new int[] { BX + 6 * PW, p == 0 ? BY : BY + BH / 2, PW, BH / 2 };
		}
		if (spot == OFF) {
			return new int[] { BX + 13 * PW, p == 0 ? BY + BH / 2 : BY, BW - 13 * PW, BH / 2 };
		}
		return new int[] { pointX(spot), spot >= 12 ? BY : BY + BH / 2, PW, BH / 2 };
	}

	private void paintSpot(Graphics g, int spot, int frame, int rgb) {
		int[] r = spotRect(spot, current);
		int ax = GameScreen2.m_iAreaX;
		int ay = GameScreen2.m_iAreaY;
		// A top-half spot gets its marker sprite above the board, a bottom one below it.
		boolean top = r[1] == BY;
		cursorSprite.drawFrameInArea(true, g, frame, r[0], top ? BY - 7 : BY + BH + 1, 0);
		GraphicsUtil.setColor(g, rgb);
		g.drawRect(ax + r[0], ay + r[1], r[2] - 1, r[3] - 1);
		// Two nested outlines make a 2 px frame.
		g.drawRect(ax + r[0] + 1, ay + r[1] + 1, r[2] - 3, r[3] - 3);
	}

	private void paintCursor(Graphics g) {
		if (winner != -1) return;
		// In T_PICK only a human's cursor is drawn. In T_TARGET the picked source and target are
		// drawn for the CPU too, which shows its move during the delay.
		if (turnState == T_PICK && !isCpu(current) && sourceCount > 0) {
			paintSpot(g, sources[sourceCursor], 0, 0xFFFF00);
		} else if (turnState == T_TARGET && pickedSource != -1) {
			paintSpot(g, pickedSource, 0, 0x00FFFF);
			if (targetCount > 0) {
				paintSpot(g, targets[targetCursor], 1, 0xFFFF00);
			}
		}
	}

	private void paintDice(Graphics g) {
		int ax = GameScreen2.m_iAreaX;
		int ay = GameScreen2.m_iAreaY;
		// Only the live dice are drawn, 24 px apart; a die value v uses sprite frame v-1.
		for (int i = 0; i < movesLeft; i++) {
			int x = 4 + i * 24;
			int y = 8;
			diceSprite.drawFrameInArea(true, g, moves[i] - 1, x, y, 0);
			GraphicsUtil.setColor(g, 0x000000);
			g.drawRect(ax + x, ay + y, 19, 19);
			g.drawString("" + moves[i], ax + x + 10, ay + y + 3, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void paintHud(Graphics g) {
		int cx = GameScreen2.screenWidth - 50;
		int cy = GameScreen2.screenWidth - 28;
		int s = GameScreen2.selectedIndex;
		int p = current;

		// After a win the HUD gives way to the results panel.
		if (winner != -1) {
			paintSummary(g);
			return;
		}

		GraphicsUtil.drawImage(g, hudImage, cx, 0 + 1);
		badgeSprite.drawFrame(g, p, cx + 13, 0 + 4, 0);
		GraphicsUtil.setColor(g, COLORS[p]);
		g.fillArc(cx - 18, 10, CD, CD, 0, 360);
		GraphicsUtil.setColor(g, 0x000000);
		g.drawArc(cx - 18, 10, CD - 1, CD - 1, 0, 360);

		// Human names are already font indices and are drawn directly; CPU names are strings and
		// are converted first.
		if (p < humans) {
			int half = (GameScreen2.bitmapText.indicesWidth(GameScreen2.playerNames[s][p])) >> 1;
			GameScreen2.bitmapText.drawIndices(g, GameScreen2.playerNames[s][p], cy - half, 19);
			return;
		}
		String name = GameScreen2.getString(63 + (p - humans));
		int[] chars = GameScreen2.bitmapText.toIndices(name);
		int half = (GameScreen2.bitmapText.textWidth(name)) >> 1;
		GameScreen2.bitmapText.drawIndices(g, chars, cy - half, 19);
	}

	private void paintSummary(Graphics g) {
		// Rebuilds the text on every frame: a title, then each player as "name :" and score,
		// highest score first, wrapped to the panel width.
		BitmapFont.clearWrappedLines();
		GameScreen2.messagePanel.visible = true;
		char[] title = BitmapFont.textToChars(21);
		char[] newLine = GameScreen2.fontRenderer.toCharIndices("\n\n");
		title = BitmapFont.concatChars(title, newLine);
		// Only the first two slots of the shared sort arrays are used; sortValues carries each
		// player index through the sort.
		for (int i = 0; i < 2; ++i) {
			GraphicsUtil.sortKeys[i] = score[i];
			GraphicsUtil.sortValues[i] = i;
		}
		GraphicsUtil.quickSort(0, 1);
		for (int i = 0; i < 2; i++) {
			int p = GraphicsUtil.sortValues[i];
			char[] nameChars = GameScreen2.fontRenderer.toCharIndices(playerName(p) + " :");
			char[] joined = BitmapFont.concatChars(title, nameChars);
			char[] scoreChars = GameScreen2.fontRenderer.toCharIndices("" + GraphicsUtil.sortKeys[i] + "\n\n");
			title = BitmapFont.concatChars(joined, scoreChars);
		}
		GameScreen2.fontRenderer.wrapTextNoReset(title, panelWidth);
		GameScreen2.messagePanel.paint(g, false, true);
	}
}
