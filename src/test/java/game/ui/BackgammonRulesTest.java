/*
 * Unit checks of the rule methods of BackgammonGame with no screen. Each test starts from the
 * standard position, often clears the points to build a small position, then calls targetFor,
 * rollDice, playMove and endTurn directly. It checks points, bar, off and the turn state, and the
 * writePosition/readPosition round trip.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class BackgammonRulesTest {

	private BackgammonGame game;

	@Before
	public void setUp() {
		game = new BackgammonGame();
		game.newGame();
	}

	/**
	 * Empties only the points; bar, off and score keep newGame's zeros.
	 */
	private void clear() {
		for (int i = 0; i < 24; i++) game.points[i] = 0;
	}

	@Test
	public void closedPointIsRefused() {
		clear();
		game.points[10] = 1;
		game.points[7] = -2;
		// Player 0 moves from 10 with die 3 to 7: two opposing checkers close it, a single one
		// does not.
		assertEquals(-1, game.targetFor(0, 10, 3));
		game.points[7] = -1;
		assertEquals(7, game.targetFor(0, 10, 3));
		// standard start: player 0 cannot land on 11 (five opposing checkers)
		game.newGame();
		assertEquals(-1, game.targetFor(0, 12, 1));
	}

	@Test
	public void hitGoesToBarAndMustEnterFirst() {
		clear();
		game.points[10] = 1;
		game.points[7] = -1;
		game.points[0] = -1;
		game.rollDice(3, 5);
		// The hit leaves die 5 live, so the turn does not end by itself; endTurn is called to hand
		// over.
		assertEquals(7, game.playMove(10, 3));
		assertEquals(1, game.points[7]);
		assertEquals(1, game.bar[1]);
		game.endTurn();
		assertEquals(1, game.current);
		// Point sources are refused while a checker is on the bar; BAR with die 2 enters player 1
		// at point 1.
		assertEquals(-1, game.targetFor(1, 0, 2));
		assertEquals(1, game.targetFor(1, BackgammonGame.BAR, 2));
		game.rollDice(2, 4);
		assertEquals(1, game.sourceCount);
		assertEquals(BackgammonGame.BAR, game.sources[0]);
		game.playMove(BackgammonGame.BAR, 2);
		assertEquals(0, game.bar[1]);
		assertEquals(-1, game.points[1]);
	}

	@Test
	public void bearOffOnlyWhenAllHome() {
		clear();
		game.points[3] = 14;
		game.points[10] = 1;
		game.points[20] = -15;
		assertFalse(game.allHome(0));
		// Refused while the checker on 10 is outside home.
		assertEquals(-1, game.targetFor(0, 3, 4));
		game.points[10] = 0;
		game.points[5] = 1;
		assertTrue(game.allHome(0));
		assertEquals(BackgammonGame.OFF, game.targetFor(0, 3, 4));
		// a larger die only for the furthest checker
		assertEquals(-1, game.targetFor(0, 3, 6));
		assertEquals(BackgammonGame.OFF, game.targetFor(0, 5, 6));
		// Die 4 from point 3 gives dest -1, an exact bear-off.
		game.rollDice(4, 1);
		game.playMove(3, 4);
		assertEquals(1, game.off[0]);
		assertEquals(13, game.points[3]);
	}

	@Test
	public void doublesGiveFourMoves() {
		game.rollDice(2, 2);
		assertEquals(4, game.movesLeft);
		for (int i = 0; i < 3; i++) {
			// Each move goes from 12 to 10; the five checkers on 12 cover all four.
			game.playMove(12, 2);
			assertEquals(0, game.current);
		}
		assertEquals(3, game.points[10]);
		game.playMove(12, 2);
		assertEquals(1, game.current);
		assertEquals(BackgammonGame.T_ROLL, game.turnState);
	}

	@Test
	public void noLegalMovePassesTheTurn() {
		clear();
		// Player 1 holds 18-23, which are player 0's entry points for dice 6 to 1. The checker on
		// the bar cannot enter, and it blocks every other move.
		for (int i = 18; i < 24; i++) game.points[i] = -2;
		game.points[10] = -3;
		game.bar[0] = 1;
		game.points[5] = 14;
		assertFalse(game.rollDice(6, 3));
		assertEquals(BackgammonGame.T_PASS, game.turnState);
		game.endTurn();
		assertEquals(1, game.current);
		assertEquals(BackgammonGame.T_ROLL, game.turnState);
	}

	@Test
	public void saveThenLoadGivesSamePosition() throws Exception {
		game.rollDice(6, 5);
		// Moves 23 to 17 and leaves die 5 live, which the movesLeft check below expects.
		game.playMove(23, 6);
		game.score[0] = 7;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		game.writePosition(new DataOutputStream(buffer));
		// A fresh instance without newGame, so every compared value comes from the record.
		BackgammonGame copy = new BackgammonGame();
		copy.readPosition(new DataInputStream(new ByteArrayInputStream(buffer.toByteArray())));
		assertArrayEquals(game.points, copy.points);
		assertArrayEquals(game.bar, copy.bar);
		assertArrayEquals(game.off, copy.off);
		assertArrayEquals(game.score, copy.score);
		assertArrayEquals(game.moves, copy.moves);
		assertEquals(game.current, copy.current);
		assertEquals(game.die1, copy.die1);
		assertEquals(game.die2, copy.die2);
		assertEquals(1, copy.movesLeft);
		assertEquals(game.turnState, copy.turnState);
		assertEquals(game.winner, copy.winner);
	}
}
