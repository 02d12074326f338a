/*
 * An owned item: its template, level and durability.
 */
package unnamed;

public class Item {
	public int id;
	public ItemTemplate template;
	public int level;
	public int durability;
}
