package unnamed;

/**
 * result 0 is a hit, 1 a block.
 */
public class Attack {
	public byte result;
	public short damage;
	public int effect;
}
