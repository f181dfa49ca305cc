/*
 * Drives the app through the Phone helper, from the main menu into the setup of game slot 2. It
 * plays one whole game of one human against the CPU and one of two humans, by pressing keys. It
 * checks the result panel, the score table entry with the winner's name, and the return to menu
 * screen 1. Last it checks that the table's top score equals the higher winning score and that the
 * first five entries run high to low.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: whole Backgammon games played with keys, a human against the CPU then two humans, to the results and the wheel. */
public class BackgammonTest {
	@Test
	public void wholeGamesWithKeysGoToTheResultsTheScoreTableAndBackToTheWheel() throws Exception {
		Phone.toMainMenu(0);
		int[] winners = new int[2];
		for (int humans = 1; humans <= 2; humans++) {
			if (humans == 1) {
				Phone.toSetUp(2);
			} else { // from the wheel the first game came back to
				// The second round starts from the menu left by the first; fire opens the setup
				// state.
				Phone.frames(30);
				Phone.press(Phone.FIRE);
				Phone.until(() -> GameScreen2.m_iState == 10, 200);
			}
			assertEquals(110, GameScreen2.m_iSceneId);
			if (humans == 2) {
				// The extra press raises the count to two humans before confirming.
				Phone.press(Phone.RIGHT); // 2 humans, no CPU
			}
			Phone.press(Phone.LEFT_SOFT);
			Phone.until(() -> GameScreen2.m_iState == 2 && Phone.midlet().game.m_oThird != null, 10);
			BackgammonGame game = Phone.midlet().game.m_oThird;
			play(game, humans);

			// Two frames let paintSummary run, which makes the panel visible.
			Phone.frames(2);
			assertTrue(GameScreen2.messagePanel.visible);
			int p = game.winner;
			winners[humans - 1] = game.score[p];
			assertTrue(game.score[p] > game.score[1 - p]);
			// A CPU winner is expected under the name "CPU 1".
			String name = p < humans ? GameScreen2.bitmapText.toText(GameScreen2.playerNames[2][p]) : "CPU 1";
			assertTrue(contains(game.score[p], name));
			Phone.press(Phone.FIRE);
			Phone.until(() -> GameScreen2.m_iState == 4 && MenuScreen.currentScreen == 1, 10);
			assertEquals(2, MenuScreen.selectedIndex);
		}
		int[] table = GameScreen2.m_aiScoreTable[2];
		assertEquals(Math.max(winners[0], winners[1]), table[0]);
		for (int i = 1; i < 5; i++) {
			assertTrue(table[i - 1] >= table[i]);
		}
	}

	/**
	 * Scans the five rows of slot 2's table for this exact score and name.
	 */
	private static boolean contains(int score, String name) {
		for (int i = 0; i < 5; i++) {
			if (GameScreen2.m_aiScoreTable[2][i] == score && name.equals(GameScreen2.m_astrNamesTable[2][i])) return true;
		}
		return false;
	}

	// human turns: roll, the furthest-back checker (the nearest the edge when all are home), the largest die
	private static void play(BackgammonGame game, int humans) {
		for (int frames = 0; game.winner == -1; frames++) {
			// Caps the game at 50000 loop passes.
			assertTrue("game too long", frames < 50000);
			if (game.current >= humans) {
				Phone.frames(1);
			} else if (game.turnState == BackgammonGame.T_ROLL) {
				Phone.press(Phone.FIRE);
			} else if (game.turnState == BackgammonGame.T_PICK) {
				// Cursor 0 is the furthest-back source, and LEFT wraps it to the last, which is
				// the one nearest the edge.
				if (game.allHome(game.current)) {
					Phone.press(Phone.LEFT);
				}
				Phone.press(Phone.FIRE);
			} else if (game.turnState == BackgammonGame.T_TARGET) {
				int best = 0;
				// Picks the target reached by the largest die.
				for (int j = 1; j < game.targetCount; j++) {
					if (game.targetDice[j] > game.targetDice[best]) best = j;
				}
				// RIGHT steps the cursor forward; four presses cover the most targets a turn can
				// have.
				for (int k = 0; k < 4 && game.targetCursor != best; k++) {
					Phone.press(Phone.RIGHT);
				}
				Phone.press(Phone.FIRE);
			} else {
				Phone.frames(1);
			}
		}
	}
}
