/*
 * Static tables of skill percentages, hit counts and cooldowns, with lookups by index. Rows are
 * shared arrays; class 2 has ten skills and the other classes eight. damagePercent indexes class,
 * skill and level directly, so an out-of-range value throws.
 */
package unnamed;

/**
 * Skill data. values[class][skill][level] is a percentage: the power of the skill, except class 0
 * skill 4 (critical chance) and class 2 skill 7 (share of damage absorbed).
 */
public final class SkillData {
	/**
	 * Each row has ten entries for levels 0..9. The same array object appears in several classes,
	 * so writing into it changes all of them.
	 */
	private static final short[] BASIC = { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
	private static final short[] LIGHT = { 110, 115, 120, 125, 130, 135, 140, 145, 150, 160 };
	private static final short[] MEDIUM = { 130, 138, 146, 154, 162, 170, 178, 186, 194, 210 };
	private static final short[] HEAVY = { 160, 170, 180, 190, 200, 210, 220, 230, 240, 260 };
	private static final short[] SUPPORT = { 50, 55, 60, 65, 70, 75, 80, 85, 90, 100 };
	private static final short[] CRITICAL = { 0, 3, 6, 9, 12, 15, 18, 21, 24, 30 };
	private static final short[] ABSORB = { 0, 10, 14, 18, 22, 26, 30, 34, 38, 45 };

	public static short[][][] values = {
			{ BASIC, LIGHT, MEDIUM, LIGHT, CRITICAL, HEAVY, MEDIUM, HEAVY },
			{ BASIC, LIGHT, MEDIUM, LIGHT, SUPPORT, HEAVY, MEDIUM, HEAVY },
			{ BASIC, LIGHT, MEDIUM, LIGHT, SUPPORT, SUPPORT, MEDIUM, ABSORB, HEAVY, HEAVY },
			{ BASIC, LIGHT, MEDIUM, LIGHT, SUPPORT, HEAVY, MEDIUM, HEAVY },
			{ BASIC, LIGHT, MEDIUM, LIGHT, SUPPORT, HEAVY, MEDIUM, HEAVY } };
	/**
	 * Hits per skill, by skill index.
	 */
	static final byte[] damageFactors = { 1, 1, 2, 1, 1, 2, 2, 3, 2, 3 };
	/**
	 * Milliseconds, by skill index. cooldown ignores the hero type and the bonus.
	 */
	private static final long[] COOLDOWNS = { 500, 3000, 5000, 4000, 8000, 10000, 12000, 15000, 20000, 30000 };

	/**
	 * Returns a new Skill on every call; heroType is not used.
	 */
	public static Skill create(final byte index, final byte heroType) {
		return new Skill(index);
	}

	public static long cooldown(final byte index, final byte heroType, final byte bonus) {
		return SkillData.COOLDOWNS[index];
	}

	public static int damagePercent(final byte skill, final int level, final byte heroType) {
		// For example, class 0, skill 2, level 3 reads MEDIUM[3] = 154.
		return SkillData.values[heroType][skill][level];
	}
}
