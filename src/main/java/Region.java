import javax.microedition.lcdui.Canvas;

/**
 * What the canvas repaints after a tick.
 */
public abstract class Region {

	/**
	 * Called after each tick, unless the name entry has the screen.
	 */
	public abstract void repaint(Canvas canvas);
}
