/*
 * Adds two batches of four Yams scores, then opens the high-score panels of games 0 and 1 through
 * the menus and compares their text. From 120, 250, 80, 0 and 130, 90, 100, 60, game 0 must list
 * 250, 130, 120, 100 and 90, dropping 80, 60 and 0. Game 1, with nothing added, shows five rows of
 * dots and 0.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: Main menu > High scores > a game lists its five best, best first. */
public class HighScoresTest {
    /**
     * Starts and ends on the main menu: three DOWN presses reach screen 9, the game's row opens
     * mode 204, and the text is taken before two back presses.
     */
    private static String table(int game) throws Exception {
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MenuScreen.currentScreen == 9, 100);
        Phone.menuReady();
        Phone.press(Phone.DOWN, game);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MenuScreen.currentMode == 204, 100);
        String text = Phone.panelText();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until(() -> MenuScreen.currentMode == 9, 100);
        Phone.menuReady();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until(() -> MenuScreen.currentMode == 0, 100);
        Phone.menuReady();
        return text;
    }

    @Test
    public void aGameListsItsFiveBestBestFirstAndAnEmptyTableItsDefaults() throws Exception {
        Phone.toMainMenu(0);
        GameScreen2.addScores(0, new int[] {120, 250, 80, 0}, new String[] {"ANN", "BOB", "CY", "DAN"});
        GameScreen2.addScores(0, new int[] {130, 90, 100, 60}, new String[] {"EVE", "FAY", "GUS", "HAL"});
        String empty = "\n........\n0\n";
        String title = GameScreen2.getString(21);
        assertEquals(title + "\n\nBOB\n250\n\nEVE\n130\n\nANN\n120\n\nGUS\n100\n\nFAY\n90\n\n", table(0));
        assertEquals(title + "\n" + empty + empty + empty + empty + empty + "\n", table(1));
    }
}
