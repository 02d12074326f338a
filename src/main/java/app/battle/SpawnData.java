/*
 * Holds one received character's values: position, look, stats, and slot ids and values kept in
 * two separate arrays. It has no behaviour of its own.
 */
package app.battle;

/** A character as the server sends it. */
public class SpawnData {
    public short headId;
    public short x;
    public short y;
    public String name;
    public int hp;
    public int level;
    public byte classId;
    public int mp;
    public int spawnLevel;
    public byte[] slotIds;
    public short[] slotValues;
    public int badgeLevel;
    public int titleId;
    public int defense;
    public int secondaryStat;
    public int element;
    public byte mountId;
    public byte moveStep;
    public short iconId;
    public int subType;
}
