/*
 * At start the game shows the player menu and holds 25 questions queued for each of the three
 * levels.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsAtThePlayerMenuWithQuestionsQueued() {
		Phone phone = Phone.start();
		phone.waitState(29);
		assertEquals("How many players?", phone.message());
		Vector[] queues = (Vector[]) phone.field("questionQueues");
		for (int level = 0; level < 3; level++) {
			assertEquals(25, queues[level].size());
		}
	}
}
