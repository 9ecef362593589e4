/*
 * Plays a single-player normal round from the menu, checking the player count, the points by
 * level, a lost life and the quickfire round after four right answers. It also shows a long
 * message split into pages that the RIGHT key turns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class RoundTest {

	@Test
	public void singlePlayerPlaysANormalRound() {
		Phone phone = Phone.start();
		phone.waitState(29);
		// The player count steps and wraps: UP takes 1 to 2, DOWN twice takes it to 1 and then 6,
		// and UP brings it back to 1 for a single player.
		phone.press(Phone.UP);
		assertEquals(2, phone.number("playerCount"));
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		assertEquals(6, phone.number("playerCount"));
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		phone.waitMessage("OK - starting a single player game...");
		phone.waitMessage("How hard do you want to play?");
		phone.waitState(7);
		// Key 50 chooses the difficulty. The points for each right answer are read by the
		// question's level: 15, 25 or 35.
		phone.press(50);
		phone.waitMessage("Let the game commence...");
		phone.waitMessage("Round 1");
		int[] points = {15, 25, 35};
		int score = 0;
		for (int right = 0; right < 4; right++) {
			phone.waitMessage("This is a");
			phone.waitState(7);
			score += points[phone.number("difficulty")];
			phone.answer(true);
			int expected = score;
			phone.until("the score " + expected, () -> phone.number("score") == expected);
			if (right == 1) {
				phone.waitState(7);
				// After the second right answer, a wrong one takes a life, 3 to 2, and gives no
				// points.
				phone.answer(false);
				phone.waitMessage("Wrong! Life lost.");
				assertEquals(2, phone.number("lifeCount"));
			}
		}
		phone.waitMessage("Quickfire round.");
		assertEquals(2, phone.number("roundType"));
		assertEquals(score, phone.number("score"));
		assertTrue(score > 0);
	}

	@Test
	public void longMessagePagesWithRight() throws Exception {
		Phone phone = Phone.start();
		phone.singlePlayer(49);
		phone.waitState(7);
		StringBuffer text = new StringBuffer();
		// Forty words make a message too tall for one page.
		for (int i = 0; i < 40; i++) {
			text.append(" word").append(i);
		}
		Method showMessage = TriviaGame.class.getDeclaredMethod("showMessage", String.class);
		showMessage.setAccessible(true);
		showMessage.invoke(phone.game, text.toString().trim());
		String[] pages = (String[]) phone.field("pages");
		assertTrue(pages.length > 1);
		assertTrue(pages[0].endsWith("..."));
		BitmapFont font = (BitmapFont) phone.field("smallFont");
		// The first page ends in "..." and fits the message height in the small font.
		assertTrue(font.stringHeight(pages[0], (TextStyle) phone.field("labelStyle")) <= phone.number("messageHeight"));
		phone.press(Phone.RIGHT);
		assertEquals(1, phone.number("pageIndex"));
		assertEquals(pages[1], ((TextBox) phone.field("messageBox")).text);
	}
}
