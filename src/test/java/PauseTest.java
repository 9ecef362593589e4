/*
 * Pauses a game through the canvas's pause command and checks the pause menu. Resume returns to
 * the question with flag 1024 set again, and POUND goes back to the player menu. Exit quits, but
 * with points it first asks for the name and stores it with the score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class PauseTest {

	private static void pause(Phone phone) throws Exception {
		// pauseCommand is private, so it is read by reflection and fired as if the user chose it.
		Field field = MainCanvas.class.getDeclaredField("pauseCommand");
		field.setAccessible(true);
		phone.canvas.commandAction((Command) field.get(phone.canvas), phone.canvas);
		phone.waitState(26);
		// Pausing clears flag 1024 and reaches state 26.
		assertEquals(0, phone.game.flags & 1024);
	}

	private static void choose(Phone phone, int item) {
		// STAR at the pause opens a List; the item is selected and SELECT_COMMAND is fired on it.
		phone.press(Phone.STAR);
		Display display = Display.getDisplay(phone.canvas.midlet);
		phone.until("the menu", () -> display.getCurrent() instanceof List);
		List menu = (List) display.getCurrent();
		menu.setSelectedIndex(item, true);
		phone.canvas.commandAction(List.SELECT_COMMAND, menu);
	}

	@Test
	public void pauseResumesOrStartsAgainOrExits() throws Exception {
		Phone phone = Phone.start();
		phone.singlePlayer(49);
		phone.waitState(7);
		pause(phone);
		// Item 0 resumes the game.
		choose(phone, 0);
		phone.waitState(7);
		assertTrue((phone.game.flags & 1024) != 0);
		phone.answer(true);
		phone.until("the points", () -> phone.number("score") > 0);

		phone.waitState(7);
		pause(phone);
		phone.press(Phone.POUND);
		phone.waitMessage("How many players?");
		phone.waitState(29);
		assertTrue((phone.game.flags & 1024) != 0);

		pause(phone);
		// Item 1 exits.
		choose(phone, 1);
		phone.until("the exit", phone::exited);
	}

	@Test
	public void exitWithPointsAsksForTheName() throws Exception {
		NameEntry.setDefaultName("Player");
		Phone phone = Phone.start();
		phone.singlePlayer(49);
		phone.waitState(7);
		phone.answer(true);
		phone.until("the points", () -> phone.number("score") > 0);
		phone.waitState(7);
		pause(phone);
		choose(phone, 1);
		phone.until("the name entry", () -> phone.canvas.mode == 114);
		Display display = Display.getDisplay(phone.canvas.midlet);
		// The menu was shown in place of the canvas, so the test waits until the canvas is back
		// before confirming the name.
		phone.until("the canvas shown", () -> display.getCurrent() == phone.canvas);
		phone.press(Phone.FIRE);
		phone.until("the exit", phone::exited);
		DataInputStream best = GameCanvas.openRecord(phone.canvas.gameId);
		// The stored score is the game's own, under the default name left unchanged.
		assertEquals(phone.number("score"), best.readInt());
		assertEquals("Player", best.readUTF());
	}
}
