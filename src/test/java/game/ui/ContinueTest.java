/*
 * For each of the three games in turn, starts a match with one human and one CPU, plays the
 * human's turns by key presses until it waits to roll again, records the position as text and
 * leaves through the pause menu. It then reopens the set-up, answers yes to continue, and checks
 * that a different scene object holds the same position text. The reflection helpers read private
 * fields of whichever scene the screen holds, while Phone paints the frames and sends the keys.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** Job 9: each game, left through the pause menu on a human's turn, continues from the same position. */
public class ContinueTest {
    /**
     * Looks the field up on the owner's runtime class only, because getDeclaredField does not
     * search superclasses, so an inherited field ends in IllegalStateException.
     */
    private static Object get(Object owner, String name) {
        return get(owner, owner.getClass(), name);
    }

    /**
     * The class is passed in so that static fields can be read with a null owner, as the
     * OptionsMenu check does; any reflection failure is rethrown unchecked with its cause.
     */
    private static Object get(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(Object owner, String name) {
        // Field.get boxes an int field as Integer, so this cast fits int fields only; a field of
        // another type throws ClassCastException.
        return (Integer) get(owner, name);
    }

    private static Object scene(int game) {
        GameScreen2 screen = Phone.midlet().game;
        // Game 0 maps to m_oFirst, 1 to m_oSecond and any other number to m_oThird.
        return game == 0 ? screen.m_oFirst : game == 1 ? (Object) screen.m_oSecond : screen.m_oThird;
    }

    /** The fields that make up the position of each game, as text. */
    private static String position(Object scene, int game) {
        // Row order must match the game numbers that scene uses, since each row is picked by the
        // same index.
        String[][] names = {
                {"currentPlayer", "roundNumber", "phase", "categoryScores", "bonusEarned"},
                {"cursorPile", "subStep", "state", "cardData", "pileScore"},
                {"current", "turnState", "points", "bar", "off"}};
        StringBuilder text = new StringBuilder();
        for (String name : names[game]) {
            Object value = get(scene, name);
            // Arrays are printed by content rather than by identity, so two separate scenes with
            // equal arrays give equal text; other values use their toString.
            text.append(name).append('=').append(value instanceof int[][] ? Arrays.deepToString((int[][]) value)
                    : value instanceof int[] ? Arrays.toString((int[]) value)
                    : value instanceof boolean[] ? Arrays.toString((boolean[]) value) : value).append(' ');
        }
        return text.toString();
    }

    /** True on the human's turn while the game waits for fire to roll. */
    private static boolean humanWaitsToRoll(Object scene, int game) {
        // In every branch, player 0 must be on turn: Yams also needs introState 0, Ludo accepts
        // state 0 or 2 with neither dropState nor flyState at 1, and any other game compares
        // turnState with BackgammonGame.T_ROLL.
        switch (game) {
            case 0:
                return number(scene, "currentPlayer") == 0 && number(scene, "phase") == 0 && number(scene, "introState") == 0;
            case 1:
                return number(scene, "cursorPile") == 0 && (number(scene, "state") == 0 || number(scene, "state") == 2)
                        && number(scene, "dropState") != 1 && number(scene, "flyState") != 1;
            default:
                return number(scene, "current") == 0 && number(scene, "turnState") == BackgammonGame.T_ROLL;
        }
    }

    /** Human keys: Yams rolls once and takes the first free category; the others roll and take the first choices.
     *  Ludo plays on until the human has moved a token. */
    private static void playTurns(Object scene, int game, int turns) {
        for (int frame = 0; ; frame++) {
            // Gives up after 20000 passes and reports the position text.
            if (frame > 20000) throw new AssertionError("no progress: " + position(scene, game));
            boolean waiting = humanWaitsToRoll(scene, game);
            // The counter drops only on passes where the human waits: with 3, the third such pass
            // returns. For Ludo, pileScore[0] must also be above zero, or the loop goes on.
            if (waiting && --turns <= 0 && (game != 1 || ((int[]) get(scene, "pileScore"))[0] > 0)) return;
            // This check comes before the generic fire branch, so Yams phase 1 on the human's turn
            // gets UP, UP, FIRE instead of a plain FIRE.
            if (game == 0 && number(scene, "currentPlayer") == 0 && number(scene, "phase") == 1) {
                Phone.press(Phone.UP);
                Phone.press(Phone.UP);
                Phone.press(Phone.FIRE);
            } else if (waiting || frame % 4 == 0) {
                Phone.press(Phone.FIRE);
            } else {
                Phone.frames(1);
            }
        }
    }

    private static void pauseAndLeave() {
        Phone.press(Phone.RIGHT_SOFT);
        // Once the pause menu (mode 10) is ready, four DOWN presses and FIRE open the confirm
        // screen 12, and FIRE there answers yes.
        Phone.until(() -> MenuScreen.currentMode == 10, 10);
        Phone.menuReady();
        Phone.press(Phone.DOWN, 4);
        Phone.menu(Phone.FIRE, 12);
        Phone.press(Phone.FIRE); // yes
        Phone.until(() -> GameScreen2.m_iState == 4 && MenuScreen.currentScreen == 0, 100);
        Phone.menuReady();
    }

    /** Starts the game with the key, waits for the end of its intro. */
    private static Object startAndWaitForTheBoard(int game, int key) {
        Phone.press(key);
        Phone.until(() -> GameScreen2.m_iState == 2, 10);
        Object scene = scene(game);
        // Yams is read through its state field and the other games through phase; the wait is for
        // value 2.
        String field = game == 0 ? "state" : "phase";
        Phone.until(() -> number(scene, field) == 2, 100);
        return scene;
    }

    @Test
    public void eachGameContinuesFromThePositionItWasLeftIn() throws Exception {
        Phone.toMainMenu(0);
        for (int game = 0; game < 3; game++) {
            Phone.toSetUp(game);
            Object first = startAndWaitForTheBoard(game, Phone.LEFT_SOFT); // 1 human, 1 CPU
            playTurns(first, game, 3);
            String left = position(first, game);
            pauseAndLeave();

            Phone.toSetUp(game);
            // Reads OptionsMenu's static state with a null owner; 2 is expected when a saved game
            // is offered.
            assertEquals("continue?", 2, get(null, OptionsMenu.class, "state"));
            Object second = startAndWaitForTheBoard(game, Phone.FIRE); // yes
            // A new scene object means equal text cannot come from the old object being reused.
            assertNotSame(first, second);
            assertEquals(left, position(second, game));

            // Leaving again brings the menu back to screen 0, where the next toSetUp starts.
            pauseAndLeave();
        }
    }
}
