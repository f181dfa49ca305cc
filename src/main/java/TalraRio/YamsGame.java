/*
 * Runs a Yams dice game for up to four human or computer players, drawn with MIDP Graphics. Each
 * paint call first plays a 32-step intro that loads the art one piece per frame; after that it
 * builds or reloads the game and draws the board every frame, while update applies one key action
 * or one computer step per call. A turn moves through phase 0 (waiting to roll), 3 (reroll
 * started), 1 (arranging dice), 4 (choosing a category), 2 (turn over) and finally 5 (game over).
 * The dice are rolled inside paintGame when the roll animation reaches its trigger step, so a roll
 * only completes while the game is being painted. Human dice live in heldDice and rollDice, and
 * computer dice in poolDice and diceFlags; both feed currentDice for scoring, and destroy saves
 * the whole turn state to the selected record slot.
 */
package TalraRio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.ui.*;

public final class YamsGame {
    /**
     * 0 after setScreenSize (paint draws nothing), 1 while the intro loads art, 2 once the board
     * is live; handleInput skips key handling only in state 1.
     */
    private int state;
    /**
     * Intro frame counter: paintIntro loads at most one asset per step and switches to the game
     * when the count reaches 32.
     */
    private int stepCount;
    private Image splashImage;
    private Image boardImage;
    private Image headerImage;
    private Image shadowImage;
    private Image hintImage;
    private Image panelImage;
    private Image labelImage;
    /**
     * Dice-face frames: paintDiceSprites draws held dice from frame face-1 and set-aside dice
     * seven frames further on, and paintScores picks a block of seven frames per sprite row.
     */
    private SpriteSheet pipSprite;
    private SpriteSheet ringSprite;
    private SpriteSheet arrowSprite;
    private SpriteSheet digitSprite;
    private SpriteSheet scoreSprite;
    private SpriteSheet markerSprite;
    private SpriteSheet slotSprite;
    private SpriteSheet cursorSprite;
    /**
     * Refreshed from playerScore on every paintGame and read only by paintCurrentScore.
     */
    private int currentScore;
    /**
     * 0 for a human seat, 1 for a computer seat; humans fill the low indices and computers follow
     * them.
     */
    private int[] playerTypes;
    /**
     * Holds only the human count until initGame adds aiCount; from then on it is the total number
     * of seats.
     */
    private int playerCount;
    private int aiCount;
    /**
     * The five faces that scoreFor evaluates. combineDice fills it on human turns and autoPlay
     * copies poolDice into it on computer turns; 7 marks an empty die.
     */
    private int[] currentDice;
    private boolean[] diceLocked;
    /**
     * Row re-randomised by rollHeldDice. 7 marks an empty slot; -1, written by clearHolds, marks a
     * slot not yet rolled this turn, which still counts as occupied and is rolled.
     */
    private int[] heldDice;
    /**
     * Dice set aside between rolls. sortRolled keeps them in ascending order, and because faces
     * never exceed 6 the empty 7 entries end up last.
     */
    private int[] rollDice;
    /**
     * Faces drawn under a scored category. commitScore fills every entry with 7 first, so the
     * unused entries sort after the real faces.
     */
    private int[] scoreBuf;
    /**
     * x,y pairs for the five held-row slots, five pairs in ten ints, built by initGame from the
     * pip sprite width.
     */
    private int[] slotPositions;
    /**
     * Current computer dice. countFaces indexes faceCounts by value minus 1, so every entry must
     * hold a face 1-6 when it runs; prepareTurn guarantees this for the computer's turn.
     */
    private int[] poolDice;
    /**
     * A nonzero entry marks a computer die that the next roll will reroll, and it carries the same
     * face as poolDice; zero marks a kept die. takeFaceDice clears entries to keep dice.
     */
    private int[] diceFlags;
    /**
     * Pool dice showing each face, at index face-1. countFaces refreshes it, and findPairSlot and
     * chooseCategory read it later without recounting.
     */
    private int[] faceCounts;
    /**
     * Set by checkBonus once a player's upper categories total 63 or more; playerScore adds 25 for
     * it.
     */
    private boolean[] bonusEarned;
    /**
     * Frames left to blink the bonus shadow image; checkBonus starts it at 32 and paintBonus
     * counts it down.
     */
    private int[] bonusTimer;
    /**
     * Scores per player and category, with -1 while a category is open; there are 13 categories,
     * so 13 rounds fill every sheet.
     */
    private int[][] categoryScores;
    // Per player, 10 ints per category: dice count, x, y, sprite row, blink timer, then up to five dice faces.
    private int[][] scoreLayout;
    private int currentPlayer;
    /**
     * Rolls made after the first one this turn; canReroll allows another only while it is below 2,
     * which gives three rolls per turn.
     */
    private int rerolls;
    /**
     * Turn stage read by handleAction: 0 wait for roll, 1 arrange dice, 2 turn finished, 3 reroll
     * just started, 4 must pick a category, 5 game over.
     */
    private int phase;
    /**
     * Per-update countdown used to pace computer turns and the hand-off to a computer player.
     */
    private int timer;
    /**
     * Incremented each time play wraps back to player 0; nextTurn ends the game when it reaches
     * 13.
     */
    private int roundNumber;
    /**
     * Selects the cursor, arrows, hint and key handling: 0 none, 2 category list, 3 held row, 4
     * set-aside row, 5 roll button.
     */
    private int uiMode;
    private int lastPick;
    private int bonusCounter;
    /**
     * Index into whatever uiMode selects: a category 0-12 or a dice slot 0-4.
     */
    private int cursor;
    private int ringFrame;
    private int ringTick;
    private int slotCursor;
    /**
     * Score the highlighted category would earn. commitScore stores this value as it is, so it
     * must be computed for the chosen category before the commit.
     */
    private int pendingScore;
    /**
     * Drives the blinking preview digits in paintScore; every cursor move resets it so the preview
     * restarts in its visible part.
     */
    private int blinkCounter;
    /**
     * Zero-based face found by the of-a-kind helpers, which also matches that face's upper
     * category. fourOfKindSum and anyThreeSum leave it at 6 when they find nothing.
     */
    private int faceIndex;
    private int chosenSlot;
    private int rollsUsed;
    /**
     * True after a paint in which no score-sheet blink timer was still running; it gates the human
     * key that ends a turn.
     */
    private boolean animDone;
    /**
     * Index into ArtData.waveOffsets, cycling from 0 to 5.
     */
    private int wobbleIndex;
    private int panelWidth;
    private int panelHeight;
    public final Random random = new Random();
    /**
     * Roll animation: 0 idle, 1 running, 2 only briefly before updateRollAnim calls resetAnim,
     * which puts it back to 0.
     */
    private int introState;
    /**
     * Roll-button position relative to the play area; resetAnim puts it at 216,120 and
     * updateRollAnim moves it while a roll runs.
     */
    private int posX;
    private int posY;
    private int animTimer;
    private int animFrame;
    /**
     * Size of the computer pool arrays; several loops use a literal 5 alongside it, so the two
     * must stay equal.
     */
    private static int diceCount = 5;
    private static int specialSlotCount = 2;
    private static int fallbackSlotCount = 13;
    /**
     * Categories 7 and then 6, which the computer tries after every face-based choice and before
     * the fallback list.
     */
    private int[] specialSlots = new int[] {7, 6};
    /**
     * The computer's last-resort order: categories 12, 8, 9, 11, 10, 6, 7, then the six upper
     * categories.
     */
    private int[] fallbackSlots = new int[] {12, 8, 9, 11, 10, 6, 7, 0, 1, 2, 3, 4, 5};
    /**
     * Indexed by the same category numbers as scoreFor and commitScore; selectCategory returns the
     * chosen entry.
     */
    public final String[] categoryNames = new String[] {
        "[ONES]",
        "[TWOS]",
        "[THREES]",
        "[FOURS]",
        "[FIVES]",
        "[SIXS]",
        "[MAXIMUM]",
        "[MINIMUM]",
        "[CARRE]",
        "[FULL]",
        "[PETITE SUITE]",
        "[GRANDE SUITE]",
        "[YAMS]"};
    /**
     * Static, so shared by every instance. chooseBestMove sets it when a pattern fits an open
     * category; otherwise chooseCategory sets it.
     */
    public static int pendingCategory = -1;
    /**
     * Static. True while the computer may still roll again this turn; selectCategory clears it,
     * and so does autoPlay once two rerolls are used.
     */
    public static boolean freeChoice = false;

    /**
     * Both sizes are ignored; the call only drops state to 0.
     */
    public final void setScreenSize(int width, int height) {
        this.state = 0;
    }

    /**
     * Restarts the intro from step 0, so the next paint calls begin reloading the art.
     */
    public final void init() {
        this.stepCount = 0;
        this.state = 1;
        GameScreen2.resetMessage();
    }

    /**
     * Releases the art and most game arrays. A fresh intro (init followed by paint calls) must
     * rebuild them before the game is updated or painted again.
     */
    private void clearImages() {
        this.currentDice = null;
        this.diceLocked = null;
        this.boardImage = null;
        this.headerImage = null;
        this.pipSprite = null;
        this.ringSprite = null;
        this.arrowSprite = null;
        this.digitSprite = null;
        this.scoreSprite = null;
        this.shadowImage = null;
        this.hintImage = null;
        this.markerSprite = null;
        this.panelImage = null;
        this.slotSprite = null;
        this.labelImage = null;
        this.cursorSprite = null;
        this.scoreLayout = null;
        this.categoryScores = null;
        this.scoreBuf = null;
        this.slotPositions = null;
        this.heldDice = null;
        this.rollDice = null;
        this.playerTypes = null;
        this.poolDice = null;
        this.diceFlags = null;
        this.faceCounts = null;
    }

    /**
     * saveGame runs before clearImages because it reads the arrays that clearImages nulls.
     */
    public final void destroy() {
        saveGame();
        clearImages();
        GameScreen2.resetMessage();
    }

    /**
     * Serialises the turn state as 16-bit shorts and booleans in a fixed order, and loadGame reads
     * it back field by field, so a change to one must be mirrored in the other. Player counts and
     * seat types are not written; initGame takes them from GameScreen2 for the selected slot. Any
     * exception is swallowed, and RecordStore2.saveState runs whether or not the write succeeded.
     */
    private void saveGame() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(this.currentPlayer);
            out.writeShort(this.rerolls);
            out.writeShort(this.phase);
            out.writeShort(this.timer);
            out.writeShort(this.roundNumber);
            out.writeShort(this.uiMode);
            out.writeShort(this.lastPick);
            out.writeShort(this.bonusCounter);
            out.writeShort(this.cursor);
            out.writeShort(this.ringFrame);
            out.writeShort(this.ringTick);
            out.writeShort(this.slotCursor);
            out.writeShort(this.pendingScore);
            out.writeShort(this.blinkCounter);
            out.writeShort(this.faceIndex);
            out.writeShort(this.chosenSlot);
            out.writeShort(this.rollsUsed);
            out.writeBoolean(this.animDone);

            int slot;
            // Seven values per die for each of the five slots, interleaved per slot.
            for(slot = 0; slot < 5; ++slot) {
                out.writeShort(this.currentDice[slot]);
                out.writeBoolean(this.diceLocked[slot]);
                out.writeShort(this.heldDice[slot]);
                out.writeShort(this.rollDice[slot]);
                out.writeShort(this.scoreBuf[slot]);
                out.writeShort(this.poolDice[slot]);
                out.writeShort(this.diceFlags[slot]);
            }

            for(slot = 0; slot < 6; ++slot) {
                out.writeShort(this.faceCounts[slot]);
            }

            for(slot = 0; slot < 10; ++slot) {
                out.writeShort(this.slotPositions[slot]);
            }

            int player;
            for(player = 0; player < 4; ++player) {
                out.writeBoolean(this.bonusEarned[player]);
                out.writeShort(this.bonusTimer[player]);
            }

            // Entries 1-3 of each category's layout block (x, y, sprite row) are not written
            // because initGame rebuilds them from ArtData.categoryPoints; this gives 13 × 8 shorts
            // per player.
            for(player = 0; player < 4; ++player) {
                int offset = 0;

                // category advances inside the body and offset in the header, so offset always
                // equals category × 10.
                for(int category = 0; category < 13; offset += 10) {
                    out.writeShort(this.categoryScores[player][category]);
                    out.writeShort(this.scoreLayout[player][offset + 0]);
                    out.writeShort(this.scoreLayout[player][offset + 4]);
                    out.writeShort(this.scoreLayout[player][offset + 5]);
                    out.writeShort(this.scoreLayout[player][offset + 6]);
                    out.writeShort(this.scoreLayout[player][offset + 7]);
                    out.writeShort(this.scoreLayout[player][offset + 8]);
                    out.writeShort(this.scoreLayout[player][offset + 9]);
                    ++category;
                }
            }

            out.flush();
            // Stored under the index of the game currently selected in GameScreen2.
            RecordStore2.writeSlot(buffer, GameScreen2.selectedIndex);
            buffer.close();
            out.close();
        } catch (Exception ignored) {
            ;
        }

        RecordStore2.saveState();
    }

    /**
     * Needs the arrays allocated by initHands and initGame first. With an empty slot the
     * fresh-game values stay. If the data ends early, the fields read before the exception keep
     * their loaded values and the rest keep what initGame set.
     */
    private void loadGame() {
        byte[] bytes;
        if ((bytes = RecordStore2.readSlot(GameScreen2.selectedIndex)) != null) {
            ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
            DataInputStream in = new DataInputStream(buffer);

            try {
                // Reads in exactly the order saveGame writes.
                this.currentPlayer = in.readShort();
                this.rerolls = in.readShort();
                this.phase = in.readShort();
                this.timer = in.readShort();
                this.roundNumber = in.readShort();
                this.uiMode = in.readShort();
                this.lastPick = in.readShort();
                this.bonusCounter = in.readShort();
                this.cursor = in.readShort();
                this.ringFrame = in.readShort();
                this.ringTick = in.readShort();
                this.slotCursor = in.readShort();
                this.pendingScore = in.readShort();
                this.blinkCounter = in.readShort();
                this.faceIndex = in.readShort();
                this.chosenSlot = in.readShort();
                this.rollsUsed = in.readShort();
                this.animDone = in.readBoolean();

                int slot;
                for(slot = 0; slot < 5; ++slot) {
                    this.currentDice[slot] = in.readShort();
                    this.diceLocked[slot] = in.readBoolean();
                    this.heldDice[slot] = in.readShort();
                    this.rollDice[slot] = in.readShort();
                    this.scoreBuf[slot] = in.readShort();
                    this.poolDice[slot] = in.readShort();
                    this.diceFlags[slot] = in.readShort();
                }

                for(slot = 0; slot < 6; ++slot) {
                    this.faceCounts[slot] = in.readShort();
                }

                for(slot = 0; slot < 10; ++slot) {
                    this.slotPositions[slot] = in.readShort();
                }

                int player;
                for(player = 0; player < 4; ++player) {
                    this.bonusEarned[player] = in.readBoolean();
                    this.bonusTimer[player] = in.readShort();
                }

                for(player = 0; player < 4; ++player) {
                    int offset = 0;

                    for(int category = 0; category < 13; offset += 10) {
                        this.categoryScores[player][category] = in.readShort();
                        this.scoreLayout[player][offset + 0] = in.readShort();
                        this.scoreLayout[player][offset + 4] = in.readShort();
                        this.scoreLayout[player][offset + 5] = in.readShort();
                        this.scoreLayout[player][offset + 6] = in.readShort();
                        this.scoreLayout[player][offset + 7] = in.readShort();
                        this.scoreLayout[player][offset + 8] = in.readShort();
                        this.scoreLayout[player][offset + 9] = in.readShort();
                        ++category;
                    }
                }

                buffer.close();
                in.close();
            } catch (Exception ignored) {
                ;
            }

        }
    }

    /**
     * Passes on handleInput's code: 4 after leaving a finished game, otherwise -1.
     */
    public final int update() {
        return this.handleInput();
    }

    /**
     * Keys are ignored during the intro. In phase 5, key -5 marks the slot to start a new game on
     * its next intro instead of loading the save, and returns control to the menu; the returned 4
     * matches the value stored in m_iStateNext.
     */
    private int handleInput() {
        if (this.state != 1) {
            if (this.phase == 5 && GameScreen2.keyAction == -5) {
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

            this.handleAction();
        }

        return -1;
    }

    /**
     * Any other state, including the 0 set by setScreenSize, draws nothing.
     */
    public final void paint(Graphics graphics) {
        switch(this.state) {
        case 1:
            this.paintIntro(graphics);
            return;
        case 2:
            this.paintGame(graphics);
            break;
        default:
            break;
        }

    }

    /**
     * Each call loads at most one asset, chosen by stepCount before it is incremented, which
     * spreads the loading over many frames. The background image is then drawn as two strips
     * growing from its left and right edges: with an image 40 px wide, step 8 gives sliceWidth 20,
     * so 10 px from each edge; at step 32 both strips show the whole image side by side, centred
     * on screen. The splash follows the right edge of the strip.
     */
    private void paintIntro(Graphics graphics) {
        MenuScreen.paintBackground(graphics);
        switch(this.stepCount) {
        case 1:
            this.splashImage = DataImageLoader.loadImage(21, 10);
            break;
        case 2:
            this.boardImage = DataImageLoader.loadImage(22, 10);
            break;
        case 4:
            this.headerImage = DataImageLoader.loadImage(23, 10);
            break;
        case 6:
            this.pipSprite = new SpriteSheet(24, 10, 7, 4);
            break;
        case 8:
            this.digitSprite = new SpriteSheet(25, 10, 12, 2);
            break;
        case 10:
            this.scoreSprite = new SpriteSheet(26, 10, 10, 1);
            break;
        case 12:
            this.shadowImage = DataImageLoader.loadImage(27, 10);
            break;
        case 14:
            this.hintImage = DataImageLoader.loadImage(28, 10);
            break;
        case 16:
            this.markerSprite = new SpriteSheet(29, 10, 2, 1);
            break;
        case 18:
            this.panelImage = DataImageLoader.loadImage(55, 13);
            break;
        case 20:
            DataImageLoader.loadImage(56, 13);
            break;
        case 22:
            this.slotSprite = new SpriteSheet(57, 13, 1, 4);
            break;
        case 24:
            this.labelImage = DataImageLoader.loadImage(58, 13);
            break;
        case 26:
            this.cursorSprite = new SpriteSheet(59, 13, 4, 1);
            break;
        case 28:
            this.ringSprite = new SpriteSheet(61, 13, 3, 1);
            break;
        case 30:
            this.arrowSprite = new SpriteSheet(60, 13, 4, 1);
            break;
        default:
            break;
        }

        ++this.stepCount;
        int imageWidth = GraphicsUtil.imageWidth(MenuScreen.backgroundImage);
        int imageHeight = GraphicsUtil.imageHeight(MenuScreen.backgroundImage);
        int sliceWidth = imageWidth * 2 * this.stepCount / 32;
        int left = (GameScreen2.screenWidth - imageWidth * 2) / 2;
        int top = (GameScreen2.screenHeight >> 1) - imageHeight - 2;
        GraphicsUtil.drawImageRegion(graphics, MenuScreen.backgroundImage, left, top, 0, 0, sliceWidth >> 1, imageHeight);
        GraphicsUtil.drawImageRegion(graphics, MenuScreen.backgroundImage, left + (sliceWidth >> 1), top, imageWidth - (sliceWidth >> 1), 0, sliceWidth >> 1, imageHeight);
        if (this.splashImage != null) {
            GraphicsUtil.drawImage(graphics, this.splashImage, left + sliceWidth, top);
        }

        // Switching to the game happens inside paint, on the frame that reaches step 32.
        if (this.stepCount >= 32) {
            this.splashImage = null;
            this.state = 2;
            // initHands must come first because initGame's clearHolds writes currentDice; initGame
            // also reads pipSprite.frameWidth, which was loaded at step 6.
            this.initHands();
            this.blinkCounter = 0;
            this.pendingScore = 0;
            this.initGame();
            // The slot's start-new flag is used up here, so only the first intro after a finished
            // game skips the saved state.
            if (!GameScreen2.startsNew[GameScreen2.selectedIndex]) {
                this.loadGame();
            } else {
                GameScreen2.startsNew[GameScreen2.selectedIndex] = false;
            }

            this.showHint(this.currentPlayer);
            // On a 240×320 screen this gives a 192×192 result panel, centred horizontally below
            // the menu header.
            this.panelWidth = GameScreen2.screenWidth * 80 / 100;
            this.panelHeight = GameScreen2.screenHeight * 60 / 100;
            GameScreen2.messagePanel.setSize(this.panelWidth, this.panelHeight);
            GameScreen2.messagePanel.setPosition((GameScreen2.screenWidth - this.panelWidth) / 2, MenuScreen.headerHeight);
            BitmapFont.scrollVelocity = 0;
            BitmapFont.scrollOffset = 0;
            GameScreen2.messagePanel.visible = false;
            BitmapFont.clearWrappedLines();
            BitmapFont.resetScroll();
        }

    }

    /**
     * Builds a fresh game for the selected slot. It seats the humans, then the computers, clears
     * every score to -1, lays out the held-row slots, copies the score-sheet positions from
     * ArtData, and resets the computer pool, cursor mode, roll button and dice rows.
     */
    private void initGame() {
        this.animDone = false;
        this.wobbleIndex = 0;
        this.currentScore = 0;
        this.playerCount = GameScreen2.humanCounts[GameScreen2.selectedIndex];
        this.aiCount = GameScreen2.cpuCounts[GameScreen2.selectedIndex];
        this.currentPlayer = 0;
        this.rerolls = 0;
        this.phase = 0;
        this.bonusEarned = new boolean[4];
        this.bonusTimer = new int[4];
        this.playerTypes = new int[4];
        this.playerTypes[0] = 0;
        this.playerTypes[1] = 0;
        this.playerTypes[2] = 0;
        this.playerTypes[3] = 0;
        int index = 0;

        int ai;
        for(ai = 0; ai < this.playerCount; ++ai) {
            this.playerTypes[index++] = 0;
        }

        for(ai = 0; ai < this.aiCount; ++ai) {
            this.playerTypes[index++] = 1;
        }

        // From here on playerCount counts every seat, which the turn rotation and HUD rely on.
        this.playerCount += this.aiCount;
        this.categoryScores = new int[4][13];

        int slot;
        for(ai = 0; ai < 4; ++ai) {
            for(slot = 0; slot < 13; ++slot) {
                this.categoryScores[ai][slot] = -1;
            }
        }

        this.scoreBuf = new int[5];
        this.slotPositions = new int[10];
        // Held-row slot x positions step by the frame width plus 2 from 70, all at y 140; with a
        // 20 px frame that gives 70, 92, 114, 136 and 158.
        int startX = 70;
        int frameWidth = this.pipSprite.frameWidth;

        for(slot = 0; slot < 5; ++slot) {
            int pos = slot * 2;
            this.slotPositions[pos + 0] = startX;
            this.slotPositions[pos + 1] = 140;
            startX += frameWidth + 2;
        }

        this.heldDice = new int[5];
        this.rollDice = new int[5];

        // Overwritten by clearHolds at the end of this method.
        for(slot = 0; slot < 5; ++slot) {
            this.heldDice[slot] = slot;
            this.rollDice[slot] = 7;
        }

        this.scoreLayout = new int[4][130];

        for(slot = 0; slot < 4; ++slot) {
            this.bonusEarned[slot] = false;
            this.bonusTimer[slot] = 0;
            int src = 0;
            int dst = 0;

            // Each category takes three consecutive ints from categoryPoints into layout columns
            // 1-3, so src runs through 39 entries. row advances in the body and dst in the header,
            // keeping dst at row × 10.
            for(int row = 0; row < 13; dst += 10) {
                this.scoreLayout[slot][dst + 0] = 0;
                this.scoreLayout[slot][dst + 1] = ArtData.categoryPoints[src++];
                this.scoreLayout[slot][dst + 2] = ArtData.categoryPoints[src++];
                this.scoreLayout[slot][dst + 3] = ArtData.categoryPoints[src++];
                this.scoreLayout[slot][dst + 4] = 0;
                ++row;
            }
        }

        this.roundNumber = 0;
        this.initPool();
        this.resetSlots();
        this.enterRollButtonMode();
        this.resetAnim();
        // clearHolds runs last so the held row starts at -1, which lets the first roll fill all
        // five dice.
        this.clearHolds();
    }

    /**
     * Sets heldDice to -1 so the next rollHeldDice rolls all five slots, since it skips only 7.
     * The set-aside row and currentDice are emptied with 7.
     */
    private void clearHolds() {
        for(int slot = 0; slot < 5; ++slot) {
            this.heldDice[slot] = -1;
            this.rollDice[slot] = 7;
            this.currentDice[slot] = 7;
        }

    }

    /**
     * slotCursor -1 makes left and right keys in held mode step over occupied slots rather than
     * empty ones.
     */
    private void resetSlots() {
        this.uiMode = 0;
        this.ringFrame = 0;
        this.ringTick = 0;
        this.slotCursor = -1;
    }

    /**
     * Merges the dice first so scoreFor previews the current five faces.
     */
    private void enterCategoryMode() {
        this.uiMode = 2;
        this.ringFrame = 0;
        this.combineDice();
    }

    private void enterHeldMode() {
        this.uiMode = 3;
        this.ringFrame = 0;
    }

    private void enterRolledMode() {
        this.uiMode = 4;
        this.ringFrame = 0;
    }

    private void enterRollButtonMode() {
        this.uiMode = 5;
        this.ringFrame = 0;
    }

    /**
     * Draws the selection ring and direction arrows for the current uiMode. Each arrow appears
     * only when its key acts in that mode: frame 0 above for key -1, frame 1 below for key -2, and
     * frames 2 and 3 to the sides for keys -3 and -4. In category mode it also recomputes
     * pendingScore and paints the blinking preview, so commitScore relies on this having run since
     * the last cursor move.
     */
    private void paintCursor(Graphics graphics) {
        if (this.phase != 5) {
            if (this.cursor <= 0) {
                this.cursor = 0;
            }

            int showSlotA = 0;
            int showSlotB = 0;
            int showSlotC = 0;
            int showSlotD = 0;
            int cx = 0;
            int cy = 0;
            if (this.uiMode == 2) {
                // With constants folded, the ring sits at the category point plus 7 in x and plus
                // 9 in y; categories 6 and 7 shift a further 8 left and 12 down.
                int index = this.cursor * 3;
                cx = -3 + ArtData.categoryPoints[index++] + 10;
                cy = 67 + ArtData.categoryPoints[index] - 58;
                if (this.cursor == 6 || this.cursor == 7) {
                    cx -= 8;
                    cy += 12;
                }

                this.pendingScore = this.scoreFor(this.cursor);
                this.paintScore(graphics, this.cursor, this.pendingScore, true);
                showSlotB = 1;
                showSlotC = 1;
                showSlotD = 1;
            }

            int index;
            if (this.uiMode == 3) {
                index = this.cursor * 2;
                cx = -3 + this.slotPositions[index++] + 0;
                cy = 67 + this.slotPositions[index] - 16;
                showSlotA = 1;
                // The lower arrow appears only if the set-aside row has a die to move to, matching
                // the anyRolled guard on key -2.
                if (this.anyRolled()) {
                    showSlotB = 1;
                }

                if (this.countHeld() > 1) {
                    showSlotC = 1;
                    showSlotD = 1;
                }
            }

            if (this.uiMode == 4) {
                index = this.cursor * 2;
                cx = -3 + ArtData.rolledDicePoints[index++] + 0;
                cy = 67 + ArtData.rolledDicePoints[index] - 16;
                showSlotA = 1;
                if (this.countRolled() > 1) {
                    showSlotC = 1;
                    showSlotD = 1;
                }
            }

            if (this.uiMode == 5) {
                cx = this.posX;
                cy = this.rollButtonY();
                showSlotA = 1;
                showSlotB = 1;
            }

            // The ring is drawn with frame 0; ringTick then cycles modulo the length of
            // ArtData.pulseFrames.
            this.ringFrame = 0;
            this.ringSprite.drawFrameInArea(true, graphics, this.ringFrame, cx, cy, 33);
            ++this.ringTick;
            this.ringTick %= ArtData.pulseFrames.length;
            this.ringFrame = ArtData.pulseFrames[this.ringTick];
            // The offset pushes the upper and lower arrows in opposite vertical directions and the
            // side arrows outward, so they pulse apart and together.
            int wobble = ArtData.waveOffsets[this.wobbleIndex];
            if (showSlotA != 0) {
                this.arrowSprite.drawFrameInArea(true, graphics, 0, cx + 1, cy - 24 - wobble, 33);
            }

            if (showSlotB != 0) {
                this.arrowSprite.drawFrameInArea(true, graphics, 1, cx + 1, cy - 8 + wobble, 33);
            }

            if (showSlotC != 0) {
                this.arrowSprite.drawFrameInArea(true, graphics, 2, cx - 13 - wobble, cy - 16, 33);
            }

            if (showSlotD != 0) {
                this.arrowSprite.drawFrameInArea(true, graphics, 3, cx + 13 + wobble, cy - 16, 33);
            }

            // The wobble advances on every other frame and wraps after index 5.
            if ((GameScreen2.frameCount & 1) == 0) {
                ++this.wobbleIndex;
            }

            if (this.wobbleIndex > 5) {
                this.wobbleIndex = 0;
            }

        }
    }

    /**
     * Draws a two-digit category score at positions from categoryDigitOffsets, five ints per
     * category, using a block of 12 digit frames picked by the fifth int; a tens digit of 0 is
     * left out. For categories 6 and 7, once both are scored, it also draws their difference.
     */
    private void paintScore(Graphics graphics, int category, int score, boolean highlight) {
        int baseX = GameScreen2.m_iAreaX - 3;
        int baseY = GameScreen2.m_iAreaY + 67;
        int index = category * 5;
        int x1 = baseX + ArtData.categoryDigitOffsets[index++];
        int y1 = baseY + ArtData.categoryDigitOffsets[index++];
        int x2 = baseX + ArtData.categoryDigitOffsets[index++];
        int y2 = baseY + ArtData.categoryDigitOffsets[index++];
        int frameBase = ArtData.categoryDigitOffsets[index] * 12;
        int tens = score / 10;
        int ones = score % 10;
        if (highlight) {
            // The preview is visible for 3 frames out of every 8 of blinkCounter.
            if ((this.blinkCounter & 7) < 3) {
                if (tens != 0) {
                    this.digitSprite.drawFrame(graphics, frameBase + tens, x1, y1, 0);
                }

                this.digitSprite.drawFrame(graphics, frameBase + ones, x2, y2, 0);
            }

            ++this.blinkCounter;
        } else {
            if (tens != 0) {
                this.digitSprite.drawFrame(graphics, frameBase + tens, x1, y1, 0);
            }

            this.digitSprite.drawFrame(graphics, frameBase + ones, x2, y2, 0);
        }

        if ((category == 6 || category == 7) && this.categoryScores[this.currentPlayer][6] != -1 && this.categoryScores[this.currentPlayer][7] != -1) {
            int diff = this.categoryScores[this.currentPlayer][6] - this.categoryScores[this.currentPlayer][7];
            int sx = baseX + ArtData.differenceDigitOffsets[0];
            int sy = baseY + ArtData.differenceDigitOffsets[1];
            this.digitSprite.drawFrame(graphics, 23, sx, sy, 0);
            int ax = baseX + ArtData.differenceDigitOffsets[2];
            int ay = baseY + ArtData.differenceDigitOffsets[3];
            int bx = baseX + ArtData.differenceDigitOffsets[4];
            int by = baseY + ArtData.differenceDigitOffsets[5];
            int dTens = diff / 10;
            int dOnes = diff % 10;
            // A negative difference is drawn from its absolute value, with frame 22 placed before
            // the tens slot or, for one digit, before the ones slot. For example 8 - 12 = -4 draws
            // frame 22 at the first position and frame 16 (12 + 4) at the ones position; 27 - 8 =
            // 19 draws frames 13 and 21.
            if (diff < 0) {
                int absDiff = -diff;
                dTens = absDiff / 10;
                dOnes = absDiff % 10;
                if (dTens == 0) {
                    this.digitSprite.drawFrame(graphics, 22, bx, by, 0);
                } else {
                    this.digitSprite.drawFrame(graphics, 22, ax, ay, 0);
                }
            }

            int cx = baseX + ArtData.differenceDigitOffsets[6];
            int cy = baseY + ArtData.differenceDigitOffsets[7];
            int dx = baseX + ArtData.differenceDigitOffsets[8];
            int dy = baseY + ArtData.differenceDigitOffsets[9];
            if (dTens != 0) {
                this.digitSprite.drawFrame(graphics, 12 + dTens, cx, cy, 0);
            }

            this.digitSprite.drawFrame(graphics, 12 + dOnes, dx, dy, 0);
        }

    }

    /**
     * Returns and selects the first open category. If all 13 are scored it clears uiMode and
     * returns -1.
     */
    private int findFreeCategory() {
        for(int category = 0; category < 13; ++category) {
            if (this.categoryScores[this.currentPlayer][category] == -1) {
                this.blinkCounter = 0;
                this.cursor = category;
                return category;
            }
        }

        this.uiMode = 0;
        return -1;
    }

    /**
     * Steps from the cursor with wraparound until an open category is found, trying at most 13
     * positions. Any negative position wraps to 12, and anything past 12 wraps through the modulo:
     * from 0 with step -1 the search goes to 12, from 12 with step 1 to 0. If none is open it
     * clears uiMode and returns -1.
     */
    private int moveCategory(int step) {
        int pos = this.cursor;

        for(int tries = 0; tries < 13; ++tries) {
            int next;
            if ((next = pos + step) < 0) {
                pos = 12;
            } else {
                pos = next % 13;
            }

            if (this.categoryScores[this.currentPlayer][pos] == -1) {
                this.blinkCounter = 0;
                this.cursor = pos;
                return pos;
            }
        }

        this.uiMode = 0;
        return -1;
    }

    /**
     * Selects the first non-empty held slot; a -1 entry from clearHolds counts as occupied.
     */
    private int selectFirstHeld() {
        for(int slot = 0; slot < 5; ++slot) {
            if (this.heldDice[slot] != 7) {
                this.blinkCounter = 0;
                this.cursor = slot;
                return slot;
            }
        }

        this.uiMode = 0;
        return -1;
    }

    /**
     * Same wraparound search as moveCategory over the five held slots, landing only on occupied
     * ones.
     */
    private int moveHeld(int step) {
        int pos = this.cursor;

        for(int tries = 0; tries < 5; ++tries) {
            int next;
            if ((next = pos + step) < 0) {
                pos = 4;
            } else {
                pos = next % 5;
            }

            if (this.heldDice[pos] != 7) {
                this.blinkCounter = 0;
                this.cursor = pos;
                return pos;
            }
        }

        this.uiMode = 0;
        return -1;
    }

    /**
     * First empty held slot; moveRolledToHeld writes the moved die there.
     */
    private int findFirstEmptyHeld() {
        for(int slot = 0; slot < 5; ++slot) {
            if (this.heldDice[slot] == 7) {
                this.blinkCounter = 0;
                this.cursor = slot;
                return slot;
            }
        }

        this.uiMode = 0;
        return -1;
    }

    /**
     * Wraparound search over held slots for an empty one.
     */
    private int moveEmptyHeld(int step) {
        int pos = this.cursor;

        for(int tries = 0; tries < 5; ++tries) {
            int next;
            if ((next = pos + step) < 0) {
                pos = 4;
            } else {
                pos = next % 5;
            }

            if (this.heldDice[pos] == 7) {
                this.blinkCounter = 0;
                this.cursor = pos;
                return pos;
            }
        }

        this.uiMode = 0;
        return -1;
    }

    /**
     * Selects the first set-aside slot holding a die. Because sortRolled packs dice at the front,
     * this is slot 0 whenever any die is set aside.
     */
    private int selectFirstRolled() {
        for(int slot = 0; slot < 5; ++slot) {
            if (this.rollDice[slot] != 7) {
                this.blinkCounter = 0;
                this.cursor = slot;
                return slot;
            }
        }

        this.uiMode = 0;
        return -1;
    }

    /**
     * Wraparound search over set-aside slots holding a die.
     */
    private int moveRolled(int step) {
        int pos = this.cursor;

        for(int tries = 0; tries < 5; ++tries) {
            int next;
            if ((next = pos + step) < 0) {
                pos = 4;
            } else {
                pos = next % 5;
            }

            if (this.rollDice[pos] != 7) {
                this.blinkCounter = 0;
                this.cursor = pos;
                return pos;
            }
        }

        this.uiMode = 0;
        return -1;
    }

    /**
     * First empty set-aside slot; returnHeldToRolled writes the moved die there.
     */
    private int findFirstEmptyRolled() {
        for(int slot = 0; slot < 5; ++slot) {
            if (this.rollDice[slot] == 7) {
                this.blinkCounter = 0;
                this.cursor = slot;
                return slot;
            }
        }

        this.uiMode = 0;
        return -1;
    }

    /**
     * The drawing order matters. paintScores sets animDone before paintPlayerTag reads it, and
     * updateRollAnim moves the button and may roll the dice before the button and cursor are drawn
     * at their new positions.
     */
    private void paintGame(Graphics graphics) {
        MenuScreen.paintBackground(graphics);
        GraphicsUtil.drawImage(graphics, this.boardImage, GameScreen2.m_iAreaX - 3, GameScreen2.m_iAreaY + 67);
        this.paintBonus(graphics);
        this.paintScores(graphics);
        this.currentScore = this.playerScore(this.currentPlayer);
        this.paintCurrentScore(graphics);
        GraphicsUtil.drawImage(graphics, this.headerImage, GameScreen2.m_iAreaX - 41, GameScreen2.m_iAreaY + 41);
        this.paintDiceSprites(graphics);
        this.updateRollAnim();
        this.paintRollButton(graphics);
        this.paintPlayerTag(graphics);
        this.paintCursor(graphics);
        this.paintSlots(graphics);
    }

    /**
     * Draws the HUD panel region for the current seat count, plus a second region when there are
     * fewer than four seats. Each player's gauge frame is then clipped to a width proportional to
     * their score over 337: a 60 px frame and a score of 168 give 60 × 168 / 337 = 29 px.
     */
    private void paintSlots(Graphics graphics) {
        int row = this.playerCount - 1;
        int srcX = ArtData.hudLayout[row][0];
        int srcY = ArtData.hudLayout[row][1];
        int srcW = ArtData.hudLayout[row][2];
        int srcH = ArtData.hudLayout[row][3];
        int dstX = ArtData.hudLayout[row][4];
        int dstY = ArtData.hudLayout[row][5];
        int dstW = ArtData.hudLayout[row][6];
        int dstH = ArtData.hudLayout[row][7];
        int dx2 = ArtData.hudLayout[row][8];
        int dy2 = ArtData.hudLayout[row][9];
        int showSecond = 0;
        if (this.playerCount < 4) {
            showSecond = 1;
        }

        GraphicsUtil.drawImageRegion(graphics, this.panelImage, 0, 0, srcX, srcY, srcW, srcH);
        if (showSecond != 0) {
            GraphicsUtil.drawImageRegion(graphics, this.panelImage, 0 + dx2, 0 + dy2, dstX, dstY, dstW, dstH);
        }

        int hint = 0;

        for(int slot = 0; slot < this.playerCount; ++slot) {
            int slotIndex = slot;
            int value = this.playerScore(slot);
            int slotWidth = (this.slotSprite.frameWidth) * value / 337;
            this.slotSprite.drawFrameClipped(graphics, slotIndex, 0 + ArtData.gaugePositions[hint++], 0 + ArtData.gaugePositions[hint++], slotWidth, 0);
        }

    }

    /**
     * Shows the active player's marker and name in the top-right label. Human names come from
     * GameScreen2.playerNames; computer seats use string 63 plus their index among the computers.
     */
    private void paintPlayerTag(Graphics graphics) {
        int tagX = GameScreen2.screenWidth - 50;
        int textX = GameScreen2.screenWidth - 28;
        int selected = GameScreen2.selectedIndex;
        GraphicsUtil.setColor(graphics, 16777215);
        int player = this.currentPlayer;
        GraphicsUtil.drawImage(graphics, this.labelImage, tagX, 1);
        int showMarker = 1;
        // Once the finished turn's blink animation ends, the tag already shows the next player,
        // with the marker visible on 2 frames of every 4.
        if (this.phase == 2 && this.animDone) {
            showMarker = (GameScreen2.frameCount & 3) > 1 ? 1 : 0;
            ++player;
            if (player > this.playerCount - 1) {
                player = 0;
            }
        }

        if (showMarker != 0) {
            this.cursorSprite.drawFrame(graphics, player, tagX + 13, 4, 0);
        }

        if (player < GameScreen2.humanCounts[GameScreen2.selectedIndex]) {
            int halfWidth = GameScreen2.bitmapText.indicesWidth(GameScreen2.playerNames[selected][player]) >> 1;
            GameScreen2.bitmapText.drawIndices(graphics, GameScreen2.playerNames[selected][player], textX - halfWidth, 19);
        } else {
            int extra = player - GameScreen2.humanCounts[GameScreen2.selectedIndex];
            String label = GameScreen2.getString(63 + extra);
            int[] indices = GameScreen2.bitmapText.toIndices(label);
            int halfText = GameScreen2.bitmapText.textWidth(label) >> 1;
            GameScreen2.bitmapText.drawIndices(graphics, indices, textX - halfText, 19);
        }

        if (this.phase == 5) {
            this.paintResult(graphics);
        }

    }

    /**
     * Rebuilds the results text on every phase-5 frame. It starts from text 21 and a separator
     * line, then adds one "name :score" line per player in the order GraphicsUtil.quickSort leaves
     * them, and wraps everything to the panel width.
     */
    private void paintResult(Graphics graphics) {
        BitmapFont.clearWrappedLines();
        GameScreen2.messagePanel.visible = true;
        char[] message = BitmapFont.concatChars(BitmapFont.textToChars(21), GameScreen2.fontRenderer.toCharIndices("\n--------\n"));
        int count = GameScreen2.humanCounts[GameScreen2.selectedIndex] + GameScreen2.cpuCounts[GameScreen2.selectedIndex];
        String[] names = new String[count];

        int index;
        for(index = 0; index < count; ++index) {
            // sortKeys carries the scores and sortValues the player indices, so after sorting each
            // name can be looked up from its score's position.
            GraphicsUtil.sortKeys[index] = this.playerScore(index);
            GraphicsUtil.sortValues[index] = index;
        }

        if (count > 1) {
            GraphicsUtil.quickSort(0, count - 1);
        }

        for(index = 0; index < count; ++index) {
            int slot;
            if ((slot = GraphicsUtil.sortValues[index]) < GameScreen2.humanCounts[GameScreen2.selectedIndex]) {
                names[index] = GameScreen2.bitmapText.toText(GameScreen2.playerNames[GameScreen2.selectedIndex][slot]);
            } else {
                int extra = slot - GameScreen2.humanCounts[GameScreen2.selectedIndex];
                names[index] = GameScreen2.getString(63 + extra);
            }

            message = BitmapFont.concatChars(BitmapFont.concatChars(message, GameScreen2.fontRenderer.toCharIndices((new StringBuffer()).append(names[index]).append(" :").toString())), GameScreen2.fontRenderer.toCharIndices((new StringBuffer()).append("").append(GraphicsUtil.sortKeys[index]).append("\n").toString()));
        }

        GameScreen2.fontRenderer.wrapTextNoReset(message, this.panelWidth);
        GameScreen2.messagePanel.paint(graphics, false, true);
    }

    /**
     * Applies one step of the turn for the current player. Human seats react to key codes, and
     * computer seats advance on timer ticks.
     */
    private void handleAction() {
        int player = this.currentPlayer;
        if (this.phase == 5) {
            GameScreen2.resetMessage();
        } else {
            if (this.playerTypes[player] == 0) {
                switch(this.phase) {
                // A roll can start only while the animation is idle; the dice are actually rolled
                // later, inside paintGame.
                case 0:
                    if (this.introState == 0 && GameScreen2.keyAction == -5) {
                        this.resetAnim();
                        this.startAnim();
                        return;
                    }
                    break;
                case 1:
                    // In category mode -3 and -4 cycle through open categories, and -2 jumps to
                    // the held row, or to the set-aside row if the held row is empty.
                    if (this.uiMode == 2) {
                        if (GameScreen2.keyAction == -3) {
                            this.moveCategory(-1);
                            this.showHint(player);
                        }

                        if (GameScreen2.keyAction == -4) {
                            this.moveCategory(1);
                            this.showHint(player);
                        }

                        if (GameScreen2.keyAction == -2) {
                            if (this.anyHeld()) {
                                this.cursor = 0;
                                this.enterHeldMode();
                                this.selectFirstHeld();
                                this.showHint(player);
                            } else {
                                this.cursor = 0;
                                this.enterRolledMode();
                                this.selectFirstRolled();
                                this.showHint(player);
                            }
                        }
                    } else if (this.uiMode == 5) {
                        // Phase 1 is entered only while canReroll holds, so this press is at most
                        // the third roll. The transient phase 3 hands back to phase 0 on the next
                        // update while the animation runs.
                        if (GameScreen2.keyAction == -5) {
                            ++this.rerolls;
                            this.resetAnim();
                            this.startAnim();
                            this.enterRollButtonMode();
                            this.phase = 3;
                        }

                        if (GameScreen2.keyAction == -1) {
                            this.cursor = 0;
                            this.enterCategoryMode();
                            this.findFreeCategory();
                            this.showHint(player);
                        }

                        if (GameScreen2.keyAction == -2) {
                            if (this.anyHeld()) {
                                this.cursor = 0;
                                this.enterHeldMode();
                                this.selectFirstHeld();
                                this.showHint(player);
                            } else {
                                this.cursor = 0;
                                this.enterRolledMode();
                                this.selectFirstRolled();
                                this.showHint(player);
                            }
                        }
                    } else if (this.uiMode == 3) {
                        // While slotCursor is -1, -3 and -4 step through occupied held slots;
                        // otherwise they step through empty ones.
                        if (this.slotCursor == -1) {
                            if (GameScreen2.keyAction == -3) {
                                this.moveHeld(-1);
                            }

                            if (GameScreen2.keyAction == -4) {
                                this.moveHeld(1);
                            }
                        } else {
                            if (GameScreen2.keyAction == -3) {
                                this.moveEmptyHeld(-1);
                            }

                            if (GameScreen2.keyAction == -4) {
                                this.moveEmptyHeld(1);
                            }
                        }

                        if (GameScreen2.keyAction == -1) {
                            this.cursor = 0;
                            this.enterRollButtonMode();
                            this.showHint(player);
                        }

                        if (GameScreen2.keyAction == -2 && this.anyRolled()) {
                            this.cursor = 0;
                            this.enterRolledMode();
                            this.selectFirstRolled();
                            this.showHint(player);
                        }
                    } else if (this.uiMode == 4) {
                        if (GameScreen2.keyAction == -3) {
                            this.moveRolled(-1);
                        }

                        if (GameScreen2.keyAction == -4) {
                            this.moveRolled(1);
                        }

                        if (GameScreen2.keyAction == -1) {
                            if (this.anyHeld()) {
                                this.cursor = 0;
                                this.enterHeldMode();
                                this.selectFirstHeld();
                                this.showHint(player);
                            } else {
                                this.cursor = 0;
                                this.enterCategoryMode();
                                this.findFreeCategory();
                                this.showHint(player);
                            }
                        }
                    }

                    // Fire acts on the current mode: scores the highlighted category, returns a
                    // held die to the set-aside row, or moves a set-aside die into the held row.
                    // The mode checked here is the one left after any switch made earlier in this
                    // same call.
                    if (GameScreen2.keyAction == -5) {
                        if (this.uiMode == 2) {
                            this.commitScore(this.cursor);
                            this.enterRollButtonMode();
                            // Phase is set to 2 before showHint so the turn-over message replaces
                            // the mode hint. If the next seat is a computer, its turn starts by
                            // itself after 56 updates.
                            this.timer = 56;
                            this.phase = 2;
                            if (this.isNextAi()) {
                                GameScreen2.resetMessage();
                                return;
                            }

                            this.showHint(player);
                            return;
                        }

                        if (this.uiMode == 3) {
                            this.returnHeldToRolled(this.cursor);
                            return;
                        }

                        if (this.uiMode == 4) {
                            this.moveRolledToHeld(this.cursor);
                            return;
                        }
                    }
                    break;
                case 2:
                    // When the next seat is a computer, no key is needed: the timer runs out and
                    // the turn passes.
                    if (this.isNextAi()) {
                        if (this.timer > 0) {
                            --this.timer;
                            return;
                        }

                        this.phase = 0;
                        this.nextTurn();
                        return;
                    }

                    // A human hand-off waits until the score-sheet blink has finished (animDone)
                    // and fire is pressed.
                    if (this.animDone && GameScreen2.keyAction == -5) {
                        this.phase = 0;
                        this.nextTurn();
                        return;
                    }
                    break;
                case 3:
                    this.timer = 14;
                    this.phase = 0;
                    break;
                // Phase 4 offers the same category controls without the dice modes; updateRollAnim
                // enters it once two rerolls are used.
                case 4:
                    if (GameScreen2.keyAction == -3) {
                        this.moveCategory(-1);
                        this.showHint(player);
                    }

                    if (GameScreen2.keyAction == -4) {
                        this.moveCategory(1);
                        this.showHint(player);
                    }

                    if (GameScreen2.keyAction == -5) {
                        this.commitScore(this.cursor);
                        this.enterRollButtonMode();
                        this.timer = 56;
                        this.phase = 2;
                        if (this.isNextAi()) {
                            GameScreen2.resetMessage();
                            return;
                        }

                        this.showHint(player);
                        return;
                    }
                }

            } else {
                // A computer turn runs on timer ticks: wait, start the roll animation (prepareTurn
                // rolls at its trigger step), wait, let autoPlay decide, then either roll again or
                // score in phase 4, and finally pass the turn after 28 more ticks.
                switch(this.phase) {
                case 0:
                    if (this.introState != 1) {
                        if (this.timer > 0) {
                            --this.timer;
                            return;
                        }

                        this.timer = 14;
                        this.resetAnim();
                        this.startAnim();
                        return;
                    }
                    break;
                case 1:
                    if (this.timer > 0) {
                        --this.timer;
                        return;
                    }

                    this.enterRollButtonMode();
                    this.phase = 0;
                    // phase is set to 0 before autoPlay because autoPlay may switch it to 4.
                    // rerolls is incremented after the call, so autoPlay sees the count of rerolls
                    // already made.
                    this.autoPlay();
                    ++this.rerolls;
                    this.timer = 14;
                    return;
                case 2:
                    if (this.timer > 0) {
                        --this.timer;
                        return;
                    }

                    this.timer = 14;
                    this.nextTurn();
                    return;
                case 3:
                    this.timer = 14;
                    this.phase = 0;
                    break;
                case 4:
                    if (this.timer > 0) {
                        --this.timer;
                        return;
                    }

                    this.timer = 28;
                    this.commitScore(this.cursor);
                    this.enterRollButtonMode();
                    this.phase = 2;
                    return;
                }

            }
        }
    }

    /**
     * Human seats get a message matching the mode, with 43 plus the cursor in category mode,
     * giving one message per category. Phase 2 overrides that with message 33. Computer seats get
     * 59 plus their index among the computers, so with two humans the third seat shows 60.
     */
    private void showHint(int player) {
        if (this.playerTypes[player] == 0) {
            if (this.uiMode == 2) {
                GameScreen2.showMessage(43 + this.cursor, 0, 5);
            } else if (this.uiMode == 5) {
                GameScreen2.showMessage(56, 0, 5);
            } else if (this.uiMode == 3) {
                GameScreen2.showMessage(58, 0, 5);
            } else if (this.uiMode == 4) {
                GameScreen2.showMessage(57, 0, 5);
            } else {
                GameScreen2.resetMessage();
            }

            if (this.phase == 2) {
                GameScreen2.showMessage(33, 0, 5);
                return;
            }
        } else {
            GameScreen2.showMessage(59 + (this.currentPlayer - GameScreen2.humanCounts[GameScreen2.selectedIndex]), 0, 5);
        }

    }

    private boolean canReroll() {
        if (this.rerolls >= 2) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes play to the next seat and wraps to a new round after the last seat. It resets the
     * dice rows and sets every computer flag so the next computer roll rerolls all five dice.
     * After 13 rounds it enters phase 5 and records the final scores.
     */
    private void nextTurn() {
        this.rerolls = 0;
        ++this.currentPlayer;
        if (this.currentPlayer > this.playerCount - 1) {
            this.currentPlayer = 0;
            ++this.roundNumber;
        }

        this.timer = 14;
        this.phase = 0;
        this.clearHolds();
        this.showHint(this.currentPlayer);
        freeChoice = true;
        this.diceFlags[0] = 1;
        this.diceFlags[1] = 1;
        this.diceFlags[2] = 1;
        this.diceFlags[3] = 1;
        this.diceFlags[4] = 1;
        if (this.roundNumber >= 13) {
            this.timer = 14;
            this.phase = 5;
            this.endGame();
        }

    }

    /**
     * Collects every player's total and display name in seat order and hands them to
     * GameScreen2.addScores for the selected slot.
     */
    private void endGame() {
        int count = GameScreen2.humanCounts[GameScreen2.selectedIndex] + GameScreen2.cpuCounts[GameScreen2.selectedIndex];
        int[] scores = new int[count];
        String[] names = new String[count];

        for(int index = 0; index < count; ++index) {
            scores[index] = this.playerScore(index);
            int slot = index;
            if (index < GameScreen2.humanCounts[GameScreen2.selectedIndex]) {
                names[index] = GameScreen2.bitmapText.toText(GameScreen2.playerNames[GameScreen2.selectedIndex][slot]);
            } else {
                int extra = slot - GameScreen2.humanCounts[GameScreen2.selectedIndex];
                names[index] = GameScreen2.getString(63 + extra);
            }
        }

        GameScreen2.addScores(GameScreen2.selectedIndex, scores, names);
    }

    /**
     * Looks at the seat after the current one, wrapping to 0, which is the seat nextTurn will
     * activate.
     */
    private boolean isNextAi() {
        int next = this.currentPlayer;
        ++next;
        if (next > this.playerCount - 1) {
            next = 0;
        }

        if (this.playerTypes[next] == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After the bonus is earned, the shadow image blinks on 2 frames of every 4 while the timer
     * counts down from 32; once the timer reaches 0 it stays visible.
     */
    private void paintBonus(Graphics graphics) {
        if (this.bonusEarned[this.currentPlayer]) {
            if ((this.bonusTimer[this.currentPlayer] & 3) <= 1) {
                GraphicsUtil.drawImage(graphics, this.shadowImage, GameScreen2.m_iAreaX - 3 + 94, GameScreen2.m_iAreaY + 67 + 67);
            }

            if (this.bonusTimer[this.currentPlayer] > 0) {
                --this.bonusTimer[this.currentPlayer];
            }

            GraphicsUtil.drawImage(graphics, this.hintImage, GameScreen2.m_iAreaX - 3 + 93, GameScreen2.m_iAreaY + 67 + 74);
        }
    }

    /**
     * Draws the current player's score sheet. Each scored category shows its kept dice as a column
     * of pips rising 10 px per die, blinking on 2 of every 4 frames while its layout timer is
     * nonzero. Every nonzero timer is decremented once per paint, so the 15 set by commitScore
     * blinks for 15 frames. animDone is true only if no timer was running at the start of this
     * paint.
     */
    private void paintScores(Graphics graphics) {
        this.animDone = false;
        int baseX = GameScreen2.m_iAreaX - 3;
        int baseY = GameScreen2.m_iAreaY + 67;
        int row = 50;
        int animating = 0;

        int group;
        int item;
        int count;
        int frameSet;
        int itemX;
        int itemY;
        int frame;
        int stackY;
        // Rows 50 down to 0 are categories 5 to 0; the second loop covers rows 60 to 120,
        // categories 6 to 12.
        for(group = 0; group < 6; ++group) {
            if ((count = this.scoreLayout[this.currentPlayer][row + 0]) != 0) {
                stackY = 0;

                for(item = 0; item < count; ++item) {
                    frameSet = this.scoreLayout[this.currentPlayer][row + 3] * 7;
                    itemX = baseX + this.scoreLayout[this.currentPlayer][row + 1];
                    itemY = baseY + this.scoreLayout[this.currentPlayer][row + 2];
                    // A stored face of 7, used when a category scored zero, selects the seventh
                    // frame in its block.
                    frame = this.scoreLayout[this.currentPlayer][row + 5 + item] - 1;
                    if ((this.scoreLayout[this.currentPlayer][row + 4] & 3) <= 1) {
                        this.pipSprite.drawFrame(graphics, frameSet + frame, itemX, itemY - stackY, 0);
                    }

                    stackY += 10;
                }
            }

            if (this.scoreLayout[this.currentPlayer][row + 4] != 0) {
                ++animating;
                --this.scoreLayout[this.currentPlayer][row + 4];
            }

            row -= 10;
        }

        row = 60;

        for(group = 0; group < 7; ++group) {
            if ((count = this.scoreLayout[this.currentPlayer][row + 0]) != 0) {
                stackY = 0;

                for(item = 0; item < count; ++item) {
                    frameSet = this.scoreLayout[this.currentPlayer][row + 3] * 7;
                    itemX = baseX + this.scoreLayout[this.currentPlayer][row + 1];
                    itemY = baseY + this.scoreLayout[this.currentPlayer][row + 2];
                    frame = this.scoreLayout[this.currentPlayer][row + 5 + item] - 1;
                    if ((this.scoreLayout[this.currentPlayer][row + 4] & 3) <= 1) {
                        this.pipSprite.drawFrame(graphics, frameSet + frame, itemX, itemY - stackY, 0);
                    }

                    stackY += 10;
                }
            }

            if (this.scoreLayout[this.currentPlayer][row + 4] != 0) {
                ++animating;
                --this.scoreLayout[this.currentPlayer][row + 4];
            }

            row += 10;
        }

        int score;
        for(int category = 0; category < 13; ++category) {
            if ((score = this.categoryScores[this.currentPlayer][category]) != -1) {
                this.paintScore(graphics, category, score, false);
            }
        }

        if (animating == 0) {
            this.animDone = true;
        }

    }

    /**
     * Held dice are drawn at slotPositions, skipping empty (7) and not-yet-rolled (-1) slots.
     * Set-aside dice are drawn at ArtData.rolledDicePoints using frames offset by 7.
     */
    private void paintDiceSprites(Graphics graphics) {
        int unused1 = 0;
        int unused2 = 0;
        int unused3 = 0;
        int unused4 = 0;

        int frame;
        int pos;
        int x;
        int y;
        int pos2;
        for(int slot = 0; slot < 5; ++slot) {
            pos2 = slot * 2;
            if (this.heldDice[slot] != 7 && this.heldDice[slot] != -1) {
                x = -3 + this.slotPositions[pos2++];
                y = 67 + this.slotPositions[pos2];
                frame = this.heldDice[slot] - 1;
                this.pipSprite.drawFrameInArea(true, graphics, frame, x, y, 33);
            }
        }

        for(pos2 = 0; pos2 < 5; ++pos2) {
            pos = pos2 * 2;
            if (this.rollDice[pos2] != 7) {
                frame = this.rollDice[pos2] - 1;
                x = -3 + ArtData.rolledDicePoints[pos + 0];
                y = 67 + ArtData.rolledDicePoints[pos + 1];
                this.pipSprite.drawFrameInArea(true, graphics, frame + 7, x, y, 33);
            }
        }

    }

    private void initHands() {
        this.currentDice = new int[5];
        this.diceLocked = new boolean[5];
        this.initDice();
    }

    /**
     * Totals all five entries of currentDice.
     */
    private int sumDice() {
        int total = 0;

        for(int index = 0; index < this.currentDice.length; ++index) {
            total += this.currentDice[index];
        }

        return total;
    }

    private boolean anyHeld() {
        for(int slot = 0; slot < 5; ++slot) {
            if (this.heldDice[slot] != 7) {
                return true;
            }
        }

        return false;
    }

    private boolean anyRolled() {
        for(int slot = 0; slot < 5; ++slot) {
            if (this.rollDice[slot] != 7) {
                return true;
            }
        }

        return false;
    }

    private int countHeld() {
        int count = 0;

        for(int slot = 0; slot < 5; ++slot) {
            if (this.heldDice[slot] != 7) {
                ++count;
            }
        }

        return count;
    }

    private int countRolled() {
        int count = 0;

        for(int slot = 0; slot < 5; ++slot) {
            if (this.rollDice[slot] != 7) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Moves the held die into the first empty set-aside slot and re-sorts that row. For a human
     * turn the five dice are split between the two rows, so a moved die always finds a free slot.
     * When the held row becomes empty, the cursor moves to the set-aside row.
     */
    private void returnHeldToRolled(int slot) {
        this.rollDice[this.findFirstEmptyRolled()] = this.heldDice[slot];
        this.heldDice[slot] = 7;
        this.sortRolled();
        this.combineDice();
        int next;
        if ((next = this.selectFirstHeld()) == -1) {
            this.cursor = 0;
            this.enterRolledMode();
            this.selectFirstRolled();
            this.showHint(this.playerTypes[this.currentPlayer]);
        }

    }

    /**
     * Mirror of returnHeldToRolled. When the set-aside row empties, the cursor moves to the held
     * row.
     */
    private void moveRolledToHeld(int slot) {
        this.heldDice[this.findFirstEmptyHeld()] = this.rollDice[slot];
        this.rollDice[slot] = 7;
        this.sortRolled();
        this.combineDice();
        int next;
        if ((next = this.selectFirstRolled()) == -1) {
            this.cursor = 0;
            this.enterHeldMode();
            this.selectFirstHeld();
            this.showHint(this.playerTypes[this.currentPlayer]);
        }

    }

    /**
     * Records the chosen category for the current player. It gathers the dice to show under it,
     * sorts them, stores pendingScore as the score and starts a 15-frame blink. A zero score shows
     * a single placeholder die of value 7. The layout offset comes from cursor, which every caller
     * passes as the category.
     */
    private void commitScore(int category) {
        for(int slot = 0; slot < 5; ++slot) {
            this.scoreBuf[slot] = 7;
        }

        int count = 0;
        // Upper categories keep only the matching faces, 8 and 12 keep four or five of the winning
        // face, and every other category shows all five dice.
        switch(category) {
        case 0:
            count = this.collectFace(1);
            break;
        case 1:
            count = this.collectFace(2);
            break;
        case 2:
            count = this.collectFace(3);
            break;
        case 3:
            count = this.collectFace(4);
            break;
        case 4:
            count = this.collectFace(5);
            break;
        case 5:
            count = this.collectFace(6);
            break;
        case 6:
            count = this.copyAllDice();
            break;
        case 7:
            count = this.copyAllDice();
            break;
        case 8:
            count = this.collectOfKind(4);
            break;
        case 9:
            count = this.copyAllDice();
            break;
        case 10:
            count = this.copyAllDice();
            break;
        case 11:
            count = this.copyAllDice();
            break;
        case 12:
            count = this.collectOfKind(5);
        }

        if (this.pendingScore == 0) {
            count = 0;
        }

        this.sortScore();
        int offset = this.cursor * 10;
        this.scoreLayout[this.currentPlayer][offset + 4] = 15;
        this.scoreLayout[this.currentPlayer][offset + 0] = count;
        this.categoryScores[this.currentPlayer][this.cursor] = this.pendingScore;
        if (count != 0) {
            for(int index = 0; index < count; ++index) {
                this.scoreLayout[this.currentPlayer][offset + 5 + index] = this.scoreBuf[index];
            }
        } else {
            this.scoreLayout[this.currentPlayer][offset + 0] = 1;
            this.scoreLayout[this.currentPlayer][offset + 5] = 7;
        }

        // Called after every commit so the bonus is checked as soon as an upper category is
        // filled.
        this.checkBonus();
    }

    private void sortScore() {
        this.quickSortScore(0, 4);
    }

    /**
     * Quicksort on scoreBuf[lo..hi] into ascending order. The pivot index parses as (lo + hi) >>
     * 1, because + binds tighter than >>.
     */
    private void quickSortScore(int lo, int hi) {
        int i = lo;
        int j = hi;
        int pivot = this.scoreBuf[lo + hi >> 1];

        while(true) {
            while(this.scoreBuf[i] < pivot) {
                ++i;
            }

            while(this.scoreBuf[j] > pivot) {
                --j;
            }

            if (i <= j) {
                int tmp = this.scoreBuf[i];
                this.scoreBuf[i] = this.scoreBuf[j];
                this.scoreBuf[j] = tmp;
                ++i;
                --j;
            }

            if (i > j) {
                if (lo < j) {
                    this.quickSortScore(lo, j);
                }

                if (i < hi) {
                    this.quickSortScore(i, hi);
                }

                return;
            }
        }
    }

    private void sortRolled() {
        this.quickSortRolled(0, 4);
    }

    /**
     * Same quicksort applied to rollDice; since empty entries are 7, they end up after every face.
     */
    private void quickSortRolled(int lo, int hi) {
        int i = lo;
        int j = hi;
        int pivot = this.rollDice[lo + hi >> 1];

        while(true) {
            while(this.rollDice[i] < pivot) {
                ++i;
            }

            while(this.rollDice[j] > pivot) {
                --j;
            }

            if (i <= j) {
                int tmp = this.rollDice[i];
                this.rollDice[i] = this.rollDice[j];
                this.rollDice[j] = tmp;
                ++i;
                --j;
            }

            if (i > j) {
                if (lo < j) {
                    this.quickSortRolled(lo, j);
                }

                if (i < hi) {
                    this.quickSortRolled(i, hi);
                }

                return;
            }
        }
    }

    /**
     * Copies each die showing the face into scoreBuf and returns how many matched; two 3s give a
     * count of 2 and scoreBuf starting 3, 3.
     */
    private int collectFace(int face) {
        int count = 0;

        for(int index = 0; index < 5; ++index) {
            if (this.currentDice[index] == face) {
                this.scoreBuf[count] = face;
                ++count;
            }
        }

        return count;
    }

    /**
     * The combination categories show every die, so the count is always 5.
     */
    private int copyAllDice() {
        for(int index = 0; index < 5; ++index) {
            this.scoreBuf[index] = this.currentDice[index];
        }

        return 5;
    }

    /**
     * Finds the lowest face with at least kind copies and writes kind copies of it; returns 0 if
     * no face qualifies.
     */
    private int collectOfKind(int kind) {
        int[] counts = new int[6];

        for(int index = 0; index < 5; ++index) {
            ++counts[this.currentDice[index] - 1];
        }

        for(int face = 0; face < counts.length; ++face) {
            if (counts[face] >= kind) {
                for(int index = 0; index < kind; ++index) {
                    this.scoreBuf[index] = face + 1;
                }

                return kind;
            }
        }

        return 0;
    }

    /**
     * Score of the current dice in a category. Categories 0-5 sum the dice matching face
     * category+1, and 6 and 7 sum all five. Category 8 gives four of the face plus 20 (2,2,2,2,6 →
     * 28). Category 9 needs exactly two distinct faces, one appearing three times, and gives the
     * sum plus 25 (3,3,3,5,5 → 44). Categories 10 and 11 need 1-5 and 2-6 for 15 and 20, and
     * category 12 needs five of a kind for the sum plus 30.
     */
    private int scoreFor(int category) {
        int total = 0;
        int result;
        switch(category) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            for(int index = 0; index < 5; ++index) {
                int value;
                if ((value = this.currentDice[index]) == category + 1) {
                    total += value;
                }
            }

            result = total;
            break;
        default:
            switch(category) {
            case 6:
            case 7:
                total = this.sumDice();
                break;
            case 8:
                if (this.hasOfKind(4)) {
                    total = this.ofKindScore(4) + 20;
                }
                break;
            case 9:
                int[] counts = new int[6];

                for(int index = 0; index < 5; ++index) {
                    ++counts[this.currentDice[index] - 1];
                }

                int distinct = 0;
                int hasTriple = 0;

                for(int face = 0; face < counts.length; ++face) {
                    distinct += counts[face] > 0 ? 1 : 0;
                    hasTriple |= counts[face] == 3 ? 1 : 0;
                }

                if (distinct == 2 && hasTriple != 0) {
                    total = this.sumDice() + 25;
                }
                break;
            case 10:
                if (this.hasStraight(1)) {
                    total = 15;
                }
                break;
            case 11:
                if (this.hasStraight(2)) {
                    total = 20;
                }
                break;
            case 12:
                if (this.hasOfKind(5)) {
                    total = this.sumDice() + 30;
                }
            }

            result = total;
        }

        return result;
    }

    /**
     * Reports whether any face appears at least kind times. A -1 die gives false before any
     * counting.
     */
    private boolean hasOfKind(int kind) {
        boolean found = false;
        int[] counts = new int[6];

        for(int index = 0; index < 5; ++index) {
            if (this.currentDice[index] == -1) {
                return false;
            }

            ++counts[this.currentDice[index] - 1];
        }

        for(int face = 0; face < counts.length; ++face) {
            if (counts[face] >= kind) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Score part for the lowest face with at least kind copies: face × kind, so four 5s give 20.
     */
    private int ofKindScore(int kind) {
        int[] counts = new int[6];

        for(int index = 0; index < 5; ++index) {
            ++counts[this.currentDice[index] - 1];
        }

        for(int face = 0; face < counts.length; ++face) {
            if (counts[face] >= kind) {
                return (face + 1) * kind;
            }
        }

        return 0;
    }

    /**
     * Each of the five passes looks for the next face in a run starting at start, so run reaches 5
     * only when start through start+4 are all present. With 1,2,3,4,6 and start 1, the fifth pass
     * finds no 5 and run stays at 4.
     */
    private boolean hasStraight(int start) {
        int next = start;
        int run = 0;

        for(int outer = 0; outer < 5; ++outer) {
            for(int inner = 0; inner < 5; ++inner) {
                if (this.currentDice[inner] == next) {
                    ++run;
                    ++next;
                    break;
                }
            }
        }

        if (run == 5) {
            return true;
        } else {
            return false;
        }
    }

    private void initDice() {
        this.clearDice();
    }

    /**
     * Sets every die to the empty marker 7 and unlocks it.
     */
    private void clearDice() {
        for(int index = 0; index < this.currentDice.length; ++index) {
            this.currentDice[index] = 7;
            this.diceLocked[index] = false;
        }

    }

    /**
     * Re-randomises every held slot that is not 7, including -1 slots, then refreshes currentDice.
     */
    private void rollHeldDice() {
        for(int slot = 0; slot < 5; ++slot) {
            if (this.heldDice[slot] != 7) {
                this.heldDice[slot] = Math.abs(this.random.nextInt()) % 6 + 1;
            }
        }

        this.combineDice();
    }

    /**
     * Lists held faces first, then set-aside faces, in currentDice. With the five dice split
     * across the rows this fills all five entries. Computer turns return early because autoPlay
     * fills currentDice from the pool.
     */
    private void combineDice() {
        if (this.playerTypes[this.currentPlayer] == 1) {
            return;
        }

        int index = 0;

        int slot;
        for(slot = 0; slot < 5; ++slot) {
            if (this.heldDice[slot] != 7) {
                this.currentDice[index++] = this.heldDice[slot];
            }
        }

        for(slot = 0; slot < 5; ++slot) {
            if (this.rollDice[slot] != 7) {
                this.currentDice[index++] = this.rollDice[slot];
            }
        }

    }

    /**
     * Sums every scored category except 6 and 7, adds maximum minus minimum once both are scored,
     * adds 25 for the bonus and floors the result at 0. Example: ones 3, twos 6, full 44, maximum
     * 27 and minimum 8 give 53 + 19 = 72.
     */
    private int playerScore(int player) {
        int total = 0;
        int upper = 0;
        int lower = 0;

        for(int category = 0; category < 13; ++category) {
            if (category == 6) {
                upper = this.categoryScores[player][category];
            }

            if (category == 7) {
                lower = this.categoryScores[player][category];
            }

            if (category != 6 && category != 7 && this.categoryScores[player][category] != -1) {
                total += this.categoryScores[player][category];
            }
        }

        if (upper != -1 && lower != -1) {
            total += upper - lower;
        }

        if (this.bonusEarned[player]) {
            total += 25;
        }

        if (total < 0) {
            total = 0;
        }

        return total;
    }

    /**
     * Adds the scored upper categories; once the running total exceeds 62 it grants the bonus.
     * Three of each face, 3+6+9+12+15+18 = 63, qualifies.
     */
    private void checkBonus() {
        if (!this.bonusEarned[this.currentPlayer]) {
            int sum = 0;

            for(int category = 0; category < 6; ++category) {
                if (this.categoryScores[this.currentPlayer][category] != -1) {
                    sum += this.categoryScores[this.currentPlayer][category];
                }

                if (sum > 62) {
                    this.bonusEarned[this.currentPlayer] = true;
                    this.bonusTimer[this.currentPlayer] = 32;
                }
            }

        }
    }

    /**
     * Draws up to three digits of the current total without leading zeros: 7 draws only the ones
     * digit, 45 draws tens and ones, and 142 draws all three.
     */
    private void paintCurrentScore(Graphics graphics) {
        int baseX = GameScreen2.m_iAreaX - 3;
        int baseY = GameScreen2.m_iAreaY + 67;
        int hundreds = this.currentScore / 100 % 10;
        int tens = this.currentScore / 10 % 10;
        int ones = this.currentScore % 10;
        int x1 = ArtData.totalDigitOffsets[0];
        int y1 = ArtData.totalDigitOffsets[1];
        if (this.currentScore > 99) {
            this.scoreSprite.drawFrame(graphics, hundreds, baseX + x1, baseY + y1, 0);
        }

        int x2 = ArtData.totalDigitOffsets[2];
        int y2 = ArtData.totalDigitOffsets[3];
        if (this.currentScore > 9) {
            this.scoreSprite.drawFrame(graphics, tens, baseX + x2, baseY + y2, 0);
        }

        int x3 = ArtData.totalDigitOffsets[4];
        int y3 = ArtData.totalDigitOffsets[5];
        this.scoreSprite.drawFrame(graphics, ones, baseX + x3, baseY + y3, 0);
    }

    /**
     * The roll button is hidden while a category is being picked.
     */
    private void paintRollButton(Graphics graphics) {
        if (this.uiMode != 2) {
            int x = GameScreen2.m_iAreaX + this.posX;
            int y = GameScreen2.m_iAreaY + this.posY;
            this.markerSprite.drawFrame(graphics, this.animFrame, x, y, 3);
        }

    }

    /**
     * Puts the roll animation back to idle at its start position, with the timer at 18 so a run
     * lasts 11 ticks.
     */
    private void resetAnim() {
        this.introState = 0;
        this.animFrame = 0;
        this.animTimer = 18;
        this.posX = 216;
        this.posY = 120;
    }

    private void startAnim() {
        this.introState = 1;
    }

    /**
     * Advances the roll animation once per painted frame. At tick 26 it switches the button frame
     * and rolls: rollHeldDice for a human, prepareTurn for a computer. After tick 29 it resets and
     * routes the turn: a human with rerolls left goes to the held row in phase 1, a human without
     * goes to forced category choice in phase 4, and a computer always enters phase 1 for
     * autoPlay.
     */
    private void updateRollAnim() {
        if (this.introState == 1) {
            if (this.animTimer < 29) {
                ++this.animTimer;
                if (this.animTimer == 26) {
                    this.animFrame = 1;
                    if (this.playerTypes[this.currentPlayer] == 0) {
                        this.rollHeldDice();
                    } else {
                        this.prepareTurn();
                    }
                }
            } else {
                this.animFrame = 0;
                this.introState = 2;
                this.resetAnim();
                if (this.playerTypes[this.currentPlayer] == 0) {
                    if (this.canReroll()) {
                        this.enterHeldMode();
                        this.selectFirstHeld();
                        this.phase = 1;
                        this.showHint(this.playerTypes[this.currentPlayer]);
                    } else {
                        this.enterCategoryMode();
                        this.findFreeCategory();
                        this.phase = 4;
                        this.showHint(this.playerTypes[this.currentPlayer]);
                    }
                } else {
                    this.enterHeldMode();
                    this.selectFirstHeld();
                    this.phase = 1;
                }
            }

            // The cosine result is scaled by 12 and shifted right 8 bits; the button moves that
            // much in x and half as much upward in y.
            int step = GraphicsUtil.cos(this.animTimer) * 12 >> 8;
            this.posX += step;
            this.posY -= step / 2;
        }

    }

    /**
     * Vertical centre of the marker sprite, used as the cursor ring's y in roll-button mode.
     */
    private int rollButtonY() {
        return this.posY - (this.markerSprite.frameHeight >> 1);
    }

    /**
     * Sum of the computer's five pool dice. The of-a-kind helpers return it only as a nonzero
     * signal.
     */
    private int sumPool() {
        int total = 0;

        for(int index = 0; index < diceCount; ++index) {
            total += this.poolDice[index];
        }

        return total;
    }

    /**
     * Recounts the pool dice into faceCounts. Every pool entry must be a face from 1 to 6 when
     * this runs.
     */
    private void countFaces() {
        for(int face = 0; face < 6; ++face) {
            this.faceCounts[face] = 0;
        }

        for(int index = 0; index < diceCount; ++index) {
            ++this.faceCounts[this.poolDice[index] - 1];
        }

    }

    /**
     * Finds the lowest face with at least two copies, which a triple also satisfies, so
     * chooseBestMove checks threeOfKindSum first.
     */
    private int twoOfKindSum() {
        this.countFaces();

        for(int face = 0; face < 6; ++face) {
            if (this.faceCounts[face] >= 2) {
                this.faceIndex = face;
                return this.sumPool();
            }
        }

        return 0;
    }

    private int threeOfKindSum() {
        this.countFaces();

        for(int face = 0; face < 6; ++face) {
            if (this.faceCounts[face] >= 3) {
                this.faceIndex = face;
                return this.sumPool();
            }
        }

        return 0;
    }

    private int fourOfKindSum() {
        this.countFaces();

        // The loop variable is the field itself, so faceIndex keeps the matching face or ends at 6
        // when none qualifies.
        for(this.faceIndex = 0; this.faceIndex < 6; ++this.faceIndex) {
            if (this.faceCounts[this.faceIndex] >= 4) {
                return this.sumPool();
            }
        }

        return 0;
    }

    private int anyThreeSum() {
        this.countFaces();

        for(this.faceIndex = 0; this.faceIndex < 6; ++this.faceIndex) {
            if (this.faceCounts[this.faceIndex] >= 3) {
                return this.sumPool();
            }
        }

        return 0;
    }

    /**
     * Counts faces absent from faceCounts, so it must follow a countFaces call. Five dice can
     * leave between one and five faces missing.
     */
    private int countMissingFaces() {
        int missing = 0;

        for(int face = 0; face < 6; ++face) {
            if (this.faceCounts[face] == 0) {
                ++missing;
            }
        }

        return missing;
    }

    /**
     * At least four missing faces means at most two distinct values. With four or five of a kind
     * ruled out, that leaves exactly a 3+2 split, which chooseBestMove files under category 9.
     */
    private int smallStraight() {
        this.countFaces();
        if (this.countMissingFaces() >= 4 && this.fourOfKindSum() == 0) {
            return 25;
        } else {
            return 0;
        }
    }

    /**
     * Exactly one missing face, and it is the six, means five distinct faces 1-5; chooseBestMove
     * files this under category 10.
     */
    private int largeStraightA() {
        this.countFaces();
        if (this.countMissingFaces() == 1 && this.faceCounts[5] == 0) {
            return 40;
        } else {
            return 0;
        }
    }

    /**
     * Exactly one missing face, and it is the one, means 2-6; chooseBestMove files this under
     * category 11.
     */
    private int largeStraightB() {
        this.countFaces();
        if (this.countMissingFaces() == 1 && this.faceCounts[0] == 0) {
            return 40;
        } else {
            return 0;
        }
    }

    /**
     * Five missing faces means all five dice match.
     */
    private int yamsScore() {
        this.countFaces();
        if (this.countMissingFaces() == 5) {
            return 50;
        } else {
            return 0;
        }
    }

    /**
     * Keeps every still-flagged die showing the face by moving it into the pool. It returns -1 if
     * none matched, otherwise -1 plus the kept faces' total: two 4s return 7.
     */
    private int takeFaceDice(int face) {
        int total = -1;

        for(int index = 0; index < diceCount; ++index) {
            if (this.diceFlags[index] == face) {
                total += this.diceFlags[index];
                this.moveFlagToPool(index);
            }
        }

        if (total == -1) {
            return -1;
        } else {
            return total;
        }
    }

    /**
     * Lowest face present in the pool whose upper category is still open, as a zero-based index,
     * or -1.
     */
    private int findUnusedFace() {
        this.countFaces();

        for(int index = 0; index < 6; ++index) {
            if (this.faceCounts[index] != 0 && this.categoryScores[this.currentPlayer][index] == -1) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Clears the reroll flag, so the die is kept with its face in poolDice.
     */
    private void moveFlagToPool(int index) {
        if (this.diceFlags[index] != 0) {
            this.poolDice[index] = this.diceFlags[index];
            this.diceFlags[index] = 0;
        }

    }

    /**
     * Inverse of moveFlagToPool: a kept die goes back to being rerolled.
     */
    private void moveToFlags(int index) {
        if (this.poolDice[index] != 0) {
            this.diceFlags[index] = this.poolDice[index];
            this.poolDice[index] = 0;
        }

    }

    /**
     * Draws a new face for each flagged die from Math.abs(nextInt()) % 6 + 1 and zeroes its pool
     * copy until prepareTurn copies the flag back.
     */
    private void rollFlagged() {
        for(int index = 0; index < diceCount; ++index) {
            if (this.diceFlags[index] != 0) {
                this.diceFlags[index] = Math.abs(this.random.nextInt()) % 6 + 1;
                this.poolDice[index] = 0;
            }
        }

    }

    private void restoreFlags() {
        for(int index = 0; index < diceCount; ++index) {
            this.moveToFlags(index);
        }

    }

    /**
     * Runs only while freeChoice holds. If a straight, a 3+2 split or five of a kind fits an open
     * category, it fixes pendingCategory and ends the rolling. If such a pattern fits but its
     * category is used, no dice are kept and the next roll rerolls every flagged die. Otherwise it
     * keeps a triple or a pair, and after round 7, while a special slot is open and no pair
     * exists, it keeps the dice of the lowest open upper face.
     */
    private void chooseBestMove(int player) {
        if (freeChoice) {
            pendingCategory = -1;
            if (this.largeStraightA() != 0) {
                if (this.categoryScores[this.currentPlayer][10] == -1) {
                    pendingCategory = 10;
                    freeChoice = false;
                    return;
                }
            } else if (this.largeStraightB() != 0) {
                if (this.categoryScores[this.currentPlayer][11] == -1) {
                    pendingCategory = 11;
                    freeChoice = false;
                    return;
                }
            } else if (this.smallStraight() != 0) {
                if (this.categoryScores[this.currentPlayer][9] == -1) {
                    pendingCategory = 9;
                    freeChoice = false;
                    return;
                }
            } else if (this.yamsScore() != 0) {
                if (this.categoryScores[this.currentPlayer][12] == -1) {
                    pendingCategory = 12;
                    freeChoice = false;
                    return;
                }
            } else if (this.findSpecialSlot() == -1) {
                if (this.threeOfKindSum() != 0) {
                    this.takeFaceDice(this.faceIndex + 1);
                    return;
                }

                if (this.twoOfKindSum() != 0) {
                    this.takeFaceDice(this.faceIndex + 1);
                    return;
                }
            } else {
                if (this.threeOfKindSum() != 0) {
                    this.takeFaceDice(this.faceIndex + 1);
                    return;
                }

                if (this.twoOfKindSum() != 0) {
                    this.takeFaceDice(this.faceIndex + 1);
                    return;
                }

                if (this.roundNumber > 7) {
                    this.chosenSlot = this.takeFaceDice(this.findUnusedFace() + 1);
                    if (this.chosenSlot != -1) {
                        this.takeFaceDice(this.chosenSlot);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Returns 7 if open, else 6 if open, else -1.
     */
    private int findSpecialSlot() {
        for(int index = 0; index < specialSlotCount; ++index) {
            if (this.categoryScores[this.currentPlayer][this.specialSlots[index]] == -1) {
                return this.specialSlots[index];
            }
        }

        return -1;
    }

    /**
     * First open category in fallbackSlots order, or -1 when the sheet is full.
     */
    private int findFallbackSlot() {
        for(int index = 0; index < fallbackSlotCount; ++index) {
            if (this.categoryScores[this.currentPlayer][this.fallbackSlots[index]] == -1) {
                return this.fallbackSlots[index];
            }
        }

        return -1;
    }

    /**
     * With four or more of a face, prefers category 8, then that face's upper category.
     */
    private int findFourSlot() {
        if (this.fourOfKindSum() != 0) {
            if (this.categoryScores[this.currentPlayer][8] == -1) {
                return 8;
            }

            if (this.categoryScores[this.currentPlayer][this.faceIndex] == -1) {
                return this.faceIndex;
            }
        }

        return -1;
    }

    /**
     * anyThreeSum leaves faceIndex on the lowest face with three or more copies, and that face's
     * upper category is used if open.
     */
    private int findThreeSlot() {
        if (this.anyThreeSum() != 0 && this.categoryScores[this.currentPlayer][this.faceIndex] == -1) {
            return this.faceIndex;
        } else {
            return -1;
        }
    }

    /**
     * Uses faceCounts as left by the latest countFaces, which in chooseCategory comes from
     * findThreeSlot. Only exact pairs count: with counts 0,2,0,2,1,0 it offers category 1 if open,
     * else category 3.
     */
    private int findPairSlot() {
        int face;
        for(face = 0; face < 6 && this.faceCounts[face] != 2; ++face) {
            ;
        }

        if (face < 6 && this.categoryScores[this.currentPlayer][face] == -1) {
            return face;
        } else {
            // Look for a second pair after the first one.
            for(++face; face < 6 && this.faceCounts[face] != 2; ++face) {
                ;
            }

            if (face < 6 && this.categoryScores[this.currentPlayer][face] == -1) {
                return face;
            } else {
                return -1;
            }
        }
    }

    /**
     * The computer's category choice, in order of priority: a pattern fixed by chooseBestMove,
     * four of a kind, three of a kind, a pair, any open upper face that shows, a special slot, and
     * then the fallback list. autoPlay relies on the pendingCategory set through selectCategory,
     * not on the returned name.
     */
    private String chooseCategory(int player) {
        if (pendingCategory != -1) {
            return this.selectCategory(pendingCategory);
        } else {
            int fourSlot;
            if ((fourSlot = this.findFourSlot()) != -1) {
                return this.selectCategory(fourSlot);
            } else {
                int threeSlot;
                if ((threeSlot = this.findThreeSlot()) != -1) {
                    return this.selectCategory(threeSlot);
                } else {
                    int pairSlot;
                    if ((pairSlot = this.findPairSlot()) != -1) {
                        return this.selectCategory(pairSlot);
                    } else {
                        for(int face = 0; face < 6; ++face) {
                            if (this.categoryScores[this.currentPlayer][face] == -1 && this.faceCounts[face] != 0) {
                                return this.selectCategory(face);
                            }
                        }

                        int specialSlot;
                        if ((specialSlot = this.findSpecialSlot()) != -1) {
                            return this.selectCategory(specialSlot);
                        } else {
                            return this.selectCategory(this.findFallbackSlot());
                        }
                    }
                }
            }
        }
    }

    /**
     * Fixes the computer's pick and ends its free rolling for this turn.
     */
    private String selectCategory(int category) {
        freeChoice = false;
        pendingCategory = category;
        return this.categoryNames[category];
    }

    /**
     * Empties the pool and flags every die, so the computer's first roll rerolls all five.
     */
    private void initPool() {
        this.poolDice = new int[diceCount];
        this.diceFlags = new int[diceCount];
        this.faceCounts = new int[6];

        for(int index = 0; index < diceCount; ++index) {
            this.poolDice[index] = 0;
            this.diceFlags[index] = 0;
        }

        freeChoice = true;
        this.diceFlags[0] = 1;
        this.diceFlags[1] = 1;
        this.diceFlags[2] = 1;
        this.diceFlags[3] = 1;
        this.diceFlags[4] = 1;
        this.timer = 14;
    }

    /**
     * Rolls the computer's flagged dice and mirrors every flagged face into the pool. On the first
     * roll of a turn it also moves any remaining pool value back into the flags, so no die stays
     * kept. For display, the first roll puts all dice in the held row; later rolls refresh only
     * the rerolled slots there and leave the set-aside row as autoPlay arranged it.
     */
    private void prepareTurn() {
        this.rollsUsed = this.rerolls;
        this.rollFlagged();
        if (this.rollsUsed == 0) {
            this.restoreFlags();
        }

        int slot;
        for(slot = 0; slot < diceCount; ++slot) {
            if (this.diceFlags[slot] != 0) {
                this.poolDice[slot] = this.diceFlags[slot];
            }
        }

        if (this.rerolls == 0) {
            for(slot = 0; slot < 5; ++slot) {
                this.rollDice[slot] = 7;
                this.heldDice[slot] = 7;
                if (this.poolDice[slot] != 0) {
                    this.heldDice[slot] = this.poolDice[slot];
                }
            }
        } else {
            for(slot = 0; slot < 5; ++slot) {
                this.heldDice[slot] = 7;
                if (this.diceFlags[slot] != 0) {
                    this.heldDice[slot] = this.poolDice[slot];
                }
            }
        }

        this.timer = 14;
    }

    /**
     * Decides one computer roll. chooseBestMove may keep dice or fix a category; kept dice are
     * shown set aside and the rest in the held row. After two rerolls, or once a category is
     * fixed, it copies the pool into currentDice, scores the chosen category into pendingScore and
     * enters phase 4 with the cursor on it. Otherwise it returns to phase 0 for another roll.
     */
    private void autoPlay() {
        this.rollsUsed = this.rerolls;
        this.chooseBestMove(this.currentPlayer);

        int slot;
        for(slot = 0; slot < 5; ++slot) {
            this.rollDice[slot] = 7;
            this.heldDice[slot] = 7;
            if (this.diceFlags[slot] != 0) {
                this.heldDice[slot] = this.poolDice[slot];
            } else {
                this.rollDice[slot] = this.poolDice[slot];
            }
        }

        this.sortRolled();
        if (this.rerolls >= 2) {
            freeChoice = false;
        }

        if (!freeChoice) {
            this.chooseCategory(this.currentPlayer);
            this.currentDice[0] = this.poolDice[0];
            this.currentDice[1] = this.poolDice[1];
            this.currentDice[2] = this.poolDice[2];
            this.currentDice[3] = this.poolDice[3];
            this.currentDice[4] = this.poolDice[4];
            // pendingScore must be set here because commitScore stores it without recomputing, and
            // paintCursor only recomputes it during painted frames.
            this.pendingScore = this.scoreFor(pendingCategory);
            this.enterCategoryMode();
            this.cursor = pendingCategory;
            this.phase = 4;

            for(slot = 0; slot < 5; ++slot) {
                this.rollDice[slot] = 7;
                if (this.diceFlags[slot] != 0) {
                    this.heldDice[slot] = this.poolDice[slot];
                } else {
                    this.rollDice[slot] = this.poolDice[slot];
                }
            }

            this.sortRolled();
        } else {
            this.cursor = 0;
            this.enterRollButtonMode();
            this.timer = 14;
            this.phase = 0;
        }
    }
}
