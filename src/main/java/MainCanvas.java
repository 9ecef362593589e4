/*
 * Starts the trivia game's screen, offering to continue when a saved game exists, then hands over
 * to the engine's loop. The Pause command and the Resume/Exit list both go through commandAction,
 * which only queues them on events. handleEvent then acts on them on the loop's thread, alongside
 * the keys. A choice of Resume undoes what showPauseMenu did: the prompt goes, ticks and
 * updateState come back, and the earlier state returns. The static helpers give the screens
 * randomness, images and the shared sound player.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The trivia game's canvas: opens the game screen, offers to continue a saved game, and has the
 * pause command and its menu.
 */
public final class MainCanvas extends GameCanvas implements CommandListener {

	/**
	 * One player for all sounds, reached as MainCanvas.soundPlayer by GameCanvas, GameScreen and
	 * the game.
	 */
	public static SoundPlayer soundPlayer = new SoundPlayer();
	private static final Random random = new Random();
	private final Command pauseCommand = new Command("Pause", Command.STOP, 1);
	private List menu;

	public MainCanvas(MIDlet midlet) {
		super(midlet);
		addCommand(pauseCommand);
		setCommandListener(this);
	}

	public void run() {
		currentScreen = new TriviaGame(this);
		currentScreen.onInit();
		try {
			// Opening the record only tests that a save exists; any exception here starts a fresh
			// game through onEnter instead.
			openSaveData().close();
			currentScreen.showPrompt(28, new String[]{"Continue your last game?", "* yes  # no"});
		}
		catch (Exception e) {
			currentScreen.onEnter();
		}
		// The loop reads currentScreen on every tick, so it starts only after the screen is set.
		super.run();
	}

	/**
	 * '*' and '#' as well as the actions.
	 */
	public int getGameAction(int keyCode) {
		// '*' and '#' come back as their own key codes, so a screen can tell them apart from the
		// actions.
		return keyCode == KEY_STAR || keyCode == KEY_POUND ? keyCode : super.getGameAction(keyCode);
	}

	public void commandAction(Command command, Displayable displayable) {
		// SELECT_COMMAND only comes from the implicit list, so the list itself is queued as the
		// marker; handleEvent then reads its selected index on the loop's thread.
		events.addElement(command == List.SELECT_COMMAND ? menu : command);
	}

	protected void handleEvent(Object event) {
		if (event == pauseCommand) {
			if (currentScreen.onExitRequest()) {
				exitGame();
			}
		}
		else if (event == menu) {
			// The canvas is shown again before the choice is acted on.
			Display.getDisplay(midlet).setCurrent(this);
			if (menu.getSelectedIndex() == 0) {
				currentScreen.prompt.remove();
				currentScreen.setFlag(1024, true);
				// pausedState is the state showPauseMenu kept before it put up the prompt.
				currentScreen.state = currentScreen.pausedState;
			}
			else {
				exitGame();
			}
		}
		else {
			super.handleEvent(event);
		}
	}

	/**
	 * The pause prompt's menu: Resume, Exit.
	 */
	public void openMenu() {
		// IMPLICIT, so picking an item sends SELECT_COMMAND straight to commandAction.
		menu = new List("Paused", List.IMPLICIT, new String[]{"Resume", "Exit"}, null);
		menu.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(menu);
	}

	/**
	 * Paints now.
	 */
	public void flushScreen() {
		repaint();
		serviceRepaints();
	}

	public void vibrate(int millis) {
		Display.getDisplay(midlet).vibrate(millis);
	}

	/**
	 * In [0, n).
	 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	/**
	 * True percent times in 100.
	 */
	public static boolean chance(int percent) {
		// chance(30): randomInt(100) gives 0 to 99, and 0 to 29 are true, so 30 values in 100.
		return randomInt(100) < percent;
	}

	public static Image createImage(String name) throws IOException {
		return Image.createImage("/" + name);
	}

	public static Image createBlankImage(int width, int height, int rgb) {
		// A new mutable image starts white, so it is filled with the colour asked for.
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(rgb);
		g.fillRect(0, 0, width, height);
		return image;
	}
}
