package app.battle;

import java.util.Vector;

/**
 * The local account's lists, filled by the server: ItemDef, SkillDef and extra entries.
 */
public final class Player {
    public static Vector itemList = new Vector();
    public static Vector skillList = new Vector();
    public static Vector extraItems = new Vector();
}
