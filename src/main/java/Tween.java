/**
 * Moves its sprite across by the speed (3) each tick between the left (1) and right (0) bounds.
 * At a bound it stops and tells the listener the event (4); with no event it turns back.
 */
public class Tween extends Animation {

	private final Sprite target;

	public Tween(Sprite target, int capacity) {
		super(capacity);
		this.target = target;
	}

	boolean update() {
		int speed = get(3);
		if (speed == 0) {
			return true;
		}
		// Moving right heads for bound 0, moving left for bound 1.
		int bound = speed > 0 ? 0 : 1;
		int limit = get(bound);
		target.pos[0] += speed;
		if (speed > 0 ? target.pos[0] < limit : target.pos[0] > limit) {
			return true;
		}
		// Clamped so an overshoot stops on the bound, e.g. pos 95, speed 10, limit 100: 100.
		target.pos[0] = limit;
		int event = get(4);
		if (event == 0) {
			set(3, -speed);
			return true;
		}
		set(3, 0);
		return target.listener == null || target.listener.onSpriteKey(target, bound, event);
	}
}
