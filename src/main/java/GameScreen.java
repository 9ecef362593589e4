import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of the game: the sprites on show, its state and the hooks the canvas calls.
 */
public abstract class GameScreen extends SpriteGroup {

	/** The layout's cell, from the screen's width (set by the canvas). */
	public static int gridSize = 12;
	public static int edgeOffset = 0;
	public GameCanvas app;
	public int state;
	/** The engine's prompt panel on show (pause, continue). */
	public Sprite prompt;
	/** The state the pause prompt took the place of. */
	int pausedState;
	int[] viewport;

	public GameScreen(GameCanvas canvas) {
		app = canvas;
	}

	public void onInit() {
		setViewport(null);
	}

	public abstract void onEnter();

	/**
	 * The part of the screen the canvas paints; null: the whole screen.
	 */
	public void setViewport(int[] rect) {
		// The default is sized from the screen when set, not when painted.
		viewport = rect != null ? rect : new int[]{0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight};
	}

	public void reloadSounds() {
		MainCanvas.soundPlayer.stopAll();
		loadSoundIds();
	}

	/**
	 * The whole screen again, after the name entry had it.
	 */
	public void restoreScreen() {
		setViewport(null);
		app.repaint();
	}

	/**
	 * Keys let go while the focus was away are never heard of, so none is held.
	 */
	public void onFocusChanged(boolean paused) {
		app.resetKeys();
	}

	/**
	 * The pause prompt; the game stands still until its menu or a new game.
	 */
	public void showPauseMenu() {
		// Pausing twice keeps the state from before the first pause.
		if (state != 26) {
			pausedState = state;
			showPrompt(26, new String[]{"* menu  # new game"});
			// Ticks and state updates stop until the menu's Resume turns flag 1024 on again.
			setFlag(1024, false);
		}
	}

	/**
	 * A panel of lines in the middle of the screen, in the state that reads its keys.
	 */
	void showPrompt(int promptState, String[] lines) {
		Font font = Font.getDefaultFont();
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, font.stringWidth(lines[i]));
		}
		// 4 pixels of margin on each side and 4 above the first line.
		width += 8;
		Image panel = MainCanvas.createBlankImage(width, lines.length * font.getHeight() + 8,
				RectRegion.rgb(RectRegion.fillColor));
		Graphics g = panel.getGraphics();
		g.setColor(RectRegion.rgb(RectRegion.outlineColor));
		g.drawRect(0, 0, width - 1, panel.getHeight() - 1);
		g.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], width / 2, 4 + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		// Sprites are centred on pos, so this centres the panel on the screen.
		prompt = new Sprite(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, new SpriteImage(panel));
		// Layer 100 puts the panel after, and so over, lower layers.
		prompt.layer = 100;
		addSprite(prompt);
		// The state is set only once the panel is on show.
		state = promptState;
	}

	public abstract boolean updateState();

	public abstract void keyPressed(int key);

	/**
	 * The pause command; true: exit the game.
	 */
	public abstract boolean onExitRequest();

	public abstract int getScore();

	public abstract void releaseResources();

	public abstract void onSuspend();

	public abstract void loadSoundIds();

	public abstract Region getDirtyRegion();
}
