package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** Job 6: Petits chevaux (SolitaireGame, scene 101) played through the MIDlet, and the rules it rests on. */
public class LudoTest {
    private static Object game() throws Exception {
        // m_oSecond is public, so getField is enough here.
        return GameScreen2.class.getField("m_oSecond").get(Phone.midlet().game);
    }

    private static Object field(Object g, String name) throws Exception {
        Field f = SolitaireGame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(g);
    }

    private static void set(Object g, String name, int v) throws Exception {
        Field f = SolitaireGame.class.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(g, v);
    }

    /**
     * Finds only methods whose parameters are all int; each argument is boxed to match.
     */
    private static Object call(Object g, String name, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        Method m = SolitaireGame.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(g, values);
    }

    /** Paints frames (fire on a human's turn) until someone wins; returns the game. */
    private static Object playToTheEnd(int humans) throws Exception {
        Phone.until(() -> GameScreen2.m_iState == 2, 10);
        Object g = game();
        // 60 frames are expected to cover the intro; the assert checks that phase 2 was reached.
        Phone.frames(60); // the intro
        assertEquals(2, field(g, "phase"));
        for (int n = 0; (Integer) field(g, "winPile") == -1; n++) {
            assertTrue("the game never ends", n < 200000);
            // Humans take the lowest player indices, so fire only while cursorPile is below the
            // human count. Fire on every fourth frame.
            if ((Integer) field(g, "cursorPile") < humans && n % 4 == 0) {
                Phone.press(Phone.FIRE);
            } else {
                Phone.frames(1);
            }
        }
        return g;
    }

    @Test
    public void oneHumanAndOneCpuPlayToTheResultsThenCpusAlone() throws Exception {
        Phone.toMainMenu(0);
        Phone.toSetUp(1);
        assertEquals(101, GameScreen2.m_iSceneId);
        Phone.press(Phone.LEFT_SOFT); // default set-up: 1 human, 1 CPU

        Object g = playToTheEnd(1);
        int[] cards = (int[]) field(g, "cardData");
        int[] home = new int[2];
        // cardData holds 9 ints per token and 4 tokens per player, so token t belongs to player t
        // / 4. Type 3 at offset 0 means the token is home.
        for (int t = 0; t < 8; t++) {
            home[t / 4] += cards[t * 9] == 3 ? 1 : 0;
        }
        assertTrue(Arrays.toString(home), home[0] == 4 || home[1] == 4);

        Phone.frames(1); // the results panel, scores best first
        assertTrue(GameScreen2.messagePanel.visible);
        // sortKeys holds the result scores, best first; sortValues holds the player index of each
        // score.
        int[] best = {GraphicsUtil.sortKeys[0], GraphicsUtil.sortKeys[1]};
        assertTrue(best[0] >= best[1] && best[1] > 0);
        assertArrayEquals(best, Arrays.copyOf(GameScreen2.m_aiScoreTable[1], 2));
        String[] names = {"PLAYER.1", "CPU 1"};
        assertEquals(names[GraphicsUtil.sortValues[0]], GameScreen2.m_astrNamesTable[1][0]);
        assertEquals(names[GraphicsUtil.sortValues[1]], GameScreen2.m_astrNamesTable[1][1]);
        // The in-memory score is cleared first, so only the stored record can bring it back.
        GameScreen2.m_aiScoreTable[1][0] = 0;
        RecordStore2.loadState(); // the scores were stored
        assertArrayEquals(best, Arrays.copyOf(GameScreen2.m_aiScoreTable[1], 2));

        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 4 && MenuScreen.currentScreen == 1, 50);
        // A finished game is marked to start new and is not offered for continuing.
        assertTrue(GameScreen2.startsNew[1]);

        // set-up with 0 humans and 2 CPU players: that game ends too
        Phone.menuReady();
        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 10, 300);
        // Left lowers the humans to 0, down moves to the CPU count, right raises it to 2, as the
        // next asserts check.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, GameScreen2.humanCounts[1]);
        assertEquals(2, GameScreen2.cpuCounts[1]);
        playToTheEnd(0);
        assertTrue(Arrays.asList(GameScreen2.m_astrNamesTable[1]).contains("CPU 2"));
    }

    @Test
    public void baseSixCaptureReturnAndHome() throws Exception {
        // These checks drive SolitaireGame directly, without the MIDlet.
        Object g = new SolitaireGame();
        set(g, "pileCount", 2); // players 0 and 1 play colours 0 and 2
        call(g, "initDeck");
        int[] c = (int[]) field(g, "cardData");
        int[] score = (int[]) field(g, "pileScore");

        // a token leaves its base only on a six, onto field 1
        assertFalse((Boolean) call(g, "canMoveToken", 5, 0, 0));
        assertFalse((Boolean) call(g, "prepareMove", 5, 0, 0));
        assertTrue((Boolean) call(g, "prepareMove", 6, 0, 0));
        call(g, "applyMove", 6, 0, 0);
        assertEquals(1, c[0]);
        assertEquals(1, c[2]);

        // leaving the base onto a colour-2 token (its field 27 = track field 1) captures it
        c[36] = 1;
        // Colour 2 counts its fields 26 further on: its field 27 is track field 27 - 26 = 1.
        c[36 + 2] = 27;
        c[0] = 0;
        c[2] = 0;
        call(g, "rebuildSlots");
        assertTrue((Boolean) call(g, "prepareMove", 6, 0, 1));
        call(g, "applyMove", 6, 0, 1);
        assertEquals(1, c[9]);
        assertEquals(2, c[36]); // captured: kept on the capturer's side
        assertEquals(0, c[36 + 3]);
        // Player 0's score after leaving the base with a capture.
        assertEquals(3, score[0]);

        // a captured token comes back to its base only on a six
        assertFalse((Boolean) call(g, "canMoveToken", 5, 1, 0));
        assertTrue((Boolean) call(g, "canMoveToken", 6, 1, 0));
        call(g, "applyMove", 6, 1, 0);
        assertEquals(0, c[36]);
        assertEquals(0, c[36 + 2]);

        // a move along the track: blocked by two tokens in a row or by one's own token, else captures at the end
        c[9 + 2] = 10;
        c[36] = 1;
        c[36 + 2] = 40; // track field 14
        c[18] = 1;
        c[18 + 2] = 12;
        c[18 + 1] = 0;
        call(g, "rebuildSlots");
        // Token 0 on field 10 rolls 2 and would end on its own token on field 12, so the move is
        // blocked.
        assertEquals(-1, call(g, "checkPath", 2, 10, 0));
        c[18 + 2] = 13;
        call(g, "rebuildSlots");
        // Rolling 4 from field 10 passes its own token on 13 and the colour-2 token on 14 in a
        // row, so the move is blocked.
        assertEquals(-1, call(g, "checkPath", 4, 10, 0));
        c[18] = 3;
        // Sending token 2 home clears the path, so the move ends on field 14 and captures there.
        c[18 + 2] = 57;
        call(g, "rebuildSlots");
        assertTrue((Boolean) call(g, "prepareMove", 4, 0, 1));
        call(g, "applyMove", 4, 0, 1);
        // cardPos steps the move one frame at a time until offset 5 becomes -1, at most 100 steps.
        for (int i = 0; i < 100 && c[9 + 5] != -1; i++) {
            call(g, "cardPos", 9, 0);
        }
        assertEquals(14, c[9 + 2]);
        assertEquals(2, c[36]);
        assertEquals(0, c[36 + 3]);

        // colour 2 turns into its own home lane: a colour-0 token on track field 26 neither blocks nor is taken
        c[36] = 1;
        c[36 + 2] = 50;
        c[9 + 2] = 26;
        call(g, "rebuildSlots");
        // From field 50, colour 2 goes into its home lane, so the colour-0 token on track field 26
        // (colour-2 field 26 + 26 = 52) is not in the path.
        assertEquals(2, call(g, "checkPath", 2, 50, 2));
        assertFalse((Boolean) field(g, "hasConflict"));

        // home (field 57) is reached by the exact count only: 20 points, type 3
        c[36 + 2] = 55;
        call(g, "rebuildSlots");
        // Rolling 3 from field 55 would pass home at 57, so it is refused; a roll of 2 lands
        // exactly on it.
        assertEquals(-1, call(g, "checkPath", 3, 55, 2));
        assertTrue((Boolean) call(g, "prepareMove", 2, 1, 0));
        set(g, "cursorPile", 1);
        call(g, "applyMove", 2, 1, 0);
        for (int i = 0; i < 100 && c[36 + 5] != -1; i++) {
            call(g, "cardPos", 36, 2);
        }
        assertEquals(3, c[36]);
        assertEquals(57, c[36 + 2]);
        assertEquals(20, score[1]);
        // getScore(1) adds 52 to the 20 that pileScore holds here.
        assertEquals(20 + 52, call(g, "getScore", 1));
    }
}
