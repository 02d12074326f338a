package unnamed;

/**
 * Records which classes have their statics set up, by class id.
 */
public final class Static {
	private static boolean[] registered = new boolean[64];

	public static void regClass(final int id) {
		Static.registered[id] = true;
	}

	public static void unregClass(final int id) {
		Static.registered[id] = false;
	}

	public static boolean isRegistered(final int id) {
		return Static.registered[id];
	}
}
