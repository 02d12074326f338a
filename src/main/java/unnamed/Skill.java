package unnamed;

/**
 * The skill a Hero plays while attacking: body frames 4..6, one a tick, then the hit lands.
 */
public class Skill {
	private static final byte[] FRAMES = { 4, 5, 6 };
	/**
	 * Ticks before the target's shown hp follows its serverHp.
	 */
	private static final int HIT_DELAY = 3;
	public final int index;
	public int level;

	public Skill(final int index) {
		this.index = index;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public int damageFactor() {
		return SkillData.damageFactors[this.index];
	}

	public void update(final Hero hero) {
		if (hero.stateTick < Skill.FRAMES.length) {
			hero.pose = hero.stateTick;
			hero.frame = Skill.FRAMES[hero.stateTick];
			hero.stateTick++;
			return;
		}
		if (hero.hitType == 0 && hero.target != null) {
			hero.target.serverHp -= hero.damage;
			hero.target.hpDelay = Skill.HIT_DELAY;
		}
		hero.stateTick = 0;
		hero.state = 0;
	}
}
