import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The MIDI sounds, an MMAPI player each, by id.
 */
public class SoundPlayer {

	private final Vector paths = new Vector();
	final Vector players = new Vector();

	/**
	 * The id of the sound, loaded once; -1 where it can't be played.
	 */
	public int load(String path) {
		// A path loaded before keeps its id. Ids index both vectors, which grow together.
		int id = paths.indexOf(path);
		if (id < 0) {
			try {
				// The player is added first; if creating it throws, neither vector grows and -1 is
				// returned.
				players.addElement(create(path));
				paths.addElement(path);
				id = paths.size() - 1;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	private static javax.microedition.media.Player create(String path) throws Exception {
		javax.microedition.media.Player player = Manager.createPlayer(
				ResourceLoader.getResourceAsStream(path), "audio/midi");
		player.realize();
		return player;
	}

	private javax.microedition.media.Player player(int id) {
		return (javax.microedition.media.Player) players.elementAt(id);
	}

	/**
	 * Plays from the start, 0 loops: for ever. A player closed at its end is made again.
	 */
	public void play(int id, int loops) {
		if (id >= 0) {
			try {
				// Stopped first so that it starts again from the beginning.
				stop(id);
				// A closed player can't start again, so a new one from the same path takes its id.
				if (player(id).getState() == javax.microedition.media.Player.CLOSED) {
					players.setElementAt(create((String) paths.elementAt(id)), id);
				}
				javax.microedition.media.Player player = player(id);
				player.setMediaTime(0);
				// For MMAPI -1 loops for ever, so 0 is turned into it.
				player.setLoopCount(loops == 0 ? -1 : loops);
				player.start();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stop(int id) {
		// Only a started player is stopped; an id of -1 does nothing.
		if (id >= 0 && player(id).getState() == javax.microedition.media.Player.STARTED) {
			try {
				player(id).stop();
			}
			catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopAll() {
		for (int id = 0; id < players.size(); id++) {
			stop(id);
		}
	}
}
