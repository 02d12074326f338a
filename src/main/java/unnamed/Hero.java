/*
 * Models a hero actor, either the local player or another one, with a per-frame state machine,
 * layered sprite drawing, weapon and mount rendering, damage calculation and equipment
 * bookkeeping. The state field drives everything: 0 is idle, 1 walks toward targetX/targetY, 2
 * runs the current Skill, 3 shows a tomb, and 4 waits out a respawn. update is called each frame
 * and sets frame, pose, frameStep and direction, which paint, drawWeapon and paintOverlay then
 * read. Static tables built in cinitclone hold animation frames and pixel offsets indexed by
 * direction, frameStep and heroType. clears nulls all of them, so cinitclone must run again before
 * any hero is constructed, updated or drawn. Static inventory and roster vectors are shared by all
 * heroes and feed the inventory limit and the party damage bonus.
 */
package unnamed;

import game.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fields such as hp, serverHp, effects, direction, attack, defense and element are inherited from
 * Actor. The code here reads and writes them directly.
 */
public class Hero extends Actor {

	/**
	 * Indexed by skill slot, which is the tens digit of a skill code. packLevel, receiveAttack and
	 * rollCritical read it, and rollCritical uses entry 4 as a level index into SkillData.values.
	 */
	public static byte[] levelBonus;
	public static long[] sharedTimes;
	/**
	 * Sets the length of stats and timestamps when each Hero is constructed. It is 25 after
	 * cinitclone and 0 after clears, so a hero built in between gets empty arrays.
	 */
	public static short slotCount;

	/**
	 * Tens digit of the last skill code passed to receiveAttack. It selects the skill, its
	 * cooldown slot and the weapon sprite variant used while in state 2.
	 */
	private byte skillIndex;
	/**
	 * Set by setEquipment. findWeaponSpriteId, getWeaponLevel, getStatSum and the durability
	 * methods iterate it, so it must be set before any of them run.
	 */
	public Vector equipment;
	public int spareCount = 0;
	/**
	 * Both stay -1 until setEquipment sees an item of type 3..7.
	 */
	public int weaponSpriteId = -1;
	public int weaponType = -1;
	public static Image iconSheet;
	public static Image effectSheet;
	public static boolean loaded;
	public static boolean paused;
	/**
	 * Indexed by heroType, so it holds one entry per hero class 0..4.
	 */
	public static byte[] maxLevels;
	/**
	 * Shared by all heroes and replaced wholesale by setStatsAndInventory. Its size counts toward
	 * the 42-entry limit.
	 */
	public static Vector inventory;
	/**
	 * Party members checked by computeDamage for the all-different-classes bonus.
	 */
	public static Vector roster;
	public static Vector pending;
	public int rank;
	/**
	 * Copied from Attack.result. computeDamage produces 0 for a hit and 1 for a blocked basic
	 * attack.
	 */
	public byte hitType;
	/**
	 * While positive, update decrements it and returns before the state machine, effects and
	 * movement run. The drain tick and the minute countdown still advance.
	 */
	public int stunTicks;
	/**
	 * Seven effect ids, with -1 meaning empty. They run in parallel with slotStates, slotValues
	 * and defaultEffectIds, and updateEffects clears them by each effect's position in the effects
	 * vector.
	 */
	public byte[] skillSlots = { -1, -1, -1, -1, -1, -1, -1 };
	public byte[] slotStates = new byte[7];
	public short[] slotValues = new short[7];
	public boolean canUpgrade = false;
	public boolean isDirty = false;
	/**
	 * Rows of ints. tryUpgradeByFirst reads column 0 as the item id and column 2 as progress.
	 * tryUpgradeBySecond reads column 2 as the item id and column 3 as progress. Both read column
	 * 1 as the required count.
	 */
	public int[][] upgrades;
	public byte[] upgradeTiers;
	public byte[] upgradeFlags;
	public byte upgradeStep = 0;
	public String[][] upgradeNames;
	public String[] upgradeLabels;
	/**
	 * 0 enables tryUpgradeByFirst and 2 enables tryUpgradeBySecond. resetUpgrades sets -1, which
	 * disables both.
	 */
	public byte upgradeKind = 3;
	public boolean hasStatus;
	public boolean isBusy = false;
	public Item pendingAction;
	/**
	 * Start of the countdown that update turns into whole minutes in timeLeft and that
	 * getCountdown turns into seconds.
	 */
	public long timerStart;
	/**
	 * Start time for getTimerText, which counts down timerMinutes from here.
	 */
	public long timerBase;
	public static int timerMinutes;
	/**
	 * -1 disables the countdown. Otherwise update recomputes it each frame as maxTime minus the
	 * whole minutes elapsed since timerStart.
	 */
	public int timeLeft = -1;
	public byte variant = 0;
	public static int spawnCount;
	public int[] stats = new int[Hero.slotCount];
	public long[] timestamps = new long[Hero.slotCount];
	/**
	 * Both are indexed by skillIndex with 10 entries, so skill codes passed to receiveAttack must
	 * be below 100.
	 */
	public long[] lastUseTimes = new long[10];
	public long[] skillCooldowns = new long[10];
	public long startTime;
	public long lastHitTime;
	public static String[] xpLabels;
	public static byte baseSpeed;
	/**
	 * Set on stopping or arriving. In state 0 it drives the 5-minute expiry of other heroes and
	 * the 10-minute exit.
	 */
	public long idleSince;
	/**
	 * Twelve ticks per idle cycle: frame 0 for eight ticks, then frame 1 for four.
	 */
	private static byte[] idleFrames;
	/**
	 * Ten ticks per walk cycle, alternating frames 2 and 3 with frame 0 between them.
	 */
	private static byte[] walkFrames;
	public static byte[] kindByType;
	/**
	 * Set true on reaching the walk target. Nothing in this class clears it.
	 */
	public boolean arrived = false;
	/**
	 * Active during state 4. update issues one respawn request after 10 s, and paint draws a
	 * progress bar while it is set.
	 */
	public boolean isRecovering = false;
	public int maxTime = 0;
	/**
	 * Initialized to construction time, so the first look request waits 10 s. It is only refreshed
	 * when a request is actually sent.
	 */
	public long lastSyncTime = 0L;
	/**
	 * Mount sprite source regions, indexed [direction][frameStep]. With frameHeight they cut one
	 * frame from the mount image.
	 */
	private static byte[][] frameWidths;
	private byte frameHeight = 28;
	private static short[][] frameSrcX;
	/**
	 * Mount animation phase 0..2. It advances every third walk tick and returns to 0 while idle.
	 */
	private int frameStep = 0;
	/**
	 * Per-direction pixel offsets for the mount, the rider body and the shadow. The
	 * two-dimensional ones are also indexed by frameStep, so the rider bobs with the mount.
	 */
	private static byte[] offsetX;
	private static byte[] offsetY;
	private static byte[] offsetBaseY;
	private static byte[][] offsetBodyY;
	private static byte[][] offsetBodyX;
	private static byte[] shadowX;
	public Skill skill;
	public byte mountId = -1;
	/**
	 * Width in pixels of the recovery bar fill, from 0 to 32.
	 */
	private int healProgress = 0;
	private int sparkIndex;
	/**
	 * Ping-pong sequence 0,1,2,3,2,1 that selects the 7-pixel spark frame.
	 */
	private static byte[] sparkTable;
	public short statusIcon = -1;
	/**
	 * Indexed [heroType][skillIndex] to pick the item sprite variant used while a skill is
	 * playing.
	 */
	private static byte[][] spriteVariants;
	public static Image[][][] imageCache;
	public byte heroType;
	public short bonusAd;
	/**
	 * Weapon sprite tables with 20 columns, indexed [heroType][direction + 4 * weapon sprite id],
	 * so sprite ids 0..4 fit.
	 */
	private static byte[][] spriteX;
	private static byte[][] spriteW;
	private static byte[][] spriteFlip;
	private static byte[][] spriteOffsetX;
	private static byte[][] spriteOffsetY;
	private static byte[] spriteH;
	/**
	 * Extra vertical shift per heroType, applied only when facing direction 2 with pose 1.
	 */
	private static byte[] poseOffsetY;
	/**
	 * Spark position offsets indexed [heroType][direction].
	 */
	private static byte[][] sparkX;
	private static byte[][] sparkY;
	/**
	 * Set by computeDamage when the critical path replaces damage with raw attack, so the later
	 * step halves it.
	 */
	private boolean halvesDamage = false;
	/**
	 * Sprite ids for the drawn layers. -1 means that layer is skipped.
	 */
	public short headId = -1;
	public short bodyId = -1;
	public short legsId = -1;
	public short hatId = -1;
	/**
	 * Frame index for the weapon sprite. Below 0 drawWeapon draws nothing, and outside a skill it
	 * is clamped to 0 or 1.
	 */
	public short pose = -1;
	/**
	 * Pixel width of name, measured in loadFrom and used to place the status icon left of the
	 * centred name.
	 */
	public short nameWidth;
	public short bpValue;
	public short spValue;
	public short extraS;
	public short extraT;
	public short extraU;
	public short extraV;
	public short extraW;
	public short state;
	public short stateTick;
	public short targetX;
	public short targetY;
	public byte frame;
	public String name;
	public Actor target;
	public int damage;
	/**
	 * Base pixels moved per tick while walking. update adds up to 4 more when the target is far.
	 */
	public byte speed;
	private byte seatType;
	public byte kind;
	/**
	 * For each of the seven slots, the effect id that syncEffects removes when the server sends a
	 * nonpositive id.
	 */
	public static byte[] defaultEffectIds;
	/**
	 * Text such as "3/5", written by the tryUpgrade methods.
	 */
	public String upgradeProgress = "";

	static {
		Static.regClass(35);
		// All static defaults live in cinitclone, so calling it again after clears rebuilds the
		// same tables.
		cinitclone();
	}

	public static void cinitclone() {
		// Must be set before any Hero is built, because instance initializers size stats and
		// timestamps from it.
		slotCount = 25;
		iconSheet = null;
		loaded = false;
		paused = false;
		maxLevels = new byte[5];
		inventory = new Vector();
		roster = new Vector();
		pending = new Vector();
		timerMinutes = 0;
		spawnCount = 0;
		xpLabels = new String[] { "50%xp", "100%xp" };
		baseSpeed = 3;
		idleFrames = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1 };
		walkFrames = new byte[] { 2, 2, 2, 0, 0, 3, 3, 3, 0, 0 };
		kindByType = new byte[] { 1, 1, 2, 1, 2 };
		frameWidths = new byte[][] { { 18, 18, 18 }, { 17, 17, 17 }, { 31, 34, 33 }, { 31, 34, 33 } };
		frameSrcX = new short[][] { { 95, 112, 130 }, { 246, 263, 280 }, { 216, 181, 149 }, { 298, 329, 363 } };
		offsetX = new byte[] { 0, 0, -3, 3 };
		offsetY = new byte[] { 0, 0, 0, 0 };
		offsetBaseY = new byte[] { -12, -7, -10, -10 };
		offsetBodyY = new byte[][] { { 0, -2, 0 }, { 0, -2, 0 }, { 0, -2, 2 }, { 0, -2, 2 } };
		offsetBodyX = new byte[][] { { 0, 0, 0 }, { 0, 0, 0 }, { 0, -2, 0 }, { 0, 2, 0 } };
		shadowX = new byte[] { 0, 0, -2, 2 };
		sparkTable = new byte[] { 0, 1, 2, 3, 2, 1 };
		spriteVariants = new byte[][] { { 0, 1, 2, 0, 0, 2, 2, 2 }, { 0, 1, 2, 0, 0, 2, 2, 2 },
				{ 0, 1, 2, 0, 0, 0, 2, 2, 2, 2 }, { 0, 1, 2, 0, 0, 2, 2, 2 },
				{ 0, 1, 2, 0, 0, 2, 2, 2 } };
		imageCache = new Image[5][5][7];

		spriteFlip = new byte[][] { { 2, 0, 0, 0 }, { 0, 2, 2, 0 }, { 2, 0, 0, 2 }, { 0, 2, 0, 0 }, { 0, 2, 2, 0 } };
		spriteX = new byte[][] { { 0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21, 21 },
				{ 12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0 },
				{ 14, 14, 0, 0, 15, 15, 0, 0, 15, 15, 0, 0, 15, 15, 0, 0, 16, 16, 0, 0 } };
		spriteW = new byte[][] { { 21, 21, 11, 11, 21, 21, 11, 11, 21, 21, 11, 11, 21, 21, 11, 11, 21, 21, 11, 11 },
				{ 19, 19, 9, 11, 19, 19, 9, 11, 19, 19, 9, 11, 19, 19, 9, 11, 20, 20, 12, 12 },
				{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 15, 15, 15, 15 },
				{ 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15 },
				{ 21, 21, 14, 14, 21, 21, 15, 15, 21, 21, 15, 15, 21, 21, 15, 15, 22, 22, 16, 16 } };
		spriteOffsetX = new byte[][] { { 0, 0, -6, 0, 0, 0, -6, 0, 0, 0, -6, 0, 0, 0, -6, 0, 0, 0, -6, 0 },
				{ 0, 0, -5, 0, 0, 0, -5, 0, 0, 0, -5, 0, 0, 0, -5, 0, 0, 0, -7, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0 } };
		spriteOffsetY = new byte[][] { { 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0 },
				{ 0, 0, -3, 0, 0, 0, -3, 0, 0, 0, -3, 0, 0, 0, -3, 0, 0, 0, -3, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
		spriteH = new byte[] { 21, 40, 14, 28, 20 };
		poseOffsetY = new byte[] { 0, -1, 0, 0, 0 };
		sparkX = new byte[][] { { 7, -15, 7, -12 }, { 6, -14, -4, -1 }, { -12, 3, 8, -12 }, { 9, -15, 7, -10 },
				{ -14, -13, 7, -11 } };
		sparkY = new byte[][] { { -12, -8, -10, -1 }, { -12, -8, -15, -11 }, { -6, -6, -6, -6 }, { -12, -5, -19, 0 },
				{ -18, 3, 0, -4 } };
		defaultEffectIds = new byte[] { 19, 20, 22, 23, 24, 25, 27 };
	}

	/**
	 * upgradeKind -1 and canUpgrade false make both tryUpgrade methods return false until new
	 * upgrade data is installed.
	 */
	public final void resetUpgrades() {
		this.upgradeStep = 0;
		this.canUpgrade = false;
		this.isDirty = false;
		this.upgradeLabels = null;
		this.upgradeNames = null;
		this.upgradeKind = -1;
		this.upgrades = null;
		this.upgradeTiers = null;
		this.upgradeFlags = null;
	}

	public final boolean isInventoryFull() {
		// Full means more than 42 entries across the inventory, graded items, active stats and
		// misc items. For example, 10 + 20 + 5 + 8 = 43 is full.
		return inventory.size() + Inventory.gradedItems.size() + countStats() + Inventory.miscItems.size() > 42;
	}

	/**
	 * Same sum that isInventoryFull compares against 42. countStats skips stats[0].
	 */
	public final int inventoryCount() {
		return inventory.size() + Inventory.gradedItems.size() + countStats() + Inventory.miscItems.size();
	}

	public final byte getMaxLevel() {
		return maxLevels[this.heroType];
	}

	/**
	 * Shows whole hours and minutes left as "h : m" without zero padding. With timerMinutes 90 and
	 * 30 min 20 s elapsed, 3580000 ms remain, which gives hours 0 and minutes 59, so "0 : 59". An
	 * expired timer, or one with under a minute left, returns "".
	 */
	public final String getTimerText() {
		final long total = timerMinutes * 60 * 1000;
		final long elapsed = System.currentTimeMillis() - this.timerBase;
		final long remaining = total - elapsed;
		String s = "";
		if (remaining > 0) {
			final long hours = remaining / 3600000;
			final long minutes = (remaining % 3600000) / 1000 / 60;
			s = String.valueOf(hours) + " : " + minutes;
			if (hours == 0 && minutes == 0) {
				s = "";
			}
		}
		return s;
	}

	/**
	 * Counts tier items whose tier is 8 or higher. hasTierAbove7 answers the same question without
	 * counting.
	 */
	public static int countTierAbove7() {
		int count = 0;
		for (int index = 0; index < Inventory.tierItems.size(); ++index) {
			final TierItem tier = (TierItem) Inventory.tierItems.elementAt(index);
			if (tier.tier > 7) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Counts tier items with tier 0..4.
	 */
	public static int countTierBelow5() {
		int count = 0;
		for (int index = 0; index < Inventory.tierItems.size(); ++index) {
			final TierItem tier = (TierItem) Inventory.tierItems.elementAt(index);
			if (tier.tier < 5) {
				++count;
			}
		}
		return count;
	}

	/**
	 * True as soon as one graded item has grade 8 or higher. Empty vectors give false.
	 */
	public static boolean hasSlotAbove7() {
		for (int index = 0; index < Inventory.gradedItems.size(); ++index) {
			final GradedItem slot = (GradedItem) Inventory.gradedItems.elementAt(index);
			if (slot.grade > 7) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasTierAbove7() {
		for (int index = 0; index < Inventory.tierItems.size(); ++index) {
			final TierItem tier = (TierItem) Inventory.tierItems.elementAt(index);
			if (tier.tier > 7) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by id, not by identity, and returns the first matching position or -1. Which
	 * overload runs is chosen at compile time from the static type of the second argument.
	 */
	public static int indexOf(final Vector vector, final Item item) {
		for (int index = 0; index < vector.size(); ++index) {
			final Item entry = (Item) vector.elementAt(index);
			if (entry.id == item.id) {
				return index;
			}
		}
		return -1;
	}

	public static int indexOf(final Vector vector, final TierItem tier) {
		for (int index = 0; index < vector.size(); ++index) {
			final TierItem entry = (TierItem) vector.elementAt(index);
			if (entry.id == tier.id) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Uses the same state as being down, so paint draws the tomb. Case 3 of update switches back
	 * to idle on the next tick if hp and serverHp are both positive.
	 */
	public final void rest() {
		this.state = 3;
	}

	/**
	 * hp and serverHp start at 1 so that setEquipment and the down check in update do not switch
	 * into state 3 before loadFrom supplies real values.
	 */
	public Hero() {
		this.actorType = 0;
		this.speed = Hero.baseSpeed;
		this.seatType = 0;
		this.height = 32;
		this.width = 40;
		this.hp = 1;
		this.serverHp = 1;
		this.direction = (short) Actor.random.nextInt(4);
		this.lastSyncTime = System.currentTimeMillis();
	}

	public final String getName() {
		if (this.name == null) {
			return "";
		}
		return this.name;
	}

	/**
	 * The translation by cameraX + 2 - x and 10 - y makes the head and hat, drawn at x and y, land
	 * at (cameraX + 2, 10) in the original coordinates.
	 */
	public final void drawEquipment(final Graphics graphics, final int cameraX, final int bob) {
		int modifiedX = -this.x + cameraX + 2;
		int modifiedY = -this.y + 20 - 10;
		graphics.translate(modifiedX, modifiedY);
		if (this.headId != -1) {
			Assets.head(this.headId).draw(graphics, this.x, this.y, this.direction, this.frame);
		}
		if (this.hatId != -1) {
			Assets.hat(this.hatId).draw(graphics, this.x, this.y, this.direction, this.frame);
		}
	}

	/**
	 * The target is stored even when unchanged. Standing on it records idleSince and drops to idle
	 * unless a skill (state 2) or the tomb (state 3) is active. Any other target starts walking.
	 */
	public final void setTarget(final short newX, final short newY) {
		this.targetX = newX;
		this.targetY = newY;
		if (this.x == newX && this.y == newY) {
			this.idleSince = System.currentTimeMillis();
			if (this.state == 2) {
				return;
			}
			if (this.state != 3) {
				this.state = 0;
				return;
			}
		} else {
			this.state = 1;
		}
	}

	/**
	 * Each effect's position in the vector doubles as its skill slot index.
	 * removeElementAt(index--) makes the loop re-examine the element that slides into the freed
	 * position. Raised effects follow the hero 12 px above its feet.
	 */
	public final void updateEffects() {
		for (int index = 0; index < this.effects.size(); ++index) {
			final Effect effect = (Effect) this.effects.elementAt(index);
			effect.update();
			if (effect.finished) {
				this.skillSlots[index] = -1;
				this.slotStates[index] = -1;
				this.effects.removeElementAt(index--);
			} else {
				int effectY = effect.isRaised() ? (this.y - 12) : this.y;
				effect.setPosition(this.x, effectY);
			}
		}
	}

	/**
	 * Removes only the first effect with that id.
	 */
	public final void removeEffect(final int id) {
		for (int index = 0; index < this.effects.size(); ++index) {
			final Effect effect = (Effect) this.effects.elementAt(index);
			if (effect.id == id) {
				this.effects.removeElementAt(index);
				return;
			}
		}
	}

	public final boolean hasEffect(final int id) {
		for (int index = 0; index < this.effects.size(); ++index) {
			final Effect effect = (Effect) this.effects.elementAt(index);
			if (effect.id == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns {minutes left, seconds 59..0 within the current minute}. With 75 s elapsed the
	 * seconds part is 59 - 15 = 44.
	 */
	public final int[] getCountdown() {
		final long elapsed = System.currentTimeMillis() - this.timerStart;
		return new int[] { this.timeLeft, 59 - ((int) elapsed / 1000) % 60 };
	}

	public final void resetFight() {
		this.hp = 0;
		this.dotLastTick = 0L;
		this.dotInterval = 0;
		// 36 is the idle value of the drain budget, matching the reset in tickDrain.
		this.dotRemaining = 36;
		this.state = 3;
		this.dotDamage = 0;
	}

	/**
	 * Fires once every dotInterval seconds, and only while the interval is positive. Each firing
	 * takes dotDamage from hp and dotInterval from the budget. With interval 3 the 36 budget
	 * reaches 0 after 12 firings and the drain stops.
	 */
	public final void tickDrain() {
		final long now = System.currentTimeMillis();
		final long elapsed = now - this.dotLastTick;
		if (elapsed >= this.dotInterval * 1000 && this.dotInterval > 0) {
			this.hp -= this.dotDamage;
			this.dotRemaining -= this.dotInterval;
			this.dotLastTick = System.currentTimeMillis();
			if (this.dotRemaining == 0) {
				this.dotInterval = 0;
				this.dotRemaining = 36;
			}
			// Drain never downs the hero by itself. Reaching 0 outside state 3 clamps hp to 1 and
			// cancels the drain.
			if (this.hp <= 0 && this.state != 3) {
				this.hp = 1;
				this.dotDamage = 0;
				this.dotInterval = 0;
				this.dotRemaining = 36;
			}
		}
	}

	/**
	 * Each frame runs flag expiry, the look request, drain, the countdown, the stun early return,
	 * the server-hp delay, the down check, the state switch and then effects. Actor.update runs
	 * before and after the switch.
	 */
	public void update() {
		// The flag ends once the current time passes flagUntil.
		if (this.flagActive && System.currentTimeMillis() > this.flagUntil) {
			this.flagActive = false;
		}
		if (System.currentTimeMillis() - lastSyncTime > 10000L) {
			// keep asking for the look until legs, body and head are all known
			final int equipState = (this.legsId != -1 && this.bodyId != -1) ? (this.headId == -1 ? 2 : 1) : 0;
			// equipState 1 means the look is complete, so no request is sent. A remote hero is
			// asked for by id, and the local player sends an empty message of type 88. Send
			// failures are ignored.
			if (equipState != 1) {
				if (this.id != GameCanvas.world.player.id) {
					Network.getInstance().requestActorInfo(this.id);
				} else {
					final Network client = Network.getInstance();
					final Message packet = new Message((byte) 88);
					try {
						client.connection.send(packet);
					} catch (final Exception ignored) {
					}
					packet.cleanup();
				}
				lastSyncTime = System.currentTimeMillis();
			}
		}
		tickDrain();
		// With maxTime 30 and 7.5 minutes elapsed, the integer division gives 7, so timeLeft
		// becomes 23.
		if (this.timeLeft >= 0) {
			final int elapsed = (int) (System.currentTimeMillis() - timerStart) / 60000;
			this.timeLeft = this.maxTime - elapsed;
		}
		if (this.stunTicks > 0) {
			--this.stunTicks;
			return;
		}
		super.update();
		// Server hp takes effect only when the delay counts down to zero, clamped so it is never
		// negative.
		if (this.hpDelay > 0) {
			--this.hpDelay;
			if (this.hpDelay == 0) {
				if (this.serverHp < 0) {
					this.serverHp = 0;
				}
				this.hp = this.serverHp;
			}
		}
		// Goes down once the server reports no hp, but only for an actor with a nonzero attack.
		// markDeath is told where it happened.
		if (this.state != 3 && this.serverHp <= 0 && this.attack != 0) {
			this.state = 3;
			this.stateTick = 0;
			GameCanvas.world.markDeath(this.x, this.y);
		}
		switch (this.state) {
		case 0:
			// Another hero idle for more than 5 minutes is marked expired. Any hero of this actor
			// type idle for more than 10 minutes, with idleSince set, exits the application.
			if (this.actorType == 0) {
				final long now = System.currentTimeMillis();
				if (now - this.idleSince > 300000L && GameCanvas.world.player != null && this.id != GameCanvas.world.player.id) {
					this.expired = true;
				}
				if (now - this.idleSince > 600000L && this.idleSince > 0L) {
					GameMidlet.exitApp();
				}
			}
			++this.stateTick;
			if (this.stateTick >= Hero.idleFrames.length) {
				this.stateTick = 0;
			}
			this.frame = Hero.idleFrames[this.stateTick];
			this.pose = this.frame;
			this.frameStep = 0;
			break;
		case 1:
			++this.stateTick;
			if (this.stateTick >= Hero.walkFrames.length) {
				this.stateTick = 0;
			}
			// While mounted, the walk cycle comes from frameStep, which advances every third tick
			// over three frames, instead of from walkFrames.
			if (this.mountId == -1) {
				this.frame = Hero.walkFrames[this.stateTick];
			} else if (this.stateTick % 3 == 0) {
				this.frameStep = (this.frameStep + 1) % 3;
			}
			boolean atTargetX = false;
			boolean atTargetY = false;
			final int distX = GameCanvas.abs(this.x - this.targetX);
			final int distY = GameCanvas.abs(this.y - this.targetY);
			// The step grows with distance, judged in bands on both axes. Speed 3 with distX 60
			// and distY 10 fails the 50 band, so the step is 3 + 2 = 5. Any axis beyond 100 gives
			// 3 + 4 = 7.
			int step = this.speed;
			if (distX <= 100 && distY <= 100) {
				if (distX <= 70 && distY <= 70) {
					if (distX <= 50 && distY <= 50) {
						if (distX <= 30 && distY <= 30) {
							step = this.speed;
						} else {
							step = this.speed + 1;
						}
					} else {
						step = this.speed + 2;
					}
				} else {
					step = this.speed + 3;
				}
			} else {
				step = this.speed + 4;
			}
			// Within one step the axis snaps to the target. Only when both axes have snapped does
			// the walk end in idle with arrived set.
			if (distX <= step) {
				this.x = this.targetX;
				atTargetX = true;
			}
			if (distY < step) {
				this.y = this.targetY;
				atTargetY = true;
			}
			if (atTargetX && atTargetY) {
				this.stateTick = 0;
				this.state = 0;
				this.arrived = true;
				this.idleSince = System.currentTimeMillis();
			} else {
				// x is closed first and y only after x matches, so paths are L-shaped. Growing x
				// faces 3, shrinking x faces 2, shrinking y faces 1 and growing y faces 0.
				if (this.x < this.targetX) {
					this.x += step;
					this.direction = 3;
				} else if (this.x > this.targetX) {
					this.x -= step;
					this.direction = 2;
				} else if (this.y > this.targetY) {
					this.y -= step;
					this.direction = 1;
				} else if (this.y < this.targetY) {
					this.y += step;
					this.direction = 0;
				}
				this.pose = this.frame;
			}
			break;
		case 2:
			// The skill object animates this hero and is responsible for leaving state 2.
			this.skill.update(this);
			break;
		case 3:
			// Revives as soon as both hp values are positive. Otherwise, when the tick count hits
			// 40, the local player gets a two-choice dialog and the countdown is switched off.
			if (this.hp > 0 && this.serverHp > 0) {
				this.state = 0;
			}
			++this.stateTick;
			if (this.stateTick == 40) {
				if (this.id == GameCanvas.world.player.id) {
					GameCanvas.dialog.active = false;
					this.timeLeft = -1;
					GameCanvas.dialog.show("B\u1ea1n \u0111\u00e3 b\u1ecb th\u01b0\u01a1ng v\u00e0 m\u1ea5t m\u1ed9t s\u1ed1 \u0111i\u1ec3m kinh nghi\u1ec7m.",
							null, new MenuCommand("V\u1ec1 l\u00e0ng", new ReturnToVillageAction(this)), new MenuCommand("Ch\u1edd", new WaitAction(this)));
					GameCanvas.currentScreen = GameCanvas.dialog;
				}
			}
			break;
		case 4:
			// After 10 s one respawn request is sent and effects are cleared, because isRecovering
			// goes false. The bar width is seconds * 32 / 10, so 4 s gives 128 / 10 = 12 px,
			// capped at 32.
			if (this.isRecovering) {
				final long elapsed = System.currentTimeMillis() - startTime;
				if (elapsed > 10000L) {
					GameCanvas.showMessage("Xin ch\u1edd..", true);
					this.clearEffects();
					Network.getInstance().requestRespawn();
					this.isRecovering = false;
				}
				healProgress = (int) (elapsed / 1000L);
				healProgress = healProgress << 5;
				healProgress /= 10;
				if (healProgress > 32) {
					healProgress = 32;
				}
			}
		}
		updateEffects();
		super.update();
	}

	/**
	 * Empties the effects and resets every slot to empty, with state and value 0.
	 */
	public final void clearEffects() {
		this.effects.removeAllElements();
		for (int index = 0; index < this.skillSlots.length; ++index) {
			this.skillSlots[index] = -1;
			this.slotStates[index] = 0;
			this.slotValues[index] = 0;
		}
	}

	/**
	 * Layers are drawn back to front: weapon if behind, legs, body and mount, head, hat, weapon if
	 * in front, recovery bar, then effects.
	 */
	public final void paint(final Graphics graphics) {
		super.paint(graphics);
		int heroY = this.y;
		// The tomb mark blinks off on 2 of every 20 frames.
		if (this.state == 3) {
			graphics.drawImage(Assets.tombImage, this.x - 10, heroY - 27 + this.drawOffsetY, 0);
			if (GameCanvas.frameCount % 20 != 17 && GameCanvas.frameCount % 20 != 13) {
				graphics.drawImage(Assets.tombMarkImage, this.x - 4, heroY - 19 + this.drawOffsetY, 0);
			}
			return;
		}
		// the carried item is drawn behind the body when facing down or sideways
		final boolean behindFlag = (this.direction == 0 || this.direction == 2 || this.direction == 3) && this.frame < 4;
		// A mounted hero ignores the body bob offset, since the mount tables supply the vertical
		// motion.
		if (this.mountId != -1) {
			this.bodyOffsetY = 0;
		}
		if (behindFlag) {
			this.drawWeapon(graphics);
		}
		// Legs are hidden while mounted.
		if (this.legsId != -1 && this.mountId == -1) {
			Assets.legs(this.legsId).draw(graphics, this.x, heroY + this.bodyOffsetY + this.drawOffsetY, this.direction, this.frame);
		}
		if (this.bodyId != -1) {
			if (this.mountId != -1) {
				// While mounted, up and down facings draw the body under the mount region. Side
				// facings draw it over the front piece.
				if (this.direction < 2) {
					Assets.body(this.bodyId).draw(graphics, this.x,
							heroY + this.bodyOffsetY + (Hero.offsetBaseY[this.direction] + Hero.offsetBodyY[this.direction][this.frameStep])
									+ this.drawOffsetY,
							this.direction, this.frame);
				}
				// Anchor 3 centres the shadow horizontally and vertically. 0x21 anchors the mount
				// frame at its horizontal centre and bottom.
				graphics.drawImage(Assets.shadowImage, this.x + Hero.shadowX[this.direction], heroY - 3, 3);
				if (ImageStore.mountImages != null) {
					graphics.drawRegion(ImageStore.mountImages[this.mountId], Hero.frameSrcX[this.direction][this.frameStep], 0,
							Hero.frameWidths[this.direction][this.frameStep], this.frameHeight, 0,
							this.x + Hero.offsetX[this.direction], heroY + Hero.offsetY[this.direction] + this.drawOffsetY, 0x21);
				}
				// Only side facings 2 and 3 draw a front piece, using mountFronts index direction
				// - 2. Facing 2 shifts it 2 px right and facing 3 shifts it 1 px left.
				if (this.direction > 1) {
					graphics.drawImage(Assets.mountFronts[this.direction - 2],
							this.x - ((this.direction == 2) ? -2 : 1) + Hero.offsetBodyX[this.direction][this.frameStep],
							heroY - 10 + Hero.offsetBodyY[this.direction][this.frameStep] + this.drawOffsetY, 3);
				}
				if (this.direction > 1) {
					Assets.body(this.bodyId).draw(graphics, this.x + Hero.offsetBodyX[this.direction][this.frameStep],
							heroY + this.bodyOffsetY + (Hero.offsetBaseY[this.direction] + Hero.offsetBodyY[this.direction][this.frameStep])
									+ this.drawOffsetY,
							this.direction, this.frame);
				}
			} else {
				Assets.body(this.bodyId).draw(graphics, this.x, heroY + this.bodyOffsetY + this.drawOffsetY, this.direction, this.frame);
			}
		}
		// Head and hat take the same mount offsets as the body so they ride along with it.
		if (this.headId != -1) {
			Assets.head(this.headId).draw(graphics, this.x + ((this.mountId != -1) ? Hero.offsetBodyX[this.direction][this.frameStep] : 0),
					heroY + this.bodyOffsetY
							+ ((this.mountId != -1) ? (Hero.offsetBaseY[this.direction] + Hero.offsetBodyY[this.direction][this.frameStep]) : 0)
							+ this.drawOffsetY,
					this.direction, this.frame);
		}
		if (this.hatId != -1) {
			Assets.hat(this.hatId).draw(graphics, this.x + ((this.mountId != -1) ? Hero.offsetBodyX[this.direction][this.frameStep] : 0),
					heroY + this.bodyOffsetY
							+ ((this.mountId != -1) ? (Hero.offsetBaseY[this.direction] + Hero.offsetBodyY[this.direction][this.frameStep]) : 0)
							+ this.drawOffsetY,
					this.direction, this.frame);
		}
		if (!behindFlag) {
			this.drawWeapon(graphics);
		}
		// A 32 px outlined bar 46 px above the feet, filled to healProgress.
		if (this.isRecovering) {
			graphics.setColor(0);
			graphics.fillRect(this.x - 16, heroY - 46, 32, 4);
			graphics.setColor(1165236);
			graphics.fillRect(this.x - 16, heroY - 46, healProgress, 4);
			graphics.setColor(3363085);
			graphics.drawRect(this.x - 16, heroY - 46, 32, 4);
		}
		for (int index = 0; index < this.effects.size(); ++index) {
			final Effect effect = (Effect) this.effects.elementAt(index);
			effect.paint(graphics);
		}
	}

	/**
	 * Names are hidden when the world mode is 2.
	 */
	public final void paintOverlay(final Graphics graphics) {
		if (this.name != null && GameCanvas.world.mode != 2) {
			// Raised 10 px while mounted.
			final int offsetY = -(this.mountId != -1 ? 10 : 0);
			int statusIconOffset = 0;
			// The status icon sits at the left edge of the name's width, and the name shifts 8 px
			// right to make room.
			if (this.statusIcon != -1 && ImageStore.statusIcons != null) {
				statusIconOffset = 8;
				Assets.drawStatusIcon(graphics, this.statusIcon, this.x - (this.nameWidth / 2), this.y - this.height - 6 + offsetY);
			}
			Fonts.normal.drawString(graphics, this.name, this.x + statusIconOffset, this.y - 40 + offsetY, 2);
			// Title icons are 10 px rows, with titleIcon 14 at the top. titleIcon 16 reads from y
			// 20. A marked or flagged hero without a title uses the row at y 50.
			if (this.titleIcon > 0) {
				graphics.drawRegion(Hero.iconSheet, 0, (this.titleIcon - 14) * 10, 11, 10, 0, this.x, this.y - 41 + offsetY, 0x21);
			} else if (this.markCount > 0 || this.hasStatus) {
				graphics.drawRegion(Hero.iconSheet, 0, 50, 11, 10, 0, this.x, this.y - 41 + offsetY, 0x21);
			}
		}
		super.paintOverlay(graphics);
	}

	private void drawWeapon(final Graphics graphics) {
		// Item types 3..7 map to sprite rows 0..4; any other weaponType, including the default -1,
		// draws nothing.
		final int sprIdx = this.weaponType - 3;
		if (sprIdx < 0 || sprIdx >= 5) return;
		// The variant depends on the skill being played only in state 2. In every other state it
		// is 0.
		byte heroVariant = Hero.spriteVariants[this.heroType][this.skillIndex];
		if (this.state != 2) {
			heroVariant = 0;
		}
		if (this.pose < 0 || sprIdx < 0) {
			return;
		}
		final SpriteFrames sprite = Assets.itemSprites[sprIdx][heroVariant];
		// The first request starts a load and draws nothing. Drawing begins on a later frame once
		// the sprite exists.
		if (sprite == null) {
			Assets.loadItemSprite(sprIdx, heroVariant);
			return;
		}
		final int slotVal = this.findWeaponSpriteId();
		// Outside a skill the pose is clamped into this.pose itself. The table column is direction
		// + 4 * sprite id, so facing 2 with sprite id 3 reads column 14.
		if (this.state != 2) {
			if (this.pose > 1) {
				this.pose = 0;
			}
			if (Assets.itemImage(this.heroType, slotVal, this.variant) != null) {
				graphics.drawRegion(Assets.itemImage(this.heroType, slotVal, this.variant),
						Hero.spriteX[this.heroType][this.direction + (slotVal << 2)], 0,
						Hero.spriteW[this.heroType][this.direction + (slotVal << 2)], Hero.spriteH[this.heroType], Hero.spriteFlip[this.heroType][this.direction],
						this.x + Hero.spriteOffsetX[this.heroType][this.direction + (slotVal << 2)] + sprite.dx[this.direction][this.pose]
								+ ((this.mountId != -1) ? Hero.offsetBodyX[this.direction][this.frameStep] : 0),
						this.y + Hero.spriteOffsetY[this.heroType][this.direction + (slotVal << 2)] + sprite.dy[this.direction][this.pose]
								+ ((this.direction == 2 && this.pose == 1) ? Hero.poseOffsetY[this.heroType] : 0) + this.bodyOffsetY
								+ ((this.mountId != -1) ? Hero.offsetBaseY[this.direction] : 0) + this.drawOffsetY,
						0);
			}
		} else if (this.pose < sprite.srcX[this.direction].length && sprite.image != null) {
			graphics.drawRegion(sprite.image, sprite.srcX[this.direction][this.pose], sprite.srcY[this.direction][this.pose], sprite.frameWidth[this.direction][this.pose],
					sprite.frameHeight[this.direction][this.pose], 0, this.x + sprite.dx[this.direction][this.pose]
							+ ((this.mountId != -1) ? Hero.offsetBodyX[this.direction][this.frameStep] : 0),
					this.y + sprite.dy[this.direction][this.pose] + this.bodyOffsetY + ((this.mountId != -1) ? Hero.offsetBaseY[this.direction] : 0)
							+ this.drawOffsetY,
					0);
		}
		// Sparks show only when idle, walking or recovering. sparkIndex advances every second
		// frame, so each spark frame lasts two frames.
		if (this.state == 0 || this.state == 1 || this.state == 4) {
			final int spriteId = this.findWeaponSpriteId();
			if (GameCanvas.frameCount % 2 == 0) {
				this.sparkIndex = (this.sparkIndex + 1) % Hero.sparkTable.length;
			}
			// Weapon sprite id 3 gives band 2, so the source y is 56 plus 7 times the sparkTable
			// value.
			if (spriteId > 1) {
				int sparkLevel = spriteId - 1;
				if (sparkLevel > 3) {
					sparkLevel = 3;
				}
				// The sprite id minus one picks a 28 px band, capped at band 3. Each band holds four
				// 7 px frames.
				graphics.drawRegion(Hero.effectSheet, 0, sparkLevel * 28 + (Hero.sparkTable[this.sparkIndex] * 7), 7, 7, 0,
						this.x + Hero.sparkX[this.heroType][this.direction],
						5 + this.y + ((this.mountId == -1) ? 9 : 0) + sprite.dy[this.direction][this.pose] + Hero.sparkY[this.heroType][this.direction]
								+ this.drawOffsetY,
						0);
			}
		}
	}

	/**
	 * Draws the still layers at a given point, without direction, mount, weapon or effects.
	 */
	public void paintAt(final Graphics graphics, final short x, final short y) {
		if (this.legsId != -1) {
			Assets.legs(this.legsId).drawStill(graphics, x, y, this.frame);
		}
		if (this.bodyId != -1) {
			Assets.body(this.bodyId).drawStill(graphics, x, y, this.frame);
		}
		if (this.headId != -1) {
			Assets.head(this.headId).drawStill(graphics, x, y, this.frame);
		}
		if (this.hatId != -1) {
			Assets.hat(this.hatId).drawStill(graphics, x, y, this.frame);
		}
	}

	public final void moveTo(final short x, final short y) {
		this.setTarget(x, y);
	}

	/**
	 * Packs slot and bonus into the same tens/units code that receiveAttack decodes. Slot 3 with
	 * bonus 2 gives 32, which only round-trips while the bonus is below 10.
	 */
	public static byte packLevel(final byte slot) {
		return (byte) (slot * 10 + Hero.levelBonus[slot]);
	}

	/**
	 * Only heroType 2 with slot 3 active has a bonus: amount times the slot's percentage / 100,
	 * capped at mp. Amount 200 at 15 percent gives 30, which mp 20 caps to 20. Every other case
	 * returns 0.
	 */
	public final int bonusFor(final int amount) {
		int bonus = 0;
		if (this.heroType == 2 && this.skillSlots[3] != -1 && (bonus = amount * SkillData.values[this.heroType][7][this.slotStates[3]] / 100) > this.mp) {
			bonus = this.mp;
		}
		return bonus;
	}

	/**
	 * Sets this hero up to play a skill against victim. Skill code 23 means slot 2 at level 3. The
	 * cooldown, use time and state 2 are recorded before the damage is scaled.
	 */
	public final void receiveAttack(final Actor victim, final Attack attack, final byte skill) {
		this.skillIndex = (byte) (skill / 10);
		this.skill = SkillData.create(this.skillIndex, this.heroType);
		this.skillCooldowns[this.skillIndex] = SkillData.cooldown(this.skillIndex, this.heroType, Hero.levelBonus[skill / 10]);
		this.skill.setLevel(skill % 10);
		this.target = victim;
		this.lastUseTimes[this.skillIndex] = System.currentTimeMillis();
		this.state = 2;
		// The skill factor can flip the sign, so the magnitude is kept and a hero victim's
		// bonusFor is then subtracted.
		attack.damage *= this.skill.damageFactor();
		if (attack.damage < 0) {
			attack.damage = (short) (-attack.damage);
		}
		this.damage = attack.damage;
		if (victim != null && victim.actorType == 0) {
			// Only the stored damage is reduced. attack.damage keeps the unreduced magnitude.
			this.damage -= victim.bonusFor(this.damage);
		}
		this.hitType = attack.result;
		this.stateTick = 0;
	}

	/**
	 * Only heroType 0 with a positive slot-4 bonus can succeed, at the percentage stored for that
	 * level. It returns 0 on success and -1 otherwise, and each call rolls again.
	 */
	private int rollCritical() {
		if (this.heroType == 0 && Hero.levelBonus[4] > 0 && Actor.random.nextInt(100) < SkillData.values[0][4][Hero.levelBonus[4]]) {
			return 0;
		}
		return -1;
	}

	/**
	 * Item type 0 sets the body, 1 the legs and 2 the hat. The head comes only from loadFrom. A
	 * hero with no hp goes straight to state 3.
	 */
	public final void setEquipment(final Vector items) {
		this.equipment = items;
		for (int index = 0; index < items.size(); ++index) {
			final Item item = (Item) items.elementAt(index);
			if (item.template.type == 0) {
				this.bodyId = item.template.spriteId;
			}
			if (item.template.type == 1) {
				this.legsId = item.template.spriteId;
			}
			if (item.template.type == 2) {
				this.hatId = item.template.spriteId;
			}
			// Types 3..7 share one slot; with several such items, the last one wins here.
			// findWeaponSpriteId and getWeaponLevel return the first.
			if (item.template.type == 3 || item.template.type == 4 || item.template.type == 5 || item.template.type == 6 || item.template.type == 7) {
				this.weaponType = item.template.type;
				this.weaponSpriteId = item.template.spriteId;
			}
		}
		if (this.hp <= 0) {
			this.state = 3;
		}
	}

	/**
	 * First weapon-type item's sprite id, or -1 without one.
	 */
	private int findWeaponSpriteId() {
		for (int index = 0; index < this.equipment.size(); ++index) {
			final Item item = (Item) this.equipment.elementAt(index);
			if (item.template.type == 3 || item.template.type == 4 || item.template.type == 5 || item.template.type == 6 || item.template.type == 7) {
				return item.template.spriteId;
			}
		}
		return -1;
	}

	/**
	 * The new stats array's length decides which indices countStats scans.
	 */
	public final void setStatsAndInventory(final int[] newStats, final Vector newInventory) {
		this.stats = newStats;
		// The old inventory vector is emptied before being replaced, so any holder of the old
		// reference sees it empty.
		inventory.removeAllElements();
		inventory = newInventory;
	}

	/**
	 * Index 0 is not counted, only positive stats from index 1 on.
	 */
	private int countStats() {
		int count = 0;
		for (int i = 1; i < this.stats.length; ++i) {
			if (this.stats[i] > 0) {
				++count;
			}
		}
		return count;
	}

	public final int getAttack() {
		return this.attack;
	}

	/**
	 * The skill's tens digit is the slot and the units digit selects powerPercent. Against a hero,
	 * a class matchup adjusts both sides. Against anything else, the element cycle does. Then
	 * flooring, a critical roll, the party bonus and power scaling follow.
	 */
	public final Attack computeDamage(final Actor opponent, final byte skill) {
		final byte slot = (byte) (skill / 10);
		int powerPercent = SkillData.damagePercent(slot, skill % 10, this.heroType);
		final Attack result = new Attack();
		int targetDefense = opponent.defense;
		int ownAttack = this.getAttack();
		if (opponent.actorType == 0) {
			final Hero hero = (Hero) opponent;
			// class matchup: [0] is the opponent's defense, [1] this hero's attack
			final int[] adjusted = new int[2];
			// Most pairs first cut defense by a third, and a same-class attack is halved. A type 0
			// hitting type 1 with defense 90 and attack 200 gets 90 - 30 = 60, plus 5% = 63, and
			// an attack of 200 - 25% = 150. An unknown heroType leaves both at 0.
			switch (this.heroType) {
			case 0:
				adjusted[0] = hero.defense;
				adjusted[0] -= adjusted[0] / 3;
				adjusted[1] = this.attack;
				if (hero.heroType == 0) {
					adjusted[1] /= 2;
				}
				if (hero.heroType == 4) {
					adjusted[0] -= adjusted[0] * 5 / 100;
					adjusted[1] += adjusted[1] * 25 / 100;
				} else if (hero.heroType == 1) {
					adjusted[0] += adjusted[0] * 5 / 100;
					adjusted[1] -= adjusted[1] * 25 / 100;
				} else if (hero.heroType == 3) {
					adjusted[1] -= adjusted[1] * 15 / 100;
				} else if (hero.heroType == 2) {
					adjusted[0] += adjusted[0] * 10 / 100;
				}
				break;
			case 1:
				switch (hero.heroType) {
				case 0:
				case 1:
				case 4:
					adjusted[0] = hero.defense;
					adjusted[0] -= adjusted[0] / 3;
					adjusted[1] = this.attack;
					if (hero.heroType == 1) {
						adjusted[1] /= 2;
					}
					if (hero.heroType == 0) {
						adjusted[0] = hero.defense * 90 / 100;
						adjusted[1] += adjusted[1] * 15 / 100;
					} else if (hero.heroType == 4) {
						adjusted[0] += adjusted[0] * 25 / 100;
					}
					break;
				case 2:
					adjusted[0] = hero.defense;
					adjusted[0] -= adjusted[0] / 3;
					adjusted[1] = this.attack;
					if (hero.heroType == 2) {
						adjusted[0] += adjusted[0] * 5 / 100;
						adjusted[1] -= adjusted[1] * 10 / 100;
					}
					break;
				case 3:
					adjusted[0] = hero.defense;
					adjusted[0] -= adjusted[0] * 40 / 100;
					adjusted[1] = this.attack + this.attack * 15 / 100;
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (hero.heroType) {
				case 0:
				case 2:
				case 4:
					adjusted[0] = hero.defense;
					adjusted[0] -= adjusted[0] / 3;
					adjusted[1] = this.attack;
					if (hero.heroType == 2) {
						adjusted[1] /= 2;
					}
					if (hero.heroType == 4) {
						adjusted[0] += adjusted[0] * 15 / 100;
					}
					break;
				case 1:
					adjusted[0] = hero.defense;
					adjusted[0] -= adjusted[0] / 3;
					adjusted[1] = this.attack;
					adjusted[0] -= adjusted[0] * 5 / 100;
					adjusted[1] += adjusted[1] * 15 / 100;
					break;
				case 3:
					adjusted[0] = hero.defense;
					adjusted[0] -= adjusted[0] / 3;
					adjusted[1] = this.attack;
					adjusted[0] += adjusted[0] * 5 / 100;
					adjusted[1] -= adjusted[1] * 35 / 100;
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (hero.heroType) {
				case 0:
				case 2:
				case 3:
					adjusted[0] = hero.defense;
					adjusted[0] -= adjusted[0] / 3;
					adjusted[1] = this.attack;
					if (hero.heroType == 3) {
						adjusted[1] /= 2;
					}
					if (hero.heroType == 2) {
						adjusted[0] -= adjusted[0] * 5 / 100;
						adjusted[1] += adjusted[1] * 35 / 100;
					} else if (hero.heroType == 0) {
						adjusted[1] -= adjusted[1] * 20 / 100;
					}
					break;
				case 1:
					adjusted[0] = hero.defense;
					adjusted[0] -= adjusted[0] / 3;
					adjusted[1] = this.attack + this.attack * 30 / 100;
					break;
				case 4:
					adjusted[0] = hero.defense;
					adjusted[0] -= adjusted[0] / 3;
					adjusted[1] = this.attack;
					adjusted[0] += adjusted[0] * 10 / 100;
					adjusted[1] -= adjusted[1] * 25 / 100;
					break;
				default:
					break;
				}
				break;
			case 4:
				switch (hero.heroType) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					adjusted[0] = hero.defense;
					adjusted[0] -= adjusted[0] / 3;
					adjusted[1] = this.attack;
					if (hero.heroType == 4) {
						adjusted[1] /= 2;
					}
					if (hero.heroType == 1) {
						adjusted[0] -= adjusted[0] / 3;
					} else if (hero.heroType == 0) {
						adjusted[0] += adjusted[0] * 5 / 100;
						adjusted[1] = this.attack * 90 / 100;
					} else if (hero.heroType == 3) {
						adjusted[0] -= adjusted[0] * 15 / 100;
						adjusted[1] += this.attack * 30 / 100;
					} else if (hero.heroType == 2) {
						adjusted[0] += adjusted[0] * 5 / 100;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			targetDefense = adjusted[0];
			ownAttack = adjusted[1];
		} else {
			// Elements run in a cycle of 5. An opponent at element + 2 loses 5% of its defense and
			// this attack gains 25%. An opponent at element + 3 costs 5% of the attack against
			// actor type 1, and 25% otherwise.
			if ((this.element + 2) % 5 == opponent.element) {
				targetDefense -= targetDefense * 5 / 100;
			} else if ((this.element + 3) % 5 == opponent.element && opponent.actorType == 0) {
				targetDefense += targetDefense * 5 / 100;
			}
			if ((this.element + 2) % 5 == opponent.element) {
				ownAttack += ownAttack * 25 / 100;
			} else if ((this.element + 3) % 5 == opponent.element) {
				ownAttack -= ownAttack * (opponent.actorType == 1 ? 5 : 25) / 100;
			}
		}

		// Both sides are now final. A negative gap falls back to a tenth of the attack. Then 110% plus
		// a random bonus is applied. Example: attack 250, defense 57 gives 193, then 212, then
		// plus the bonus.
		int damage = ownAttack - targetDefense;
		if (damage < 0) {
			damage = ownAttack / 10;
		}
		damage = damage * 110 / 100;
		damage += Actor.randomInt(5);

		// The critical path uses raw attack instead of the gap and marks the result to be halved
		// after power scaling. Targets that are heroType 2 heroes are not halved.
		this.halvesDamage = false;
		if (this.rollCritical() >= 0 && this.heroType == 0) {
			damage = ownAttack;
			this.halvesDamage = true;
		}

		if (opponent.actorType == 1) {
			// bonus when the party has at least four members of all different classes
			boolean hasBonus = false;
			// The player's own class is counted, then each non-null member. Any repeated class
			// cancels the 20% bonus.
			if (roster.size() >= 4) {
				final int[] typeCounts = new int[5];
				typeCounts[GameCanvas.world.player.heroType]++;
				hasBonus = true;
				for (int idx = 0; idx < roster.size(); ++idx) {
					final PartyMember partner = (PartyMember) roster.elementAt(idx);
					if (partner != null) {
						typeCounts[partner.heroType]++;
						if (typeCounts[partner.heroType] > 1) {
							hasBonus = false;
							break;
						}
					}
				}
			}
			if (hasBonus) {
				damage += damage * 20 / 100;
			}
		}

		// The floor of 5 comes before power scaling. Damage 3 becomes 5, and powerPercent 60 then
		// gives 3.
		if (damage < 5) {
			damage = 5;
		}

		damage = damage * powerPercent / 100;

		if (this.halvesDamage && (!(opponent instanceof Hero) || ((Hero) opponent).heroType != 2)) {
			damage /= 2;
		}

		// Whatever the scaling, a hit deals at least 1.
		if (damage <= 0) {
			damage = 1;
		}

		this.resetFightTick();
		// Only slot 0, the basic attack, can be blocked. Other skills always hit.
		boolean miss = this.isBlocked(opponent);
		if (slot != 0) {
			miss = false;
		}
		if (miss) {
			result.result = 1;
			result.damage = 0;
		} else {
			result.result = 0;
			result.damage = (short) damage;
		}
		// The effect uses a fresh critical roll, independent of the one above.
		result.effect = this.rollCritical();
		return result;
	}

	public final void applyStat(final StatUpdate stat) {
		// hp updates both values, so no delayed server hp overwrites it. Unrecognized keys change
		// nothing.
		if (stat.key.equals("hp")) {
			this.hp = stat.value;
			this.serverHp = stat.value;
		}
		if (stat.key.equals("mp")) {
			this.mp = stat.value;
		}
		if (stat.key.equals("bp")) {
			this.bpValue = (short) stat.value;
		}
		if (stat.key.equals("sp")) {
			this.spValue = (short) stat.value;
		}
	}

	public final void syncEffects(final byte[] effectIds, final short[] durations) {
		// effectIds, durations and defaultEffectIds run in parallel, so effectIds must not be longer
		// than the 7 defaultEffectIds. A zero or negative id removes that slot's effect. An existing
		// effect keeps its old duration.
		for (int index = 0; index < effectIds.length; ++index) {
			if (effectIds[index] <= 0) {
				if (this.hasEffect(Hero.defaultEffectIds[index])) {
					this.removeEffect(Hero.defaultEffectIds[index]);
				}
			} else if (!this.hasEffect(effectIds[index])) {
				// A new effect is placed at the hero's current position and then follows it
				// through updateEffects.
				final Effect effect = new Effect(this.x, this.y, effectIds[index]);
				effect.setDuration(durations[index]);
				this.effects.addElement(effect);
			}
		}
	}

	public final void loadFrom(final HeroData data) {
		headId = data.headId;
		this.x = data.x;
		// Setting the targets to the position keeps a freshly loaded hero from walking.
		this.targetX = data.x;
		this.y = data.y;
		this.targetY = data.y;
		this.name = data.name;
		this.nameWidth = (short) Fonts.normal.stringWidth(this.name);
		this.hp = data.hp;
		this.serverHp = data.hp;
		this.attackBonus = data.attackBonus;
		this.heroType = data.heroType;
		kind = Hero.kindByType[this.heroType];
		this.mp = data.mp;
		this.rank = data.rank;
		// The data's slot arrays are assigned by reference, not copied, and then turned into
		// effects by syncEffects.
		this.skillSlots = data.skillSlots;
		this.slotValues = data.slotValues;
		this.syncEffects(this.skillSlots, this.slotValues);
		this.markCount = data.markCount;
		// hasStatus is only ever set here, never cleared.
		if (this.markCount > 0) {
			this.hasStatus = true;
		}
		this.titleIcon = data.titleIcon;
		this.defense = data.defense;
		this.level = data.level;
		this.element = (byte) data.element;
		if (this.hp <= 0) {
			this.state = 3;
		}
		this.mountId = data.mountId;
		this.speed = data.speed;
		this.statusIcon = data.statusIcon;
		this.appearance = data.appearance;
	}

	/**
	 * Only the first row whose column 0 matches is examined. At its required count it returns
	 * false even if a later row has the same id. For example progress 2 of 5 becomes 3 with text
	 * "3/5".
	 */
	public final boolean tryUpgradeByFirst(final int itemId) {
		if (this.upgrades != null && this.canUpgrade && this.upgradeKind == 0) {
			for (int index = 0; index < this.upgrades.length; ++index) {
				if (itemId == this.upgrades[index][0]) {
					if (this.upgrades[index][2] < this.upgrades[index][1]) {
						++this.upgrades[index][2];
						this.upgradeProgress = String.valueOf(this.upgrades[index][2]) + "/" + this.upgrades[index][1];
						return true;
					}
					return false;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Same rules as tryUpgradeByFirst, but it matches column 2 and counts in column 3.
	 */
	public final boolean tryUpgradeBySecond(final int itemId) {
		if (this.upgrades != null && this.canUpgrade && this.upgradeKind == 2) {
			for (int index = 0; index < this.upgrades.length; ++index) {
				if (itemId == this.upgrades[index][2]) {
					if (this.upgrades[index][3] < this.upgrades[index][1]) {
						++this.upgrades[index][3];
						this.upgradeProgress = String.valueOf(this.upgrades[index][3]) + "/" + this.upgrades[index][1];
						return true;
					}
					return false;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Level of the first weapon-type item, or 0 without one.
	 */
	public final int getWeaponLevel() {
		for (int index = 0; index < this.equipment.size(); ++index) {
			final Item item = (Item) this.equipment.elementAt(index);
			if (item.template.type == 3 || item.template.type == 4 || item.template.type == 5 || item.template.type == 6 || item.template.type == 7) {
				return item.level;
			}
		}
		return 0;
	}

	public final int getStatSum(final int which) {
		int armorSum = 0;
		int weaponSum = 0;
		for (int index = 0; index < this.equipment.size(); ++index) {
			final Item item = (Item) this.equipment.elementAt(index);
			if (item.template.type != 3 && item.template.type != 4 && item.template.type != 5 && item.template.type != 6 && item.template.type != 7) {
				// Each item adds its value / 10, truncated. Values 95 and 40 add 9 + 4 = 13. which
				// 0 gives non-weapon items, 1 weapon items, anything else both.
				armorSum += item.template.value / 10;
			} else {
				weaponSum += item.template.value / 10;
			}
		}
		if (which == 0) {
			return armorSum;
		}
		if (which == 1) {
			return weaponSum;
		}
		return armorSum + weaponSum;
	}

	/**
	 * Each weapon with durability left loses one point, and it loses a level each time durability
	 * lands on a multiple of 10. Durability 31 drops a level on the step to 30.
	 */
	public final void decayWeaponDurability() {
		for (int index = 0; index < this.equipment.size(); ++index) {
			final Item item = (Item) this.equipment.elementAt(index);
			if ((item.template.type == 3 || item.template.type == 4 || item.template.type == 5 || item.template.type == 6 || item.template.type == 7) && item.durability > 0) {
				--item.durability;
				if (item.durability % 10 == 0) {
					--item.level;
				}
			}
		}
	}

	/**
	 * Same decay as for weapons, but for item types 0..2.
	 */
	public final void decayArmorDurability() {
		for (int index = 0; index < this.equipment.size(); ++index) {
			final Item item = (Item) this.equipment.elementAt(index);
			if ((item.template.type == 0 || item.template.type == 1 || item.template.type == 2) && item.durability > 0) {
				--item.durability;
				if (item.durability % 10 == 0) {
					--item.level;
				}
			}
		}
	}

	/**
	 * Nulls every static table and sets slotCount to 0. cinitclone must run before any hero is
	 * constructed, updated or drawn again. levelBonus, sharedTimes and effectSheet are not
	 * restored by cinitclone and need setting separately.
	 */
	public static void clears() {
		slotCount = 0;
		iconSheet = null;
		effectSheet = null;
		loaded = false;
		paused = false;
		levelBonus = null;
		sharedTimes = null;
		maxLevels = null;
		inventory = null;
		roster = null;
		pending = null;
		timerMinutes = 0;
		spawnCount = 0;
		xpLabels = null;
		baseSpeed = 0;
		idleFrames = null;
		walkFrames = null;
		kindByType = null;
		frameWidths = null;
		frameSrcX = null;
		offsetX = null;
		offsetY = null;
		offsetBaseY = null;
		offsetBodyY = null;
		offsetBodyX = null;
		shadowX = null;
		sparkTable = null;
		spriteVariants = null;
		imageCache = null;
		spriteFlip = null;
		spriteX = null;
		spriteW = null;
		spriteOffsetX = null;
		spriteOffsetY = null;
		spriteH = null;
		poseOffsetY = null;
		sparkX = null;
		sparkY = null;
		defaultEffectIds = null;
	}
}
