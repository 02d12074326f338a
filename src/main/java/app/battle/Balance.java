/*
 * Looks up skill figures by skill index, level and class: power percentages, cooldowns and hit
 * counts. Every lookup indexes a fixed table directly, so values out of range throw
 * ArrayIndexOutOfBoundsException.
 */
package app.battle;

/**
 * Skill data. skillValues[class][skill][level] is a percentage: the power of the skill, except
 * class 0 skill 4 (critical chance) and class 2 skill 7 (share of damage absorbed).
 */
public final class Balance {
    private static final short[] BASIC = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
    private static final short[] LIGHT = {110, 115, 120, 125, 130, 135, 140, 145, 150, 160};
    private static final short[] MEDIUM = {130, 138, 146, 154, 162, 170, 178, 186, 194, 210};
    private static final short[] HEAVY = {160, 170, 180, 190, 200, 210, 220, 230, 240, 260};
    private static final short[] SUPPORT = {50, 55, 60, 65, 70, 75, 80, 85, 90, 100};
    private static final short[] CRITICAL = {0, 3, 6, 9, 12, 15, 18, 21, 24, 30};
    private static final short[] ABSORB = {0, 10, 14, 18, 22, 26, 30, 34, 38, 45};

    /**
     * Rows share the same arrays, so writing one entry changes it in every row that uses that
     * array. Class 2 has ten skills and the other classes eight.
     */
    public static short[][][] skillValues = {
            {BASIC, LIGHT, MEDIUM, LIGHT, CRITICAL, HEAVY, MEDIUM, HEAVY},
            {BASIC, LIGHT, MEDIUM, LIGHT, SUPPORT, HEAVY, MEDIUM, HEAVY},
            {BASIC, LIGHT, MEDIUM, LIGHT, SUPPORT, SUPPORT, MEDIUM, ABSORB, HEAVY, HEAVY},
            {BASIC, LIGHT, MEDIUM, LIGHT, SUPPORT, HEAVY, MEDIUM, HEAVY},
            {BASIC, LIGHT, MEDIUM, LIGHT, SUPPORT, HEAVY, MEDIUM, HEAVY},
    };
    /** Hits per skill, by skill index. */
    static final byte[] damageFactors = {1, 1, 2, 1, 1, 2, 2, 3, 2, 3};
    /**
     * Indexed by skill 0..9; index 3 gives 4000.
     */
    private static final long[] COOLDOWNS = {500, 3000, 5000, 4000, 8000, 10000, 12000, 15000, 20000, 30000};

    public static Skill getSkill(byte index, byte classId) {
        return new Skill(index);
    }

    public static long getCooldown(byte index, byte classId, byte growth) {
        return COOLDOWNS[index];
    }

    /**
     * level runs 0..9; class 0, skill 2, level 3 reads MEDIUM[3], which is 154.
     */
    public static int getPowerPercent(byte skill, int level, byte classId) {
        return skillValues[classId][skill][level];
    }
}
