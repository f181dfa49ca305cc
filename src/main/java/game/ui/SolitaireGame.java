/*
 * Runs one game of a four-colour race board game drawn with MIDP Graphics: tokens leave a base on
 * a roll of 6, travel a shared 52-field ring into their own lane, capture by landing on another
 * colour, and finish at position 57. update() advances a per-seat turn state machine (roll,
 * choose, move, next turn), with human seats driven by key actions and automatic seats by timers,
 * while paint() draws and also advances the animations and the token moves themselves. Each token
 * is a 9-int record in cardData, and slot occupancy, draw order and progress sums are rebuilt from
 * it after every move. The whole state is written to and read back from a record slot as one
 * fixed-order stream.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all game state in plain fields and arrays rather than objects, which lets saveState and
 * loadState stream it field by field; the screen, menu and font state it drives lives in static
 * members of GameScreen2, MenuScreen and BitmapFont.
 */
public final class SolitaireGame {
	
    private int introStep;        // animation step counter
    private Image introImage;

    /**
     * Four board images that paintGame draws at fixed offsets every frame; paintIntro loads them
     * and releaseImages drops them.
     */
    private Image suitImageA;
    private Image suitImageB;
    private Image suitImageC;
    private Image suitImageD;
    private Image emptySlotImage;

    private Image backgroundImage;
    private Image deckImage;
    private Image hudImage;
    
    /**
     * All sprite sheets are created during the intro, before phase 2 starts, so the game painters
     * use them without null checks.
     */
    private SpriteSheet selectSprite;
    private SpriteSheet pileSprite;
    private SpriteSheet handSprite;
    private SpriteSheet flySprite;
    private SpriteSheet arrowSprite;
    private SpriteSheet slotSprite;
    private SpriteSheet glowSprite;
    private SpriteSheet markerSprite;
    private SpriteSheet tileSprite;
    private SpriteSheet stackSprite;
    private SpriteSheet gaugeSprite;
    private SpriteSheet badgeSprite;
    private SpriteSheet stampSprite;
    
    /**
     * Number of seats; set from GameScreen2.humanCounts in paintIntro, after which initDeck adds
     * extraPileCount, so from then on it counts every seat and must be 1..4 to index layoutTable
     * and the size-4 arrays.
     */
    private int pileCount;
    /**
     * Automatic seats, taken from GameScreen2.cpuCounts; they occupy the seat indices after the
     * human ones.
     */
    private int extraPileCount;
    private int phase; // 0 = paused, 1 = intro, 2 = game

    private long startTime; // time when the game started
    private long elapsedTime; // total time played in the game

    private int blinkFrame; // index into the wave offsets of the move stamps
    private boolean hasMove;
    private boolean hasMoveAlt;
    private int panelWidth;
    private int panelHeight;
    private boolean needsRedraw; // the status message needs refreshing
    /**
     * Seat whose turn it is; advanceTurn moves it on and wraps to 0 after the last seat.
     */
    private int cursorPile;
    /**
     * Turns the current seat has completed; advanceTurn passes play on when it reaches 2, so each
     * seat rolls twice in a row.
     */
    private int subStep;
    /**
     * Turn state for updateCards: 0 waiting to roll, 1 choosing a token, 2 turn just handed to a
     * new seat, 3 waiting for pileDone before the next turn.
     */
    private int state;
    private int lastPile; // player who rolled last
    private int winPile; // set when a player wins
    private int cardCount; // number of tokens in the draw order
    /**
     * Hand animation state: 1 while updateDropFrames runs it, otherwise idle.
     */
    private int dropState;
    private int dropX;
    private int dropY;
    private int dropTimer;
    private int dropFrame;
    private int dropAnim;
    /**
     * Roll animation state: 1 while updateDropAnim runs it, 2 after it ended, 0 idle.
     */
    private int flyState;
    private int flyX;
    private int flyY;
    private int flyFrame;
    private int wobbleX;
    private int wobbleY;
    private int wobbleTimer;
    /**
     * Holds the rolled value 1..6 once the roll animation ends; startDropAnim sets it to -1 while
     * the roll is running.
     */
    private int selectedPile;
    /**
     * Previous rolled value, compared with 6 by updateDropAnim to choose the weight table.
     */
    private int lastMovedPile;
    /**
     * Nonzero makes paintHud show the rolled face in frame cursorFrame.
     */
    private int showCursor;
    private int cursorFrame;
    /**
     * Path preview drawn by paintFlyers: 0 none, 1 a run of dragCount fields from dragStart on the
     * path of colour dragPile, 2 a single marker at dragX/dragY.
     */
    private int dragMode;
    private int dragParam;
    private int dragFrame;
    private int dragStep;
    private int dragStart;
    private int dragCount;
    private int dragEnd;
    private int dragPile;
    private int dragX;
    private int dragY;
    /**
     * Nonzero makes paintArrow draw the glow at arrowX/arrowY.
     */
    private int arrowState;
    private int arrowX;
    private int arrowY;
    /**
     * Token index 0..3 within the current seat that the next move applies to.
     */
    private int selectedCard;
    private int arrowFrame;
    private int arrowTick;
    private int hintX;
    /**
     * Screen point and index of the last token found by locateToken or aimAtToken.
     */
    private int targetX;
    private int targetY;
    private int targetCard;
    /**
     * Set by checkPath when a move lands on another colour: the mover's colour, the victim's
     * colour and the victim's own position; resolveConflict uses the last two to find the victim.
     */
    private int conflictSuit;
    private int conflictRank;
    private int conflictTarget;
    /**
     * Rank (1..4, -1 for none) and token index of the best automatic move found by tryLowSlot.
     */
    private int bestMoveKind;
    private int bestMoveSlot;
    /**
     * Tick countdown, reset to 14, that paces automatic seats and the wait after a turn change.
     */
    private int shuffleTimer;
    /**
     * Start position of the last scanned move; addScore gives a bonus when it was 51.
     */
    private int shuffleSeed;
    /**
     * Scratch results of the last locateToken/isTokenActive and prepareMove/canMoveToken checks.
     */
    private boolean canSlotLeft;
    private boolean canSlotRight;
    /**
     * Whether the current roll has a legal move for the selected token.
     */
    private boolean canDrop;
    /**
     * True while a token jumps over an occupied field; cardPos triples the bounce lift then.
     */
    private boolean stackFlip;
    /**
     * True when the last checkPath found that the move captures.
     */
    private boolean hasConflict;
    /**
     * Set by cardPos when a token reaches a new field; paintPiles then rebuilds occupancy and draw
     * order after drawing.
     */
    private boolean needsSortDraw;
    /**
     * True once the current move is complete; state 3 waits for it.
     */
    private boolean pileDone;
	/**
	 * Points per seat from addScore, capped at 999; getScore adds track progress on top.
	 */
	private int[] pileScore;
	/**
	 * 0 for a human seat driven by key actions, 1 for an automatic seat driven by timers.
	 */
	private int[] pileFaceUp;
	/**
	 * Finished tokens per colour, counted by paintPiles each frame for the badges.
	 */
	private int[] pileStackCount;
	/**
	 * Lets paintPiles draw only one finished-token badge per colour per frame.
	 */
	private boolean[] pileMarked;
	/**
	 * Sum of token positions per seat, the input of the progress gauge.
	 */
	private int[] pileSum;
	/**
	 * Screen y of each token and its cardData offset; buildDrawOrder sorts both together. Sixteen
	 * entries fit four seats of four tokens.
	 */
	private int[] drawKeys;
	private int[] drawOrder;
	/**
	 * Colour occupying each of the 52 shared ring fields, -1 when empty; rebuilt from cardData by
	 * rebuildSlots.
	 */
	private int[] upperSlots;
	/**
	 * Per colour, occupancy of that colour's own lane, indexed directly by position 52..57.
	 */
	private int[][] lowerSlots;
	/**
	 * Number of captured tokens indexed [capturing colour][captured colour], counted while
	 * painting.
	 */
	private int[][] slotCounts;
	private boolean[][] slotFlags;
	/**
	 * Four interpolated x,y points of the current field-to-field step, filled by setAnimPath.
	 */
	private int[] animXY;
	/**
	 * Nine ints per token, at offset seat*36 + token*9: [0] kind (0 base, 1 on track, 2 captured,
	 * 3 finished), [1] colour, [2] position or base slot, [3] capturing colour, [4] step start
	 * position, [5] steps left or -1 when idle, [6] frame within a step 0..3, [7] pause counter,
	 * [8] fields passed, which indexes sumValues.
	 */
	private int[] cardData;
	/**
	 * What scanPath found on the fields ahead: occupying colour or -1, and 1 where the field is in
	 * the mover's own lane. Seven entries cover a roll of 6.
	 */
	private int[] sumValues;
	private int[] sumFlags;
	/**
	 * Row seatCount-1 maps a seat index to its colour; with two seats they get colours 0 and 2.
	 * The -1 entries lie beyond the seat count of their row.
	 */
	public final int[][] layoutTable = new int[][] { { 0, -1, -1, -1 }, { 0, 2, -1, -1 }, { 0, 1, 2, -1 }, { 0, 1, 2, 3 } };
	/**
	 * Ring field where each colour's path begins, 13 apart; position p of colour c lies on ring
	 * field (p + suitOffsets[c]) % 52 while p < 52.
	 */
	public final int[] suitOffsets = new int[] { 0, 13, 26, 39 };
	
	/**
	 * Adds the time since startTime to elapsedTime, then writes every field and array in a fixed
	 * order to the selected game's record slot. loadState must read exactly the same sequence;
	 * adding, removing or reordering a write without the matching read shifts every later value.
	 */
	private void saveState() {
	    elapsedTime += GraphicsUtil.getAmsterdamMinutes() - startTime;

	    try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        DataOutputStream dos = new DataOutputStream(baos);

	        // --- game timing & core flags ---
	        dos.writeLong(elapsedTime);      // long
	        // Each int goes out through writeShort, so only values in -32768..32767 come back
	        // unchanged; elapsedTime and pileScore are the only wider writes.
	        dos.writeShort(cursorPile);      // short

	        dos.writeShort(subStep);         // short
	        dos.writeShort(state);           // short
	        dos.writeShort(lastPile);
	        dos.writeShort(winPile);         // short
	        dos.writeShort(cardCount);       // short

	        // --- hand animation vars ---
	        dos.writeShort(dropState);       // short
	        dos.writeShort(dropX);           // short
	        dos.writeShort(dropY);           // short
	        dos.writeShort(dropTimer);       // short
	        dos.writeShort(dropFrame);       // short
	        dos.writeShort(dropAnim);        // short

	        // --- dice animation vars ---
	        dos.writeShort(flyState);
	        dos.writeShort(flyX);
	        dos.writeShort(flyY);
	        dos.writeShort(flyFrame);
	        dos.writeShort(wobbleX);
	        dos.writeShort(wobbleY);
	        dos.writeShort(wobbleTimer);
	        dos.writeShort(selectedPile);
	        dos.writeShort(lastMovedPile);
	        dos.writeShort(showCursor);
	        dos.writeShort(cursorFrame);

	        // --- path/hint vars ---
	        dos.writeShort(dragMode);
	        dos.writeShort(dragParam);
	        dos.writeShort(dragFrame);
	        dos.writeShort(dragStep);
	        dos.writeShort(dragStart);
	        dos.writeShort(dragCount);
	        dos.writeShort(dragEnd);
	        dos.writeShort(dragPile);
	        dos.writeShort(dragX);
	        dos.writeShort(dragY);

	        dos.writeShort(arrowState);
	        dos.writeShort(arrowX);
	        dos.writeShort(arrowY);
	        dos.writeShort(selectedCard);
	        dos.writeShort(arrowFrame);
	        dos.writeShort(arrowTick);
	        dos.writeShort(hintX);
	        dos.writeShort(targetX);
	        dos.writeShort(targetY);
	        dos.writeShort(targetCard);
	        dos.writeShort(conflictSuit);
	        dos.writeShort(conflictRank);
	        dos.writeShort(conflictTarget);
	        dos.writeShort(bestMoveKind);
	        dos.writeShort(bestMoveSlot);
	        dos.writeShort(shuffleTimer);
	        dos.writeShort(shuffleSeed);

	        // --- booleans ---
	        dos.writeBoolean(canSlotLeft);
	        dos.writeBoolean(canSlotRight);
	        dos.writeBoolean(canDrop);
	        dos.writeBoolean(stackFlip);
	        dos.writeBoolean(hasConflict);
	        dos.writeBoolean(needsSortDraw);
	        dos.writeBoolean(pileDone);

	        // --- pileScore / pileFaceUp / pileStackCount (4 entries each) ---
	        for (int i = 0; i < 4; i++) {
	            dos.writeInt(pileScore[i]);
	            dos.writeShort(pileFaceUp[i]);
	            dos.writeShort(pileStackCount[i]);
	        }

	        // --- pileMarked (4 booleans) and pile sums ---
	        for (int i = 0; i < 4; i++) {
	            dos.writeBoolean(pileMarked[i]);
	            dos.writeShort(pileSum[i]);
	        }

	        // --- drawKeys & drawOrder (16 entries) ---
	        for (int i = 0; i < 16; i++) {
	            dos.writeShort(drawKeys[i]);
	            dos.writeShort(drawOrder[i]);
	        }

	        // --- upperSlots (53 shorts) ---
	        for (int i = 0; i < 53; i++) {
	            dos.writeShort(upperSlots[i]);
	        }

	        // --- lowerSlots [4][58] shorts ---
	        for (int i = 0; i < 4; i++) {
	            for (int j = 0; j < 58; j++) {
	                dos.writeShort(lowerSlots[i][j]);
	            }
	        }

	        // --- slotCounts[4][4] (shorts) and slotFlags[4][4] (booleans) ---
	        for (int i = 0; i < 4; i++) {
	            for (int j = 0; j < 4; j++) {
	                dos.writeShort(slotCounts[i][j]);
	                dos.writeBoolean(slotFlags[i][j]);
	            }
	        }

	        // --- animXY (8 shorts) ---
	        for (int i = 0; i < 8; i++) {
	            dos.writeShort(animXY[i]);
	        }

	        // --- sumValues & sumFlags (7 pairs) ---
	        for (int i = 0; i < 7; i++) {
	            dos.writeShort(sumValues[i]);
	            dos.writeShort(sumFlags[i]);
	        }

	        // --- cardData flattened ([pileCount][4][9]) ---
	        int p = 0;
	        for (int i = 0; i < pileCount; i++) {
	            for (int j = 0; j < 4; j++) {
	                // write the 9 shorts for this token entry
	                dos.writeShort(cardData[p + 0]);
	                dos.writeShort(cardData[p + 1]);
	                dos.writeShort(cardData[p + 2]);
	                dos.writeShort(cardData[p + 3]);
	                dos.writeShort(cardData[p + 4]);
	                dos.writeShort(cardData[p + 5]);
	                dos.writeShort(cardData[p + 6]);
	                dos.writeShort(cardData[p + 7]);
	                dos.writeShort(cardData[p + 8]);
	                p += 9;
	            }
	        }

	        dos.flush();

	        // The buffer is handed to the selected game's slot before the streams are closed.
	        RecordStore2.writeSlot(baos, GameScreen2.selectedIndex);

	        // cleanup
	        baos.close();
	        dos.close();
	    } catch (Exception e) {
	    }

	    RecordStore2.saveState();
	}

	/**
	 * Reads the selected game's slot back into the fields in the order saveState wrote them. It
	 * fills the arrays created by initDeck and relies on the combined pileCount, so it only runs
	 * after initDeck; without a stored slot the fresh state stays.
	 */
	private void loadState() {
	    byte[] data = RecordStore2.readSlot(GameScreen2.selectedIndex);
	    if (data == null) return;

	    try {
	        ByteArrayInputStream bais = new ByteArrayInputStream(data);
	        DataInputStream dis = new DataInputStream(bais);

	        // --- game timing & core flags ---
	        elapsedTime      = dis.readLong();      // long
	        cursorPile              = dis.readShort();      // short
	        subStep      = dis.readShort();      // short
	        state         = dis.readShort();      // short
	        lastPile =dis.readShort();
	        winPile          = dis.readShort();      // short
	        cardCount        = dis.readShort();      // short

	        // --- hand animation vars ---
	        dropState         = dis.readShort();      // short
	        dropX              = dis.readShort();      // short
	        dropY              = dis.readShort();      // short
	        dropTimer         = dis.readShort();      // short
	        dropFrame           = dis.readShort();      // short
	        dropAnim        = dis.readShort();      // short

	        // --- dice animation vars ---
	        flyState         = dis.readShort();
	        flyX             = dis.readShort();
	        flyY             = dis.readShort();
	        flyFrame         = dis.readShort();
	        wobbleX              = dis.readShort();
	        wobbleY              = dis.readShort();
	        wobbleTimer          = dis.readShort();
	        selectedPile    = dis.readShort();
	        lastMovedPile      = dis.readShort();
	        showCursor       = dis.readShort();
	        cursorFrame      = dis.readShort();

	        // --- path/hint vars ---
	        dragMode             = dis.readShort();
	        dragParam            = dis.readShort();
	        dragFrame            = dis.readShort();
	        dragStep             = dis.readShort();
	        dragStart            = dis.readShort();
	        dragCount            = dis.readShort();
	        dragEnd              = dis.readShort();
	        dragPile             = dis.readShort();
	        dragX                = dis.readShort();
	        dragY                = dis.readShort();

	        arrowState           = dis.readShort();
	        arrowX               = dis.readShort();
	        arrowY               = dis.readShort();
	        selectedCard         = dis.readShort();
	        arrowFrame           = dis.readShort();
	        arrowTick            = dis.readShort();
	        hintX                = dis.readShort();
	        targetX              = dis.readShort();
	        targetY              = dis.readShort();
	        targetCard           = dis.readShort();
	        conflictSuit        = dis.readShort();
	        conflictRank        = dis.readShort();
	        conflictTarget      = dis.readShort();
	        bestMoveKind         = dis.readShort();
	        bestMoveSlot         = dis.readShort();
	        shuffleTimer         = dis.readShort();
	        shuffleSeed           = dis.readShort();

	        canSlotLeft         = dis.readBoolean();
	        canSlotRight        = dis.readBoolean();
	        canDrop             = dis.readBoolean();
	        stackFlip           = dis.readBoolean();
	        hasConflict         = dis.readBoolean();
	        needsSortDraw       = dis.readBoolean();
	        pileDone            = dis.readBoolean();

	        for (int i = 0; i < 4; i++) {
	            pileScore[i] = dis.readInt();
	            pileFaceUp[i] = dis.readShort();
	            pileStackCount[i] = dis.readShort();
	        }

	        for (int i = 0; i < 4; i++) {
	            pileMarked[i] = dis.readBoolean();
	            pileSum[i] = dis.readShort();
	        }

	        for (int i = 0; i < 16; i++) {
	            drawKeys[i] = dis.readShort();
	            drawOrder[i] = dis.readShort();
	        }

	        for (int i = 0; i < 53; i++) {
	            upperSlots[i] = dis.readShort();
	        }

	        for (int i = 0; i < 4; i++) {
	            for (int j = 0; j < 58; j++) {
	                lowerSlots[i][j] = dis.readShort();
	            }
	        }

	        for (int i = 0; i < 4; i++) {
	            for (int j = 0; j < 4; j++) {
	                slotCounts[i][j] = dis.readShort();
	                slotFlags[i][j] = dis.readBoolean();
	            }
	        }

	        for (int i = 0; i < 8; i++) {
	            animXY[i] = dis.readShort();
	        }

	        for (int i = 0; i < 7; i++) {
	            sumValues[i] = dis.readShort();
	            sumFlags[i] = dis.readShort();
	        }

	        // pileCount already includes the automatic seats here, matching the count saveState
	        // used.
	        int p = 0;
	        for (int i = 0; i < pileCount; i++) {
	            for (int j = 0; j < 4; j++) {
	                cardData[p + 0] = dis.readShort();
	                cardData[p + 1] = dis.readShort();
	                cardData[p + 2] = dis.readShort();
	                cardData[p + 3] = dis.readShort();
	                cardData[p + 4] = dis.readShort();
	                cardData[p + 5] = dis.readShort();
	                cardData[p + 6] = dis.readShort();
	                cardData[p + 7] = dis.readShort();
	                cardData[p + 8] = dis.readShort();
	                p += 9;
	            }
	        }

	        // cleanup
	        bais.close();
	        dis.close();
	    } catch (Exception e) {
	    }
	}
	/**
	 * Sets phase 0, in which paint draws nothing.
	 */
	public final void setScreenSize(int width, int height) {
	        this.phase = 0; // Set state to paused
	}
	
	/**
	 * Restarts the intro; the game itself is set up when paintIntro reaches step 50.
	 */
	public final void init() {
	    this.introStep = 0;     // reset animation counter
	    this.phase = 1;       // set to intro state
	}

    /**
     * Drops the references to most images, sprite sheets and state arrays so they can be
     * collected; the intro recreates them.
     */
    private void releaseImages() {
    	glowSprite = null;
    	markerSprite = null;
    	tileSprite = null;
    	stackSprite = null;
    	
		this.suitImageA = null;
		this.suitImageB = null;
		this.suitImageC = null;
		this.suitImageD = null;
		this.emptySlotImage = null;
		
		this.selectSprite = null;
		this.pileSprite = null;
		this.flySprite = null;	
		this.arrowSprite = null;
		this.slotSprite = null;
		this.cardData = null;
		this.upperSlots = null;
		this.lowerSlots = null;
		this.slotFlags = null;
		this.pileMarked = null;
		this.pileSum = null;
		this.drawKeys = null;
		this.drawOrder = null;
		this.pileFaceUp = null;
		this.pileStackCount = null;
		this.slotCounts = null;
		this.animXY = null;
		
		this.backgroundImage = null;
		this.deckImage = null;
		this.gaugeSprite = null;
		this.hudImage = null;
		this.badgeSprite = null;
		this.stampSprite = null;
		this.sumValues = null;
		this.sumFlags = null;	
	}
	
    /**
     * saveState reads the state arrays, so it must run before releaseImages clears them.
     */
    public final void destroy() {
        saveState();
        releaseImages();
        GameScreen2.resetMessage();
    }
  
    /**
     * Returns 4 when a finished game hands control back to the menu, -1 otherwise.
     */
    public final int update() {
    	return this.updateState();
    }
    
    private int updateState() {
    	// Runs in every phase except the intro.
    	if (this.phase != 1) {
	        // After a win, key action -5 marks this slot to start fresh next time and switches to
	        // the menu screen.
	        if (this.winPile != -1 && GameScreen2.keyAction == -5) {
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
	
	        // updateCards runs before checkWin, so a win found in this tick is acted on from the
	        // next tick.
	        updateCards();
	        checkWin();
    	}
	    return -1;
	}

    /**
     * Draws by phase: intro, game, or nothing while paused.
     */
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
     * Each call loads at most one asset: even steps 2..44 each create one image or sprite sheet,
     * spreading the loading over frames while a reveal animation plays. At step 50 the game is set
     * up and phase 2 begins.
     */
    private void paintIntro(Graphics g) {
        MenuScreen.paintBackground(g);
        switch (introStep) {
            case 2: this.introImage = DataImageLoader.loadImage(30, 11); break;
            case 4: this.suitImageA = DataImageLoader.loadImage(31, 11); break;
            case 6: this.suitImageB = DataImageLoader.loadImage(32, 11); break;
            case 8: this.suitImageC = DataImageLoader.loadImage(33, 11); break;
            case 10: this.suitImageD = DataImageLoader.loadImage(34, 11); break;
            case 12: this.emptySlotImage = DataImageLoader.loadImage(35, 11); break;
            case 14: this.selectSprite = new SpriteSheet(36, 11, 4, 4); break;
            case 16: this.handSprite = new SpriteSheet(37, 11, 2, 1); break;
            case 18: this.slotSprite = new SpriteSheet(38, 11, 5, 1); break;
            case 20: this.markerSprite = new SpriteSheet(39, 11, 1, 1); break;
            case 22: this.tileSprite = new SpriteSheet(40, 11, 4, 1); break;
            case 24: this.stackSprite = new SpriteSheet(41, 11, 4, 1); break;
            case 26: this.pileSprite = new SpriteSheet(42, 11, 12, 4); break;
            case 28: this.flySprite = new SpriteSheet(63, 13, 6, 1); break;
            case 30: this.arrowSprite = new SpriteSheet(62, 13, 6, 1); break;
            case 32: this.glowSprite = new SpriteSheet(61, 13, 3, 1); break;
            case 34: this.backgroundImage = DataImageLoader.loadImage(55, 13); break;
            case 36: this.deckImage = DataImageLoader.loadImage(56, 13); break;
            case 38: this.gaugeSprite = new SpriteSheet(57, 13, 1, 4); break;
            case 40: this.hudImage = DataImageLoader.loadImage(58, 13); break;
            case 42: this.badgeSprite = new SpriteSheet(59, 13, 4, 1); break;
            case 44: this.stampSprite = new SpriteSheet(60, 13, 4, 1); break;
            default: break;
        }
        introStep++;

        // Calculate sizes and positions
        int imgW = GraphicsUtil.imageWidth(MenuScreen.backgroundImage);
        int imgH = GraphicsUtil.imageHeight(MenuScreen.backgroundImage);
        int doubleW = imgW * 2;
        // Reveal width grows linearly over 50 steps; with a 100-pixel image at step 25, introX is
        // 100 and each half shows 50 pixels, the left from the image's left edge and the right
        // from its right edge.
        int introX = doubleW * introStep / 50;
        int startX = (GameScreen2.screenWidth - (imgW * 2)) / 2;
        int startY = (GameScreen2.screenHeight >> 1) - imgH - 2;

        // Draw left half
        GraphicsUtil.drawImageRegion(g, MenuScreen.backgroundImage, startX, startY, 0, 0, introX >> 1, imgH);
        // Draw right half
        GraphicsUtil.drawImageRegion(g, MenuScreen.backgroundImage, startX + (introX >> 1), startY, imgW - (introX >> 1), 0, introX >> 1, imgH);
        // Draw overlay image if available
        if (introImage != null) {
            GraphicsUtil.drawImage(g, introImage, startX + introX, startY);
        }

        // initDeck must come before loadState, because loadState fills the arrays initDeck
        // allocates and relies on the combined pileCount; a continuing game then overwrites
        // initDeck's defaults.
        if (introStep >= 50) {
            introImage = null;
            this.phase = 2;
            this.cursorPile = 0;
            this.lastPile = 0;
            this.pileCount = GameScreen2.humanCounts[GameScreen2.selectedIndex];
            this.extraPileCount = GameScreen2.cpuCounts[GameScreen2.selectedIndex];
            this.winPile = -1;
            this.subStep = 0;
            this.targetX = -1;
            this.targetY = -1;
            this.targetCard = 0;
            this.selectedCard = 0;
            initDeck();
            this.state = 0;
            // The clock starts here; saveState adds the time since startTime to elapsedTime.
            this.elapsedTime = 0;
            this.startTime = GraphicsUtil.getAmsterdamMinutes();
            if (!GameScreen2.startsNew[GameScreen2.selectedIndex]) {
                loadState();
            } else {
                GameScreen2.startsNew[GameScreen2.selectedIndex] = false;
            }
            // The message panel takes 80% by 60% of the screen, e.g. 192 by 192 on a 240 by 320
            // screen, centred horizontally below the header.
            this.panelWidth = GameScreen2.screenWidth * 80 / 100;
            this.panelHeight = GameScreen2.screenHeight * 60 / 100;
            GameScreen2.messagePanel.setSize(this.panelWidth, this.panelHeight);
            GameScreen2.messagePanel.setPosition((GameScreen2.screenWidth - this.panelWidth) / 2, MenuScreen.headerHeight);
            BitmapFont.scrollVelocity = 0;
            BitmapFont.scrollOffset = 0;
            GameScreen2.messagePanel.visible = false;
            BitmapFont.clearWrappedLines();
            BitmapFont.resetScroll();
            // Makes the playCue call below show the first seat's message at once.
            this.needsRedraw = true;
            playCue(cursorPile);
        }
    }

	/**
	 * Allocates every state array and puts each token in its base. Human seats get pileFaceUp 0
	 * and automatic seats 1, in that order, and then pileCount becomes their sum.
	 */
	private void initDeck() {
		this.pileFaceUp = new int[4];
		this.pileScore = new int[4];
		this.animXY = new int[8];	
		this.slotFlags = new boolean[4][4];
		this.pileMarked = new boolean[4];
		this.pileStackCount = new int[4];
		this.slotCounts = new int[4][4];
		this.upperSlots = new int[53];
		this.clearUpperSlots();
		this.lowerSlots = new int[4][58];
		this.clearLowerSlots();
		this.pileSum = new int[4];		
		this.drawKeys = new int[16];
		this.drawOrder = new int[16];
		this.cardCount = 0;
		this.cardData = new int[36 * 4];
		int k = 0;
		for (int p = 0; p < pileCount; p ++) pileFaceUp[k ++] = 0;
	    for (int j = 0; j < extraPileCount; j ++) pileFaceUp[k ++] = 1;
	    // From here on pileCount counts every seat.
	    pileCount += extraPileCount;
	    shuffleTimer = 14;
	    shuffleSeed = 0;
	    int el = 0;
	    // Token jl of seat i starts in base slot jl with the seat's colour and no move in
	    // progress.
	    for (int i = 0; i < pileCount; i ++) {
        	int layout = layoutTable[pileCount - 1][i];
        	for (int jl = 0; jl < 4; ++jl) {
        		cardData[el + 1] = layout;
        		cardData[el + 0] = 0;
        		cardData[el + 2] = jl;
        		cardData[el + 5] = -1;
        		el += 9;
        	}
	    }
	    this.sumValues = new int[7];
	    this.sumFlags = new int[7];	    
	    // The reset helpers, buildDrawOrder and rebuildSlots run after cardData is filled, since
	    // draw order and occupancy are derived from it.
	    resetDrop2();
	    resetDrop();
        resetBlink();
	    resetFly();
        clearArrowFlags();
	    clearSortKeys();
	    buildDrawOrder();
	    rebuildSlots();
	    canSlotLeft = false;
	    canSlotRight = false;
	    canDrop = false;
	    needsSortDraw = false;
	    pileDone = false;
	    stackFlip = false;
	    selectedPile = 0;
	    lastMovedPile = 0;
	    pileScore[0] = 0;
	    pileScore[1] = 0;
	    pileScore[2] = 0;
	    pileScore[3] = 0;
	    blinkFrame = 0;
	}

	/**
	 * Draws back to front; several calls also advance animation state, so hand, roll, arrow and
	 * token movement run at the paint rate. A roll started by updateDropFrames is drawn at its
	 * starting point in the same frame and then moved by updateDropAnim.
	 */
	private void paintGame(Graphics g) {
	    MenuScreen.paintBackground(g);
	    GraphicsUtil.drawImageOffset(g, suitImageA, 0, 92);
	    GraphicsUtil.drawImageOffset(g, suitImageC, 0, 92 + 39);
	    GraphicsUtil.drawImageOffset(g, suitImageB, 83, 66 + 5);
	    GraphicsUtil.drawImageOffset(g, suitImageD, 182, 92 + 9);
	    this.paintFlyers(g);
	    this.paintPiles(g);
	    GraphicsUtil.drawImageOffset(g, emptySlotImage, 89, 92 + 92);
	    this.paintStack(g);
	    this.updateDropFrames();
	    this.paintDropAnim(g);
	    this.updateDropAnim();
	    this.paintArrow(g);
	    this.paintHud(g);
	    this.paintCursor(g);
	}
	
	/**
	 * One tick of the turn state machine for the seat at cursorPile. Human seats advance on key
	 * actions, automatic seats on the 14-tick shuffleTimer countdown. A roll is only started here;
	 * its value arrives later from updateDropAnim, whose call to startNextDrop enters state 1.
	 */
	private void updateCards() {
		hasMove = false;
		hasMoveAlt = false;
	    int el = this.cursorPile;
	    // Once someone has won, the turn machine stops and the message is cleared each tick.
	    if (winPile != -1) {
	        GameScreen2.resetMessage();
	        return;
	    }
	    playCue(el);
	    if (pileFaceUp[el] == 0) {
	    	int prevSelected = selectedCard;
	        switch (state) {
	            case 0:
	                // While the hand animation runs the arrow is hidden; otherwise it points at
	                // the hand, and key action -5 starts a roll unless the previous roll is still
	                // flying.
	                if (dropState != 1) {
	                    arrowX = dropX;
	                    arrowY = dropPointY();
	                    arrowState = 1;
	                    if (flyState != 1 && 
	                    		GameScreen2.keyAction == -5) {
	                        resetDrop();
	                        resetDrop2();
	                        setDropState();
	                        needsRedraw = true;
	                        return;
	                    }
	                } else {
	                    arrowState = 0;
	                    return;
	                }
	                break;
	            case 1:
	                // tryMove re-checks the current choice and sets both stamp flags when another
	                // token could also move; key actions -3 and -4 cycle to the previous or next
	                // movable token.
	                tryMove(selectedPile, el, selectedCard);
	                if (GameScreen2.keyAction == -3) {
	                    canDrop = tryPlace(selectedPile, el, selectedCard, -1);
	                    if (prevSelected != selectedCard)
	                        needsRedraw = true;
	                } else if (GameScreen2.keyAction == -4) {
	                    canDrop = tryPlace(selectedPile, el, selectedCard, 1);
	                    if (prevSelected != selectedCard)
	                        needsRedraw = true;
	                }
	                // Confirming with no legal move just marks the turn done; state 3 then waits
	                // for pileDone.
	                if (GameScreen2.keyAction == -5) {
	                    if (canDrop) {
	                        applyMove(selectedPile, el, selectedCard);
	                        needsRedraw = true;
	                    } else {
	                        pileDone = true;
	                    }
	                    clearArrowFlags();
	                    resetDrop();
	                    resetFly();
	                    state = 3;
	                    resetBlink();
	                    return;
	                }
	                break;
	            case 2:
	                // After a turn change, a human confirms with -5 before the new seat can roll.
	                if (pileDone && 
	                		GameScreen2.keyAction == -5) { 
	                    state = 0;
	                    return;
	                }
	                break;
	            case 3:
	                // pileDone is set at once for launches and returns, and by cardPos when a
	                // track move finishes.
	                if (pileDone) {
	                    state = 0;
	                    shuffleTimer = 14;
	                    resetBlink();
	                    needsRedraw = true;
	                    advanceTurn();
	                }
	                break;
	            default:
	                break;
	        }
	    } else {
	        switch (state) {
	            case 0:
	                if (dropState != 1) {
	                    arrowX = dropX;
	                    arrowY = dropPointY();
	                    arrowState = 1;
	                    // Automatic seats wait 14 ticks in state 0 before rolling.
	                    if (shuffleTimer > 0) {
	                        shuffleTimer--;
	                        return;
	                    }
	                    resetDrop();
	                    resetDrop2();
	                    setDropState();
	                    shuffleTimer = 14;
	                    return;
	                } else {
	                    arrowState = 0;
	                    return;
	                }
	            case 1:
	            	if (shuffleTimer > 0) {
	                    shuffleTimer--;
	                    return;
	                }
	                if (canDrop) {
	                    // bestMoveSlot is the token chosen by tryLowSlot in startNextDrop.
	                    applyMove(selectedPile, el, bestMoveSlot);
	                } else {
	                    pileDone = true;
	                }
	                clearArrowFlags();
	                resetDrop();
	                resetFly();
	                state = 3;
	                shuffleTimer = 14;
	                return;
	            case 2:
	                // Automatic seats wait out shuffleTimer after a turn change before going back
	                // to state 0.
	                if (pileDone) {
	                    if (shuffleTimer > 0) {
	                        shuffleTimer--;
	                        return;
	                    }
	                    state = 0;
	                    needsRedraw = true;
	                    return;
	                }
	                break;
	            case 3:
	                if (pileDone) {
	                    state = 0;
	                    shuffleTimer = 14;
	                    resetBlink();
	                    advanceTurn();
	                }
	                break;
	            default:
	                break;
	        }
	    }
	}

	/**
	 * A step of 0 makes tryPlace start at the current token, so a choice that is still valid stays
	 * selected with its preview and target refreshed.
	 */
	private void tryMove(int selPile, int curPile, int selSlot) {
		 int prevCard = selSlot;
		 if (this.checkPlayCycle(selPile, curPile, selSlot, 1)) {
			 hasMove = true;
			 hasMoveAlt = true;
		 }

		 // tryPlace runs after checkPlayCycle, so hasConflict and the scan again describe the
		 // selected token.
		 this.tryPlace(selPile, curPile, prevCard, 0); 
	}
	
	/**
	 * Shows the status message only when needsRedraw is set and then clears it, so each change
	 * gives one message. Human seats get a message by state and, in state 1, by the selected
	 * token's kind, plus another when the move captures; automatic seats get text 59 plus their
	 * index among the automatic seats.
	 */
	private void playCue(int stopId) {
		if(!needsRedraw) return;	
		needsRedraw = false;
	    if (pileFaceUp[stopId] == 0) {
	        if (state == 0) {
	            GameScreen2.showMessage(78, 0, 5);
	            return;
	        }
	        if (state == 1) {
	            if (!canDrop) {
	                GameScreen2.showMessage(83, 0, 5);
	                return;
	            }
	            int index = stopId * 36 + selectedCard * 9;
	            int status = cardData[index + 0];
	            if (status == 0) {
	                GameScreen2.showMessage(79, 0, 5);
	            } else if (status == 1) {
	                GameScreen2.showMessage(80, 0, 5);
	            } else if (status == 2) {
	                GameScreen2.showMessage(82, 0, 5);
	            }
	            if (hasConflict) {
	                GameScreen2.showMessage(81, 0, 5);
	            }
	            return;
	        }
	        if (state == 2) {
	            GameScreen2.showMessage(33, 0, 5);
	            return;
	        }
	        GameScreen2.resetMessage();
	        return;
	    } else {
	        GameScreen2.showMessage(59 + (cursorPile - GameScreen2.humanCounts[GameScreen2.selectedIndex]), 0, 5);
	    }
	    return;
	}

	/**
	 * Counts turns of the current seat; on the second it moves to the next seat (with 3 seats, 2
	 * wraps to 0), enters state 2 and asks for a new message. Before that, updateCards has already
	 * set state 0, so the same seat rolls again.
	 */
	private void advanceTurn() {
		if (winPile != -1) return;
		subStep++;
	    if (subStep >= 2) {
	        subStep = 0;
	        cursorPile++;
	        if (cursorPile > pileCount - 1)
	        	cursorPile = 0;
	        state = 2;
	        needsRedraw = true;
	    }
	}

	/**
	 * Draws the HUD panel with the current seat's colour badge and name, or the result summary
	 * once someone has won. Human names come from GameScreen2.playerNames; automatic seats use
	 * text 63 plus their automatic index.
	 */
	private void paintCursor(Graphics g) {
		int cx = GameScreen2.screenWidth - 50;
	    int cy = GameScreen2.screenWidth - 28;
	    int s = GameScreen2.selectedIndex;
	    int pile = cursorPile;
	    int suitIndex = layoutTable[pileCount - 1][cursorPile];

	    if(winPile != -1) {
	    	paintSummary(g);
	    	return;
	    }
	    
	    // draw HUD panel
	    GraphicsUtil.drawImage(g, hudImage, cx, 0 + 1);

	    // blink badge while the turn changes
	    boolean visible = true;
	    if (state == 2)
	        visible = (GameScreen2.frameCount & 3) > 1;

	    if (visible) {
	    	badgeSprite.drawFrame(g, suitIndex, cx + 13, 0 + 4, 0);
	    }

	    if (pile < GameScreen2.humanCounts[GameScreen2.selectedIndex]) {
	    	// Half the text width, used to centre the name on x = cy.
	    	int yOffset = (GameScreen2.bitmapText.indicesWidth(GameScreen2.playerNames[s][pile])) >> 1;
	        GameScreen2.bitmapText.drawIndices(g, GameScreen2.playerNames[s][pile], cy - yOffset, 19);
	        return;
	    }

	    // player name from the text table
	    int colorOffset = pile - GameScreen2.humanCounts[GameScreen2.selectedIndex];
	    String itemName = GameScreen2.getString(63 + colorOffset);
	    int[] itemChars = GameScreen2.bitmapText.toIndices(itemName);

	    int h = (GameScreen2.bitmapText.textWidth(itemName)) >> 1;
	    GameScreen2.bitmapText.drawIndices(g, itemChars, cy - h, 19);
	}

	/**
	 * Rebuilds the result text every frame: a title, then each seat's name and getScore in the
	 * order GraphicsUtil.quickSort leaves the shared sortKeys and sortValues, wrapped to the panel
	 * width.
	 */
	private void paintSummary(Graphics g) {
		BitmapFont.clearWrappedLines();
		GameScreen2.messagePanel.visible = true; 
		 char[] title = BitmapFont.textToChars(21);
		 char[] newLine = GameScreen2.fontRenderer.toCharIndices("\n\n");
		 title = BitmapFont.concatChars(title, newLine);
		 int l = GameScreen2.humanCounts[GameScreen2.selectedIndex] + GameScreen2.cpuCounts[GameScreen2.selectedIndex];
         // sortValues carries the seat index, so names follow their scores through the sort.
         for (int i = 0; i < l; ++i) {
             GraphicsUtil.sortKeys[i] = getScore(i);
             GraphicsUtil.sortValues[i] = i;
         }
		 String[] pileNames  = new String[l];
		 char[] pileNameChars;
		 char[] scoreChars;
		 char[] joinedNames;
		 if (l > 1)
             GraphicsUtil.quickSort(0, l - 1);
		 for (int i = 0; i < l; i++) {
			 int pileIndex = GraphicsUtil.sortValues[i];
             if (pileIndex < GameScreen2.humanCounts[GameScreen2.selectedIndex]) {
            	 pileNames[i] = GameScreen2.bitmapText.toText(GameScreen2.playerNames[GameScreen2.selectedIndex][pileIndex]);
             } else {
                 int pileBase = pileIndex - GameScreen2.humanCounts[GameScreen2.selectedIndex];
                 pileNames [i] = GameScreen2.getString(63 + pileBase);
             }
			 pileNameChars = GameScreen2.fontRenderer.toCharIndices(pileNames[i] + " :");
             joinedNames = BitmapFont.concatChars(title, pileNameChars);
             scoreChars = GameScreen2.fontRenderer.toCharIndices( "" + GraphicsUtil.sortKeys[i] + "\n\n");

             title = BitmapFont.concatChars(joinedNames, scoreChars);
		 }
		 GameScreen2.fontRenderer.wrapTextNoReset(title, panelWidth);
		 GameScreen2.messagePanel.paint(g, false, true);
	}

	private void clearArrowFlags() {
		 this.arrowState = 0;
	     this.arrowFrame = 0;
	     this.arrowTick = 0;
	}
	
	/**
	 * Draws the pulsing glow and, when hasMove or hasMoveAlt is set, a stamp on each side swaying
	 * by waveOffsets; the pulse and sway advance here, at the paint rate.
	 */
	private void paintArrow(Graphics g) {
		if(arrowState != 0) {
	        int x = arrowX; 
	        int y = arrowY;
	        glowSprite.drawFrameInArea(true, g, arrowFrame, x, y, 33);
	        arrowTick = (arrowTick + 1) % ArtData.pulseFrames.length;
	        arrowFrame = ArtData.pulseFrames[arrowTick];
	        int dx = ArtData.waveOffsets[blinkFrame];
	        if(hasMove) stampSprite.drawFrameInArea(true, g, 2, x - 13 - dx, y - 16, 33);
	        if(hasMoveAlt) stampSprite.drawFrameInArea(true, g, 3, x + 13 + dx, y - 16, 33);
	        // blinkFrame advances every other frame and wraps after 5, so it cycles 0..5.
	        if ((GameScreen2.frameCount & 1) == 0) {
	        	blinkFrame++;
	        }
	        if (blinkFrame > 5) blinkFrame = 0;
		}
	}
	
	private void resetFly() {
		dragMode = 0;
	    dragParam = 0;
	    dragFrame = 0;
	    dragStep = 0;
	    dragStart = 0;
	    dragCount = 0;
	    dragEnd = 0;
	}

	/**
	 * Mode 1 preview; callers also set dragStart, dragCount and dragPile.
	 */
	private void startDropOne(int index) {
		dragMode = 1;
	    dragParam = index;
	}

	private void startDropTwo(int x, int y) {
		 dragMode = 2;
	     dragFrame = 0;
	     dragX = x;
	     dragY = y;
	}

	/**
	 * Mode 1 draws dragCount sprites along the path of colour dragPile from field dragStart, each
	 * field one step further along indexCycle, then moves the starting frame on so the pattern
	 * runs along the path. Mode 2 draws one marker.
	 */
	private void paintFlyers(Graphics g) {
		if (dragMode == 1) {
			int suitIndex = dragFrame;
	        int f = dragStep;
	        int index = dragStart;
	        int b = dragPile;
	        for (int j = 0; j < dragCount; ++j) {
	        	int xIndex = (index + j) * 3;
	            // pathTables rows hold x, y and a frame for each field, hence the factor 3.
	            int x = 0 + ArtData.pathTables[b][xIndex++] + 0;
	            int y = 92 + ArtData.pathTables[b][xIndex] + 3;
	            slotSprite.drawFrameInArea(true, g, suitIndex, x, y, 33);                     
	            f = (f+1) % (ArtData.indexCycle).length;
	            suitIndex = ArtData.indexCycle[f];
	        }

	        dragStep = (dragStep + 1) % ArtData.indexCycle.length;
	        dragFrame = ArtData.indexCycle[dragStep];
	        return;
		}
		if (dragMode == 2) {
			int localX = 0 + dragX;
	        int localY = 92 + dragY;
	        markerSprite.drawFrameInArea(true, g, dragFrame, localX, localY, 33);
		}
	}
	
	private void resetBlink() {
	    showCursor = 0;
	}
	
	private void paintDropAnim(Graphics g) {
		if(flyState != 0 && flyState != 2) // 0 = idle, 2 = ending
			flySprite.drawFrameInArea(true, g, wobbleY, flyX, flyY, 3);
	}
	
	private void resetDrop() {
		flyState = 0; // state = idle
	}
	
	/**
	 * Setting selectedPile to -1 marks that no value has been rolled yet.
	 */
	private void startDropAnim(int paramA, int paramB) {
		// starts the dice throw at the given point; updateDropAnim() runs it
		flyState = 1; 
		flyX = paramA;
		flyY = paramB;
		flyFrame = 9;
		wobbleY = 0;
		wobbleTimer = 0;
		selectedPile = -1;
	}
	
	/**
	 * Runs the roll for flyFrame 9..18: each tick picks a face 0..5 from the accumulated cos
	 * values and slides the sprite; on the tenth tick it draws the value and passes it to
	 * startNextDrop.
	 */
	private void updateDropAnim() {
		if(flyState != 1) return; // 1 = running
		wobbleTimer += GraphicsUtil.cos(flyFrame);
		// wobbleTimer & 0xff is never negative, so wobbleY stays within 0..5.
		wobbleY += (wobbleTimer & 0xff);
		wobbleY %= 6;
		if (flyFrame < 18) {
			++flyFrame;
		} else {
			flyState = 2; // state = ending
	
	        // the same player rolling again after a six uses other weights
	        if (lastPile == cursorPile && lastMovedPile == 6) {
	        	selectedPile = GraphicsUtil.pickWeighted(GraphicsUtil.weightTable);
	        } else {
	        	selectedPile = GraphicsUtil.pickWeighted(GraphicsUtil.thresholdTable);
	        }
	
	        // Records this roll so the next one can test for a repeat six by the same seat.
	        lastPile = cursorPile;
	        lastMovedPile = selectedPile;
	
	        // show the rolled face
	        showCursor = 1;
	        // Faces 1..6 map to sprite frames 0..5.
	        cursorFrame = selectedPile - 1;
	        startNextDrop();
		}
	    // Applied on the final tick too, so the sprite still moves then.
	    int xOffset = (GraphicsUtil.cos(flyFrame) * 12) >> 8;
	    flyX -= xOffset;
	    flyY += xOffset / 2;
	}

	/**
	 * Acts only in state 0: checks whether the roll allows any move, lets an automatic seat choose
	 * one with tryLowSlot, and enters state 1. A human seat gets needsRedraw instead, so playCue
	 * reports the outcome.
	 */
	private void startNextDrop() {
		int p = this.cursorPile;
		
		switch (this.state) {
		case 0:
            this.canDrop = canPlayCard(selectedPile, p, -1, 1);
            
            if (this.pileFaceUp[p] == 1) {
                tryLowSlot(selectedPile, p, -1, 1);
            } else {
                this.needsRedraw = true;
            }
			this.state = 1;
	     break;
	     default:
	     break;
	     }
	}
	
	private void paintStack(Graphics g) {
		int x = dropX;
		int y = dropY;
		handSprite.drawFrameInArea(true, g, dropAnim, x, y, 3);
	}

	/**
	 * Puts the hand back at (216, 120) with its timer at 18, the start of its swing.
	 */
	private void resetDrop2() {
		 dropState = 0;
		 dropAnim = 0;
		 dropTimer = 18;
		 dropFrame = 0;
		 dropX = 216;
		 dropY = 120;
		 resetBlink();
	}

	private void setDropState() {
		dropState = 1;
	}
	
	/**
	 * Runs the hand while dropTimer goes from 18 to 29. At 26 it switches to frame 1 and starts
	 * the roll at an offset from the hand. After 29 resetDrop2 returns dropState to 0, so state 0
	 * can point the arrow at the hand again.
	 */
	private void updateDropFrames() {
		if (dropState != 1) return;
		if (dropTimer < 29) {
            dropTimer++;
            if (dropTimer == 26) {
                dropAnim = 1;
                int xOffset = (GraphicsUtil.sin(dropTimer) * 12) >> 8;
                startDropAnim(dropX + xOffset, dropY - xOffset / 2);
            }
        } else {
            dropAnim = 0;
            dropState = 2;
            resetDrop2();
        }
        int step = (GraphicsUtil.sin(dropTimer) * 12) >> 8;
        dropX += step;
        dropY -= step / 2;
	}
	
	/**
	 * Arrow y above the hand.
	 */
	private int dropPointY() {
		// arrow y above the hand
	    return dropY - (handSprite.frameHeight >> 1);
	}

	/**
	 * Draws every token in drawOrder, advancing moving ones through cardPos, then draws badges
	 * over captured groups and finished colours. The counters are recomputed from cardData each
	 * frame, and occupancy and draw order are rebuilt afterwards only if a token reached a new
	 * field.
	 */
	private void paintPiles(Graphics g) {
	    needsSortDraw = false;

	    // Reset pile-related counters
	    for (int i = 0; i < 4; i ++) {
	        pileStackCount[i] = 0;
	        for (int j = 0; j < 4; j ++) {
	            slotCounts[i][j] = 0;
	        }
	    }

	    // Pass 1: draw tokens (by type)
	    for (int i = 0; i < cardCount; i++) {
	        int s = 0;
	        int idx = drawOrder[i]; // get the real draw index
	        int cardType = cardData[idx + 0];
	        int pileA = cardData[idx + 1];
	        int posIdx = cardData[idx + 2];
	        int pileB = cardData[idx + 3];
	        int index = posIdx * 3;

	        if (cardType == 0) {
	            // token in its base
	            int x = 1 + ArtData.basePoints[pileA][index++];
	            int y = 95 + ArtData.basePoints[pileA][index++];
	            int frame = ArtData.basePoints[pileA][index];
	            this.selectSprite.drawFrameInArea(true, g, pileA * 4 + frame, x, y, 33);
	        } else if (cardType == 2) {
	            // captured token
	            int posIdx2 = cardData[idx + 1] * 3;
	            int x = 1 + ArtData.capturePoints[pileB][posIdx2++] - 1;          
	            int y = 95 + ArtData.capturePoints[pileB][posIdx2++] - 3; 
	            int offset = ArtData.capturePoints[pileB][posIdx2];
	            this.selectSprite.drawFrameInArea(true, g, pileA * 4 + offset, x, y, 33);
	            slotCounts[pileB][pileA]++;
	        } else {
	            // token on the track or finished
	            int x = 1 + ArtData.pathTables[pileA][index++];
	            int y = 95 + ArtData.pathTables[pileA][index++];
	            int pile = ArtData.pathTables[pileA][index];
				// cardPos returns -1 for a token that is idle or pausing between fields; it is
				// then drawn at its field from pathTables with a selectSprite frame.
				int posCombo = cardPos(idx, pileA);
	            if (posCombo != -1) {
	                x = 1 + (posCombo >> 16);
	                y = 95 + (posCombo & 0xffff);
	                int cardValue = cardData[idx + 6];
	                int offsetVal = 0;
	                // A moving token uses pileSprite frame colour*12 + pathFrame*3 + 0..2 by how
	                // far into the step it is: a frame counter above 2 gives 2, above 1 gives 1,
	                // else 0.
	                if (cardValue > 2) offsetVal = 2;
	                else if (cardValue > 1) offsetVal = 1;
	                s = pile * 3 + offsetVal;
	            }
	            
	            // While a capture is pending, the token about to be taken (colour conflictRank at
	            // conflictTarget) is drawn on even frames only, so it blinks.
	            if(hasConflict) {
	            	if (conflictRank != pileA || conflictTarget != cardData[idx + 2]) {
	                    if (posCombo != -1) {
	                    	pileSprite.drawFrameInArea(true, g, pileA * 12 + s, x, y, 33);
	                    } else {
	                    	selectSprite.drawFrameInArea(true, g, pileA * 4 + pile, x, y, 33);
	                    }
	            	}
	            	else if ((GameScreen2.frameCount & 1) == 0) {
	                	selectSprite.drawFrameInArea(true, g, pileA * 4 + pile, x, y, 33);
	            	}
	            }
	            else if (posCombo != -1) {
                	pileSprite.drawFrameInArea(true, g, pileA * 12 + s, x, y, 33);
                } else {
                	selectSprite.drawFrameInArea(true, g, pileA * 4 + pile, x, y, 33);
	            }
	            
	            if (cardType == 3) {
	                pileStackCount[pileA]++;
	            }
	        }
	    }

	    // Pass 2: draw stack badges
	    for (int i = 0; i < 4; i++) {
	        pileMarked[i] = false;
	        for (int j = 0; j < 4; j++) {
	            slotFlags[i][j] = false;
	        }
	    }

	    // Pass 2 runs after all tokens so badges sit on top; stackSprite frame count - 1 shows how
	    // many tokens the group holds.
	    for (int i = 0; i < cardCount; i++) {
	        int idx = drawOrder[i];
	        int cardType = cardData[idx + 0];
	        int pileA = cardData[idx + 1];
	        int posIdx = cardData[idx + 2];
	        int pileB = cardData[idx + 3];
	        int index = posIdx * 3;

	        if (cardType == 2) {
	            int posIdx2 = cardData[idx + 1] * 3;
	            int x = 1 + ArtData.capturePoints[pileB][posIdx2++] - 1 + 0;          
	            int y = 95 + ArtData.capturePoints[pileB][posIdx2] - 3 - 21;  
	            tileSprite.drawFrameInArea(true, g, pileA, x, y, 33);
	            stackSprite.drawFrameInArea(true, g, slotCounts[pileB][pileA] - 1, x + 0, y - 3, 33);
	        } else if (cardType == 3) {
	            // once per pile
	            int x = 1 + ArtData.pathTables[pileA][index++] + 0;          
	            int y = 95 + ArtData.pathTables[pileA][index] - 21;  
	            if (!pileMarked[pileA]) {
	            	tileSprite.drawFrameInArea(true, g, pileA, x, y, 33);
	                pileMarked[pileA] = true;
	                stackSprite.drawFrameInArea(true, g, pileStackCount[pileA] - 1, x + 0, y - 3, 33);
	            }
	        }
	    }

	    // Sort and rebuild if needed
	    if (needsSortDraw) {
	        rebuildSlots();
	        buildDrawOrder();
	        needsSortDraw = false;
	    }
	}

	/**
	 * Sends every seat's getScore with its display name, built as in paintSummary, to
	 * GameScreen2.addScores for the selected game.
	 */
	private void submitScores() {
		int count = GameScreen2.humanCounts[GameScreen2.selectedIndex] + GameScreen2.cpuCounts[GameScreen2.selectedIndex];
		int[] pileScores = new int[count];
		String[] pileNames = new String[count];
        for (int i = 0; i < count; i++) {
            pileScores[i] = getScore(i);
            int realPile = i;        
            if (i < GameScreen2.humanCounts[GameScreen2.selectedIndex]) {
            	pileNames[i] = GameScreen2.bitmapText.toText(GameScreen2.playerNames[GameScreen2.selectedIndex][realPile]);
            } else {
                int pipeBase = realPile - GameScreen2.humanCounts[GameScreen2.selectedIndex];
                pileNames[i] = GameScreen2.getString(63 + pipeBase);
            }
        }
        GameScreen2.addScores(GameScreen2.selectedIndex, pileScores, pileNames);
	}

	// advances a moving token one sub-step; returns its packed x/y or -1
	private int cardPos(int cardIndex, int pileIndex) {
		int startPos = cardData[cardIndex + 4];
		int pathIdx = cardData[cardIndex + 8];
		if (cardData[cardIndex + 5] == -1) {
			return -1;
		}
		if (cardData[cardIndex + 7] < 2) {
			cardData[cardIndex + 7]++;
			return -1;
		}
		if (cardData[cardIndex + 6] == 0) {
			// sumValues[pathIdx] is the field ahead; a jump covers two fields in one four-frame
			// step, so [2], [4], [5] and [8] each advance one extra.
			if (sumValues[pathIdx] != -1 && cardData[cardIndex + 5] > 1) {
				// jump over an occupied field
				int p = startPos * 3;
				int fromX = ArtData.pathTables[pileIndex][p++];
				int fromY = ArtData.pathTables[pileIndex][p++];
				p++;
				p += 3;
				setAnimPath(fromX, fromY, ArtData.pathTables[pileIndex][p++], ArtData.pathTables[pileIndex][p]);
				cardData[cardIndex + 4]++;
				cardData[cardIndex + 2]++;
				cardData[cardIndex + 5]--;
				cardData[cardIndex + 8]++;
				cardData[cardIndex + 8]++;
				stackFlip = true;
			} else {
				int p = startPos * 3;
				int fromX = ArtData.pathTables[pileIndex][p++];
				int fromY = ArtData.pathTables[pileIndex][p++];
				p++;
				setAnimPath(fromX, fromY, ArtData.pathTables[pileIndex][p++], ArtData.pathTables[pileIndex][p]);
				stackFlip = false;
				cardData[cardIndex + 8]++;
			}
		}
		int k = cardData[cardIndex + 6] * 2;
		int x = animXY[k++];
		int lift = ArtData.bounceOffsets[cardData[cardIndex + 6]];
		if (stackFlip) {
			lift *= 3;
		}
		// Packs x into the high 16 bits and y plus the lift into the low ones; paintPiles splits
		// them with >> 16 and & 0xffff, e.g. x 40 and y 70 give 2621510.
		int packed = x << 16 | animXY[k] + lift;
		cardData[cardIndex + 6]++;
		if (cardData[cardIndex + 6] >= 4) {
			cardData[cardIndex + 6] = 0;
			cardData[cardIndex + 4]++;
			cardData[cardIndex + 2]++;
			cardData[cardIndex + 5]--;
			// Decrementing again leaves [5] at -1, the idle marker tested at the top.
			if (cardData[cardIndex + 5] == 0) {
				cardData[cardIndex + 5]--;
				if (cardData[cardIndex + 2] == 57) {
					addScore(cursorPile, 20, 0);
					cardData[cardIndex + 0] = 3;
				}
				resolveConflict();
				pileDone = true;
			}
			needsSortDraw = true;
			cardData[cardIndex + 7] = 0;
			stackFlip = false;
		}
		return packed;
	}

	/**
	 * Chooses an automatic move: each movable token is ranked with one of two strategies, picked
	 * at random per roll. Ranks 2 to 4 are kept by the first token that earns them; rank 1 goes to
	 * the last movable token unless a higher rank was found.
	 */
	private boolean tryLowSlot(int dice, int pile, int slot, int step) {
		bestMoveKind = -1;
		bestMoveSlot = -1;
		arrowState = 0;
		boolean found = false;
		selectedCard = 0;
		int strategy = GraphicsUtil.randomRange(1, 2);
		for (int i = 0; i < 4; i++) {
			canSlotRight = locateToken(dice, pile, i);
			canSlotLeft = prepareMove(dice, pile, i);
			found = canSlotRight && canSlotLeft;
			if (found) {
				selectedCard = targetCard;
				arrowState = 1;
				if (strategy == 1) {
					rankMovePreferHome(i, dice, pile);
				} else {
					rankMovePreferLaunch(i, dice, pile);
				}
			}
		}
		// The loop leaves the preview and hasConflict from the last token checked, so they are
		// recomputed for the chosen one before applyMove uses them.
		if (bestMoveSlot != -1) {
			selectedCard = bestMoveSlot;
			aimAtToken(pile, bestMoveSlot);
			prepareMove(dice, pile, selectedCard);
		}
		return found;
	}

	/**
	 * Points the target and arrow at the token's screen point, using base, path or capture
	 * coordinates by its kind; y is offset by 75, 20 above where tokens are drawn.
	 */
	private void aimAtToken(int pile, int slot) {
		int base = pile * 36 + slot * 9;
		int type = cardData[base + 0];
		int color = cardData[base + 1];
		int p = cardData[base + 2] * 3;
		if (type == 0) {
			int layout = layoutTable[pileCount - 1][pile];
			targetX = 1 + ArtData.basePoints[layout][p++];
			targetY = 75 + ArtData.basePoints[layout][p];
			targetCard = slot;
		}
		if (type == 1) {
			targetX = 1 + ArtData.pathTables[color][p++];
			targetY = 75 + ArtData.pathTables[color][p];
			targetCard = slot;
		}
		if (type == 2) {
			int owner = cardData[base + 3];
			int q = color * 3;
			targetX = 1 + ArtData.capturePoints[owner][q++];
			targetY = 75 + ArtData.capturePoints[owner][q];
			targetCard = slot;
		}
		arrowX = targetX;
		arrowY = targetY;
	}

	/**
	 * Ranks 4 capture, 3 a path reaching the own lane, 2 launching from base or capture on a 6, 1
	 * anything else. hasConflict and sumFlags come from the prepareMove just run for this token.
	 */
	private void rankMovePreferHome(int slot, int dice, int pile) {
		if (bestMoveKind == 4) {
			return;
		}
		if (bestMoveKind == 3) {
			return;
		}
		if (bestMoveKind == 2) {
			return;
		}
		if (hasConflict) {
			bestMoveKind = 4;
			this.bestMoveSlot = slot;
			return;
		}
		for (int i = 0; i < dice; i++) {
			if (sumFlags[i] != 0) {
				bestMoveKind = 3;
				this.bestMoveSlot = slot;
				return;
			}
		}
		int type;
		if (dice == 6 && ((type = cardData[pile * 36 + slot * 9 + 0]) == 0 || type == 2)) {
			bestMoveKind = 2;
			this.bestMoveSlot = slot;
			return;
		}
		bestMoveKind = 1;
		this.bestMoveSlot = slot;
	}

	/**
	 * Same as rankMovePreferHome with ranks 2 and 3 swapped: launching on a 6 beats reaching the
	 * lane.
	 */
	private void rankMovePreferLaunch(int slot, int dice, int pile) {
		if (bestMoveKind == 4) {
			return;
		}
		if (bestMoveKind == 3) {
			return;
		}
		if (bestMoveKind == 2) {
			return;
		}
		if (hasConflict) {
			bestMoveKind = 4;
			this.bestMoveSlot = slot;
			return;
		}
		int type;
		if (dice == 6 && ((type = cardData[pile * 36 + slot * 9 + 0]) == 0 || type == 2)) {
			bestMoveKind = 3;
			this.bestMoveSlot = slot;
			return;
		}
		for (int i = 0; i < dice; i++) {
			if (sumFlags[i] != 0) {
				bestMoveKind = 2;
				this.bestMoveSlot = slot;
				return;
			}
		}
		bestMoveKind = 1;
		this.bestMoveSlot = slot;
	}

	/**
	 * Selects the first token, counting from 0, that can move with this roll, leaving its preview
	 * and arrow set; false if none can.
	 */
	private boolean canPlayCard(int dice, int pile, int slot, int step) {
		arrowState = 0;
		selectedCard = 0;
		for (int i = 0; i < 4; i++) {
			canSlotRight = locateToken(dice, pile, i);
			canSlotLeft = prepareMove(dice, pile, i);
			if (canSlotRight && canSlotLeft) {
				selectedCard = targetCard;
				arrowState = 1;
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches from slot + step in direction step, wrapping within 0..3: slot 0 with step -1
	 * starts at 3, slot 3 with step 1 starts at 0, and step 0 starts at slot. The first movable
	 * token becomes selectedCard with its preview; false if none of the four can move.
	 */
	private boolean tryPlace(int dice, int pile, int slot, int step) {
		arrowState = 0;
		int next;
		int current;
		if ((next = slot + step) < 0) {
			current = 3;
		} else {
			current = next % 4;
		}
		for (int i = 0; i < 4; i++) {
			canSlotRight = locateToken(dice, pile, current);
			canSlotLeft = prepareMove(dice, pile, current);
			if (canSlotRight && canSlotLeft) {
				selectedCard = targetCard;
				arrowState = 1;
				return true;
			}
			if ((next = current + step) < 0) {
				current = 3;
			} else {
				current = next % 4;
			}
		}
		return false;
	}

	/**
	 * True when some token other than slot can move with this roll; tryMove uses it to show both
	 * stamps. It leaves the preview and target alone, though checkPath still updates the scan.
	 */
	private boolean checkPlayCycle(int dice, int pile, int slot, int step) {
		int start = slot;
		int next;
		int current;
		if ((next = slot + step) < 0) {
			current = 3;
		} else {
			current = next % 4;
		}
		for (int i = 0; i < 4; i++) {
			canSlotRight = isTokenActive(dice, pile, current);
			canSlotLeft = canMoveToken(dice, pile, current);
			if (canSlotRight && canSlotLeft && start != current) {
				return true;
			}
			if ((next = current + step) < 0) {
				current = 3;
			} else {
				current = next % 4;
			}
		}
		return false;
	}

	/**
	 * Base (0) and captured (2) tokens count only on a 6, on-track tokens on any roll, finished
	 * tokens never.
	 */
	private boolean isTokenActive(int dice, int pile, int slot) {
		boolean result = false;
		boolean fromBase = true;
		boolean fromCapture = true;
		if (dice != 6) {
			fromBase = false;
			fromCapture = false;
		}
		for (int i = 0; i < 4; i++) {
			int type;
			if ((type = cardData[pile * 36 + slot * 9 + 0]) == 0 && fromBase) {
				result = true;
				break;
			}
			if (type == 1) {
				result = true;
				break;
			}
			if (type == 2 && fromCapture) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Same kind test as isTokenActive, also storing the token's screen point and index in the
	 * target fields and the arrow.
	 */
	private boolean locateToken(int dice, int pile, int slot) {
		boolean found = false;
		boolean fromBase = true;
		boolean fromCapture = true;
		if (dice != 6) {
			fromBase = false;
			fromCapture = false;
		}
		int i = 0;
		while (i < 4) {
			int base = pile * 36 + slot * 9;
			int type = cardData[base + 0];
			int color = cardData[base + 1];
			int p = cardData[base + 2] * 3;
			if (type == 0 && fromBase) {
				int layout = layoutTable[pileCount - 1][pile];
				targetX = 1 + ArtData.basePoints[layout][p++];
				targetY = 75 + ArtData.basePoints[layout][p];
				targetCard = slot;
				found = true;
				break;
			}
			if (type == 1) {
				targetX = 1 + ArtData.pathTables[color][p++];
				targetY = 75 + ArtData.pathTables[color][p];
				targetCard = slot;
				found = true;
				break;
			}
			if (type != 2 || !fromCapture) {
				i++;
				continue;
			}
			int owner = cardData[base + 3];
			int q = color * 3;
			targetX = 1 + ArtData.capturePoints[owner][q++];
			targetY = 75 + ArtData.capturePoints[owner][q];
			targetCard = slot;
			found = true;
			break;
		}
		if (found) {
			arrowX = targetX;
			arrowY = targetY;
		}
		return found;
	}

	/**
	 * Checks whether the token can move and sets the path preview: from base it needs a 6 and an
	 * enterable field 1; on the track checkPath must accept the roll and the preview covers the
	 * fields passed; a captured token needs a 6 and shows a marker at its base slot.
	 */
	private boolean prepareMove(int dice, int pile, int slot) {
		int base = pile * 36 + slot * 9;
		int type = cardData[base + 0];
		int color = cardData[base + 1];
		int pos = cardData[base + 2];
		switch (type) {
			case 0:
				{
					if (dice != 6) {
						return false;
					}
					if (checkPath(1, 0, color) != -1) {
						startDropOne(1);
						dragStart = 1;
						dragCount = 1;
						dragEnd = 1;
						dragPile = color;
						return true;
					}
					resetFly();
					return false;
				}
			case 1:
				{
					int steps;
					if ((steps = checkPath(dice, pos, color)) != -1) {
						dragStart = pos + 1;
						dragCount = steps;
						dragEnd = pos + steps;
						dragPile = color;
						startDropOne(pos + 1);
						return true;
					}
					resetFly();
					return false;
				}
			case 2:
				if (dice != 6) {
					return false;
				}
				resetFly();
				dragPile = color;
				// The base slot is the token's index, the same value applyMove stores when the
				// token returns.
				startDropTwo(ArtData.basePoints[color][slot * 3 + 0], ArtData.basePoints[color][slot * 3 + 1]);
				hasConflict = false;
				return true;
			default:
				return false;
		}
	}

	/**
	 * Same rules as prepareMove without setting the preview; checkPath still updates the scan and
	 * hasConflict.
	 */
	private boolean canMoveToken(int dice, int pile, int slot) {
		int base = pile * 36 + slot * 9;
		int type = cardData[base + 0];
		int color = cardData[base + 1];
		int pos = cardData[base + 2];
		switch (type) {
			case 0:
				{
					if (dice != 6) {
						return false;
					}
					if (checkPath(1, 0, color) != -1) {
						return true;
					}
					return false;
				}
			case 1:
				{
					if (checkPath(dice, pos, color) != -1) {
						return true;
					}
					return false;
				}
			case 2:
				if (dice != 6) {
					return false;
				}
				return true;
			default:
				return false;
		}
	}

	// collects what lies on the next fields of the path
	private void scanPath(int dice, int start, int color) {
		for (int i = 0; i < 7; i++) {
			sumValues[i] = -1;
			sumFlags[i] = 0;
		}
		// For each field after start: positions below 52 read the ring at (position + 13*colour) %
		// 52, positions from 52 read the colour's own lane with flag 1. Colour 2 moving from 30
		// first reads ring field (31 + 26) % 52 = 5.
		this.shuffleSeed = start;
		start++;
		int offset = suitOffsets[color];
		for (int i = 0; i < dice; i++) {
			int abs = start + offset;
			// lap is 0 exactly when the position is below 52, whatever the offset.
			int lap = abs / (52 + offset);
			int trackIdx = abs % 52;
			if (lap == 0) {
				sumValues[i] = upperSlots[trackIdx];
				sumFlags[i] = 0;
			} else {
				sumValues[i] = lowerSlots[color][abs - offset];
				sumFlags[i] = 1;
			}
			start++;
		}
	}

	/**
	 * Returns the step count when moving dice fields from start is legal, -1 otherwise. Position
	 * 57 is the end, so a roll passing it fails. Two occupied fields in a row along the way block;
	 * the landing field must be empty or hold another colour, which sets hasConflict and records
	 * the victim.
	 */
	private int checkPath(int dice, int start, int color) {
		hasConflict = false;
		if (start + dice > 57) {
			return -1;
		}
		scanPath(dice, start, color);
		int count = dice;
		if (dice >= 2) {
			for (int i = 0; i < count - 1; i++) {
				if (sumValues[i] != -1 && sumValues[i + 1] != -1) {
					return -1;
				}
			}
		}
		if (count > 0) {
			if (sumValues[count - 1] == -1) {
				return dice;
			}
			if (sumValues[count - 1] == color) {
				return -1;
			}
			hasConflict = true;
			conflictSuit = color;
			conflictRank = sumValues[count - 1];
			// Converts the ring field to the victim's own position: colour 0 landing on ring field
			// 13 over colour 3 gives 13 + 0 - 39 = -26, wrapped to 26.
			conflictTarget = start + count + suitOffsets[conflictSuit] - suitOffsets[conflictRank];
			conflictTarget %= 52;
			if (conflictTarget < 0) {
				conflictTarget += 52;
			}
			return dice;
		}
		return dice;
	}

	/**
	 * -1 marks an empty field.
	 */
	private void clearLowerSlots() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 58; j++) {
				lowerSlots[i][j] = -1;
			}
		}
	}

	private void clearUpperSlots() {
		for (int i = 0; i < 52; i++) {
			upperSlots[i] = -1;
		}
	}

	/**
	 * Derives occupancy from cardData: each on-track token marks its ring field or lane position
	 * with its colour, so two tokens on one field mark it once. Then refreshes pileSum.
	 */
	private void rebuildSlots() {
		clearUpperSlots();
		clearLowerSlots();
		int base = 0;
		for (int i = 0; i < pileCount; i++) {
			for (int j = 0; j < 4; j++) {
				int type = cardData[base + 0];
				int color = cardData[base + 1];
				int pos = cardData[base + 2];
				if (type == 1) {
					int offset = suitOffsets[color];
					int abs = pos + offset;
					int lap = abs / (52 + offset);
					int trackIdx = abs % 52;
					if (lap == 0) {
						upperSlots[trackIdx] = color;
					} else {
						lowerSlots[color][abs - offset] = color;
					}
				}
				base += 9;
			}
		}
		recountSums();
	}

	/**
	 * Turns the first token of colour conflictRank at position conflictTarget into a captured
	 * token held by conflictSuit, with position 0. Does nothing when no capture is pending.
	 */
	private void resolveConflict() {
		if (hasConflict) {
			int base = 0;
			for (int i = 0; i < pileCount; i++) {
				for (int j = 0; j < 4; j++) {
					int color = cardData[base + 1];
					int pos = cardData[base + 2];
					if (color == conflictRank && pos == conflictTarget) {
						cardData[base + 0] = 2;
						cardData[base + 3] = conflictSuit;
						cardData[base + 2] = 0;
						hasConflict = false;
						return;
					}
					base += 9;
				}
			}
		}
	}

	/**
	 * Carries out the chosen move, scoring 3 first when it captures. A launch places the token on
	 * field 1 at once and resolves the capture; a track move only records its start and step count
	 * for cardPos to animate; a captured token goes back to its base slot. Occupancy and draw
	 * order are rebuilt after every case.
	 */
	private void applyMove(int dice, int pile, int slot) {
		if (hasConflict) {
			addScore(cursorPile, 3, 0);
		}
		int base = pile * 36 + slot * 9;
		int type = cardData[base + 0];
		int pos = cardData[base + 2];
		switch (type) {
			case 0:
				cardData[base + 0] = 1;
				cardData[base + 2] = 1;
				resolveConflict();
				addScore(cursorPile, 1, 1);
				pileDone = true;
				break;
			case 1:
				cardData[base + 4] = pos;
				cardData[base + 5] = dice;
				cardData[base + 6] = 0;
				cardData[base + 7] = 0;
				cardData[base + 8] = 0;
				pileDone = false;
				stackFlip = false;
				// selectedPile holds the roll, so the lane bonus in addScore looks at every field
				// of the move.
				addScore(cursorPile, 1, selectedPile);
				break;
			case 2:
				cardData[base + 0] = 0;
				cardData[base + 2] = slot;
				pileDone = true;
				break;
			default:
				break;
		}
		rebuildSlots();
		buildDrawOrder();
	}

	/**
	 * Each seat's sum covers on-track and finished tokens, ranging 0..228 with all four at 57.
	 */
	private void recountSums() {
		int base = 0;
		for (int i = 0; i < pileCount; i++) {
			pileSum[i] = 0;
			for (int j = 0; j < 4; j++) {
				int type = cardData[base + 0];
				int pos = cardData[base + 2];
				if (type == 1 || type == 3) {
					pileSum[i] += pos;
				}
				base += 9;
			}
		}
	}

	/**
	 * Takes the background region, deck and roll-face positions from hudLayout row seatCount - 1;
	 * with fewer than 4 seats an extra region is drawn. Each seat gets a gauge clipped to its
	 * progress.
	 */
	private void paintHud(Graphics g) {
		int row = pileCount - 1;
		int srcX = ArtData.hudLayout[row][0];
		int srcY = ArtData.hudLayout[row][1];
		int srcW = ArtData.hudLayout[row][2];
		int srcH = ArtData.hudLayout[row][3];
		int extraSrcX = ArtData.hudLayout[row][4];
		int extraSrcY = ArtData.hudLayout[row][5];
		int extraW = ArtData.hudLayout[row][6];
		int extraH = ArtData.hudLayout[row][7];
		int extraX = ArtData.hudLayout[row][8];
		int extraY = ArtData.hudLayout[row][9];
		int deckX = ArtData.hudLayout[row][10];
		int deckY = ArtData.hudLayout[row][11];
		int diceX = ArtData.hudLayout[row][12];
		int diceY = ArtData.hudLayout[row][13];
		boolean drawExtra = false;
		if (pileCount < 4) {
			drawExtra = true;
		}
		GraphicsUtil.drawImageRegion(g, backgroundImage, 0, 0, srcX, srcY, srcW, srcH);
		if (drawExtra) {
			GraphicsUtil.drawImageRegion(g, backgroundImage, 0 + extraX, 0 + extraY, extraSrcX, extraSrcY, extraW, extraH);
		}
		GraphicsUtil.drawImage(g, deckImage, 0 + deckX, 0 + deckY);
		int k = 0;
		for (int i = 0; i < pileCount; i++) {
			int layout = layoutTable[pileCount - 1][i];
			int sum = pileSum[i];
			// progress gauge, full at 228
			int width = gaugeSprite.frameWidth * sum / 228;
			// A 40-pixel frame at sum 114 is drawn 20 pixels wide.
			gaugeSprite.drawFrameClipped(g, layout, 0 + ArtData.gaugePositions[k++], 0 + ArtData.gaugePositions[k++], width, 0);
		}
		if (showCursor != 0) {
			arrowSprite.drawFrame(g, cursorFrame, 0 + diceX, 0 + diceY, 0);
		}
	}

	/**
	 * -1 marks an unused draw key.
	 */
	private void clearSortKeys() {
		for (int i = 0; i < 16; ++i) drawKeys[i] = -1;
	}
	
	/**
	 * Lists each token's cardData offset with the screen y it is drawn at, then sorts by y so
	 * tokens lower on screen paint over those above. cardCount ends as 4 per seat.
	 */
	private void buildDrawOrder() {		
		cardCount = 0;
	    int c = 0;
	    int j = 0;
		for (int i = 0; i < pileCount; i++) {
			for (int l = 0; l < 4; ++l) {
				int pileA = cardData[j + 1];
				int type = cardData[j + 0];
				int posIdx = cardData[j + 2];
				int pileB = cardData[j + 3];
				int m = posIdx * 3;
				if (type == 0) {
					int y1 = 75 + ArtData.basePoints[pileA][++m]; 
					drawKeys[c] = y1;
					drawOrder[c++] = j;
					cardCount++;
				} else if (type == 2) {
					int n = cardData[j + 1] * 3; 
					int y1 = 75 + ArtData.capturePoints[pileB][++n] - 3;
					drawKeys[c] = y1;
					drawOrder[c++] = j;
					cardCount++;
				} else {
					m++;
					int y1 = 75 + ArtData.pathTables[pileA][m];
					drawKeys[c] = y1;
					drawOrder[c++] = j;
					cardCount++;
				}
	
				j += 9;
			}
		}
		quickSort(0, cardCount - 1);
	}
	
	/**
	 * Recursive Hoare-style sort of drawKeys[w1..w2] into ascending order; each swap is mirrored
	 * in drawOrder so keys and offsets stay paired. The pivot index is (w1 + w2) >> 1, since +
	 * binds tighter than >>.
	 */
	private void quickSort(int w1, int w2) {
        int i = w1;
        int j = w2;
        int pivot = this.drawKeys[w1 + w2 >> 1];
        while(true) {
            while(true) {
                if(this.drawKeys[i] < pivot) {
                    ++i;
                } else {
                    while(this.drawKeys[j] > pivot) {
                        --j;
                    }

                    if(i <= j) {
                        int temp = this.drawKeys[i];
                        this.drawKeys[i] = this.drawKeys[j];
                        this.drawKeys[j] = temp;
                        temp = this.drawOrder[i];
                        this.drawOrder[i] = this.drawOrder[j];
                        this.drawOrder[j] = temp;
                        ++i;
                        --j;
                    }

                    if(i > j) {
                        if(w1 < j) {
                            quickSort(w1, j);
                        }

                        if(i < w2) {
                            quickSort(i, w2);
                        }

                        return;
                    }
                }
            }
        }
	}
	
	/**
	 * Fixed-point interpolation with t in 1/256 steps: a = 10, b = 30, t = 64 gives (2560*192 +
	 * 7680*64) >> 16 = 15.
	 */
	private static int lerp(int a, int b, int t) {
		return (a << 8) * (256 - t) + (b << 8) * t >> 16;
	}
	
	/**
	 * Fills animXY with the points at t = 0, 64, 128 and 192; the end point is left out because
	 * the next step starts there.
	 */
	private void setAnimPath(int a, int b, int c, int d) {
		 int t = 0;
	     int k = 0;
	     for (int i = 0; i < 4; i++) {
	    	 animXY[k++] = lerp(a, c, t);
	    	 animXY[k++] = lerp(b, d, t);
	         t += 64;
	     }
	}
	
	/**
	 * Adds points to seat idx by kind a1, capping the total at 999 (995 + 20 gives 999). For kind
	 * 1 it counts how many of the first a2 scanned fields lie in the mover's lane: 10 if some but
	 * not all do, 10 if all six do, and 10 if the move starts at 51 without six lane fields.
	 */
	private void addScore(int idx, int a1, int a2) {
		int local = 0;

        switch (a1) {
        case 1:
            {
                int cnt = 0;
                for (int n = 0; n < a2; ++n)
                    if (sumFlags[n] == 1) ++cnt;
                local = 0;
                if (cnt != a2 && cnt != 0) local += 10;
                if (cnt == 6) local += 10;
                if (shuffleSeed == 51 && cnt != 6) local += 10;
                break;
            }
        case 3: local = 3; 	 // capture
            break;
        case 20: local = 20; 	 // token reached home
            break;
        case 200: local = 200; 	 // all tokens home
            break;
        default:
            break;
        }

        // cap the total at 999
        if ((local += pileScore[idx]) > 999) {
            local = 999;
        }

        pileScore[idx] = local;
	}

	/**
	 * The score shown and submitted: pileScore plus one point per position for on-track tokens
	 * below 52 and 52 per finished token. Tokens at 10 and 55, one finished and one in base add 10
	 * + 52 = 62.
	 */
	private int getScore(int a1) {
		int total = pileScore[a1];
	    int cardValue = 0;
	    int posIdx = a1 * 36; 
	    for (int i = 0; i < 4; ++i) {
	        int type;
	        int pos;
	        if ((type = cardData[posIdx + 0]) == 1 && (pos = cardData[posIdx + 2]) < 52) {
	            cardValue += pos * 1; 	// one point per field travelled
	        }
	        if (type == 3) {
	            cardValue += 52; 	// finished token
	        }
	        posIdx += 9; // 9 fields per token
	    }	    
	    if ((total += cardValue) > 999) {
	        total = 999; // cap the total at 999
	    }
	    return total;
	}
	
	/**
	 * A seat with all four tokens finished sets winPile to its colour, gets the 200 bonus and has
	 * all scores submitted; the winPile test at the top stops later calls from repeating it.
	 */
	private void checkWin() {
		 if(this.winPile != -1) return;
		 int idx = 0;
		 for (int i = 0; i < pileCount; i++) {
			 int lastCardValue = -1;
			 int cardCount = 0;
		     for (int n = 0; n < 4; n ++) { 
		    	 lastCardValue = cardData[idx + 1];
		            if (cardData[idx] == 3)
		            	cardCount++; 
		            idx+=9;
		        }
		     if (cardCount == 4) {
	        	// All four tokens of a seat share one colour, so the last one read gives the
	        	// seat's colour.
	        	winPile = lastCardValue;	  
	        	GraphicsUtil.getAmsterdamMinutes();
		        addScore( i, 200, 0); // 200: all tokens home
		        submitScores();
		     }
	    } 
	}
	
}
