import javax.microedition.lcdui.Graphics;

/**
 * A number in the digit frames 0-9 of an image, in a box of maxDigits, centred where align is 2,
 * the digits style pixels apart, padded with zeros to minDigits (at first, all of them).
 */
public class NumberDisplay extends Sprite {

	private final int maxDigits;
	private int minDigits;
	private int align;
	private int style;
	private int value;

	public NumberDisplay(int x, int y, int maxDigits, SpriteImage digitImage) {
		super(x, y, digitImage);
		this.maxDigits = maxDigits;
		minDigits = maxDigits;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setMinDigits(int digits) {
		minDigits = digits;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	private int width(int digits) {
		// Three digits 8 wide and 2 apart: 3 * 8 + 2 * 2 = 28.
		return digits * image.getFrameBounds()[2] + (digits - 1) * style;
	}

	public int[] getBounds() {
		int width = width(maxDigits);
		int height = image.getFrameBounds()[3];
		// The box is always maxDigits wide, centred on pos.
		return new int[]{pos[0] - width / 2, pos[1] - height / 2, width, height};
	}

	public void paint(int dx, int dy, Graphics g) {
		if (!visible) {
			return;
		}
		// The sign is dropped: -5 shows as 5.
		StringBuffer digits = new StringBuffer(String.valueOf(Math.abs(value)));
		while (digits.length() < minDigits) {
			digits.insert(0, '0');
		}
		// Only the last maxDigits digits show: 12345 in a box of 3 gives 345.
		String text = digits.toString().substring(Math.max(0, digits.length() - maxDigits));
		int[] bounds = getBounds();
		// Align 2 centres the digits in the box; any other value starts them at its left.
		int x = bounds[0] + dx + (align == 2 ? (bounds[2] - width(text.length())) / 2 : 0);
		int digitWidth = image.getFrameBounds()[2];
		for (int i = 0; i < text.length(); i++, x += digitWidth + style) {
			image.setFrame(text.charAt(i) - '0');
			// Digits are drawn by their centre, so half a width in from x.
			image.draw(g, x + digitWidth / 2, pos[1] + dy);
		}
	}
}
