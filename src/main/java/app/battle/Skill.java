package app.battle;

/**
 * The skill a Monster plays while attacking: body frames 4..6, one a tick, then the hit lands.
 */
public class Skill {
    private static final byte[] FRAMES = {4, 5, 6};
    /** Ticks before the target's shown hp follows its serverHp. */
    private static final int HIT_DELAY = 3;
    public final int index;
    public int level;

    public Skill(int index) {
        this.index = index;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMultiplier() {
        return Balance.damageFactors[index];
    }

    public void animate(Monster m) {
        if (m.stateTicks < FRAMES.length) {
            m.animFrame = m.stateTicks;
            m.frame = FRAMES[m.stateTicks];
            m.stateTicks++;
            return;
        }
        if (m.hitType == 0 && m.target != null) {
            m.target.serverHp -= m.damage;
            m.target.hpDelay = HIT_DELAY;
        }
        m.stateTicks = 0;
        m.state = 0;
    }
}
