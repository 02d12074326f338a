/*
 * Models one character in the battle scene: where it stands and walks to, which equipment sprites
 * it wears, its timed effects and poison, its quest counters, and the damage its attacks deal. The
 * game loop calls update each tick. It runs a state machine (0 idle, 1 walking to targetX/targetY,
 * 2 playing a skill, 3 down, 4 busy with a timed bar) and then advances the effects. drawSprite
 * and drawName draw legs, body, head, hat, mount and weapon using static offset tables that
 * cinitclone fills and clears sets to null. computeAttack works out an AttackResult. receiveAttack
 * then starts this character's skill animation from that result and a packed slot/level byte, less
 * what the victim's absorbDamage covers.
 */
package app.battle;

import app.battle.game.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster extends Character {
    /**
     * Sizes the stats and statTimes arrays of each new instance. Those field initializers read it
     * when the object is built, so a Monster built after clears has set it to 0 gets empty arrays.
     */
    public static short slotCount;
    public static Image portrait;
    public static Image glowImage;
    /**
     * -1 means no icon; drawName draws the icon, and shifts the name 8 px right, only when this is
     * set and Resources.iconImages is loaded.
     */
    public short iconId = -1;
    public static boolean paused;
    public static boolean locked;
    /**
     * Set by receiveAttack; update calls skill.animate in state 2, so this must be non-null
     * whenever state is 2.
     */
    public Skill skill;
    /**
     * Slot decoded from the packed byte in receiveAttack. It indexes hitTimes and skillCooldowns
     * (10 entries each) and the frameIndexTable row chosen in drawWeapon.
     */
    private byte skillIndex;
    /**
     * Set to true once walking snaps both coordinates onto the target.
     */
    public boolean arrived = false;
    /**
     * Body animation frame handed to every equipment draw call; it comes from idleFrames or
     * moveFrames. At 4 or above, the weapon is drawn in front.
     */
    public byte frame;
    public String name;
    public Character target;
    /**
     * Base pixels moved per tick; update adds up to 4 more when the target is far. Starts at
     * defaultRank and is replaced by spawn data.
     */
    public byte moveStep;
    private byte moveCounter;
    public byte unitSize;
    /**
     * Time of the last use of each skill slot, written by receiveAttack; the slot taken from the
     * packed byte must be 0..9.
     */
    public long[] hitTimes = new long[10];
    public long fightStart;
    public long fightEnd;
    /**
     * Cooldown per skill slot, filled from Balance.getCooldown each time receiveAttack uses that
     * slot.
     */
    public long[] skillCooldowns = new long[10];
    /**
     * 0 idle, 1 walking, 2 skill animation, 3 down (drawn with Assets.deadImage), 4 busy bar;
     * update dispatches on it every tick.
     */
    public short state;
    /**
     * Tick counter inside the current state; it indexes the idle and move tables and times the
     * down dialog at 40.
     */
    public short stateTicks;
    public short targetX;
    public short targetY;
    /**
     * -1 until update first sets it; drawWeapon draws nothing while it is negative.
     */
    public short animFrame = -1;
    /**
     * Pixel width of name from Fonts.nameFont, cached by loadFromData and used to place the icon
     * left of the name.
     */
    public short nameWidth;
    public short bonusAttack;
    public short maxSp;
    public short maxHp;
    public short maxMp;
    public short hpRegen;
    public short mpRegen;
    public short spRegen;
    /**
     * The four part ids use -1 for an absent part, and each draw routine skips that layer.
     */
    public short bodyId = -1;
    public short legsId = -1;
    public short hatId = -1;
    public short headId = -1;
    public int damage;
    /**
     * 0..4; indexes every per-class table (frameTable, rankCaps, srcX, effectX and the rest have
     * five rows), so other values overrun them.
     */
    public byte classId;
    public short comboCount;
    /**
     * Level digit (0..9) per skill slot, read by packLevel, by the cooldown lookup in
     * receiveAttack and by rollCritical at index 4.
     */
    public static byte[] growthTable;
    /**
     * EquipSlot list whose template.type is 0 body, 1 legs, 2 hat or 3..7 weapon. The weapon and
     * durability methods iterate it, so setEquips must run before them.
     */
    public Vector equips;
    public int equipCount = 0;
    /**
     * Both -1 until setEquips meets a weapon-type slot; weaponType stays 3..7 after that, which
     * drawWeapon maps to weapon sets 0..4.
     */
    public int weaponSpriteId = -1;
    public int weaponType = -1;
    /**
     * Passed to Assets.getWeaponImage to choose the weapon image outside skill animation.
     */
    public byte attackPhase = 0;
    /**
     * Counters per stat slot; countPositiveStats counts entries above zero from index 1 up, and
     * setStats replaces the array outright.
     */
    public int[] stats = new int[Monster.slotCount];
    public long[] statTimes = new long[Monster.slotCount];
    public static long[] sessionTimes;
    public static byte[] rankCaps;
    /**
     * Shared by every instance; setStats empties the current Vector and then swaps in the caller's
     * Vector.
     */
    public static Vector inventory;
    /**
     * SlotEntry list read by computeAttack for the party bonus; null entries are skipped there.
     */
    public static Vector party;
    public static Vector reserve;
    public int spawnLevel;
    public int mp;
    /**
     * Copied from AttackResult.type in receiveAttack; computeAttack writes 1 for a dodge and 0 for
     * a hit.
     */
    public byte hitType;
    /**
     * While positive, update counts it down and returns after the poison and countdown steps, so
     * movement, animation, effects and both super.update calls wait.
     */
    public int pauseTicks;
    /**
     * Seven effect slots in step with defaultEffectIds; -1 marks an empty slot. loadFromData
     * replaces this array and slotValues with spawn data.
     */
    public byte[] slotIds = {-1, -1, -1, -1, -1, -1, -1};
    public byte[] slotLevels = new byte[7];
    public short[] slotValues = new short[7];
    /**
     * Must be true, with a matching taskMode, for advanceKillTask or advanceCollectTask to count
     * anything.
     */
    public boolean aiEnabled = false;
    public boolean dirty = false;
    /**
     * One row per task. In kill mode [0] is the target id, [1] the goal and [2] the count. In
     * collect mode [2] is the item id, [1] the goal and [3] the count.
     */
    public int[][] tasks;
    public byte[] taskRewards;
    public byte[] taskProgress;
    public byte taskState = 0;
    public String[][] taskNames;
    public String[] taskLabels;
    /**
     * 0 selects kill counting and 2 collect counting; the initial 3 and the -1 set by resetTasks
     * match neither, so both advance methods return false.
     */
    public byte taskMode = 3;
    public boolean hasBonus;
    public boolean bossFight = false;
    public EquipSlot home;
    /**
     * Start time for the minutesLeft countdown in update and for the seconds returned by
     * getRemainingTime.
     */
    public long fightStartMs;
    /**
     * getTimeLeftText measures elapsed time from this stamp against autoMinutes.
     */
    public long lastCheckMs;
    public static int autoMinutes;
    /**
     * -1 turns the countdown off; otherwise update recomputes it each tick as maxMinutes minus
     * whole minutes since fightStartMs.
     */
    public int minutesLeft = -1;
    public static int totalCount;
    public static String[] labels;
    public static byte defaultRank;
    /**
     * Refreshed on arrival and on setTarget to the current point. Idle checks in update compare it
     * with 5- and 10-minute limits; 0 disables the 10-minute one.
     */
    public long lastActiveMs;
    /**
     * One entry per tick: the idle loop lasts 12 ticks and the walk loop 10, and stateTicks wraps
     * at their lengths.
     */
    private static byte[] idleFrames;
    private static byte[] moveFrames;
    /**
     * Per-class value copied into unitSize by loadFromData.
     */
    public static byte[] frameTable;
    /**
     * While true, state 4 fills the bar over the character and resyncs after 10 s.
     */
    public boolean busy = false;
    public int maxMinutes = 0;
    /**
     * Throttles the equipment info request in update to at most one per 10 s. The constructor sets
     * it to now, so the first request waits that long.
     */
    public long lastUpdateMs = 0L;
    private static byte[][] mountWidths;
    /**
     * Source height of every mount frame drawn from Resources.mountImages.
     */
    private byte mountHeight = 28;
    private static short[][] mountSrcX;
    /**
     * Mount frame 0..2. It advances every third walk tick, is reset to 0 when idle, and indexes
     * the mount tables.
     */
    private int frameIndex = 0;
    private static byte[] offsetX;
    private static byte[] offsetY;
    private static byte[] mountRiderY;
    private static byte[][] mountBobY;
    private static byte[][] mountBobX;
    private static byte[] shadowX;
    /**
     * -1 means on foot; otherwise it indexes Resources.mountImages and turns on the rider offsets.
     */
    public byte mountId = -1;
    /**
     * Width of the busy bar in pixels, 0..32.
     */
    private int barWidth = 0;
    /**
     * Index into effectFrames; drawWeapon advances it on even game ticks only, so the glow runs at
     * half the tick rate.
     */
    private int effectPhase;
    private static byte[] effectFrames;
    /**
     * Weapon frame set per [classId][skillIndex]; the class 2 row has 10 entries and the others 8,
     * so skillIndex must stay within its row.
     */
    private static byte[][] frameIndexTable;
    /**
     * Allocated as 5 by 5 by 7 empty slots.
     */
    public static Image[][][] sprites;
    /**
     * The weapon tables below give one row per class. Rows of 20 are indexed direction +
     * renderSlot * 4, so renderSlot must be 0..4.
     */
    private static byte[][] cropTable;
    private static byte[][] srcX;
    private static byte[][] srcH;
    private static byte[][] srcOffX;
    private static byte[][] srcOffY;
    private static byte[] srcW;
    private static byte[] srcOffExtra;
    private static byte[][] effectX;
    private static byte[][] effectY;
    /**
     * Set by computeAttack when the class 0 roll succeeds; it decides whether the final damage is
     * halved.
     */
    private boolean critical = false;
    /**
     * Shows task progress as count/goal, written only when a counter advances.
     */
    public String statusText = "";
    /**
     * Default effect id per slot, removed by syncEffects when the slot's entry is not positive; it
     * must cover every index of effectIds.
     */
    public static byte[] defaultEffectIds;

    static {
        Static.regClass(35);
        // cinitclone assigns the statics that clears sets to null, except growthTable,
        // sessionTimes and glowImage, which stay null until assigned.
        cinitclone();
    }

    public static void cinitclone() {
        // Must hold its value before any Monster is built, since the stats arrays are sized from
        // it.
        slotCount = 25;
        portrait = null;
        paused = false;
        locked = false;
        rankCaps = new byte[5];
        inventory = new Vector();
        party = new Vector();
        reserve = new Vector();
        autoMinutes = 0;
        totalCount = 0;
        labels = new String[] {"50%xp", "100%xp"};
        defaultRank = 3;
        // Eight ticks on frame 0 then four on frame 1.
        idleFrames = new byte[]{0,0,0,0,0,0,0,0,1,1,1,1};
        // Walk cycle of ten ticks: frame 2 for three, 0 for two, 3 for three, 0 for two.
        moveFrames = new byte[] {2,2,2,0,0,3,3,3,0,0};
        frameTable = new byte[] {1,1,2,1,2};
        // The mount tables are indexed [direction][frameIndex], with direction 0..3 and frameIndex
        // 0..2. mountWidths gives source widths and mountSrcX gives source x in the mount image.
        mountWidths = new byte[][] {{18,18,18},{17,17,17},{31,34,33},{31,34,33}};
        // Source x for each [direction][frameIndex]; in directions 2 and 3 the frames differ in
        // width, per mountWidths.
        mountSrcX = new short[][] {{95,112,130},{246,263,280},{216,181,149},{298,329,363}};
        // Horizontal mount offset per direction; the sideways directions 2 and 3 shift 3 px the
        // opposite ways.
        offsetX = new byte[]{0,0,-3,3};
        offsetY = new byte[]{0,0,0,0};
        // Raises the rider's body, head, hat and weapon above the mount, per direction.
        mountRiderY = new byte[]{-12,-7,-10,-10};
        // mountBobY and mountBobX add the per-frame bob of the rider and the mount front image, so
        // frame 1 lifts by 2 px.
        mountBobY = new byte[][] {{0,-2,0},{0,-2,0},{0,-2,2},{0,-2,2}};
        mountBobX = new byte[][] {{0,0,0},{0,0,0},{0,-2,0},{0,2,0}};
        shadowX = new byte[]{0,0,-2,2};
        // Ping-pong cycle 0,1,2,3,2,1 over four glow frames.
        effectFrames = new byte[]{0,1,2,3,2,1};
        frameIndexTable = new byte[][] {
                {0,1,2,0,0,2,2,2},
                {0,1,2,0,0,2,2,2},
                {0,1,2,0,0,0,2,2,2,2},
                {0,1,2,0,0,2,2,2},
                {0,1,2,0,0,2,2,2},
        };
        sprites = new Image[5][5][7];
        // Transform per [classId][direction] for the idle weapon region; in MIDP drawRegion 2 is
        // the mirror transform and 0 none.
        cropTable = new byte[][] {{2,0,0,0},{0,2,2,0},{2,0,0,2},{0,2,0,0},{0,2,2,0},};
        // Source x of the idle weapon region, in groups of four directions per render slot.
        srcX = new byte[][] {
                {0,0,21,21,0,0,21,21,0,0,21,21,0,0,21,21,0,0,21,21},
                {12,12,0,0,12,12,0,0,12,12,0,0,12,12,0,0,12,12,0,0},
                {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
                {15,15,38,0,15,15,38,0,15,15,38,0,15,15,38,0,15,15,38,0},
                {14,14,0,0,15,15,0,0,15,15,0,0,15,15,0,0,16,16,0,0},
        };
        // In drawWeapon this supplies the region width, and srcW the region height.
        srcH = new byte[][] {
                {21,21,11,11,21,21,11,11,21,21,11,11,21,21,11,11,21,21,11,11},
                {19,19,9,11,19,19,9,11,19,19,9,11,19,19,9,11,20,20,12,12},
                {14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,15,15,15,15},
                {24,24,8,15,24,24,8,15,24,24,8,15,24,24,8,15,24,24,8,15},
                {21,21,14,14,21,21,15,15,21,21,15,15,21,21,15,15,22,22,16,16},
        };
        // srcOffX and srcOffY shift the idle weapon on screen per class and per direction + render
        // slot.
        srcOffX = new byte[][] {
                {0,0,-6,0,0,0,-6,0,0,0,-6,0,0,0,-6,0,0,0,-6,0},
                {0,0,-5,0,0,0,-5,0,0,0,-5,0,0,0,-5,0,0,0,-7,0},
                {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
                {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
                {0,0,0,0,0,0,-1,0,0,0,-1,0,0,0,-1,0,0,0,-1,0},
        };
        srcOffY = new byte[][] {
                {0,0,1,0,0,0,1,0,0,0,1,0,0,0,1,0,0,0,1,0},
                {0,0,-3,0,0,0,-3,0,0,0,-3,0,0,0,-3,0,0,0,-3,0},
                {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
                {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
                {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
        };
        // Region height per class for the idle weapon draw.
        srcW = new byte[]{21,40,14,28,20};
        // Extra y added only for direction 2 with animFrame 1.
        srcOffExtra = new byte[]{0,-1,0,0,0};
        // effectX and effectY place the weapon glow per [classId][direction].
        effectX = new byte[][] {
                {7,-15,7,-12},
                {6,-14,-4,-1},
                {-12,3,8,-12},
                {9,-15,7,-10},
                {-14,-13,7,-11},
        };
        effectY = new byte[][] {
                {-12,-8,-10,-1},
                {-12,-8,-15,-11},
                {-6,-6,-6,-6},
                {-12,-5,-19,0},
                {-18,3,0,-4},
        };
        // Seven ids, one per effect slot, matching the length of slotIds.
        defaultEffectIds = new byte[] {19,20,22,23,24,25,27};
    }

    /**
     * Drops all task data; taskMode -1 makes both advance methods return false until new tasks are
     * set.
     */
    public final void resetTasks() {
        taskState = 0;
        aiEnabled = false;
        dirty = false;
        taskLabels = null;
        taskNames = null;
        taskMode = -1;
        tasks = null;
        taskRewards = null;
        taskProgress = null;
    }

    /**
     * Strictly above 42 counts as full: 30 inventory, 5 skills, 4 positive stats and 3 extras make
     * 42, which is not full, and one more item makes it full.
     */
    public final boolean isInventoryFull() {
        return inventory.size() + Player.skillList.size() + countPositiveStats() + Player.extraItems.size() > 42;
    }

    /**
     * Same four-part sum as isInventoryFull, returned as a number.
     */
    public final int inventoryCount() {
        return inventory.size() + Player.skillList.size() + countPositiveStats() + Player.extraItems.size();
    }

    /**
     * Needs classId 0..4, the length of rankCaps.
     */
    public final byte getRankCap() {
        return rankCaps[classId];
    }

    /**
     * Remaining time is autoMinutes in ms minus the time since lastCheckMs. With autoMinutes 90
     * and 30 minutes gone, 3,600,000 ms remain and the text is "1 : 0". Minutes are not
     * zero-padded.
     */
    public final String getTimeLeftText() {
        String result = "";
        long elapsed = (long)(autoMinutes * 60000) - (System.currentTimeMillis() - lastCheckMs);
        if (elapsed > 0) {
            // Whole hours, then the minutes left over within the hour.
            long hours = elapsed / 3600000;
            long minutes = elapsed % 3600000 / 1000 / 60;
            result = (new StringBuffer()).append(hours).append(" : ").append(minutes).toString();
            // Under one minute left gives the same empty string as no time at all.
            if (hours == 0L && minutes == 0L) {
                result = "";
            }

        }
        return result;
    }

    /**
     * Tier 8 and above counts as high.
     */
    public static int countHighTierItems() {
        int count = 0;

        for (int j = 0; j < Player.itemList.size(); j++) {
            ItemDef item = (ItemDef) Player.itemList.elementAt(j);
            if (item.tier > 7) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * Tiers 0..4 count as low; 5..7 fall in neither counter.
     */
    public static int countLowTierItems() {
        int count = 0;

        for (int j = 0; j < Player.itemList.size(); j++) {
            ItemDef item = (ItemDef) Player.itemList.elementAt(j);
            if (item.tier < 5) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * Stops at the first skill of tier 8 or higher.
     */
    public static boolean hasHighTierSkill() {
        for (int j = 0; j < Player.skillList.size(); j++) {
            SkillDef skill = (SkillDef) Player.skillList.elementAt(j);
            if (skill.tier > 7) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as countHighTierItems, but stops at the first match.
     */
    public static boolean hasHighTierEntry() {
        for (int j = 0; j < Player.itemList.size(); j++) {
            ItemDef entry = (ItemDef) Player.itemList.elementAt(j);
            if (entry.tier > 7) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches by id rather than reference and returns the first match, or -1; target must be
     * non-null.
     */
    public static int indexOfEquip(Vector list, EquipSlot target) {
        for (int j = 0; j < list.size(); j++) {
            EquipSlot equip = (EquipSlot) list.elementAt(j);
            if (equip.id == target.id) {
                return j;
            }
        }

        return -1;
    }

    /**
     * Id match on ItemDef, first hit wins, -1 if none.
     */
    public static int indexOfItem(Vector list, ItemDef target) {
        for (int j = 0; j < list.size(); j++) {
            ItemDef item = (ItemDef) list.elementAt(j);
            if (item.id == target.id) {
                return j;
            }
        }

        return -1;
    }

    /**
     * update leaves state 3 only once both hp and serverHp are positive again.
     */
    public final void stop() {
        state = 3;
    }

    public Monster() {
        type = 0;
        moveStep = defaultRank;
        moveCounter = 0;
        height = 32;
        width = 40;
        hp = 1;
        // hp and serverHp start at 1 so update's serverHp <= 0 check does not put a new character
        // down before real values arrive.
        serverHp = 1;
        // Random starting facing, 0..3.
        direction = (short) Character.random.nextInt(4);
        lastUpdateMs = System.currentTimeMillis();
    }

    public final String getName() {
        return this.name == null ? "" : this.name;
    }

    /**
     * The translation maps the point (posX, posY) to (screenX + 2, 10); it is left in place on
     * return, so the caller must undo it.
     */
    public final void drawEquipment(Graphics graphics, int screenX, int screenY) {
        graphics.translate(-posX + screenX + 2, -posY + 20 - 10);
        if (headId != -1) {
            Assets.head(headId).draw(graphics, posX, posY, direction, frame);
        }
        if (hatId != -1) {
            Assets.hat(hatId).draw(graphics, posX, posY, direction, frame);
        }
    }

    /**
     * A different point starts walking. Standing on the point refreshes lastActiveMs and returns
     * to idle, unless a skill or down state is in progress.
     */
    public final void setTarget(short newX, short newY) {
        targetX = newX;
        targetY = newY;
        if (posX != newX || posY != newY) {
            state = 1;
        } else {
            lastActiveMs = System.currentTimeMillis();
            if (state != 2) {
                if (state != 3) {
                    state = 0;
                }
            }
        }
    }

    /**
     * i is stepped back after removal so the element that slides into place is not skipped.
     */
    public final void updateEffects() {
        for (int i = 0; i < effects.size(); i++) {
            Effect effect = (Effect) effects.elementAt(i);
            effect.update();
            if (effect.finished) {
                // The slot cleared is the effect's position in the effects list.
                slotIds[i] = -1;
                slotLevels[i] = -1;
                effects.removeElementAt(i--);
            } else {
                // Raised effects sit 12 px above the feet; the others follow posX/posY.
                effect.setPosition(posX, effect.isRaised() ? posY - 12 : posY);
            }
        }

    }

    /**
     * Removes only the first effect with this id.
     */
    public final void removeEffect(int id) {
        for (int i = 0; i < effects.size(); i++) {
            if (((Effect) effects.elementAt(i)).id == id) {
                effects.removeElementAt(i);
                return;
            }
        }

    }

    public final boolean hasEffect(int id) {
        for (int i = 0; i < effects.size(); i++) {
            if (((Effect) effects.elementAt(i)).id == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns {minutesLeft, seconds}. The cast applies to elapsed before the division: 75,000 ms
     * gives 75 s, 75 % 60 = 15, so the second value is 44.
     */
    public final int[] getRemainingTime() {
        long elapsed = (System.currentTimeMillis() - fightStartMs);
        return new int[] {minutesLeft, 59 - (int) elapsed / 1000 % 60};
    }

    /**
     * Puts the character down with hp 0 and ends any poison, restoring poisonTicks to its full 36.
     */
    public final void resetStats() {
        hp = 0;
        lastPoisonTime = 0L;
        poisonInterval = 0;
        poisonTicks = 36;
        state = 3;
        poisonDamage = 0;
    }

    /**
     * Applies one poison hit every poisonInterval seconds while the interval is positive.
     * poisonTicks counts down from 36 by the interval, and poisoning ends when it reaches exactly
     * 0; with an interval of 3 that is 12 hits.
     */
    public final void tickPoison() {
        if (System.currentTimeMillis() - lastPoisonTime >= (long)(poisonInterval * 1000) && poisonInterval > 0) {
            hp -= poisonDamage;
            poisonTicks -= poisonInterval;
            lastPoisonTime = System.currentTimeMillis();
            if (poisonTicks == 0) {
                poisonInterval = 0;
                poisonTicks = 36;
            }

            // Poison cannot take a character down: hp is held at 1 and the poison cleared unless
            // it is already in state 3.
            if (hp <= 0 && state != 3) {
                hp = 1;
                poisonDamage = 0;
                poisonInterval = 0;
                poisonTicks = 36;
            }
        }

    }

    /**
     * Order per tick: timed flag expiry, throttled info request, poison, countdown, pause gate,
     * super.update, delayed hp sync, down check, state step, effects, then super.update a second
     * time.
     */
    public void update() {
        if (timedFlag && System.currentTimeMillis() > timedFlagEnd) {
            timedFlag = false;
        }

        if (System.currentTimeMillis() - lastUpdateMs > 10000L) {
            // 1 means legs, body and head are all known
            int action = legsId != -1 && bodyId != -1 ? (headId == -1 ? 2 : 1) : 0;
            // action is 0 when legs or body is unknown and 2 when only the head is, so a request
            // goes out only while some part is missing.
            if (action != 1) {
                // Other characters are fetched by id; for the local player a bare message of type
                // 88 is sent instead.
                if (id != Game.scene.player.id) {
                    Network.getInstance().requestPlayerInfo(id);
                } else {
                    Network net = Network.getInstance();
                    Message msg = new Message((byte) 88);
                    try {
                        net.connection.send(msg);
                    } catch (Exception ex) {
                        // send failures are ignored
                    }
                    // The message is cleaned up whether or not send threw.
                    msg.cleanup();
                }
                // The timestamp moves only when a request went out, so a complete character does
                // no work here.
                this.lastUpdateMs = System.currentTimeMillis();
            }
        }

        tickPoison();
        if (minutesLeft >= 0) {
            // Whole minutes since fightStartMs; 125,000 ms gives 2, so maxMinutes 10 leaves 8.
            int elapsed = (int) (System.currentTimeMillis() - fightStartMs) / 60000;
            minutesLeft = maxMinutes - elapsed;
        }
        if (pauseTicks > 0) {
            pauseTicks--;
            return;
        }

        super.update();

        // hp takes on serverHp only when hpDelay counts down to 0, with a negative serverHp
        // clamped to 0 first.
        if (hpDelay > 0) {
            hpDelay--;
            if (hpDelay == 0) {
                if (serverHp < 0) {
                    serverHp = 0;
                }

                hp = serverHp;
            }
        }
        // A non-zero attack with serverHp at or below 0 puts the character down and tells the
        // scene where.
        if (state != 3 && serverHp <= 0 && attack != 0) {
            state = 3;
            stateTicks = 0;
            Game.scene.onCharacterDied(posX, posY);
        }

        switch(state) {
        case 0:
            if (type == 0) {
                long now = System.currentTimeMillis();
                // Other type 0 characters idle over 5 minutes are marked expired. Any type 0
                // character idle over 10 minutes, with a recorded lastActiveMs, triggers the idle
                // timeout.
                if (now - lastActiveMs > 300000L && Game.scene.player != null && id != Game.scene.player.id) {
                    expired = true;
                }
                if (now - lastActiveMs > 600000L && lastActiveMs > 0L) {
                    GameMidlet.onIdleTimeout();
                }
            }
            stateTicks++;
            if (stateTicks >= idleFrames.length) {
                stateTicks = 0;
            }
            frame = idleFrames[stateTicks];
            animFrame = frame;
            frameIndex = 0;
            break;

        case 1:
            stateTicks++;
            if (stateTicks >= moveFrames.length) {
                stateTicks = 0;
            }
            // On foot the body frame cycles; when mounted the body frame holds and the mount frame
            // advances every third tick instead.
            if (mountId == -1) {
                frame = moveFrames[stateTicks];
            } else if (stateTicks % 3 == 0) {
                frameIndex = (frameIndex + 1) % 3;
            }
            int doneX = 0;
            int doneY = 0;
            int dx = Game.abs(posX - targetX);
            int dy = Game.abs(posY - targetY);
            // Step grows with distance. With moveStep 3: dx 120 gives 7, dx 80 gives 6, dx 60
            // gives 5, dx 40 gives 4, and 30 or less on both axes gives 3.
            int step = moveStep;
            // the farther from the target, the bigger the step
            if (dx <= 100 && dy <= 100) {
                if (dx <= 70 && dy <= 70) {
                    if (dx <= 50 && dy <= 50) {
                        if (dx > 30 || dy > 30) {
                            step = moveStep + 1;
                        }
                    } else {
                        step = moveStep + 2;
                    }
                } else {
                    step = moveStep + 3;
                }
            } else {
                step = moveStep + 4;
            }
            // Each axis snaps to the target once within a step. x snaps at dx <= step, y only at
            // dy < step, so a y gap equal to the step is walked and snaps on the next tick.
            if (dx <= step) {
                posX = targetX;
                doneX = 1;
            }
            if (dy < step) {
                posY = targetY;
                doneY = 1;
            }
            // Arrival needs both axes snapped in the same tick; it returns to idle and stamps
            // lastActiveMs.
            if (doneX != 0 && doneY != 0) {
                stateTicks = 0;
                state = 0;
                arrived = true;
                lastActiveMs = System.currentTimeMillis();
                break;
            }

            // Moves one axis per tick, x first. Facing is 3 when moving right, 2 left, 1 up and 0
            // down.
            if (posX < targetX) {
                posX += step;
                direction = 3;
            } else if (posX > targetX) {
                posX -= step;
                direction = 2;
            } else if (posY > targetY) {
                posY -= step;
                direction = 1;
            } else if (posY < targetY) {
                posY += step;
                direction = 0;
            }
            animFrame = frame;
            break;

        case 2:
            // skill must already be set by receiveAttack.
            skill.animate(this);
            break;

        case 3:
            // Returns to idle as soon as both hp values are positive.
            if (hp > 0 && serverHp > 0) {
                state = 0;
            }
            stateTicks++;
            // Fires only when stateTicks equals 40, so the dialog opens once, 40 ticks after the
            // local player goes down, and the countdown stops.
            if (stateTicks == 40 && id == Game.scene.player.id) {
                Game.dialog.active = false;
                minutesLeft = -1;
                Game.dialog.show("B\u1ea1n \u0111\u00e3 b\u1ecb th\u01b0\u01a1ng v\u00e0 m\u1ea5t m\u1ed9t s\u1ed1 \u0111i\u1ec3m kinh nghi\u1ec7m.",
                         null,
                         new Command("V\u1ec1 l\u00e0ng", new LeaveVillageAction(this)),
                         new Command("Ch\u1edd", new StayAction(this)));
                Game.activeDialog = Game.dialog;
            }
            break;

        case 4:
            // After 10 s busy the client shows a wait message, drops all effects and resyncs.
            if (busy) {
                long elapsed = System.currentTimeMillis() - fightStart;
                if (elapsed > 10000L) {
                    Game.showWaiting("Xin ch\u1edd..", true);
                    clearEffects();
                    Network.getInstance().resync();
                    busy = false;
                }
                // Whole seconds times 32 / 10 fill 32 px over 10 s: 5,400 ms gives 5, then 160 /
                // 10 = 16 px.
                barWidth = (int) (elapsed / 1000L);
                barWidth = (barWidth << 5) / 10;
                if (barWidth > 32) {
                    barWidth = 32;
                }
            }
            break;

        default:
            break;
        }

        updateEffects();
        super.update();
    }

    /**
     * Empties effects and all seven slots; levels reset to 0 here, unlike the -1 written when a
     * single effect finishes.
     */
    public final void clearEffects() {
        effects.removeAllElements();
        for (int i = 0; i < slotIds.length; i++) {
            slotIds[i] = -1;
            slotLevels[i] = 0;
            slotValues[i] = 0;
        }

    }

    /**
     * A character in state 3 gets only the down image with its blink. Otherwise layers go: weapon
     * if behind, legs (on foot only), body and mount, head, hat, weapon if in front, busy bar,
     * then effects.
     */
    public final void drawSprite(Graphics graphics) {
        super.drawSprite(graphics);
        if (state == 3) {
            graphics.drawImage(Assets.deadImage, posX - 10, posY - 27 + floatOffset, 0);
            // The blink overlay is skipped on ticks 13 and 17 of every 20.
            if (Game.tick % 20 != 17 && Game.tick % 20 != 13) {
                graphics.drawImage(Assets.deadBlinkImage, posX - 4, posY - 19 + floatOffset, 0);
            }

            return;
        }
        // the weapon is drawn behind the body in these directions
        int weaponBehind = direction != 0 && direction != 2 && direction != 3 || frame >= 4 ? 0 : 1;
        if (mountId != -1) {
            // When mounted the walk step offset is zeroed, so the rider moves only by the mount
            // bob tables.
            stepOffset = 0;
        }
        if (weaponBehind != 0) {
            drawWeapon(graphics);
        }
        if (legsId != -1 && mountId == -1) {
            Assets.legs(legsId).draw(graphics, posX, posY + stepOffset + floatOffset, direction, frame);
        }
        if (bodyId != -1) {
            if (mountId != -1) {
                // Facing 0 or 1 the body is drawn before the mount, which then covers it. Facing 2
                // or 3 the mount goes first, and the front image and body are laid over it.
                if (direction < 2) {
                    Assets.body(bodyId).draw(graphics, posX, posY + stepOffset + (mountRiderY[direction] + mountBobY[direction][frameIndex]) + floatOffset, direction, frame);
                }
                graphics.drawImage(Assets.mountShadow, posX + shadowX[direction], posY - 3, 3);
                if (Resources.mountImages != null) {
                    // Anchor 33 is MIDP BOTTOM | HCENTER, so the mount frame stands centred on the
                    // feet point.
                    graphics.drawRegion(Resources.mountImages[mountId], mountSrcX[direction][frameIndex], 0, mountWidths[direction][frameIndex], mountHeight, 0, posX + offsetX[direction], posY + offsetY[direction] + floatOffset, 33);
                }
                // mountFrontImages holds one image per sideways direction, indexed direction - 2.
                if (direction > 1) {
                    graphics.drawImage(Assets.mountFrontImages[direction - 2], posX - (direction == 2 ? -2 : 1) + mountBobX[direction][frameIndex], posY - 10 + mountBobY[direction][frameIndex] + floatOffset, 3);
                }
                if (direction > 1) {
                    Assets.body(bodyId).draw(graphics, posX + mountBobX[direction][frameIndex], posY + stepOffset + (mountRiderY[direction] + mountBobY[direction][frameIndex]) + floatOffset, direction, frame);
                }
            } else {
                Assets.body(bodyId).draw(graphics, posX, posY + stepOffset + floatOffset, direction, frame);
            }
        }
        if (headId != -1) {
            // Head and hat take the same rider lift and bob as the mounted body, and no offset on
            // foot.
            Assets.head(headId).draw(graphics, posX + (mountId != -1 ? mountBobX[direction][frameIndex] : 0), posY + stepOffset + (mountId != -1 ? mountRiderY[direction] + mountBobY[direction][frameIndex] : 0) + floatOffset, direction, frame);
        }
        if (hatId != -1) {
            Assets.hat(hatId).draw(graphics, posX + (mountId != -1 ? mountBobX[direction][frameIndex] : 0), posY + stepOffset + (mountId != -1 ? mountRiderY[direction] + mountBobY[direction][frameIndex] : 0) + floatOffset, direction, frame);
        }
        if (weaponBehind == 0) {
            drawWeapon(graphics);
        }
        // 32 by 4 background, a fill of barWidth px, then a border, 46 px above the feet.
        if (busy) {
            graphics.setColor(0);
            graphics.fillRect(posX - 16, posY - 46, 32, 4);
            graphics.setColor(1165236);
            graphics.fillRect(posX - 16, posY - 46, barWidth, 4);
            graphics.setColor(3363085);
            graphics.drawRect(posX - 16, posY - 46, 32, 4);
        }
        for (int i = 0; i < effects.size(); i++) {
            Effect effect = (Effect) effects.elementAt(i);
            effect.draw(graphics);
        }

    }

    /**
     * Nothing of this class is drawn in view mode 2; super.drawName still runs.
     */
    public final void drawName(Graphics graphics) {
        if (name != null && Game.scene.viewMode != 2) {
            // Mounted characters get their label 10 px higher.
            int yOff = -(mountId != -1 ? 10 : 0);
            int xOff = 0;
            if (iconId != -1 && Resources.iconImages != null) {
                xOff = 8;
                Assets.drawIcon(graphics, iconId, posX - nameWidth / 2, posY - height - 6 + yOff);
            }
            Fonts.nameFont.drawString(graphics, name, posX + xOff, posY - 40 + yOff, 2);
            // A title picks a 10 px row (titleId - 14) * 10 of the portrait strip, so titleId 15
            // reads y 10. Without a title, a badge or bonus uses row y 50.
            if (titleId > 0) {
                graphics.drawRegion(portrait, 0, (titleId - 14) * 10, 11, 10, 0, posX, posY - 41 + yOff, 33);
            } else if (badgeLevel > 0 || hasBonus) {
                graphics.drawRegion(portrait, 0, 50, 11, 10, 0, posX, posY - 41 + yOff, 33);
            }
        }
        super.drawName(graphics);
    }

    /**
     * weaponType 3..7 selects weapon set 0..4. A missing frame set is loaded on demand and nothing
     * is drawn that frame.
     */
    private void drawWeapon(Graphics graphics) {
        // Weapon types 3..7 map to slot 0..4; other types draw no weapon.
        int slot = weaponType - 3;
        if (slot >= 0 && slot < 5) {
            // Outside state 2 the frame set is 0 whatever the last skill was.
            byte set = frameIndexTable[this.classId][skillIndex];
            if (state != 2) {
                set = 0;
            }
            if (animFrame >= 0 && slot >= 0) {
                SpriteFrames spriteset;
                // Missing frames are requested here, and the next call draws them once loaded.
                if ((spriteset = Assets.weaponFrames[slot][set]) == null) {
                    Assets.loadWeaponFrames(slot, set);
                    return;
                }
                // The render slot is the sprite id of the first weapon in equips, and also picks
                // the column group in the per-class tables.
                int renderSlot = findWeaponSpriteId();
                if (state != 2) {
                    // Idle poses use only frames 0 and 1, so larger values are pulled back to 0.
                    if (animFrame > 1) {
                        animFrame = 0;
                    }
                    if (Assets.getWeaponImage(this.classId, renderSlot, this.attackPhase) != null) {
                        // Class 3 facing 2 with render slot 1 reads index 6: source x 38, width
                        // srcH 8, height srcW 28, transform cropTable[3][2] = 0.
                        graphics.drawRegion(Assets.getWeaponImage(this.classId, renderSlot, this.attackPhase), srcX[classId][direction + (renderSlot << 2)], 0,
                                srcH[classId][direction + (renderSlot << 2)], srcW[classId], cropTable[classId][direction],
                                posX + srcOffX[classId][direction + (renderSlot << 2)] + spriteset.drawOffsetX[direction][animFrame] + (mountId != -1 ? mountBobX[direction][frameIndex] : 0),
                                posY + srcOffY[classId][direction + (renderSlot << 2)] + spriteset.drawOffsetY[direction][animFrame]
                                + (direction == 2 && animFrame == 1 ? srcOffExtra[classId] : 0) + stepOffset + (mountId != -1 ? mountRiderY[direction] : 0)
                                + floatOffset, 0);
                    }
                } else if (animFrame < spriteset.frameX[direction].length && spriteset.image != null) {
                    // During a skill the frame comes from the loaded set, and only when animFrame
                    // exists for this direction and the image is loaded.
                    graphics.drawRegion(spriteset.image, spriteset.frameX[direction][animFrame], spriteset.frameY[direction][animFrame],
                            spriteset.frameWidth[direction][animFrame], spriteset.frameHeight[direction][animFrame], 0,
                            posX + spriteset.drawOffsetX[direction][animFrame] + (mountId != -1 ? mountBobX[direction][frameIndex] : 0),
                            posY + spriteset.drawOffsetY[direction][animFrame] + stepOffset + (mountId != -1 ? mountRiderY[direction] : 0) + floatOffset, 0);
                }
                // The glow shows only while idle, walking or busy, not during a skill.
                if (state == 0 || state == 1 || state == 4) {
                    int weaponId = findWeaponSpriteId();
                    if (Game.tick % 2 == 0) {
                        effectPhase = (effectPhase + 1) % effectFrames.length;
                    }
                    // higher weapon grades get a glow
                    if (weaponId > 1) {
                        int glowLevel;
                        // Sprite id 2 gives glow level 1, and ids of 4 and up cap at 3. Each level
                        // is a 28 px strip of four 7 px frames; level 2 in phase 3 reads y 56 + 21
                        // = 77.
                        if ((glowLevel = weaponId - 1) > 3) {
                            glowLevel = 3;
                        }
                        int shift = 0;
                        // On foot the glow sits 9 px lower.
                        if (mountId == -1) {
                            shift = 9;
                        }
                        graphics.drawRegion(glowImage, 0, glowLevel * 28 + effectFrames[effectPhase] * 7, 7, 7, 0,
                                posX + effectX[classId][direction],
                                5 + posY + shift + spriteset.drawOffsetY[direction][animFrame] + effectY[classId][direction] + floatOffset, 0);
                    }
                }
            }
        }
    }

    /**
     * Draws the four equipment layers at a fixed point with the frame-only draw calls: no weapon,
     * mount, effects or step offset.
     */
    public void drawAt(Graphics graphics, short x, short y) {
        if (legsId != -1) {
            Assets.legs(legsId).draw(graphics, x, y, frame);
        }
        if (bodyId != -1) {
            Assets.body(bodyId).draw(graphics, x, y, frame);
        }
        if (headId != -1) {
            Assets.head(headId).draw(graphics, x, y, frame);
        }
        if (hatId != -1) {
            Assets.hat(hatId).draw(graphics, x, y, frame);
        }
    }

    /**
     * Same as setTarget.
     */
    public final void moveTo(short newX, short newY) {
        setTarget(newX, newY);
    }

    /**
     * Packs index * 10 + growth into one byte, so index 3 with growth 4 gives 34, which
     * receiveAttack splits back with / 10 and % 10. Growth must be 0..9, and index * 10 + growth
     * must stay at or below 127 to fit a byte.
     */
    public static byte packLevel(byte index) {
        return (byte) (index * 10 + growthTable[index]);
    }

    /**
     * Only class 2 with slot 3 active absorbs. The share is the percent
     * Balance.skillValues[2][7][level], capped at mp: 200 raw at 30% gives 60, cut to 40 if mp is
     * 40. mp is not reduced here.
     */
    public final int absorbDamage(int rawDmg) {
        int resultDmg = 0;
        if (classId == 2) {
            if (slotIds[3] != -1) {
                resultDmg = rawDmg * Balance.skillValues[classId][7][slotLevels[3]] / 100;
                if (resultDmg > mp) {
                    resultDmg = mp;
                }
            } else {
                resultDmg = 0;
            }
        }
        return resultDmg;
    }

    /**
     * Starts this character's skill animation against victim. It decodes the packed byte, scales
     * the damage by the skill multiplier, and takes away what the victim absorbs.
     */
    public final void receiveAttack(Character victim, AttackResult attack, byte encodedLevel) {
        // 34 decodes to slot 3 here and to skill level 4 for setLevel.
        skillIndex = (byte) (encodedLevel / 10);
        skill = Balance.getSkill(skillIndex, classId);
        // The cooldown reads the slot's level from growthTable, while setLevel uses the digit in
        // the byte; the two match when the byte came from packLevel.
        skillCooldowns[skillIndex] = Balance.getCooldown(skillIndex, classId, growthTable[encodedLevel / 10]);
        skill.setLevel(encodedLevel % 10);
        target = victim;

        hitTimes[skillIndex] = System.currentTimeMillis();
        state = 2;
        attack.damage *= skill.getMultiplier();
        // A negative product is flipped positive.
        if (attack.damage < 0) {
            attack.damage = ((short) -attack.damage);
        }
        damage = attack.damage;
        // Absorption applies only to type 0 victims; the reduced value goes into damage, not into
        // attack.damage.
        if (victim != null && victim.type == 0) {
            damage -= victim.absorbDamage(damage);
        }
        hitType = attack.type;
        // State 2 with stateTicks 0 starts the skill animation that update drives through
        // skill.animate.
        stateTicks = 0;
    }

    /**
     * Returns 0 on success and -1 otherwise; only class 0 with a slot 4 level above 0 can succeed,
     * with chance Balance.skillValues[0][4][level] percent.
     */
    private int rollCritical() {
        switch (classId) {
            case 0:
                int skillLevel = growthTable[4];
                // Each call draws a fresh random number.
                if (skillLevel > 0 && Character.random.nextInt(100) < Balance.skillValues[0][4][skillLevel])
                    return 0;
                break;
            default:
                break;
        }
        return -1;
    }

    /**
     * Keeps the given Vector itself and maps template types to body, legs and hat ids. A later
     * weapon-type slot overwrites an earlier one. headId is not touched here.
     */
    public final void setEquips(Vector eq) {
        this.equips = eq;
        for (int gi = 0; gi < eq.size(); gi++) {
            EquipSlot slot = (EquipSlot) eq.elementAt(gi);
            if (slot.template.type == 0) {
                bodyId = slot.template.spriteId;
            }
            if (slot.template.type == 1) {
                legsId = slot.template.spriteId;
            }
            if (slot.template.type == 2) {
                hatId = slot.template.spriteId;
            }
            if (slot.template.type == 3 || slot.template.type == 4 || slot.template.type == 5 || slot.template.type == 6 || slot.template.type == 7) {
                weaponType = slot.template.type;
                weaponSpriteId = slot.template.spriteId;
            }
        }

        // Equipping a character with no hp puts it in state 3.
        if (hp <= 0) {
            state = 3;
        }
    }

    /**
     * Sprite id of the first weapon-type slot in equips, or -1; equips must be set.
     */
    private int findWeaponSpriteId() {
        for (int i = 0; i < equips.size(); i++) {
            EquipSlot slot = (EquipSlot) equips.elementAt(i);
            if (slot.template.type == 3 || slot.template.type == 4 || slot.template.type == 5 || slot.template.type == 6 || slot.template.type == 7) {
                return slot.template.spriteId;
            }
        }
        return -1;
    }

    public final void setStats(int[] stats, Vector inv) {
        this.stats = stats;
        // The old shared Vector is emptied before the swap, so any code still holding it sees it
        // empty.
        Monster.inventory.removeAllElements();
        Monster.inventory = inv;
    }

    private int countPositiveStats() {
        int counter = 0;

        // Index 0 is not counted.
        for (int index = 1; index < stats.length; index++) {
            if (stats[index] > 0) {
                counter++;
            }
        }

        return counter;
    }

    public final int getAttack() {
        return attack;
    }

    /**
     * Encoded skillId is slot * 10 + level, so 34 means slot 3, level 4. Against a player target,
     * each attacker class adjusts the target's defense and its own attack by the target's class,
     * and a same-class matchup halves attack. Most branches first cut defense to two thirds. For
     * class 0 hitting class 4 with defense 90 and attack 100: 90 becomes 60 then 57, and 100
     * becomes 125.
     */
    public final AttackResult computeAttack(Character victim, byte skillId) {
        byte slot = (byte)(skillId / 10);
        // Skill power as a percent, applied to the total near the end: 150 turns a total of 50
        // into 75.
        int powerBonus = Balance.getPowerPercent(slot, skillId % 10, classId);

        AttackResult res = new AttackResult();
        // These raw values stand for non-player targets; player targets replace both below.
        int targetDefense = victim.defense;

        int ownAttack = getAttack();
        if (victim.type == 0) { // target is a player
            Monster m = (Monster) victim;
            // Both stay 0 if either class id is outside 0..4, which leaves a base of 0 and the
            // minimum of 5 before power.
            int effDefense = 0;
            int effAttack = 0;
            switch (classId) {
                case 0:
                    effDefense = m.defense;
                    effDefense -= effDefense / 3;
                    effAttack = attack;
                    if (m.classId == 0) {
                        effAttack /= 2;
                    }
                    if (m.classId == 4) {
                        effDefense -= effDefense * 5 / 100;
                        effAttack += effAttack * 25 / 100;
                        break;
                    }
                    if (m.classId == 1) {
                        effDefense += effDefense * 5 / 100;
                        effAttack -= effAttack * 25 / 100;
                        break;
                    }
                    if (m.classId == 3) {
                        effAttack -= effAttack * 15 / 100;
                        break;
                    }
                    if (m.classId == 2) {
                        effDefense += effDefense * 10 / 100;
                    }
                    break;
                case 1:
                    switch (m.classId) {
                        case 0:
                        case 1:
                        case 4:
                            effDefense = m.defense;
                            effDefense -= effDefense / 3;
                            effAttack = attack;
                            if (m.classId == 1) {
                                effAttack /= 2;
                            }
                            if (m.classId == 0) {
                                // Class 1 against class 0 drops the two-thirds cut for 90% of raw
                                // defense: 90 becomes 81, and 100 attack becomes 115.
                                effDefense = m.defense * 90 / 100;
                                effAttack += effAttack * 15 / 100;
                                break;
                            }
                            if (m.classId == 4) {
                                effDefense += effDefense * 25 / 100;
                            }
                            break;
                        case 2:
                            effDefense = m.defense;
                            effDefense -= effDefense / 3;
                            effAttack = attack;
                            if (m.classId == 2) {
                                effDefense += effDefense * 5 / 100;
                                effAttack -= effAttack * 10 / 100;
                            }
                            break;
                        case 3:
                            effDefense = m.defense;
                            // Against class 3 defense loses 40% rather than a third: 90 becomes 54
                            // and 100 attack becomes 115.
                            effDefense -= effDefense * 40 / 100;
                            effAttack = attack + attack * 15 / 100;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (m.classId) {
                        case 0:
                        case 2:
                        case 4:
                            effDefense = m.defense;
                            effDefense -= effDefense / 3;
                            effAttack = attack;
                            if (m.classId == 2) {
                                effAttack /= 2;
                            }
                            if (m.classId == 4) {
                                effDefense += effDefense * 15 / 100;
                            }
                            break;
                        case 1:
                            effDefense = m.defense;
                            effDefense -= effDefense / 3;
                            effAttack = attack;
                            effDefense -= effDefense * 5 / 100;
                            effAttack += effAttack * 15 / 100;
                            break;
                        case 3:
                            effDefense = m.defense;
                            effDefense -= effDefense / 3;
                            effAttack = attack;
                            effDefense += effDefense * 5 / 100;
                            effAttack -= effAttack * 35 / 100;
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (m.classId) {
                        case 0:
                        case 2:
                        case 3:
                            effDefense = m.defense;
                            effDefense -= effDefense / 3;
                            effAttack = attack;
                            if (m.classId == 3) {
                                effAttack /= 2;
                            }
                            if (m.classId == 2) {
                                effDefense -= effDefense * 5 / 100;
                                effAttack += effAttack * 35 / 100;
                                break;
                            }
                            if (m.classId == 0) {
                                effAttack -= effAttack * 20 / 100;
                            }
                            break;
                        case 1:
                            effDefense = m.defense;
                            effDefense -= effDefense / 3;
                            // Class 3 against class 1 gains 30% attack on top of the usual cut:
                            // 100 becomes 130.
                            effAttack = attack + attack * 30 / 100;
                            break;
                        case 4:
                            effDefense = m.defense;
                            effDefense -= effDefense / 3;
                            effAttack = attack;
                            effDefense += effDefense * 10 / 100;
                            effAttack -= effAttack * 25 / 100;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (m.classId) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            effDefense = m.defense;
                            effDefense -= effDefense / 3;
                            effAttack = attack;
                            if (m.classId == 4) {
                                effAttack /= 2;
                            }
                            if (m.classId == 1) {
                                // Against class 1 the third comes off twice: 90 becomes 60, then
                                // 40.
                                effDefense -= effDefense / 3;
                                break;
                            }
                            if (m.classId == 0) {
                                effDefense += effDefense * 5 / 100;
                                // Attack is rebuilt from raw attack here, so 100 becomes 90.
                                effAttack = attack * 90 / 100;
                                break;
                            }
                            if (m.classId == 3) {
                                effDefense -= effDefense * 15 / 100;
                                // The 30% is taken from raw attack: 100 becomes 130.
                                effAttack += attack * 30 / 100;
                                break;
                            }
                            if (m.classId == 2) {
                                effDefense += effDefense * 5 / 100;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // For player targets these effective values replace the raw defense and attack.
            targetDefense = effDefense;
            ownAttack = effAttack;
        } else { // element advantage against non-player targets
            // Elements form a cycle of five: element e is strong against (e + 2) % 5 and weak
            // against (e + 3) % 5. Element 1 against 3 cuts defense by 5% and adds 25% attack.
            if ((element + 2) % 5 == victim.element) {
                targetDefense -= (targetDefense * 5) / 100;
            } else if ((element + 3) % 5 == victim.element && victim.type == 0) {
                targetDefense += (targetDefense * 5) / 100;
            }
            if ((element + 2) % 5 == victim.element) {
                ownAttack += (ownAttack * 25) / 100;
            } else if ((element + 3) % 5 == victim.element) {
                // When weak, attack drops 5% against a type 1 victim and 25% otherwise.
                ownAttack -= (ownAttack * (victim.type == 1 ? 5 : 25)) / 100;
            }
        }

        int baseDamage;
        // When defense outweighs attack the base is a tenth of attack: 100 against 130 gives 10.
        if ((baseDamage = ownAttack - targetDefense) < 0) {
            baseDamage = ownAttack / 10;
        }
        // Base plus 10%, plus Character.randomInt(5): base 40 gives 44 plus the roll.
        int total = baseDamage * 110 / 100 + Character.randomInt(5);
        critical = false;
        // For class 0 a successful roll makes the hit critical: total becomes the full attack,
        // ignoring defense, and is halved after the skill power unless the victim is class 2.
        if (rollCritical() >= 0 && classId == 0) {
            // The critical total is the full effective attack, with defense ignored.
            total = ownAttack;
            critical = true;
        }
        if (victim.type == 1) {
            // bonus when a party of four or more has no repeated class
            boolean partyBonus = false;
            // The bonus needs at least four party entries and no class seen twice among the local
            // player and all non-null entries.
            if (party.size() >= 4) {
                int[] classes = new int[5];
                classes[Game.scene.player.classId]++;
                partyBonus = true;
                for (int index = 0; index < party.size(); index++) {
                    SlotEntry se = (SlotEntry) party.elementAt(index);
                    if (se != null) {
                        classes[se.classId]++;
                        if (classes[se.classId] > 1) {
                            partyBonus = false;
                            break;
                        }
                    }
                }
            }

            // Adds 20%: 130 becomes 156.
            if (partyBonus) {
                total += (total * 20) / 100;
            }
        }
        // A floor of 5 before power scaling keeps weak hits from rounding to nothing.
        if (total < 5) {
            total = 5;
        }
        int finalDamage = total * powerBonus / 100;
        if (critical && (!(victim instanceof Monster) || ((Monster) victim).classId != 2)) {
            finalDamage /= 2;
        }

        // At least 1 damage after scaling and halving.
        if (finalDamage <= 0) {
            finalDamage = 1;
        }

        beginAttack();

        // The dodge roll is made every time; a non-zero slot discards its result.
        boolean didDodge = isDodged(victim);
        // Attacks from a non-zero slot can never be dodged.
        if (slot != 0) {
            didDodge = false;
        }
        // A dodge comes back as type 1 with 0 damage; a hit as type 0 with the damage narrowed to
        // short.
        if (didDodge) {
            res.type = 1;
            res.damage = 0;
        } else {
            res.type = 0;
            res.damage = ((short) finalDamage);
        }

        // A second, independent proc roll, so procResult can differ from the critical decided
        // above.
        res.procResult = rollCritical();

        return res;
    }

    /**
     * Known keys are hp, mp, bp and sp; any other key is ignored. key must be non-null.
     */
    public final void applyStat(StatEntry stat) {
        if (stat.key.equals("hp")) {
            // Setting serverHp too keeps the delayed hp sync in update from reverting this value.
            serverHp = hp = stat.value;
        }

        if (stat.key.equals("mp")) {
            mp = stat.value;
        }

        if (stat.key.equals("bp")) {
            bonusAttack = ((short) stat.value);
        }

        if (stat.key.equals("sp")) {
            maxSp = ((short) stat.value);
        }

    }

    /**
     * Array position is the effect slot. A non-positive entry removes that slot's default effect
     * id. A positive one adds that effect, with its duration, only if no effect with that id
     * exists. effectIds may hold at most 7 entries.
     */
    public final void syncEffects(byte[] effectIds, short[] durations) {
        for (int index = 0; index < effectIds.length; index++) {
            if (effectIds[index] <= 0) {
                if (hasEffect(defaultEffectIds[index])) {
                    removeEffect(defaultEffectIds[index]);
                }
            } else if (!hasEffect(effectIds[index])) {
                // A new effect starts at the current feet point; updateEffects moves it after
                // that.
                Effect e = new Effect(posX, posY, effectIds[index]);
                e.setDuration(durations[index]);
                effects.addElement(e);
            }
        }

    }

    /**
     * Copies spawn data onto this character. classId must be 0..4 for the frameTable lookup.
     */
    public final void loadFromData(SpawnData d) {
        headId = d.headId;
        posX = targetX = d.x;
        posY = targetY = d.y;
        name = d.name;
        nameWidth = (short) Fonts.nameFont.stringWidth(name);
        serverHp = hp = d.hp;
        level = d.level;
        classId = d.classId;
        unitSize = frameTable[classId];
        mp = d.mp;
        spawnLevel = d.spawnLevel;
        // The arrays from SpawnData are shared, not copied; slotValues then serves as the
        // durations for syncEffects.
        slotIds = d.slotIds;
        slotValues = d.slotValues;
        syncEffects(slotIds, slotValues);
        badgeLevel = d.badgeLevel;
        // A badge sets hasBonus, and nothing here clears it.
        if (badgeLevel > 0) {
            hasBonus = true;
        }

        titleId = d.titleId;
        defense = d.defense;
        secondaryStat = d.secondaryStat;
        element = ((byte) d.element);
        // Spawning with no hp puts the character in state 3.
        if (hp <= 0) {
            state = 3;
        }

        mountId = d.mountId;
        moveStep = d.moveStep;
        iconId = d.iconId;
        subType = d.subType;
    }

    /**
     * Counts one kill against the first row whose target id matches. It returns true only when the
     * count moved, and false once that row has reached its goal.
     */
    public final boolean advanceKillTask(int id) {
        if (tasks != null && aiEnabled && taskMode == 0) {
            for (int i = 0; i < tasks.length; i++) {
                if (id == tasks[i][0]) {
                    if (tasks[i][2] < tasks[i][1]) {
                        tasks[i][2]++;
                        statusText = (new StringBuffer()).append(tasks[i][2]).append("/").append(tasks[i][1]).toString();
                        return true;
                    }

                    return false;
                }
            }
        } else {
            return false;
        }
        return false;

    }

    /**
     * Collect counterpart: it matches the item id in column 2, counts in column 3 up to the goal
     * in column 1, and stops at the first matching row.
     */
    public final boolean advanceCollectTask(int id) {
        if (tasks != null && aiEnabled && taskMode == 2) {
            for (int j = 0; j < tasks.length; j++) {
                if (id == tasks[j][2]) {
                    if (tasks[j][3] < tasks[j][1]) {
                        tasks[j][3]++;
                        statusText = (new StringBuffer()).append(tasks[j][3]).append("/").append(tasks[j][1]).toString();
                        return true;
                    }

                    return false;
                }
            }

        } else {
            return false;
        }
        return false;
    }

    /**
     * Durability of the first weapon-type slot, or 0 if none is equipped.
     */
    public final int getEquipLevel() {
        for (int index = 0; index < equips.size(); index++) {
            EquipSlot slot = (EquipSlot) equips.elementAt(index);
            if (slot.template.type == 3 || slot.template.type == 4 || slot.template.type == 5 || slot.template.type == 6 || slot.template.type == 7) {
                return slot.durability;
            }
        }

        return 0;
    }

    /**
     * Sums power / 10 per item with integer truncation, so power 95 adds 9. Mode 0 gives
     * non-weapons, 1 weapons, and anything else both.
     */
    public final int getStatTotal(int mode) {
        int armorTotal = 0;
        int weaponTotal = 0;
        for (int index = 0; index < equips.size(); index++) {
            EquipSlot es = (EquipSlot) equips.elementAt(index);
            if (es.template.type == 3 || es.template.type == 4 || es.template.type == 5 || es.template.type == 6 || es.template.type == 7) {
                weaponTotal += es.template.power / 10;
                continue;
            }
            armorTotal += es.template.power / 10;
        }

        int total;
        if (mode == 0) {
            total = armorTotal;
        } else if (mode == 1) {
            total = weaponTotal;
        } else {
            total = armorTotal + weaponTotal;
        }

        return total;
    }

    public final void decayWeaponDurability() {
        for (int index = 0; index < equips.size(); index++) {
            EquipSlot slot = (EquipSlot) equips.elementAt(index);
            if ((slot.template.type == 3 || slot.template.type == 4 || slot.template.type == 5 || slot.template.type == 6 || slot.template.type == 7)
                    && slot.wearCount > 0) {
                slot.wearCount--;
                // Durability drops each time wearCount lands on a multiple of 10: 21 to 20 drops
                // it, 20 to 19 does not, and 1 to 0 drops it again.
                if (slot.wearCount % 10 == 0) {
                    slot.durability--;
                }
            }
        }
    }

    /**
     * Same wear rule as decayWeaponDurability, applied to body, legs and hat slots only.
     */
    public final void decayArmorDurability() {
        for (int index = 0; index < equips.size(); index++) {
            EquipSlot slot = (EquipSlot) equips.elementAt(index);
            if ((slot.template.type == 0 || slot.template.type == 1 || slot.template.type == 2) && slot.wearCount > 0) {
                slot.wearCount--;
                if (slot.wearCount % 10 == 0) {
                    slot.durability--;
                }
            }
        }
    }

    /**
     * Sets every shared static to null or zero. Drawing, updating or building a Monster before
     * cinitclone runs again reads null tables or sizes arrays from a slotCount of 0.
     */
    public static void clears() {
        slotCount = 0;
        portrait = null;
        glowImage = null;
        paused = false;
        locked = false;
        growthTable = null;
        sessionTimes = null;
        rankCaps = null;
        inventory = null;
        party = null;
        reserve = null;
        autoMinutes = 0;
        totalCount = 0;
        labels = null;
        defaultRank = 0;
        idleFrames = null;
        moveFrames = null;
        frameTable = null;
        mountWidths = null;
        mountSrcX = null;
        offsetX = null;
        offsetY = null;
        mountRiderY = null;
        mountBobY = null;
        mountBobX = null;
        shadowX = null;
        effectFrames = null;
        frameIndexTable = null;
        sprites = null;
        cropTable = null;
        srcX = null;
        srcH = null;
        srcOffX = null;
        srcOffY = null;
        srcW = null;
        srcOffExtra = null;
        effectX = null;
        effectY = null;
        defaultEffectIds = null;
    }
}
