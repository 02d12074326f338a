/*
 * An item entry: an id and its tier number.
 */
package unnamed;

public class TierItem {
	public int id;
	public int tier;
}
