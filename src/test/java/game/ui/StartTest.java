/*
 * Runs the MIDlet from a fresh start through states 0 or 1 to the state 6 menu. Fire there shows
 * the splash (state 5), and a further fire reaches the main menu (state 4, screen 0). A restart
 * must then go to the splash with m_bRegistered set.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: logo, language menu on the first run, splash, main menu; later runs go straight to the splash. */
public class StartTest {
    @Test
    public void firstRunAsksTheLanguageThenLaterRunsGoStraightToTheSplash() throws Exception {
        Phone.start();
        assertTrue(GameScreen2.m_iState == 1 || GameScreen2.m_iState == 0);
        Phone.until(() -> GameScreen2.m_iState == 6, 100);
        assertEquals(6, MenuScreen.currentScreen);

        Phone.menuReady();
        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 5, 100);
        assertTrue(GameScreen2.m_fSplashImage != null);
        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 4, 10);
        assertEquals(0, MenuScreen.currentScreen);

        Phone.restart();
        // The wait is for leaving states 0 and 1 rather than for 5, so the next line reports
        // whichever state really follows.
        Phone.until(() -> GameScreen2.m_iState != 0 && GameScreen2.m_iState != 1, 100);
        assertEquals(5, GameScreen2.m_iState);
        assertTrue(GameScreen2.m_bRegistered);
    }
}
