/*
 * Plays a two-player game in turns until both players are out. Names are entered on each player's
 * first turn, and a wrong answer passes the handset. The winner and scores are then announced, and
 * a new game keeps the names but resets lives, scores and the finished flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MultiplayerTest {

	/** Takes the handset: the name entry where the player has no name yet, then the round. */
	private static void takeHandset(Phone phone, String name, int ups) {
		phone.waitMessage("Pass the handset to " + name + "...");
		phone.waitState(4);
		phone.press(Phone.FIRE);
		// An ups of -1 means the player already has a name and no entry shows. Otherwise the entry
		// appears at state 32 and takes that many UP presses before FIRE.
		if (ups >= 0) {
			phone.until("the name entry", () -> phone.canvas.mode == 114);
			assertEquals(32, phone.game.state);
			for (int i = 0; i < ups; i++) {
				phone.press(Phone.UP);
			}
			phone.press(Phone.FIRE);
		}
		phone.waitMessage("Round ");
	}

	private static Player player(Phone phone, int index) {
		return ((Player[]) phone.field("players"))[index];
	}

	/** A player out of lives: the score, the rank, then the next player. */
	private static void playerOut(Phone phone, String name, boolean highScore) {
		phone.waitMessage("Wrong! It's game over for " + name + "!");
		phone.waitMessage(highScore ? "New high score..." : "Final score...");
		phone.waitState(4);
		phone.press(Phone.FIRE);
		// Only a high score opens the name entry, at state 30.
		if (highScore) {
			phone.until("the name entry", () -> phone.canvas.mode == 114);
			assertEquals(30, phone.game.state);
			phone.press(Phone.FIRE);
		}
		phone.waitMessage("You're a pub quiz");
	}

	@Test
	public void twoPlayersTakeTurnsUntilBothAreOut() {
		Phone phone = Phone.start();
		phone.waitState(29);
		// UP sets the game to two players.
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		phone.waitMessage("OK - starting a game with 2 players...");
		phone.waitMessage("How hard");
		// For two players the state is 7 before the cards slide in, and a key then is lost: press again.
		phone.until("the difficulty taken", () -> {
			if (phone.game.state == 7) {
				phone.press(49);
			}
			return !phone.message().startsWith("How hard");
		});
		// Eleven UP presses make the first name "Alayer 1"; Player 2 keeps its name with no
		// presses.
		takeHandset(phone, "Player 1", 11);
		assertEquals("Round 1 - Alayer 1", phone.message());
		// Each wrong answer costs a life and hands the phone over; player 2 scores once before
		// missing.
		phone.answer(false);
		takeHandset(phone, "Player 2", 0);
		assertEquals("Round 1 - Player 2", phone.message());
		phone.answer(true);
		phone.answer(false);
		// Two more misses each leave both players on 0 lives but still playing, so the next miss
		// ends each one.
		for (int life = 0; life < 2; life++) {
			takeHandset(phone, "Alayer 1", -1);
			phone.answer(false);
			takeHandset(phone, "Player 2", -1);
			phone.answer(false);
		}
		takeHandset(phone, "Alayer 1", -1);
		assertEquals(0, player(phone, 0).lifeCount);
		assertEquals(0, player(phone, 1).lifeCount);
		phone.answer(false);
		// Player 1 never scored, so there is no high score; player 2's one right answer is a new
		// high score on the empty store.
		playerOut(phone, "Alayer 1", false);
		assertTrue(player(phone, 0).finished);
		takeHandset(phone, "Player 2", -1);
		phone.answer(false);
		playerOut(phone, "Player 2", true);
		phone.waitMessage("Player 2 wins! The final scores on the doors are...");
		assertTrue(player(phone, 1).finished);
		// FIRE leads to the offer of another game, and key 49 accepts it.
		phone.press(Phone.FIRE);
		phone.waitMessage("How about another game?");
		phone.waitState(7);
		phone.press(49);
		phone.waitMessage("OK, here we go...");
		// There is no name entry this time, because the players kept their names.
		takeHandset(phone, "Alayer 1", -1);
		for (int i = 0; i < 2; i++) {
			assertEquals(3, player(phone, i).lifeCount);
			assertEquals(0, player(phone, i).score);
			assertFalse(player(phone, i).finished);
		}
		assertEquals(0, phone.number("score"));
	}
}
