package unnamed;

/**
 * Types 0..2 are weapon, armor and head; 3..7 carried items.
 */
public class ItemTemplate {
	public byte type;
	public short spriteId;
	public int value;
}
