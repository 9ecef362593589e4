/*
 * Runs the trivia MIDlet in MicroEmulator without a window, finds its MainCanvas and TriviaGame,
 * and drives them by calling the canvas's key handlers. Every wait polls a condition each
 * millisecond for up to 30 seconds. TriviaGame's private fields are read and set by reflection.
 * start() or restart() must run first, since they fill canvas and game.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The game started as MicroEmulator starts it, with no window, played through the canvas's keys.
 */
class Phone {

	/**
	 * Game-key codes are negative; STAR and POUND are the '*' and '#' characters, and answers are
	 * keys 49 to 52, '1' to '4'.
	 */
	static final int UP = -1;
	static final int DOWN = -2;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int STAR = 42;
	static final int POUND = 35;
	/**
	 * The phone started last, which start() quits if it has not exited, so its game does not run
	 * beside the next one.
	 */
	private static Phone last;
	MainCanvas canvas;
	TriviaGame game;

	/** A new phone, its record stores empty, with the game started (the last one's ended). */
	static Phone start() {
		if (last != null && !last.exited()) {
			last.canvas.quit();
		}
		// Sets the game tick to 2 ms before the MIDlet starts.
		GameCanvas.tickMillis = 2;
		Headless.main(new String[]{"--usesystemclassloader", "TriviaMIDlet"});
		last = new Phone();
		return last.attach(null);
	}

	/** The game ended and started again on the same phone, its records kept. */
	Phone restart() {
		// Keeps the MIDlet that ran before, quits it, and starts the MIDlet again in the same
		// emulator, whose record stores survive; attach then waits for a new instance.
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		if (before instanceof TriviaMIDlet) {
			canvas.quit();
		}
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return attach(before);
	}

	private Phone attach(MIDlet before) {
		until("the game's start", () -> {
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			// The old instance or any other MIDlet is ignored until the new game's canvas has a
			// screen; the wait ends at state 28 or 29.
			Displayable shown = midlet == before || !(midlet instanceof TriviaMIDlet) ? null
					: Display.getDisplay(midlet).getCurrent();
			if (shown instanceof MainCanvas && ((MainCanvas) shown).currentScreen != null) {
				canvas = (MainCanvas) shown;
				game = (TriviaGame) canvas.currentScreen;
			}
			return game != null && (game.state == 28 || game.state == 29);
		});
		return this;
	}

	boolean exited() {
		return !(MIDletBridge.getCurrentMIDlet() instanceof TriviaMIDlet);
	}

	void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		// A key counts as handled once the canvas's event queue is empty.
		until("the key handled", () -> canvas.events.isEmpty());
	}

	static void pause(int millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	void until(String what, Condition condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.holds()) {
				if (System.currentTimeMillis() > end) {
					// The failure names the game's state and message, or -1 and "" before a game
					// is found.
					throw new AssertionError("no " + what + "; state " + (game == null ? -1 : game.state)
							+ ", message " + (game == null ? "" : message()));
				}
				Thread.sleep(1);
			}
		}
		catch (AssertionError e) {
			throw e;
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	void waitState(int state) {
		until("state " + state, () -> game.state == state);
	}

	void waitMessage(String start) {
		until("message " + start, () -> message().startsWith(start));
	}

	String message() {
		String[] pages = (String[]) field("pages");
		// The first page of the shown message, or "" when there is none.
		return pages == null || pages[0] == null ? "" : pages[0];
	}

	Object field(String name) {
		try {
			Field field = TriviaGame.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(game);
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	int number(String name) {
		// Reflection returns an int field boxed as an Integer.
		return ((Integer) field(name)).intValue();
	}

	void set(String name, int value) {
		try {
			Field field = TriviaGame.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(game, value);
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the answers, then gives the right one or a wrong one still on show. */
	void answer(boolean right) {
		waitState(7);
		int correct = number("correctIndex");
		int choice = correct;
		boolean[] enabled = (boolean[]) field("answerEnabled");
		// For a wrong answer, steps round from the right one to the next answer still enabled:
		// correct answer 3 with answer 0 removed gives 1.
		while (!right && (choice == correct || !enabled[choice])) {
			choice = (choice + 1) % 4;
		}
		press(49 + choice);
		// Waits for the game to leave state 7, so the next call sees the answer's outcome.
		until("the answer taken", () -> game.state != 7);
	}

	/** From the player menu: one player, the difficulty chosen by its key. */
	void singlePlayer(int difficultyKey) {
		waitState(29);
		press(FIRE);
		waitMessage("How hard");
		waitState(7);
		press(difficultyKey);
		waitMessage("This is a");
	}
}
