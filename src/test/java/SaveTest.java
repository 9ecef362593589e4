/*
 * Answers two questions, restarts on the same records and continues the saved game with its lives
 * and score. It then restarts again and starts a new game; no question asked before comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.Test;

public class SaveTest {

	@Test
	public void savedGameContinuesAndQuestionsDoNotRepeat() {
		Phone phone = Phone.start();
		Vector asked = new Vector();
		phone.singlePlayer(49);
		phone.waitState(7);
		asked.addElement(phone.message());
		phone.answer(true);
		phone.waitState(7);
		asked.addElement(phone.message());
		phone.answer(false);
		phone.waitMessage("Wrong! Life lost.");
		phone.waitMessage("This is a");
		int score = phone.number("score");

		phone.restart();
		phone.waitState(28);
		// The saved-game prompt at state 28 sits on layer 100, and STAR continues the game.
		assertEquals(100, phone.game.prompt.layer);
		phone.press(Phone.STAR);
		phone.waitMessage("Round 1");
		assertEquals(2, phone.number("lifeCount"));
		assertEquals(score, phone.number("score"));
		phone.waitState(7);
		assertFalse(asked.contains(phone.message()));
		asked.addElement(phone.message());

		phone.restart();
		phone.waitState(28);
		// POUND at the prompt drops the save: lives go back to 3 and the score to 0.
		phone.press(Phone.POUND);
		phone.waitMessage("How many players?");
		assertEquals(3, phone.number("lifeCount"));
		assertEquals(0, phone.number("score"));
		phone.singlePlayer(49);
		phone.waitState(7);
		assertFalse(asked.contains(phone.message()));
	}
}
