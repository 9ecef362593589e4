/**
 * How a text is laid out: colour (-1: the font's own), line spacing, flags (2: lines centred,
 * 32: wrapped) and the width it wraps in.
 */
public class TextStyle {

	/**
	 * -1 means the font's own colour.
	 */
	final int color;
	final int lineSpacing;
	/**
	 * 2: lines centred; 32: wrapped in wrapWidth.
	 */
	final int flags;
	final int wrapWidth;

	public TextStyle(int color, int lineSpacing, int flags, int wrapWidth) {
		this.color = color;
		this.lineSpacing = lineSpacing;
		this.flags = flags;
		this.wrapWidth = wrapWidth;
	}
}
