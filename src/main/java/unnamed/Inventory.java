package unnamed;

import java.util.Vector;

/**
 * The local account's lists, filled by the server: TierItem, GradedItem and misc entries.
 */
public final class Inventory {
	public static Vector tierItems = new Vector();
	public static Vector gradedItems = new Vector();
	public static Vector miscItems = new Vector();
}
