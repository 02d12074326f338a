package unnamed;

/**
 * Types 0..2 are body, legs and hat; 3..7 weapons.
 */
public class ItemTemplate {
	public byte type;
	public short spriteId;
	public int value;
}
