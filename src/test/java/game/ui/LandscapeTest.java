package game.ui;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 13: a screen wider than tall shows the warning and ignores keys; back to portrait the game goes on. */
public class LandscapeTest {
    @Test
    public void wideScreenShowsTheWarningAndIgnoresKeysUntilPortrait() throws Exception {
        Phone.start(null, 320, 240);
        // Pixel (100, 50) of the warning image is expected at the centre (160, 120) of the 320x240
        // screen.
        int warning = Phone.rgb(Image.createImage("/warning_landscape.png"), 100, 50);
        assertEquals(warning, Phone.pixelAt(160, 120));
        Phone.frames(100);
        assertEquals(1, GameScreen2.m_iState); // the logo waits

        Phone.resize(240, 320);
        Phone.until(() -> GameScreen2.m_iState == 6, 100);
        Phone.menuReady();
        // The fire pressed while wide must not reach the language menu that is already showing.
        Phone.resize(320, 240);
        Phone.press(Phone.FIRE);
        Phone.frames(20);
        assertEquals(warning, Phone.pixelAt(160, 120));

        Phone.resize(240, 320);
        Phone.frames(2);
        // Two frames after turning back, the key pressed in landscape has still made no selection.
        assertFalse(MenuScreen.selectionMade); // the language menu did not take the key
        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 5, 100);
    }
}
