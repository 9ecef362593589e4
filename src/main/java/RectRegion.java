import javax.microedition.lcdui.Canvas;

/**
 * A rectangle to repaint; fillColor and outlineColor colour the engine's own panels.
 */
public class RectRegion extends Region {

	public static int[] fillColor;
	public static int[] outlineColor;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public RectRegion(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void repaint(Canvas canvas) {
		// Repaints only this rectangle of the canvas.
		canvas.repaint(x, y, width, height);
	}

	/**
	 * {r, g, b} as 0xRRGGBB.
	 */
	static int rgb(int[] color) {
		// Each part must be 0-255: {255, 128, 0} gives 0xFF8000.
		return (color[0] << 16) | (color[1] << 8) | color[2];
	}
}
