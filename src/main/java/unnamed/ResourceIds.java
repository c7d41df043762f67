package unnamed;

/**
 * Fixed animation ids.
 */
public final class ResourceIds {

	/** The hero body's animation: its frame info lists the body images, the weapon images last. */
	public static final short WEAPONS = 1;
}
