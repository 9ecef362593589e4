/*
 * Draws a message panel: layout() adds the insets and margins to the label's wrapped text size, or
 * to rect's size when fixedSize is set. draw() fills that box, strokes a border inward from its
 * edge, then draws the label inside it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The message panel: a text on a filled, bordered box, padded by its insets and margins.
 * fixedSize keeps the text area at rect's size. The panel draws no icon.
 */
public class TextBox extends TextLabel {

	public int marginX;
	public int marginY;
	public boolean fixedSize;
	public int[] rect = new int[4];
	private final int[] insets;
	private int background;
	private int border;
	private int width;
	private int height;

	public TextBox(BitmapFont font, TextStyle style, String text, int[] insets, SpriteImage icon,
			int iconAlign, int iconOffset) {
		super(font, style, text, null);
		this.insets = insets;
	}

	/**
	 * Must run again after fixedSize, rect or the margins change, and width and height stay 0
	 * until it or setText runs. Example: text 50 by 20, insets {4,3,4,3}, marginX 6 and marginY 4
	 * give 64 by 30.
	 */
	public void layout() {
		width = (fixedSize ? rect[2] : super.getWidth()) + insets[0] + insets[2] + marginX;
		height = (fixedSize ? rect[3] : super.getHeight()) + insets[1] + insets[3] + marginY;
	}

	public void setText(String text) {
		super.setText(text);
		layout();
	}

	public void setTextColor(int[] rgb) {
		color = rgb;
	}

	public void setBackgroundColor(int[] rgb) {
		background = RectRegion.rgb(rgb);
	}

	public void setBorder(int pixels) {
		border = pixels;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	/**
	 * y is the box's bottom. Each border pixel is one rectangle inset by i, in the label's own
	 * colour or else the font's. The text's bottom lies the top inset, half the vertical margin
	 * and the text height below the box's top.
	 */
	public void draw(Graphics g, int x, int y) {
		int top = y - height;
		g.setColor(background);
		g.fillRect(x, top, width, height);
		g.setColor(color == null ? font.color : RectRegion.rgb(color));
		for (int i = 0; i < border; i++) {
			g.drawRect(x + i, top + i, width - 1 - 2 * i, height - 1 - 2 * i);
		}
		super.draw(g, x + insets[0] + marginX / 2, top + insets[1] + marginY / 2 + super.getHeight());
	}
}
