/*
 * Drives the game with the Phone helper into the help menu and checks its text pages. openHelp
 * leaves the menu on screen 8, ready for keys. page opens one item, compares the panel text with a
 * string from GameScreen2, then goes back to mode 8. The scroll test holds the down key instead of
 * tapping it and samples BitmapFont.scrollOffset a few frames apart.
 */
package game.ui;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: Main menu > Help > general rules or a game's rules, scrolled with up/down. */
public class RulesPagesTest {
    /**
     * Two downs and fire from the main menu reach screen 8. menuReady then has to pass before the
     * next key press.
     */
    private static void openHelp() throws Exception {
        Phone.toMainMenu(0);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MenuScreen.currentScreen == 8, 100);
        Phone.menuReady();
    }

    /** Opens the help item, checks that the panel shows the text, goes back to the help menu. */
    private static void page(int item, int text) throws Exception {
        Phone.press(Phone.DOWN, item);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MenuScreen.currentMode == 203, 100);
        // Whitespace is stripped from both sides, so wrapping and spacing in the panel's layout
        // cannot fail the comparison.
        assertEquals(GameScreen2.getString(text).replaceAll("\\s", ""), Phone.panelText().replaceAll("\\s", ""));
        Phone.frames(2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until(() -> MenuScreen.currentMode == 8, 100);
        Phone.menuReady();
    }

    @Test
    public void holdingDownScrollsToTheEndAndUpScrollsBack() throws Exception {
        openHelp();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // Yams
        Phone.until(() -> MenuScreen.currentMode == 203, 100);
        // keyPressed is called with no keyReleased, so the key stays held across the frames that
        // follow.
        GameScreenBase.canvas.keyPressed(Phone.DOWN);
        Phone.frames(3);
        int offset = BitmapFont.scrollOffset;
        Phone.frames(3);
        // Two samples three frames apart. The first shows scrolling has begun, and the second
        // shows it keeps going while the key is held.
        assertTrue(offset > 0 && BitmapFont.scrollOffset > offset);
        Phone.frames(200);
        offset = BitmapFont.scrollOffset;
        Phone.frames(3);
        // 200 frames is enough to reach the end, where the offset stops changing.
        assertEquals(offset, BitmapFont.scrollOffset); // the end
        GameScreenBase.canvas.keyReleased(Phone.DOWN);
        GameScreenBase.canvas.keyPressed(Phone.UP);
        Phone.frames(3);
        GameScreenBase.canvas.keyReleased(Phone.UP);
        Phone.frames(3);
        int back = BitmapFont.scrollOffset;
        Phone.frames(3);
        // The offset must be below the end and unchanged three frames after release. This shows
        // that up scrolls back and that scrolling stops when the key is let go.
        assertTrue(back < offset && BitmapFont.scrollOffset == back);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until(() -> MenuScreen.currentMode == 8, 100);
    }

    @Test
    public void eachHelpItemShowsItsPage() throws Exception {
        openHelp();
        page(0, 94);
        page(1, 92);
        page(2, 91);
        page(3, 93);
    }
}
