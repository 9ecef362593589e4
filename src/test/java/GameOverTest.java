/*
 * Plays single-player games to the end and checks the high-score record. A first score is kept
 * with the name edited at the entry, and after a restart a zero-point game counts as no high
 * score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class GameOverTest {

	private static void loseAllLives(Phone phone) {
		// Four wrong answers take every life and end the game.
		for (int life = 0; life < 4; life++) {
			phone.answer(false);
		}
		phone.waitMessage("Wrong! It's game over for you!");
	}

	/** After the score: the rank, then the farewell. */
	private static void rankAndFarewell(Phone phone, String rank) {
		phone.waitState(4);
		phone.press(Phone.FIRE);
		phone.waitMessage(rank);
		phone.waitMessage("See you again soon...");
	}

	@Test
	public void gameOverKeepsAHighScoreWithItsName() throws Exception {
		// The name entry starts from "Player"; one UP changes its first letter, so "Qlayer" is
		// stored.
		NameEntry.setDefaultName("Player");
		Phone phone = Phone.start();
		// With no record kept yet, only a score above 0 counts as high.
		assertFalse(phone.canvas.isHighScore(0));
		assertTrue(phone.canvas.isHighScore(1));
		phone.singlePlayer(49);
		phone.waitState(7);
		int points = 10 * (phone.number("difficulty") + 1);
		phone.answer(true);
		loseAllLives(phone);
		phone.waitMessage("New high score...");
		rankAndFarewell(phone, "You're a pub quiz beginner.");
		phone.until("the name entry", () -> phone.canvas.mode == 114);
		assertFalse(phone.exited());
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		phone.until("the exit", phone::exited);
		// The record holds the score as an int, then the name in UTF.
		DataInputStream best = GameCanvas.openRecord(phone.canvas.gameId);
		assertEquals(points, best.readInt());
		assertEquals("Qlayer", best.readUTF());
		// A later score must be strictly greater than the stored one to count.
		assertFalse(phone.canvas.isHighScore(points - 1));
		assertFalse(phone.canvas.isHighScore(points));
		assertTrue(phone.canvas.isHighScore(points + 1));

		phone.restart();
		// The restart keeps the record store, and POUND at the prompt starts a new game.
		phone.waitState(28);
		phone.press(Phone.POUND);
		phone.singlePlayer(49);
		loseAllLives(phone);
		phone.waitMessage("Final score...");
		rankAndFarewell(phone, "You're a pub quiz beginner.");
		phone.until("the exit", phone::exited);
		// At exit the canvas is left in mode 107.
		assertEquals(107, phone.canvas.mode);
	}
}
