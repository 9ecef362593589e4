/**
 * Hears what happens to a sprite: removed, about to fire its delay, at a tween's bound, or
 * an attribute run out.
 */
public interface SpriteListener {

	/** The sprite was removed (its delay ran out, or remove() was called). */
	void onAction(Sprite sprite);

	/** Asked before a delayed sprite fires; false keeps it. */
	boolean onSpriteCheck(Sprite sprite);

	/**
	 * The sprite's tween reached its bound with an event set; false: the listener changed the
	 * sprites and the group updates no more of them this tick.
	 */
	boolean onSpriteKey(Sprite sprite, int action, int event);

	/** An attribute of the sprite ran out (24: its ticks). */
	void onSpriteNotify(Sprite sprite, int action);
}
