/*
 * Works the set-up screen with key presses and checks the result in two places. Private static
 * fields of OptionsMenu are read by reflection through get, and the chosen values are read from
 * GameScreen2 statics. Those statics keep their values from one test method to the next. So a test
 * copies a name before its edits and sets startsNew itself before entering the set-up.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 4: the set-up (OptionsMenu, state 10): player counts, names, continue? and start. */
public class SetUpTest {
    /**
     * Works only on a static int field, because getInt is given null as the object. A wrong name
     * or type throws, and that fails the test.
     */
    static int get(String name) throws Exception {
        Field field = OptionsMenu.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    static void assertCounts(int humans, int cpus) throws Exception {
        // Both counts are joined into one string such as "1+1", so a failure shows the pair.
        assertEquals(humans + "+" + cpus, get("leftCount") + "+" + get("rightCount"));
    }

    @Test
    public void countsAndANameThenSelectStartsTheGame() throws Exception {
        Phone.toMainMenu(0);
        Phone.toSetUp(0);
        int[] name = GameScreen2.playerNames[0][0].clone(); // statics outlive a test method
        name[0]++;
        name[1] -= 2;
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        // The left soft key starts the game with the chosen set-up. Once the game starts, the
        // counts and name are copied into GameScreen2.
        Phone.until(() -> GameScreen2.m_iState == 2, 10);
        assertEquals(2, GameScreen2.humanCounts[0]);
        assertEquals(2, GameScreen2.cpuCounts[0]);
        assertArrayEquals(name, GameScreen2.playerNames[0][0]);
    }

    @Test
    public void limitsOfCountsNamesAndBackgammon() throws Exception {
        Phone.toMainMenu(0);
        Phone.toSetUp(0);
        Phone.press(Phone.RIGHT, 4);
        // From the default 1+1, four right presses stop at 3 humans. Then four left presses stop
        // at 0.
        assertCounts(3, 1);
        Phone.press(Phone.LEFT, 4);
        assertCounts(0, 1);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.LEFT);
        // With no humans, the CPU count cannot go below 1.
        assertCounts(0, 1);
        Phone.press(Phone.RIGHT, 4);
        // Four CPUs with no humans, and on the next check no human can be added. So the two counts
        // together reach at most 4.
        assertCounts(0, 4);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        assertCounts(0, 4);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT, 3);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        assertCounts(1, 1);
        Phone.press(Phone.DOWN);
        int[] name = GameScreen2.playerNames[0][0].clone();
        name[0]++;
        name[7]--;
        name[2] = 40; // 'A' - 1 wraps to '9'
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT, 9);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT, 5);
        Phone.press(Phone.UP);
        assertArrayEquals(name, GameScreen2.playerNames[0][0]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        // The right soft key leaves the set-up for the main menu, yet the human count set here is
        // kept.
        Phone.until(() -> GameScreen2.m_iState == 4 && MenuScreen.currentScreen == 1, 10);
        assertEquals(1, GameScreen2.humanCounts[0]);

        Phone.until(() -> MenuScreen.fadeLevel == 0, 100);
        Phone.press(Phone.LEFT);
        Phone.frames(10);
        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 10, 100);
        // The set-up opened this time is for selectedIndex 2, where other limits apply.
        assertEquals(2, GameScreen2.selectedIndex);
        Phone.press(Phone.LEFT);
        assertCounts(1, 1);
        Phone.press(Phone.RIGHT, 2);
        // Here raising the humans from 1+1 lowers the CPUs, so the two counts always add to 2.
        assertCounts(2, 0);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.RIGHT, 2);
        assertCounts(1, 1);
        assertEquals(2, get("cursor"));
        Phone.press(Phone.LEFT, 2);
        assertCounts(2, 0);
        assertEquals(3, get("cursor"));
    }

    @Test
    public void aSavedGameAsksToContinueFirst() throws Exception {
        Phone.toMainMenu(0);
        GameScreen2.startsNew[0] = false; // as when a Yams game was left
        Phone.toSetUp(0);
        // With startsNew false, the set-up opens in state 2, the continue question, before any
        // count can be changed.
        assertEquals(2, get("state"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until(() -> GameScreen2.m_iState == 4 && MenuScreen.currentScreen == 1, 10);
        Phone.menuReady();
        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 10, 100);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Choosing the second answer drops to state 0 and sets startsNew, so the saved game is not
        // resumed.
        assertEquals(0, get("state"));
        assertTrue(GameScreen2.startsNew[0]);

        GameScreen2.startsNew[0] = false;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until(() -> MenuScreen.currentScreen == 1, 10);
        Phone.menuReady();
        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 10, 100);
        Phone.press(Phone.FIRE);
        // Fire on the first answer starts the game straight away and leaves startsNew false.
        Phone.until(() -> GameScreen2.m_iState == 2, 10);
        assertFalse(GameScreen2.startsNew[0]);
    }
}
