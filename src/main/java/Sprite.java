import javax.microedition.lcdui.Graphics;

/**
 * A thing on the screen: an image centred on pos, in a group, taking the loop's ticks.
 */
public class Sprite {

	public int[] pos = new int[2];
	/**
	 * props[2] holds the id; props[24] counts ticks down to a notice.
	 */
	public short[] props = new short[25];
	public int layer;
	public SpriteImage image;
	public SpriteListener listener;
	public Animation animator;
	SpriteGroup parent;
	int flags = 1024;
	boolean visible = true;
	private int flashRate;
	private int flashCount;
	private int delay;

	public Sprite() {
	}

	public Sprite(SpriteImage image) {
		this.image = image;
	}

	public Sprite(int x, int y, SpriteImage image) {
		pos[0] = x;
		pos[1] = y;
		this.image = image;
	}

	/**
	 * {left, top, width, height}.
	 */
	public int[] getBounds() {
		int w = 0;
		int h = 0;
		if (image != null) {
			int[] frame = image.getFrameBounds();
			w = frame[2];
			h = frame[3];
		}
		return new int[]{pos[0] - w / 2, pos[1] - h / 2, w, h};
	}

	public void setX(int x) {
		// Moves by the difference, so x becomes the new left edge whatever the size.
		pos[0] += x - getBounds()[0];
	}

	public void setY(int y) {
		pos[1] += y - getBounds()[1];
	}

	public void setRight(int x) {
		pos[0] += x - getRight();
	}

	public void setBottom(int y) {
		pos[1] += y - getBottom();
	}

	public int getRight() {
		int[] bounds = getBounds();
		return bounds[0] + bounds[2];
	}

	public int getBottom() {
		int[] bounds = getBounds();
		return bounds[1] + bounds[3];
	}

	public void setId(short id) {
		props[2] = id;
	}

	public void setAttribute(int index, byte value) {
		// The byte widens to a short and keeps its sign.
		props[index] = value;
	}

	public void show() {
		visible = true;
	}

	public void hide() {
		visible = false;
		// Blinking stops too, or the next blink would show it again.
		flashRate = 0;
	}

	/**
	 * Blinks every n ticks; 0: steady.
	 */
	public void setFlashMode(int n) {
		flashRate = n;
		flashCount = 0;
		if (n == 0) {
			// Steady means shown.
			visible = true;
		}
	}

	/**
	 * 1024: the sprite takes ticks.
	 */
	public void setFlag(int flag, boolean on) {
		flags = on ? flags | flag : flags & ~flag;
	}

	/**
	 * After n ticks the sprite is removed.
	 */
	public void setDelay(int n) {
		delay = n;
	}

	public void setAnimator(Animation animation) {
		animator = animation;
	}

	/**
	 * Takes the sprite off its group and tells its listener, once.
	 */
	public void remove() {
		if (parent != null) {
			parent.sprites.removeElement(this);
			parent = null;
		}
		SpriteListener heard = listener;
		// The listener is cleared before it is called, so a remove made from inside onAction
		// doesn't call it again.
		listener = null;
		if (heard != null) {
			heard.onAction(this);
		}
	}

	public void paint(int dx, int dy, Graphics g) {
		if (visible && image != null) {
			image.draw(g, pos[0] + dx, pos[1] + dy);
		}
	}

	/**
	 * One tick of the loop; false when the sprites were changed and the group must stop.
	 */
	boolean tick() {
		if ((flags & 1024) == 0) {
			return true;
		}
		// On the delay's last tick the sprite is removed, unless the listener's onSpriteCheck says
		// no. Then it stays, with the delay at 0.
		if (delay > 0 && --delay == 0 && (listener == null || listener.onSpriteCheck(this))) {
			remove();
			// false: the group's list changed, so its tick stops here.
			return false;
		}
		if (animator != null && !animator.update()) {
			return false;
		}
		// With n = 4 the sprite shows or hides on every 4th tick.
		if (flashRate > 0 && ++flashCount >= flashRate) {
			flashCount = 0;
			visible = !visible;
		}
		// Counts down one a tick; on reaching 0 the listener hears notice 24, once.
		if (props[24] > 0 && --props[24] == 0 && listener != null) {
			listener.onSpriteNotify(this, 24);
		}
		if (image != null) {
			image.tick();
		}
		return true;
	}
}
