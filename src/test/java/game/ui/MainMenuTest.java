/*
 * Opens the about page from the main menu, checks its wrapped text, then walks through the exit
 * confirm, first declining and then accepting, which stops the MIDlet. The second test checks that
 * back does nothing on the main menu, that back on the confirm keeps the MIDlet running, and that
 * fire leaves the about page open.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** Job 3: the about page (name, version, text 22) and exit with its yes/no confirm. */
public class MainMenuTest {
    /**
     * Reads BitmapFont's static wrappedLines by reflection, joins the char arrays and removes all
     * whitespace, so where the lines break does not affect the comparison.
     */
    static String wrappedText() throws Exception {
        Field lines = BitmapFont.class.getDeclaredField("wrappedLines");
        lines.setAccessible(true);
        StringBuilder text = new StringBuilder();
        for (Object line : (Vector<?>) lines.get(null)) {
            text.append((char[]) line);
        }
        return text.toString().replaceAll("\\s", "");
    }

    @Test
    public void aboutPageThenExitAsksAndQuits() throws Exception {
        Phone.toMainMenu(0);
        Phone.press(Phone.UP, 2);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MenuScreen.currentMode == 200, 200);
        assertTrue(GameScreen2.messagePanel.visible);
        // Both sides drop whitespace, so only the characters of the name, the version and text 22
        // have to match.
        assertEquals(("TalraRio V1.0.0" + GameScreen2.getString(22)).replaceAll("\\s", ""), wrappedText());
        Phone.menu(Phone.RIGHT_SOFT, 0);

        Phone.press(Phone.UP);
        Phone.menu(Phone.FIRE, 4);
        Phone.press(Phone.DOWN);
        // DOWN then FIRE on confirm screen 4 declines, returning to screen 0 with the MIDlet still
        // running.
        Phone.menu(Phone.FIRE, 0);
        assertTrue(Phone.running());
        Phone.press(Phone.UP);
        Phone.menu(Phone.FIRE, 4);
        Phone.press(Phone.FIRE);
        // The second FIRE on the confirm accepts, and frames are painted until running is false.
        Phone.until(() -> !Phone.running(), 100);
    }

    @Test
    public void backLeavesTheConfirmFireStaysOnAboutAndTheMainMenuIgnoresBack() throws Exception {
        Phone.toMainMenu(0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(20);
        assertEquals(0, MenuScreen.currentScreen);
        assertEquals(4, GameScreen2.m_iState);

        Phone.press(Phone.UP);
        Phone.menu(Phone.FIRE, 4);
        Phone.menu(Phone.RIGHT_SOFT, 0);
        assertTrue(Phone.running());

        Phone.press(Phone.UP, 2);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MenuScreen.currentMode == 200, 200);
        Phone.press(Phone.FIRE);
        Phone.frames(20);
        assertEquals(200, MenuScreen.currentMode);
    }
}
