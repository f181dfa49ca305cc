package game.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Job 14: language, player names, set-ups and scores survive a restart through the record store "RMS". */
public class PersistenceTest {
    /** Opens the Yams set-up, sets two humans, adds one to the first letter of player 2's name, then the key. */
    static int setUpYams(int key) throws Exception {
        Phone.toSetUp(0);
        // Statics survive from one test method to the next in this JVM, so the expected letter is
        // read relative to the current one.
        int letter = GameScreen2.playerNames[0][1][0] + 1; // statics outlive a test method
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(key);
        Phone.frames(2);
        // The name is cleared in memory, so after the restart only the record can restore it.
        GameScreen2.playerNames[0][1][0] = 0; // a restart in this JVM keeps it: only the record can bring it back
        return letter;
    }

    @Test
    public void languageNamesSetUpAndScoresSurviveARestart() throws Exception {
        // Place 2 on the first-run list is German.
        Phone.toMainMenu(2);
        GameScreen2.addScores(0, new int[] {250}, new String[] {"QLAYER.2"}); // as a finished game does
        int letter = setUpYams(Phone.LEFT_SOFT);
        assertEquals(2, GameScreen2.m_iState);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStorage.loadRecord("RMS")));
        assertEquals("DE", in.readUTF());
        // Record layout read here: the language as UTF, 3 flag bytes, then the human count, the
        // CPU count and the first Yams score as ints. After 16 more bytes come the first score
        // name and four more names as UTF, 32 bytes, then the letter as an int.
        in.skipBytes(3); // two flags, Yams' saved-game flag
        assertEquals("2+2 250", in.readInt() + "+" + in.readInt() + " " + in.readInt());
        in.skipBytes(16);
        assertEquals("QLAYER.2", in.readUTF());
        for (int i = 0; i < 4; i++) {
            in.readUTF();
        }
        in.skipBytes(32);
        assertEquals(letter, in.readInt());

        Phone.restart();
        Phone.until(() -> GameScreen2.m_iState == 5, 100);
        assertEquals("Spielen", GameScreen2.getString(7));
        assertEquals(2, GameScreen2.humanCounts[0]);
        assertEquals(2, GameScreen2.cpuCounts[0]);
        assertEquals(250, GameScreen2.m_aiScoreTable[0][0]);
        assertEquals("QLAYER.2", GameScreen2.m_astrNamesTable[0][0]);
        assertEquals(letter, GameScreen2.playerNames[0][1][0]);
    }

    @Test
    public void backFromTheSetUpSavesTheNamesButNotTheCounts() throws Exception {
        Phone.toMainMenu(0);
        int letter = setUpYams(Phone.RIGHT_SOFT);
        // Back returns to the menus (state 4). After the restart the counts are the defaults, 1
        // and 1, while the changed name is kept.
        assertEquals(4, GameScreen2.m_iState);
        Phone.restart();
        Phone.until(() -> GameScreen2.m_iState == 5, 100);
        assertEquals(1, GameScreen2.humanCounts[0]);
        assertEquals(1, GameScreen2.cpuCounts[0]);
        assertEquals(letter, GameScreen2.playerNames[0][1][0]);
    }
}
