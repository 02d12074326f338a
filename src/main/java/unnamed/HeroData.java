/*
 * A plain field holder with no methods; whoever fills it decides what each field means and what
 * range it takes.
 */
package unnamed;

/**
 * A hero as the server sends it.
 */
public class HeroData {
	public short headId;
	public short x;
	public short y;
	public String name;
	public int hp;
	public int attackBonus;
	public byte heroType;
	public int mp;
	public int rank;
	public byte[] skillSlots;
	public short[] slotValues;
	public int markCount;
	public int titleIcon;
	public int defense;
	public int level;
	public int element;
	public byte mountId;
	public byte speed;
	public short statusIcon;
	public int appearance;
}
