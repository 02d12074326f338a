package app.battle;

/** type 0 is a hit, 1 a dodge. */
public class AttackResult {
    public byte type;
    public short damage;
    public int procResult;
}
