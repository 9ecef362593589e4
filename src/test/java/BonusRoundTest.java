/*
 * Plays normal rounds of four right answers, each followed by a bonus round, and checks the score
 * the bonus leaves behind. Quickfire and gamble rounds alternate, and each is won, lost or left to
 * lapse.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusRoundTest {

	/**
	 * Four right answers end a normal round.
	 */
	private static void normalRound(Phone phone) {
		for (int right = 0; right < 4; right++) {
			phone.answer(true);
		}
	}

	/** Waits for the tally after a bonus round: the next normal round begins. */
	private static int scoreAfter(Phone phone) {
		// The score is read once the next round's "Round " message shows, so the bonus is already
		// counted in it.
		phone.waitMessage("Round ");
		return phone.number("score");
	}

	/** The questions taken from the files so far, all levels. */
	private static int asked(Phone phone) {
		int[] pointers = (int[]) phone.field("questionPointers");
		return pointers[0] + pointers[1] + pointers[2];
	}

	@Test
	public void quickfireAndGambleRounds() {
		Phone phone = Phone.start();
		phone.singlePlayer(49);
		normalRound(phone);
		phone.waitMessage("Quickfire round.");
		int score = phone.number("score");
		phone.press(Phone.FIRE);
		phone.answer(true);
		phone.waitMessage("Correct! Total bonus 10 points.");
		phone.waitState(7);
		// After one right quickfire answer, the time left reads 89.
		assertEquals(89, phone.number("quickfireTime"));
		phone.answer(false);
		phone.waitMessage("Wrong! Quickfire round over.");
		assertEquals(score + 10, scoreAfter(phone));

		normalRound(phone);
		phone.waitMessage("Set the amount you want to bet.");
		phone.waitState(9);
		score = phone.number("score");
		// Two UP presses and one DOWN leave the bet at 5, so each press moves it by 5.
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		phone.press(Phone.DOWN);
		assertEquals(5, phone.number("bet"));
		// Holding UP for 800 ms repeats the raise: the bet ends above 10, in steps of 5, and no
		// higher than 50 or the score.
		phone.canvas.keyPressed(Phone.UP);
		Phone.pause(800);
		phone.canvas.keyReleased(Phone.UP);
		int bet = phone.number("bet");
		assertTrue(bet > 10 && bet <= 50 && bet <= score && bet % 5 == 0);
		int asked = asked(phone);
		phone.press(Phone.FIRE);
		phone.waitMessage("You've bet " + bet + " points.");
		phone.waitState(7);
		// Placing the bet draws exactly one question from the files.
		assertEquals(asked + 1, asked(phone));
		phone.answer(true);
		phone.waitMessage("Correct! You won " + 2 * bet + " points.");
		assertEquals(score + 2 * bet, scoreAfter(phone));

		normalRound(phone);
		phone.waitMessage("Quickfire round.");
		score = phone.number("score");
		phone.press(Phone.FIRE);
		// No answer is given, so the quickfire time runs out and the score stays as it was.
		phone.waitMessage("Out of time - quickfire round over");
		assertEquals(score, scoreAfter(phone));

		normalRound(phone);
		phone.waitState(9);
		score = phone.number("score");
		phone.press(Phone.UP);
		bet = phone.number("bet");
		phone.press(Phone.FIRE);
		phone.answer(false);
		phone.waitMessage("Wrong! You lost " + bet + " points.");
		assertEquals(score - bet, scoreAfter(phone));

		normalRound(phone);
		phone.waitMessage("Quickfire round.");
		phone.press(Phone.FIRE);
		// A wrong first answer ends the quickfire round at once, with no points.
		phone.answer(false);
		normalRound(phone);
		phone.waitState(9);
		score = phone.number("score");
		// Lowering the bet to zero gives "Chicken!", leaves the score unchanged, and roundType
		// reads 1 once the next round begins.
		while (phone.number("bet") > 0) {
			phone.press(Phone.DOWN);
		}
		phone.press(Phone.FIRE);
		phone.waitMessage("Chicken!");
		assertEquals(score, scoreAfter(phone));
		assertEquals(1, phone.number("roundType"));
	}
}
