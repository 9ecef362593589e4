/*
 * Starts the trivia game. The canvas is built on the first start only, so a resume after a pause
 * shows the same one, and pause and destroy are passed on to its current screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the trivia game's canvas, made once, and its loop.
 */
public class TriviaMIDlet extends MIDlet {

	private MainCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new MainCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
	}

	protected void pauseApp() {
		if (canvas.currentScreen != null) {
			canvas.currentScreen.onSuspend();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null && canvas.currentScreen != null) {
			canvas.currentScreen.releaseResources();
		}
	}
}
