package game.ui;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Test;

import TalraRio.YamsGame;

/** Job 5: a whole game of Yams through the MIDlet, and the score rules it rests on. */
public class YamsTest {
    private static Field field(String name) throws Exception {
        Field f = YamsGame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Object o, String name) throws Exception {
        return field(name).get(o);
    }

    private static int num(Object o, String name) throws Exception {
        return (Integer) get(o, name);
    }

    /**
     * Takes the first declared method with this name, so overloads are not told apart; a void
     * method gives 0.
     */
    private static int call(Object o, String name, Object... args) throws Exception {
        for (Method m : YamsGame.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                Object result = m.invoke(o, args);
                return result == null ? 0 : (Integer) result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Waits at most 300 frames, then fails with the field name as the message.
     */
    private static void untilField(Object y, String name, int value) throws Exception {
        for (int i = 0; i < 300 && num(y, name) != value; i++) {
            Phone.frames(1);
        }
        assertEquals(name, value, num(y, name));
    }

    /**
     * 7 marks an empty slot, so this counts the slots that hold a die.
     */
    private static int dice(Object y, String row) throws Exception {
        int n = 0;
        for (int d : (int[]) get(y, row)) {
            n += d != 7 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void oneHumanAndOneCpuPlayThirteenRoundsToTheResultsThenFiveGoesBackToTheWheel() throws Exception {
        Phone.toMainMenu(0);
        Phone.toSetUp(0);
        assertEquals(100, GameScreen2.m_iSceneId);
        Phone.press(Phone.LEFT_SOFT); // the default set-up: 1 human, 1 CPU
        Phone.until(() -> GameScreen2.m_iState == 2, 20);
        YamsGame y = Phone.midlet().game.m_oFirst;
        untilField(y, "state", 2);
        // Player 0 is human (type 0) and player 1 is CPU (type 1); the other two slots take the
        // same value as the human.
        assertArrayEquals(new int[] {0, 1, 0, 0}, (int[]) get(y, "playerTypes"));

        // first turn: fire at the roll button rolls the five dice onto the row to roll again
        assertEquals(5, num(y, "uiMode"));
        int[] held = (int[]) get(y, "slotPositions");
        int board = Phone.pixelAt(-3 + held[0], 60 + held[1]); // no dice yet on the row
        Phone.press(Phone.FIRE);
        untilField(y, "phase", 1);
        assertEquals(3, num(y, "uiMode"));
        assertEquals(5, dice(y, "heldDice"));
        Phone.press(Phone.FIRE); // keep a die
        assertEquals(1, dice(y, "rollDice"));
        assertEquals(board, Phone.pixelAt(-3 + held[0], 60 + held[1])); // its place is empty again
        Phone.press(Phone.DOWN); // the kept row
        assertEquals(4, num(y, "uiMode"));
        Phone.press(Phone.FIRE); // release it: nothing kept, back on the row to roll
        assertEquals(0, dice(y, "rollDice"));
        assertEquals(3, num(y, "uiMode"));
        Phone.press(Phone.FIRE); // keep one again
        int keptFace = ((int[]) get(y, "rollDice"))[0];
        Phone.press(Phone.UP);
        assertEquals(5, num(y, "uiMode")); // roll button
        Phone.press(Phone.UP);
        assertEquals(2, num(y, "uiMode")); // categories
        Phone.press(Phone.DOWN);
        assertEquals(3, num(y, "uiMode"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE); // second roll
        assertEquals(1, num(y, "rerolls"));
        untilField(y, "phase", 1);
        // After the roll, rollDice holds only the kept die; 7 fills the other slots.
        assertArrayEquals(new int[] {keptFace, 7, 7, 7, 7}, (int[]) get(y, "rollDice"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE); // third roll: then a category must be chosen
        untilField(y, "phase", 4);
        // With no rolls left, UP then DOWN brings the cursor back to the categories.
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        assertEquals(4, num(y, "phase"));
        assertEquals(2, num(y, "uiMode"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, num(y, "cursor"));
        // The score is taken before FIRE, because scoreFor reads the current dice.
        int twos = call(y, "scoreFor", 1);
        Phone.press(Phone.FIRE);
        assertEquals(twos, ((int[][]) get(y, "categoryScores"))[0][1]);

        // the other turns: the human takes a category after one roll, the CPU plays alone
        for (int i = 0; i < 8000 && num(y, "phase") != 5; i++) {
            int phase = num(y, "phase");
            if (num(y, "currentPlayer") == 0 && phase == 0 && num(y, "introState") == 0) {
                Phone.press(Phone.FIRE);
            } else if (num(y, "currentPlayer") == 0 && phase == 1) {
                Phone.press(num(y, "uiMode") == 2 ? Phone.FIRE : Phone.UP);
            } else {
                Phone.frames(1);
            }
        }
        assertEquals(5, num(y, "phase"));
        assertEquals(13, num(y, "roundNumber"));
        int[][] scores = (int[][]) get(y, "categoryScores");
        for (int p = 0; p < 2; p++) {
            // -1 marks an unfilled category, so none may be left after 13 rounds.
            assertFalse(Arrays.toString(scores[p]), Arrays.toString(scores[p]).contains("-1"));
        }

        // results panel, best first; the table and the record store hold both scores
        Phone.frames(2);
        assertTrue(GameScreen2.messagePanel.visible);
        int human = call(y, "playerScore", 0), cpu = call(y, "playerScore", 1);
        int best = Math.max(human, cpu), worst = Math.min(human, cpu);
        String humanName = GameScreen2.bitmapText.toText(GameScreen2.playerNames[0][0]);
        String cpuName = GameScreen2.getString(63);
        Field wrapped = BitmapFont.class.getDeclaredField("wrappedLines");
        wrapped.setAccessible(true);
        Vector<?> lines = (Vector<?>) wrapped.get(null);
        String first = new String((char[]) lines.get(2)), second = new String((char[]) lines.get(3));
        assertTrue(first, first.endsWith(" :" + best));
        assertTrue(second, second.endsWith(" :" + worst));
        assertEquals(new HashSet<String>(Arrays.asList(humanName + " :" + human, cpuName + " :" + cpu)),
                new HashSet<String>(Arrays.asList(first, second)));
        assertEquals(best, GameScreen2.m_aiScoreTable[0][0]);
        assertEquals(worst, GameScreen2.m_aiScoreTable[0][1]);
        // On a tie the human name comes first, since the check is human >= cpu.
        assertEquals(human >= cpu ? humanName : cpuName, GameScreen2.m_astrNamesTable[0][0]);
        // (a total of 0 never enters the table: it keeps its blank entry)
        assertEquals(worst == 0 ? "........" : human >= cpu ? cpuName : humanName, GameScreen2.m_astrNamesTable[0][1]);
        DataInputStream rms = new DataInputStream(new ByteArrayInputStream(RecordStorage.loadRecord("RMS")));
        rms.readUTF();
        rms.skipBytes(3 + 8); // two flags, then table 0: enabled, humans, CPU players
        assertEquals(best, rms.readInt());
        assertEquals(worst, rms.readInt());

        // Key code 53 is the character '5'; it ends the game and clears m_oFirst.
        Phone.press(53); // 5
        Phone.until(() -> GameScreen2.m_iState == 4 && MenuScreen.currentScreen == 1, 10);
        assertNull(Phone.midlet().game.m_oFirst);
    }

    @Test
    public void cpuAfterRoundSevenWithNoPairKeepsTheDieOfAFreeUpperCategory() throws Exception {
        YamsGame g = new YamsGame();
        int[][] card = new int[4][];
        card[0] = new int[] {1, 2, 3, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1}; // of the faces, only the sixes are free
        field("categoryScores").set(g, card);
        field("poolDice").set(g, new int[] {1, 2, 3, 4, 6});
        field("diceFlags").set(g, new int[] {1, 2, 3, 4, 6});
        field("faceCounts").set(g, new int[6]);
        // Round 8 is past seven; faceCounts is all zeros, so no pair counts.
        field("roundNumber").set(g, 8);
        YamsGame.freeChoice = true;
        call(g, "chooseBestMove", 0);
        assertArrayEquals(new int[] {1, 2, 3, 4, 0}, (int[]) get(g, "diceFlags")); // the six is kept
    }

    private static int score(YamsGame g, int category, int... dice) throws Exception {
        field("currentDice").set(g, dice);
        return call(g, "scoreFor", category);
    }

    @Test
    public void categoryScoresTheTotalAndTheUpperBonusFollowTheRulesPage() throws Exception {
        YamsGame g = new YamsGame();
        assertEquals(6, score(g, 1, 2, 5, 2, 6, 2)); // twos: sum of that face
        // 2 + 5 + 2 + 6 + 2 = 17.
        assertEquals(17, score(g, 6, 2, 5, 2, 6, 2)); // maximum and minimum: sum of all dice
        assertEquals(17, score(g, 7, 2, 5, 2, 6, 2));
        // 4 x 3 + 20 = 32; a yams also scores as carre: 4 x 4 + 20 = 36.
        assertEquals(32, score(g, 8, 3, 3, 6, 3, 3)); // carre: 4 x face + 20
        assertEquals(0, score(g, 8, 3, 6, 3, 6, 3));
        // 3 + 6 + 3 + 6 + 3 = 21, plus 25 gives 46.
        assertEquals(46, score(g, 9, 3, 6, 3, 6, 3)); // full: sum + 25
        assertEquals(0, score(g, 9, 3, 3, 6, 3, 3));
        assertEquals(15, score(g, 10, 5, 3, 1, 4, 2)); // petite suite 1-5
        assertEquals(0, score(g, 11, 5, 3, 1, 4, 2));
        assertEquals(20, score(g, 11, 6, 2, 4, 3, 5)); // grande suite 2-6
        assertEquals(0, score(g, 10, 6, 2, 4, 3, 5));
        // 5 x 4 = 20, plus 30 gives 50.
        assertEquals(50, score(g, 12, 4, 4, 4, 4, 4)); // yams: sum + 30
        assertEquals(36, score(g, 8, 4, 4, 4, 4, 4));

        int[][] card = new int[4][];
        // 3 + 6 + 9 + 12 + 15 + 18 = 63; index 6 holds the maximum and index 7 the minimum.
        card[0] = new int[] {3, 6, 9, 12, 15, 18, 25, 10, 0, 0, 0, 0, 0}; // upper 63
        card[1] = new int[] {3, 6, 9, 12, 15, 17, 10, 12, 46, -1, -1, -1, -1}; // upper 62
        field("categoryScores").set(g, card);
        field("bonusEarned").set(g, new boolean[4]);
        field("bonusTimer").set(g, new int[4]);
        // checkBonus works on currentPlayer, so each player is set before the call.
        for (int p = 0; p < 2; p++) {
            field("currentPlayer").set(g, p);
            call(g, "checkBonus");
        }
        assertEquals(63 + 25 - 10 + 25, call(g, "playerScore", 0)); // bonus 25 at 63
        // 62 + (10 - 12) + 46 = 106, below the 62 upper alone.
        assertEquals(62 + 10 - 12 + 46, call(g, "playerScore", 1)); // none at 62; max - min may lower it
    }
}
