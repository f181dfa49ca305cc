/*
 * Saves and loads the game's settings and per-game records as one byte record under the key "RMS",
 * and copies raw per-game save buffers to and from one record for each of the three gameKeys.
 * saveState writes GameScreen2 static fields with DataOutputStream, and loadState reads them back
 * into the same fields in the same order. Any field added to one method must be added at the same
 * position in the other, or every later value is read from the wrong bytes.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class RecordStore2
{
    /**
     * writeSlot and readSlot use the slot as an index into this array, so only 0 to 2 are valid;
     * any other slot throws inside their try blocks, which catch it.
     */
    public static final String[] gameKeys = { "GAME_YATS", "GAME_DADA", "GAME_BAG" };

    public static void saveState() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try
        {
            out.writeUTF(GameScreen2.m_strLanguage);
            out.writeBoolean(GameScreen2.loadingFlag);
            out.writeBoolean(GameScreen2.m_bSavingAllowed);

            // Each of the three games writes one boolean, two ints, five scores, five names and a
            // 4 by 8 table of ints, which is 33 ints per game in all.
            for (int i = 0; i < 3; i++)
            {
                out.writeBoolean(GameScreen2.startsNew[i]);
                out.writeInt(GameScreen2.humanCounts[i]);
                out.writeInt(GameScreen2.cpuCounts[i]);

                for (int j = 0; j < 5; j++) {
                    out.writeInt(GameScreen2.m_aiScoreTable[i][j]);
                }
                for (int j = 0; j < 5; j++) {
                    out.writeUTF(GameScreen2.m_astrNamesTable[i][j]);
                }

                for (int j = 0; j < 4; j++) {
                    for (int k = 0; k < 8; k++) {
                        out.writeInt(GameScreen2.playerNames[i][j][k]);
                    }
                }
            }
            out.flush();

            // The record is created only when it does not exist yet and is then overwritten with
            // the full buffer.
            if (!RecordStorage.existsRecord("RMS")) {
                RecordStorage.createRecord("RMS", buffer.size());
            }
            RecordStorage.saveRecord("RMS", buffer.toByteArray());

            buffer.close();
            out.close();
        }
        catch (Exception ex)
        {
            // Failures are caught here and are not passed to the caller, so a failed save leaves
            // no sign.
            new StringBuffer().append("SavePref\n").append(ex.toString()).toString();
        }
    }

    public static boolean loadState()
    {
        try
        {
            byte[] data = null;
            // A missing record returns false and leaves every GameScreen2 field unchanged.
            if ((data = RecordStorage.loadRecord("RMS")) != null)
            {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream dataIn = new DataInputStream(byteIn);
                try
                {
                    GameScreen2.m_strLanguage = dataIn.readUTF();
                    GameScreen2.loadingFlag = dataIn.readBoolean();
                    GameScreen2.m_bSavingAllowed = dataIn.readBoolean();

                    for (int i = 0; i < 3; i++)
                    {
                        GameScreen2.startsNew[i] = dataIn.readBoolean();
                        GameScreen2.humanCounts[i] = dataIn.readInt();
                        GameScreen2.cpuCounts[i] = dataIn.readInt();

                        for (int j = 0; j < 5; j++) {
                            GameScreen2.m_aiScoreTable[i][j] = dataIn.readInt();
                        }
                        for (int j = 0; j < 5; j++) {
                            GameScreen2.m_astrNamesTable[i][j] = dataIn.readUTF();
                        }

                        for (int j = 0; j < 4; j++) {
                            for (int k = 0; k < 8; k++) {
                                GameScreen2.playerNames[i][j][k] = dataIn.readInt();
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A read that fails partway returns false, but the fields already read keep
                    // their new values, so a truncated record leaves the state partly loaded.
                    return false;
                }
                byteIn.close();
                dataIn.close();
                return true;
            }
        }
        catch (Exception ex2)
        {
            return false;
        }
        return false;
    }

    public static void writeSlot(ByteArrayOutputStream buffer, int slot)
    {
        try
        {
            if (!RecordStorage.existsRecord(RecordStore2.gameKeys[slot])) {
                // The same create-then-save order as saveState, keyed by the slot's game name;
                // errors are ignored.
                RecordStorage.createRecord(RecordStore2.gameKeys[slot], buffer.size());
            }
            RecordStorage.saveRecord(RecordStore2.gameKeys[slot], buffer.toByteArray());

            buffer.close();
        }
        catch (Exception ex)
        {
        }
    }

    public static byte[] readSlot(int slot)
    {
        try
        {
            // Returns whatever the storage call returns for the slot's key. Null is returned only
            // when that call throws, or when the slot is out of range.
            return RecordStorage.loadRecord(RecordStore2.gameKeys[slot]);
        }
        catch (Exception ex) {
        }
        return null;
    }
}
