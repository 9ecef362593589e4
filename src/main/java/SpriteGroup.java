/*
 * Keeps its children in a Vector ordered by layer, so later entries paint over earlier ones.
 * paint, tick and getBounds work on a copy taken under the Vector's lock, so a child's remove()
 * during a tick doesn't disturb the loop. Children are placed relative to the group's pos.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Sprites moved, blinked, hidden and ticked together; pos offsets them all.
 */
public class SpriteGroup extends Sprite {

	final Vector sprites = new Vector();

	public SpriteGroup() {
		// An empty image, with no frame and no text, so the group itself draws nothing.
		super(new SpriteImage());
	}

	/**
	 * Adds in layer order, after those of the same layer.
	 */
	public void addSprite(Sprite sprite) {
		synchronized (sprites) {
			int index = sprites.size();
			// Example: with layers [0, 0, 100], a new layer-0 sprite goes in at index 2, after the
			// other 0s and below the 100 prompt.
			while (index > 0 && ((Sprite) sprites.elementAt(index - 1)).layer > sprite.layer) {
				index--;
			}
			sprites.insertElementAt(sprite, index);
		}
		sprite.parent = this;
	}

	private Sprite[] children() {
		synchronized (sprites) {
			Sprite[] list = new Sprite[sprites.size()];
			sprites.copyInto(list);
			return list;
		}
	}

	public int[] getBounds() {
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int bottom = Integer.MIN_VALUE;
		Sprite[] list = children();
		for (int i = 0; i < list.length; i++) {
			int[] b = list[i].getBounds();
			// Children with no width, such as empty images, don't widen the union.
			if (b[2] == 0) {
				continue;
			}
			left = Math.min(left, b[0]);
			top = Math.min(top, b[1]);
			right = Math.max(right, b[0] + b[2]);
			bottom = Math.max(bottom, b[1] + b[3]);
		}
		// No sized child leaves left at MAX_VALUE, so the result is an empty rectangle at pos.
		if (left > right) {
			return new int[]{pos[0], pos[1], 0, 0};
		}
		return new int[]{left + pos[0], top + pos[1], right - left, bottom - top};
	}

	public void paint(int dx, int dy, Graphics g) {
		if (visible) {
			Sprite[] list = children();
			for (int i = 0; i < list.length; i++) {
				list[i].paint(dx + pos[0], dy + pos[1], g);
			}
		}
	}

	boolean tick() {
		if (!super.tick()) {
			return false;
		}
		// super.tick returns true when the flag is off, so the flag is checked again here to keep
		// the children still too.
		if ((flags & 1024) == 0) {
			return true;
		}
		Sprite[] list = children();
		for (int i = 0; i < list.length; i++) {
			// A child that an earlier listener removed this tick has lost its parent and is
			// skipped; the first false ends the pass.
			if (list[i].parent == this && !list[i].tick()) {
				return false;
			}
		}
		return true;
	}
}
