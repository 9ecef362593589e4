import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font from a .gfnt file: its colour (int), glyph height, first character and count
 * (bytes), then each glyph's width and one byte of pixels a row, the leftmost pixel high.
 */
public class BitmapFont {

	final int height;
	final int color;
	private final int first;
	private final byte[] widths;
	private final byte[][] glyphs;

	public BitmapFont(String path) throws IOException {
		DataInputStream in = new DataInputStream(ResourceLoader.getResourceAsStream(path));
		color = in.readInt();
		height = in.readUnsignedByte();
		first = in.readUnsignedByte();
		int count = in.readUnsignedByte();
		widths = new byte[count];
		glyphs = new byte[count][height];
		for (int i = 0; i < count; i++) {
			widths[i] = in.readByte();
			in.readFully(glyphs[i]);
		}
		in.close();
	}

	private int glyph(char c) {
		int index = c - first;
		// A character outside the font draws as glyph 0, so no character ever indexes past the
		// tables.
		return index >= 0 && index < widths.length ? index : 0;
	}

	int lineWidth(String line) {
		int width = 0;
		for (int i = 0; i < line.length(); i++) {
			width += widths[glyph(line.charAt(i))];
		}
		return width;
	}

	/**
	 * The height of the text laid out in the style's wrap width.
	 */
	public int stringHeight(String text, TextStyle style) {
		// Spacing goes between lines only: two lines of height 10 with spacing 2 give 2 * 12 - 2 =
		// 22.
		return wrap(text, style).size() * (height + style.lineSpacing) - style.lineSpacing;
	}

	/**
	 * The lines of the text: one, or wrapped at word ends in the style's wrap width.
	 */
	Vector wrap(String text, TextStyle style) {
		Vector lines = new Vector();
		// Flag 32 turns wrapping on; without it the text is one line however wide.
		if ((style.flags & 32) == 0) {
			lines.addElement(text);
			return lines;
		}
		Vector words = splitWords(text);
		String line = "";
		for (int i = 0; i < words.size(); i++) {
			String word = (String) words.elementAt(i);
			// A first word wider than the wrap width still takes a line of its own and is never
			// split.
			if (line.length() > 0 && lineWidth(line + " " + word) > style.wrapWidth) {
				lines.addElement(line);
				line = word;
			}
			else {
				// An empty text has no words, so it lays out as one empty line.
				line = line.length() == 0 ? word : line + " " + word;
			}
		}
		lines.addElement(line);
		return lines;
	}

	public static Vector splitWords(String text) {
		Vector words = new Vector();
		int start = 0;
		// Runs of spaces add no empty words.
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			if (end > start) {
				words.addElement(text.substring(start, end));
			}
			start = end + 1;
		}
		return words;
	}

	/**
	 * Draws one line, its top left at x, y.
	 */
	void drawLine(Graphics g, String line, int x, int y, int rgb) {
		g.setColor(rgb);
		for (int i = 0; i < line.length(); i++) {
			int index = glyph(line.charAt(i));
			for (int row = 0; row < height; row++) {
				int bits = glyphs[index][row] & 0xff;
				// Bits shift out to the left, and the row stops at its last set pixel: row 0xA0
				// fills columns 0 and 2.
				for (int col = 0; bits != 0; col++, bits = (bits << 1) & 0xff) {
					if ((bits & 0x80) != 0) {
						g.fillRect(x + col, y + row, 1, 1);
					}
				}
			}
			// Each glyph moves the pen by its own width.
			x += widths[index];
		}
	}
}
