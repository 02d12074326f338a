package app.battle;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every character on the map. Type 0 is a player, 1 a monster.
 */
public class Character {
    public static Random random = new Random();
    public int id;
    public byte type;
    public short posX;
    public short posY;
    public short direction;
    public int width;
    public int height;
    public int hp;
    public int serverHp;
    public int hpDelay;
    public int attack;
    public int defense;
    public byte element;
    public int level;
    public int secondaryStat;
    public int subType;
    public int badgeLevel;
    public int titleId;
    public boolean expired;
    public Vector effects = new Vector();
    public long lastPoisonTime;
    public int poisonInterval;
    public int poisonTicks = 36;
    public int poisonDamage;
    /** Set by beginAttack for the length of an attack; an attacking character cannot dodge. */
    public boolean timedFlag;
    public long timedFlagEnd;
    public int floatOffset;
    public int stepOffset;
    private short lastX;
    private short lastY;

    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    /**
     * Computes, never accumulates: the bob is 0 unless the position changed since the last call.
     */
    public void update() {
        boolean moved = posX != lastX || posY != lastY;
        stepOffset = moved ? -((posX + posY) >> 2 & 1) : 0;
        lastX = posX;
        lastY = posY;
    }

    public void drawSprite(Graphics graphics) {
        graphics.drawImage(Assets.mountShadow, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Marks an attacking character until its attack is over. */
    public void drawName(Graphics graphics) {
        if (timedFlag) {
            graphics.setColor(0xff0000);
            graphics.fillRect(posX - 1, posY - height - 4, 3, 3);
        }
    }

    public int absorbDamage(int rawDmg) {
        return 0;
    }

    public void beginAttack() {
        timedFlag = true;
        timedFlagEnd = System.currentTimeMillis() + 1000L;
    }

    /** One basic attack in ten misses, unless the target is attacking itself. */
    public boolean isDodged(Character target) {
        return !target.timedFlag && randomInt(10) == 0;
    }
}
