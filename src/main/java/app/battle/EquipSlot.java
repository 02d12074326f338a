/*
 * An equipped item: its id, template, durability and wear count.
 */
package app.battle;

public class EquipSlot {
    public int id;
    public ItemTemplate template;
    public int durability;
    public int wearCount;
}
