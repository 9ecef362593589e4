import java.io.InputStream;

/**
 * Reads the resources of the MIDlet's jar or classes.
 */
public class ResourceLoader {

	public static InputStream getResourceAsStream(String path) {
		// A path starting with '/' is from the root; a missing resource gives null.
		return ResourceLoader.class.getResourceAsStream(path);
	}
}
