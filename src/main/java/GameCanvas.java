import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The engine's canvas: runs the loop, hands keys to the screen on the loop's thread, paints it,
 * and keeps the records, sounds and texts the screens use.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

	public static int screenWidth;
	public static int screenHeight;
	/** Ticks a blink lasts. */
	public static int flashRate = 4;
	/** Milliseconds a tick lasts. */
	public static int tickMillis = 66;

	public GameScreen currentScreen;
	/** The NameEntry. */
	public Sprite nameEntry;
	/** 0 up arrow, 2 down arrow, 3 the "more" marker, a grid cell each. */
	public SpriteImage[] iconSprites;
	public String gameId = "trivia";
	/** 107: the screen plays; 114: the name entry has the keys and the screen. */
	public int mode = 107;
	protected final MIDlet midlet;
	/** Keys (Integer) and commands waiting for the loop, each kept until it is handled. */
	protected final Vector events = new Vector();
	private int keyStates;
	private Thread loop;
	private volatile boolean running;
	private Hashtable properties;

	public GameCanvas(MIDlet midlet) {
		this.midlet = midlet;
		screenWidth = getWidth();
		screenHeight = getHeight();
		// The cell follows the width: 240 wide gives 18, 176 gives 12, anything under 176 gives 8.
		GameScreen.gridSize = screenWidth >= 640 ? 48 : screenWidth >= 480 ? 36 : screenWidth >= 320 ? 24
				: screenWidth >= 240 ? 18 : screenWidth >= 176 ? 12 : 8;
		nameEntry = new NameEntry(this);
		try {
			Image icons = Image.createImage("/icons.png");
			iconSprites = new SpriteImage[4];
			for (int i = 0; i < 4; i++) {
				iconSprites[i] = new SpriteImage(icons, i * GameScreen.gridSize, 0, GameScreen.gridSize,
						GameScreen.gridSize, 1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		// Only the first call starts a thread, since loop is never cleared.
		if (loop == null) {
			running = true;
			loop = new Thread(this);
			loop.start();
		}
	}

	public void run() {
		while (running) {
			long tickStart = System.currentTimeMillis();
			// An event stays at the head while it is handled and is removed after. Events queued
			// meanwhile are handled in this same tick.
			while (running && !events.isEmpty()) {
				handleEvent(events.firstElement());
				events.removeElementAt(0);
			}
			// With flag 1024 off, as the pause prompt sets it, neither the state nor the sprites
			// move.
			if ((currentScreen.flags & 1024) != 0) {
				currentScreen.updateState();
			}
			currentScreen.tick();
			// The name entry covers the whole screen, so all of it is repainted. Otherwise only
			// the screen's dirty region is.
			if (mode == 114) {
				repaint();
			}
			else {
				currentScreen.getDirtyRegion().repaint(this);
			}
			// Paints before the sleep, so painting counts toward the tick.
			serviceRepaints();
			try {
				// Sleeps what is left of the tick, at least 1 ms: a tick that took 20 ms sleeps 46
				// of 66.
				Thread.sleep(Math.max(1, tickMillis - (System.currentTimeMillis() - tickStart)));
			}
			catch (InterruptedException e) {
			}
		}
	}

	/**
	 * A key or command, on the loop's thread.
	 */
	protected void handleEvent(Object event) {
		// Only Integer keys reach here; other events must be taken by a subclass first.
		int key = ((Integer) event).intValue();
		if (mode == 114) {
			((NameEntry) nameEntry).handleKey(key);
		}
		else {
			currentScreen.keyPressed(key);
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (mode == 114) {
			nameEntry.paint(0, 0, g);
		}
		else if (currentScreen != null) {
			int[] view = currentScreen.viewport;
			// Clips to the screen's viewport; the whole screen has already been blacked.
			g.clipRect(view[0], view[1], view[2], view[3]);
			currentScreen.paint(0, 0, g);
		}
	}

	protected void keyPressed(int keyCode) {
		// One bit per game action, set while it is held.
		keyStates |= 1 << getGameAction(keyCode);
		events.addElement(new Integer(keyCode));
	}

	protected void keyReleased(int keyCode) {
		keyStates &= ~(1 << getGameAction(keyCode));
	}

	public boolean isKeyDown(int gameAction) {
		return (keyStates & (1 << gameAction)) != 0;
	}

	public void resetKeys() {
		keyStates = 0;
	}

	protected void hideNotify() {
		if (currentScreen != null) {
			currentScreen.onFocusChanged(true);
		}
	}

	protected void showNotify() {
		if (currentScreen != null) {
			currentScreen.onFocusChanged(false);
		}
	}

	/**
	 * Ends the game: a high score goes to the name entry first, which ends the MIDlet when the name
	 * is confirmed.
	 */
	public void exitGame() {
		// The score is read before the screen releases its resources.
		int score = currentScreen.getScore();
		currentScreen.releaseResources();
		if (isHighScore(score)) {
			((NameEntry) nameEntry).start(gameId, score);
			// From here on the loop paints, and keys go to, the name entry.
			mode = 114;
		}
		else {
			quit();
		}
	}

	void quit() {
		running = false;
		MainCanvas.soundPlayer.stopAll();
		midlet.notifyDestroyed();
	}

	/**
	 * The score beats the best kept for this game.
	 */
	public boolean isHighScore(int score) {
		try {
			DataInputStream in = openRecord(gameId);
			int best = in.readInt();
			in.close();
			// Only a score above the best kept counts; an equal one does not.
			return score > best;
		}
		catch (Exception e) {
			// With no record, or one that can't be read, any score above 0 is a high score.
			return score > 0;
		}
	}

	/**
	 * A text from the key=value lines of /texts.properties.
	 */
	public String getProperty(String key) {
		// Read once, on first use. If reading fails, the texts found so far are kept and missing
		// keys give null.
		if (properties == null) {
			properties = new Hashtable();
			try {
				InputStream in = ResourceLoader.getResourceAsStream("/texts.properties");
				StringBuffer line = new StringBuffer();
				// The loop goes on past the end while a last line without a newline remains; the
				// next -1 then ends it.
				for (int c = in.read(); c != -1 || line.length() > 0; c = in.read()) {
					if (c == '\n' || c == -1) {
						// trim also drops the \r of CRLF lines.
						String text = line.toString().trim();
						int equals = text.indexOf('=');
						// Lines without '=', or starting with it, are skipped. The first '='
						// splits, so a value may hold '='. A later key replaces an earlier one.
						if (equals > 0) {
							properties.put(text.substring(0, equals).trim(), text.substring(equals + 1).trim());
						}
						line.setLength(0);
					}
					else {
						line.append((char) c);
					}
				}
				in.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (String) properties.get(key);
	}

	public int loadSound(String name) {
		return MainCanvas.soundPlayer.load("/" + name + ".mid");
	}

	/**
	 * 0 loops: for ever.
	 */
	public static void playSound(int id, int loops) {
		MainCanvas.soundPlayer.play(id, loops);
	}

	public DataInputStream openSaveData() throws RecordStoreException {
		return openRecord("save");
	}

	public void saveData(byte[] data) {
		saveRecord("save", data);
	}

	/**
	 * The record kept under the name; throws where there is none.
	 */
	public static DataInputStream openRecord(String name) throws RecordStoreException {
		// false: a store that doesn't exist throws instead of being made.
		RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			// Only record 1 is used. The stream reads the record's bytes, so the store can close
			// before the stream is read.
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		}
		finally {
			store.closeRecordStore();
		}
	}

	public static void saveRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			// A new store has no record yet; after that, record 1 is overwritten.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			}
			else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
