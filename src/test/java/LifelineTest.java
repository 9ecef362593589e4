/*
 * Uses every 50/50 and pass, checking that each one takes its count down and what it removes. A
 * lifeline with none left only shakes its door, and a high enough score earns another 50/50.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LifelineTest {

	/**
	 * Counts the answers taken off, meaning those not enabled.
	 */
	private static int wiped(boolean[] enabled) {
		int count = 0;
		for (int i = 0; i < 4; i++) {
			count += enabled[i] ? 0 : 1;
		}
		return count;
	}

	/** A lifeline with none left shakes its door, then the answer is awaited again. */
	private static void shakes(Phone phone, int key, String count) {
		phone.press(key);
		phone.waitState(8);
		phone.waitState(7);
		assertEquals(0, phone.number(count));
	}

	@Test
	public void fiftyFiftiesPassesAndBonuses() {
		Phone phone = Phone.start();
		// Raises the tick from the 2 ms that Phone.start sets to 10 ms.
		GameCanvas.tickMillis = 10;
		phone.singlePlayer(49);
		for (int fifty = 2; fifty >= 0; fifty--) {
			phone.waitState(7);
			phone.press(Phone.STAR);
			phone.waitMessage("50/50");
			// the loop shows "50/50" before it takes the cards away, and the question after
			phone.until("the question back", () -> phone.game.state == 7 && !phone.message().equals("50/50"));
			assertEquals(fifty, phone.number("fiftyCount"));
			boolean[] enabled = (boolean[]) phone.field("answerEnabled");
			assertEquals(2, wiped(enabled));
			assertTrue(enabled[phone.number("correctIndex")]);
			// Picks the first disabled key among the first three answers: enabled {true, false,
			// true, false} gives 1. Two of the four answers are gone, so at least one of them lies
			// in 0 to 2.
			int gone = enabled[0] ? (enabled[1] ? 2 : 1) : 0;
			// Pressing a removed answer's key leaves the question waiting in state 7.
			phone.press(49 + gone);
			assertEquals(7, phone.game.state);
			if (fifty == 0) {
				shakes(phone, Phone.STAR, "fiftyCount");
			}
			phone.answer(true);
		}
		for (int pass = 2; pass >= 0; pass--) {
			phone.waitState(7);
			String question = phone.message();
			phone.press(Phone.POUND);
			// A pass shows "pass" and the next question's opening before the new question itself,
			// so both are skipped.
			phone.until("the next question", () -> phone.game.state == 7 && !phone.message().equals(question)
					&& !phone.message().equals("pass") && !phone.message().startsWith("This is a"));
			assertEquals(pass, phone.number("passCount"));
		}
		shakes(phone, Phone.POUND, "passCount");
		// A right answer from 245 earns a 50/50, sets the next one due at 500, and earns no pass.
		phone.set("score", 245);
		phone.answer(true);
		phone.until("a 50/50 earned", () -> phone.number("fiftyCount") == 1);
		assertEquals(500, phone.number("nextFiftyScore"));
		assertEquals(0, phone.number("passCount"));
	}
}
