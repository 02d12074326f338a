package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every actor on the map. actorType 0 is a hero, 1 a monster.
 */
public class Actor {
	public static Random random = new Random();
	public int id;
	public byte actorType;
	public short x;
	public short y;
	public short direction;
	public int width;
	public int height;
	public int hp;
	public int mp;
	public int serverHp;
	public int hpDelay;
	public int attack;
	public int defense;
	public byte element;
	public int attackBonus;
	public int level;
	public int appearance;
	public int markCount;
	public int titleIcon;
	public boolean expired;
	public Vector effects = new Vector();
	public long dotLastTick;
	public int dotInterval;
	public int dotRemaining = 36;
	public int dotDamage;
	/**
	 * Set by resetFightTick for the length of an attack; an attacking actor cannot block.
	 */
	public boolean flagActive;
	public long flagUntil;
	public int drawOffsetY;
	public int bodyOffsetY;
	private short lastX;
	private short lastY;

	public static int randomInt(final int n) {
		return Actor.random.nextInt(n);
	}

	/**
	 * Computes, never accumulates: the bob is 0 unless the position changed since the last call.
	 */
	public void update() {
		final boolean moved = this.x != this.lastX || this.y != this.lastY;
		this.bodyOffsetY = moved ? -((this.x + this.y) >> 2 & 1) : 0;
		this.lastX = this.x;
		this.lastY = this.y;
	}

	public void paint(final Graphics graphics) {
		graphics.drawImage(Assets.shadowImage, this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Marks an attacking actor until its attack is over.
	 */
	public void paintOverlay(final Graphics graphics) {
		if (this.flagActive) {
			graphics.setColor(0xff0000);
			graphics.fillRect(this.x - 1, this.y - this.height - 4, 3, 3);
		}
	}

	public int bonusFor(final int amount) {
		return 0;
	}

	public void resetFightTick() {
		this.flagActive = true;
		this.flagUntil = System.currentTimeMillis() + 1000L;
	}

	/**
	 * One basic attack in ten is blocked, unless the target is attacking itself.
	 */
	public boolean isBlocked(final Actor target) {
		return !target.flagActive && Actor.randomInt(10) == 0;
	}
}
