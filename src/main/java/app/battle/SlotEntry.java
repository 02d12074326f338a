package app.battle;

/** A party member. */
public class SlotEntry {
    public byte classId;
}
