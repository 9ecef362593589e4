/*
 * Lays out and draws a text in a bitmap font. The font wraps the text by the style, the width is
 * the widest wrapped line and the height comes from the font. draw() sets each line one font
 * height plus the style's spacing below the one before.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text in a bitmap font and a style; color, where given, overrides the style's.
 */
public class TextLabel {

	final BitmapFont font;
	final TextStyle style;
	String text;
	int[] color;

	public TextLabel(BitmapFont font, TextStyle style, String text, int[] color) {
		this.font = font;
		this.style = style;
		this.text = text;
		this.color = color;
	}

	public void setText(String text) {
		this.text = text;
	}

	int getWidth() {
		Vector lines = font.wrap(text, style);
		int width = 0;
		for (int i = 0; i < lines.size(); i++) {
			width = Math.max(width, font.lineWidth((String) lines.elementAt(i)));
		}
		return width;
	}

	int getHeight() {
		return font.stringHeight(text, style);
	}

	/**
	 * Draws the text, x its left, y its bottom.
	 */
	public void draw(Graphics g, int x, int y) {
		// Colour order: the label's own, then the style's unless it is -1, then the font's.
		int rgb = color != null ? RectRegion.rgb(color) : style.color != -1 ? style.color : font.color;
		Vector lines = font.wrap(text, style);
		int top = y - font.stringHeight(text, style);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// With flag 2 each line is centred in wrapWidth: a 60-pixel line in a width of 100
			// gets offset 20.
			int offset = (style.flags & 2) != 0 ? (style.wrapWidth - font.lineWidth(line)) / 2 : 0;
			font.drawLine(g, line, x + offset, top + i * (font.height + style.lineSpacing), rgb);
		}
	}
}
