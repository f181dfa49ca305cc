package game.ui;

import static org.junit.Assert.*;

import org.junit.Test;

import TalraRio.YamsGame;

/** Job 8: the pause menu of a game (right soft key): resume, options, rules, main menu, leave. */
public class PauseTest {
    private YamsGame game;

    /** Main menu > Play > Yams > start (1 human, 1 CPU), then the right soft key. */
    private void pauseYams() throws Exception {
        Phone.toMainMenu(0);
        Phone.toSetUp(0);
        Phone.press(Phone.LEFT_SOFT);
        // No wait condition is used here: 40 frames are expected to end the intro.
        Phone.frames(40);
        game = Phone.midlet().game.m_oFirst;
        assertEquals(2, GameScreen2.m_iState);
        pause();
    }

    private void pause() {
        Phone.press(Phone.RIGHT_SOFT);
        // The pause menu must be open right after the two frames of the key press.
        assertEquals(4, GameScreen2.m_iState);
        assertEquals(10, MenuScreen.currentScreen);
        Phone.menuReady();
    }

    /** Picks the pause menu's item and waits for the screen or mode it opens. */
    private static void pick(int item, int mode) {
        Phone.press(Phone.DOWN, item);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MenuScreen.currentMode == mode, 100);
        // Only menu modes below 200 get menuReady. The page modes (about 200, rules 203) are
        // waited on by their mode alone.
        if (mode < 200) {
            Phone.menuReady();
        }
    }

    private int phase() throws Exception {
        java.lang.reflect.Field phase = YamsGame.class.getDeclaredField("phase");
        phase.setAccessible(true);
        return phase.getInt(game);
    }

    @Test
    public void resumeGoesOnWithTheSameGameAndMainMenuSavesIt() throws Exception {
        pauseYams();
        Phone.press(Phone.FIRE); // resume
        Phone.until(() -> GameScreen2.m_iState == 2, 50);
        // Resume must keep the very same game object.
        assertSame(game, Phone.midlet().game.m_oFirst);
        Phone.press(Phone.FIRE); // the human rolls
        // Waits up to 200 frames for the roll to move phase away from 0.
        for (int i = 0; i < 200 && phase() == 0; i++) {
            Phone.frames(1);
        }
        assertNotEquals(0, phase());

        pause();
        // Main menu asks on screen 11. Yes saves the game to slot 0, drops m_oFirst, and leaves
        // startsNew[0] false so the set-up can offer to continue.
        pick(1, 11);
        Phone.press(Phone.FIRE); // yes: to the game menu (the wheel), as code 134 does
        Phone.until(() -> GameScreen2.m_iState == 4 && MenuScreen.currentScreen == 1, 100);
        assertNull(Phone.midlet().game.m_oFirst);
        assertNotNull(RecordStore2.readSlot(0));
        assertFalse(GameScreen2.startsNew[0]);
    }

    @Test
    public void optionsRulesAndNoComeBackAndLeaveQuitsTheGame() throws Exception {
        pauseYams();
        pick(2, 3); // options
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until(() -> MenuScreen.currentMode == 10, 100);
        Phone.menuReady();

        pick(3, 203); // the rules of the game being played
        assertEquals(GameScreen2.getString(92).replaceAll("\\s", ""), Phone.panelText().replaceAll("\\s", ""));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until(() -> MenuScreen.currentMode == 10, 100);
        Phone.menuReady();

        // No keeps the game running and writes no saved slot.
        pick(1, 11); // main menu? no
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MenuScreen.currentMode == 10, 100);
        Phone.menuReady();
        assertNull(RecordStore2.readSlot(0));
        assertSame(game, Phone.midlet().game.m_oFirst);

        // Leave asks on screen 12; yes saves as well, then goes to the main menu.
        pick(4, 12); // leave? yes
        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 4 && MenuScreen.currentScreen == 0, 100);
        assertNull(Phone.midlet().game.m_oFirst);
        assertNotNull(RecordStore2.readSlot(0));
    }
}
