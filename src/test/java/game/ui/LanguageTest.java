/*
 * Picks a language on the first run and again under Options > Language, and after each choice
 * checks the language code, text 7 and the code stored in the record "RMS". The second test also
 * checks that back is ignored on the first-run menu, that UP at the start selects the entry saved
 * as IT, and that back under Options leaves the language and the record as they were.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Job 2: the language picked on the first run or under Options > Language sets the texts and is saved. */
public class LanguageTest {
    /**
     * Reads only the leading UTF string of the record, which is where the language code sits; the
     * rest of the record is not read.
     */
    static String saved() throws Exception {
        return new DataInputStream(new ByteArrayInputStream(RecordStorage.loadRecord("RMS"))).readUTF();
    }

    @Test
    public void pickedOnTheFirstRunThenUnderOptions() throws Exception {
        Phone.toMainMenu(1);
        assertEquals("FR", GameScreen2.m_strLanguage);
        assertEquals("Jouer", GameScreen2.getString(7));
        assertEquals("FR", saved());

        // Options opens screen 3 and fire opens the language list on screen 5; two DOWN presses
        // and fire select the entry the assertions expect to be DE.
        Phone.press(Phone.DOWN);
        Phone.menu(Phone.FIRE, 3);
        Phone.menu(Phone.FIRE, 5);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals("DE", GameScreen2.m_strLanguage);
        assertEquals("Spielen", GameScreen2.getString(7));
        assertEquals("DE", saved());
    }

    @Test
    public void firstRunMenuIgnoresBackAndWrapsAndBackUnderOptionsKeepsTheLanguage() throws Exception {
        Phone.start();
        Phone.until(() -> GameScreen2.m_iState == 6, 100);
        Phone.menuReady();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(20);
        assertEquals(6, GameScreen2.m_iState);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 5, 100);
        assertEquals("IT", saved());

        Phone.press(Phone.FIRE);
        Phone.until(() -> GameScreen2.m_iState == 4, 10);
        Phone.menuReady();
        Phone.press(Phone.DOWN);
        Phone.menu(Phone.FIRE, 3);
        Phone.menu(Phone.FIRE, 5);
        Phone.press(Phone.DOWN);
        // Back steps from screen 5 to 3 and then to 0 with no fire in between, so the language
        // must stay IT.
        Phone.menu(Phone.RIGHT_SOFT, 3);
        Phone.menu(Phone.RIGHT_SOFT, 0);
        assertEquals("IT", GameScreen2.m_strLanguage);
        assertEquals("Gioca", GameScreen2.getString(7));
        assertEquals("IT", saved());
    }
}
