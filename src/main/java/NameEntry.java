/*
 * Asks for a name after a high score, letter by letter, and keeps it with the score. start() takes
 * the game's id and score and seeds the name, which is static and so shared by every instance. The
 * canvas passes each key to handleKey while its mode is 114. UP and DOWN step the letter at the
 * cursor through LETTERS, wrapping at either end. RIGHT and LEFT move the cursor, and FIRE
 * confirms once the trimmed name isn't empty. confirm() writes the score and name as the record
 * that isHighScore reads its best score from. Then either the listener hears FIRE or the MIDlet
 * ends.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The name entry: UP/DOWN change the letter at the cursor, RIGHT/LEFT move it, FIRE confirms.
 * On confirm a high score is kept with the name; then the listener hears of it, or with none the
 * game ends.
 */
public class NameEntry extends Sprite {

	private static final String LETTERS = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static String defaultName = "Player";
	private static StringBuffer name = new StringBuffer();
	private final GameCanvas app;
	private String gameId;
	private int score;
	private int cursor;

	public NameEntry(GameCanvas app) {
		this.app = app;
		// The same slot setId writes.
		props[2] = 12071;
	}

	public static void setDefaultName(String text) {
		defaultName = text;
	}

	public static String getName() {
		return name.toString().trim();
	}

	public void start(String gameId, int score) {
		this.gameId = gameId;
		this.score = score;
		// With an empty default a single space is used, so charAt(cursor) at 0 works in handleKey
		// and paint.
		name = new StringBuffer(defaultName.length() > 0 ? defaultName : " ");
		cursor = 0;
	}

	public void handleKey(int key) {
		int action = app.getGameAction(key);
		switch (action) {
			case Canvas.UP:
			case Canvas.DOWN:
				// Example: LETTERS has 63 characters, and DOWN on ' ' gives -1, so (-1 + 63) % 63
				// = 62, which is '9'. A character not in LETTERS has index -1, so UP turns it into
				// ' '.
				int letter = LETTERS.indexOf(name.charAt(cursor)) + (action == Canvas.UP ? 1 : -1);
				name.setCharAt(cursor, LETTERS.charAt((letter + LETTERS.length()) % LETTERS.length()));
				break;
			case Canvas.RIGHT:
				// Moving past the end appends a space, so cursor stays below name.length().
				if (++cursor == name.length()) {
					name.append(' ');
				}
				break;
			case Canvas.LEFT:
				if (cursor > 0) {
					cursor--;
				}
				break;
			case Canvas.FIRE:
				// Trimmed, so a name of spaces only is never confirmed.
				if (getName().length() > 0) {
					confirm();
				}
				break;
		}
	}

	private void confirm() {
		// The stored best is checked again; the record is written only if the score still beats
		// it.
		if (app.isHighScore(score)) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				// The score comes first, as the int that isHighScore reads, then the name in
				// writeUTF's form.
				out.writeInt(score);
				out.writeUTF(getName());
				out.close();
				GameCanvas.saveRecord(gameId, bytes.toByteArray());
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (listener != null) {
			listener.onSpriteNotify(this, Canvas.FIRE);
		}
		else {
			app.quit();
		}
	}

	/**
	 * The whole screen: the score, the name and its cursor.
	 */
	public void paint(int dx, int dy, Graphics g) {
		Font font = Font.getDefaultFont();
		int width = GameCanvas.screenWidth;
		int height = GameCanvas.screenHeight;
		g.setColor(RectRegion.rgb(RectRegion.fillColor));
		g.fillRect(0, 0, width, height);
		g.setColor(RectRegion.rgb(RectRegion.outlineColor));
		g.drawRect(2, 2, width - 5, height - 5);
		g.setColor(0xffffff);
		g.drawString("Enter your name", width / 2, height / 4, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Score " + score, width / 2, height / 4 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
		String text = name.toString();
		// Centred on the untrimmed text, so trailing spaces shift it left.
		int x = (width - font.stringWidth(text)) / 2;
		int y = height / 2;
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		// The underline sits below the character at the cursor, starting after the width of the
		// characters before it.
		int cursorX = x + font.substringWidth(text, 0, cursor);
		g.fillRect(cursorX, y + font.getHeight(), font.charWidth(text.charAt(cursor)), 2);
	}
}
