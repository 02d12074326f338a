/*
 * An item entry with an id and a tier.
 */
package app.battle;

public class ItemDef {
    public int id;
    public int tier;
}
