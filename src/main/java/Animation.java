import java.util.Hashtable;

/**
 * What moves a sprite each tick, steered by numbered values.
 */
public abstract class Animation {

	private final Hashtable values;

	protected Animation(int capacity) {
		values = new Hashtable(capacity);
	}

	public void set(int key, int value) {
		// Setting a key again replaces its value.
		values.put(new Integer(key), new Integer(value));
	}

	public int get(int key) {
		Integer value = (Integer) values.get(new Integer(key));
		// A key never set reads as 0.
		return value == null ? 0 : value.intValue();
	}

	/**
	 * One tick; false when the listener changed the sprites.
	 */
	abstract boolean update();
}
