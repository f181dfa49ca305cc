package game.ui;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 12: with WAP-LINK in the JAD the main menu has "More games": the link image, select opens the address. */
public class MoreGamesTest {
    /** Main menu > More games; checks the image painted in the middle of the screen. */
    private static void openMoreGames(String wapLink, String image) throws Exception {
        Phone.start(wapLink, 240, 320);
        Phone.toMainMenu();
        // With WAP-LINK set, the main menu has 7 items, and one down from the top is "More games".
        assertEquals(7, MenuScreen.itemCount);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MenuScreen.currentMode == 202, 100);
        // Pixel (100, 60) of the image is expected at the centre (120, 160) of the 240x320 screen.
        assertEquals(Phone.rgb(Image.createImage(image), 100, 60), Phone.pixelAt(120, 160));
    }

    @Test
    public void selectOpensTheAddressAndQuits() throws Exception {
        openMoreGames("example.org/games", "/WapLink1.png");
        Phone.press(Phone.LEFT_SOFT);
        // The quit is not tied to painted frames here, so the test polls for up to 200 x 10 ms.
        for (int i = 0; i < 200 && Phone.running(); i++) {
            Thread.sleep(10);
        }
        assertFalse(Phone.running());
        assertTrue(Phone.messages.contains(
                "MIDlet requests that the device handle the following URL: http://example.org/games"));
    }

    @Test
    public void noLinkShowsTheNoLinkImageAndBackReturns() throws Exception {
        // "no" counts as having no link: select does nothing and the MIDlet keeps running.
        openMoreGames("no", "/NoWapLink1.png");
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(10);
        assertTrue(Phone.running());
        assertEquals(202, MenuScreen.currentMode);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until(() -> MenuScreen.currentMode == 0, 100);
    }
}
