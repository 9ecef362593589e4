import java.util.Vector;

import javax.microedition.media.Manager;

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
		int id = paths.indexOf(path);
		if (id < 0) {
			try {
				javax.microedition.media.Player player = Manager.createPlayer(
						ResourceLoader.getResourceAsStream(path), "audio/midi");
				player.realize();
				paths.addElement(path);
				players.addElement(player);
				id = players.size() - 1;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	private javax.microedition.media.Player player(int id) {
		return (javax.microedition.media.Player) players.elementAt(id);
	}

	/**
	 * Plays from the start, 0 loops: for ever.
	 */
	public void play(int id, int loops) {
		if (id >= 0) {
			try {
				javax.microedition.media.Player player = player(id);
				player.stop();
				player.setMediaTime(0);
				player.setLoopCount(loops == 0 ? -1 : loops);
				player.start();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stop(int id) {
		if (id >= 0) {
			try {
				player(id).stop();
			}
			catch (Exception e) {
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
