package app.battle;

/**
 * Records which classes have their statics set up, by class id.
 */
public final class Static {
    private static boolean[] registered = new boolean[64];

    public static void regClass(int id) {
        registered[id] = true;
    }

    public static void unregClass(int id) {
        registered[id] = false;
    }

    public static boolean isRegistered(int id) {
        return registered[id];
    }
}
