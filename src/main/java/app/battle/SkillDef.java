/*
 * A skill entry carrying only its tier.
 */
package app.battle;

public class SkillDef {
    public int tier;
}
