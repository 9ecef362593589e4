/*
 * Checks sound states. The theme plays at the player menu, hiding the canvas stops every player
 * and showing it restarts the theme. The tick plays during a quickfire question until a wrong
 * answer ends it.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

	private static int state(String soundId) throws Exception {
		Field field = TriviaGame.class.getDeclaredField(soundId);
		field.setAccessible(true);
		// The sound id field is static, and its value indexes the canvas's shared player list.
		return ((Player) MainCanvas.soundPlayer.players.elementAt(field.getInt(null))).getState();
	}

	private static void playing(Phone phone, String soundId) {
		phone.until(soundId + " playing", () -> state(soundId) == Player.STARTED);
	}

	@Test
	public void themeTickAndFocus() throws Exception {
		Phone phone = Phone.start();
		phone.waitState(29);
		playing(phone, "themeSoundId");
		phone.canvas.hideNotify();
		for (int id = 0; id < MainCanvas.soundPlayer.players.size(); id++) {
			assertEquals(false, ((Player) MainCanvas.soundPlayer.players.elementAt(id)).getState() == Player.STARTED);
		}
		phone.canvas.showNotify();
		playing(phone, "themeSoundId");

		phone.singlePlayer(49);
		for (int right = 0; right < 4; right++) {
			phone.answer(true);
		}
		phone.waitMessage("Quickfire round.");
		phone.press(Phone.FIRE);
		phone.waitState(7);
		playing(phone, "ticSoundId");
		phone.answer(false);
		phone.waitMessage("Wrong! Quickfire round over.");
		// The tick goes back to PREFETCHED, and the theme plays again.
		phone.until("the tick stopped", () -> state("ticSoundId") == Player.PREFETCHED);
		playing(phone, "themeSoundId");
	}
}
