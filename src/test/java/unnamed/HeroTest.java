/*
 * Exercises Hero's combat and bookkeeping by calling its methods on hand-built heroes and
 * asserting the fields they leave. It covers loading from HeroData, equipment, stats and
 * inventory, tier lists, upgrades, timers, drain, and the damage sums of computeDamage and
 * receiveAttack. setUp starts the emulated device, calls Hero.cinitclone(), zeroes levelBonus,
 * clears Inventory's three static lists and gives GameCanvas a fresh World whose player is a
 * class-0 hero with attack 100. Random outcomes are pinned by seeding the shared Actor.random and
 * replaying the same seed in a local Random. This either reads the first bonus draw or searches
 * for a seed whose next draw lands in a wanted range.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import host.Host;

public class HeroTest {
	/**
	 * Class 0, attack 100, defense 0 and id 1, also set as the world's player.
	 */
	private Hero player;

	@Before
	public void setUp() {
		Host.device();
		Hero.cinitclone();
		// Ten zeros; the critical test raises index 4 to 9, and the "level 0" notes below assume
		// the rest stay 0.
		Hero.levelBonus = new byte[10];
		// Static lists shared across tests, emptied so that earlier counts don't carry over.
		Inventory.tierItems.removeAllElements();
		Inventory.gradedItems.removeAllElements();
		Inventory.miscItems.removeAllElements();
		GameCanvas.world = new World();
		player = fighter(0, 100, 0);
		player.id = 1;
		GameCanvas.world.player = player;
	}

	private static Hero fighter(int heroType, int attack, int defense) {
		Hero h = new Hero();
		h.heroType = (byte) heroType;
		h.attack = attack;
		h.defense = defense;
		h.equipment = new Vector();
		return h;
	}

	/**
	 * value is the template's value, while level and durability are the two counters the decay
	 * calls change.
	 */
	private static Item item(int id, int type, int spriteId, int value, int level, int durability) {
		Item it = new Item();
		it.id = id;
		it.template = new ItemTemplate();
		it.template.type = (byte) type;
		it.template.spriteId = (short) spriteId;
		it.template.value = value;
		it.level = level;
		it.durability = durability;
		return it;
	}

	/** The bonus that randomInt(5) gives first after the shared Random is seeded with seed. */
	private static int seeded(long seed) {
		Actor.random = new Random(seed);
		// The same seed in a second Random yields the draw the shared one will give first.
		return new Random(seed).nextInt(5);
	}

	/** The first seed whose draw after randomInt(5) is nextInt(bound) < below. */
	private static long seedFor(int bound, int below) {
		// The search has no upper bound and ends only when some seed passes, so below must be at
		// least 1.
		for (long seed = 1;; seed++) {
			Random r = new Random(seed);
			r.nextInt(5);
			if (r.nextInt(bound) < below) {
				return seed;
			}
		}
	}

	/**
	 * Returns only the damage field of the computed attack.
	 */
	private static int damage(Hero attacker, Actor victim, int skill) {
		return attacker.computeDamage(victim, (byte) skill).damage;
	}

	@Test
	public void spawnFromServerDataFillsTheHeroAndItsEffectSlots() {
		HeroData d = new HeroData();
		d.name = "Lan"; d.x = 40; d.y = 60; d.heroType = 3; d.markCount = 2; d.element = 4;
		// Only 19 and 22 become effects; the 0 and -1 entries add none.
		d.skillSlots = new byte[] {19, 0, 22, -1, 0, 0, 0};
		d.slotValues = new short[] {5, 0, 7, 0, 0, 0, 0};
		Hero h = new Hero();
		// loadFrom keeps the skillSlots array itself and sets targetX and y. It measures the name
		// in Fonts.normal, and with hp left unset the hero is in state 3.
		h.loadFrom(d);
		assertEquals(40, h.targetX);
		assertEquals(60, h.y);
		assertEquals(Fonts.normal.stringWidth("Lan"), h.nameWidth);
		assertEquals(1, h.kind);
		assertTrue(h.hasStatus);
		assertEquals(4, h.element);
		assertEquals(3, h.state);
		assertEquals(2, h.effects.size());
		assertTrue(h.hasEffect(19) && h.hasEffect(22));
		assertSame(d.skillSlots, h.skillSlots);
		// After the sync 19 is dropped and 25 is added, while 22, also missing from the new ids,
		// remains.
		h.syncEffects(new byte[] {0, 25}, new short[] {0, 3});
		assertFalse(h.hasEffect(19));
		assertTrue(h.hasEffect(22) && h.hasEffect(25));
	}

	@Test
	public void equipmentSetsLookLevelTotalsAndWearsDown() {
		Item[] it = {item(1, 0, 11, 15, 5, 21), item(2, 1, 12, 15, 5, 0), item(3, 2, 13, 95, 5, 0),
				item(4, 3, 2, 40, 7, 21), item(5, 5, 3, 40, 9, 0)};
		Vector eq = new Vector();
		for (Item i : it) {
			eq.addElement(i);
		}
		player.hp = 0;
		player.setEquipment(eq);
		// type 0 is the body, 1 the legs, 2 the hat; the last of 3..7 gives weapon type and sprite
		assertArrayEquals(new int[] {11, 12, 13, 5, 3, 3},
				new int[] {player.bodyId, player.legsId, player.hatId, player.weaponType, player.weaponSpriteId, player.state});
		assertEquals(7, player.getWeaponLevel());
		assertEquals(1 + 1 + 9, player.getStatSum(0));
		assertEquals(8, player.getStatSum(1));
		assertEquals(19, player.getStatSum(2));
		// First decay takes the type-3 piece from level 7 to 6 and leaves the body at 5. After the
		// second, its durability reads 19 with level still 6, and the type-5 piece, whose
		// durability is 0, keeps level 9.
		player.decayWeaponDurability();
		assertEquals(6, it[3].level);
		assertEquals(5, it[0].level);
		player.decayWeaponDurability();
		assertEquals(19, it[3].durability);
		assertEquals(6, it[3].level);
		assertEquals(9, it[4].level);
		// Armor decay takes the body, whose durability is 21, from level 5 to 4; the legs'
		// durability stays at 0.
		player.decayArmorDurability();
		assertEquals(4, it[0].level);
		assertEquals(0, it[1].durability);
	}

	@Test
	public void statsApplyByKeyAndReplaceTheSharedInventory() {
		// hp fills both hp and serverHp, bp goes to bpValue and sp to spValue; "xx" matches none
		// of the checked fields.
		String[] keys = {"hp", "mp", "bp", "sp", "xx"};
		for (int i = 0; i < keys.length; i++) {
			StatUpdate stat = new StatUpdate();
			stat.key = keys[i];
			stat.value = 10 + i;
			player.applyStat(stat);
		}
		assertArrayEquals(new int[] {10, 10, 11, 12, 13},
				new int[] {player.hp, player.serverHp, player.mp, player.bpValue, player.spValue});
		Vector old = Hero.inventory;
		old.addElement("a");
		Vector inventory = new Vector();
		int[] stats = new int[25];
		// The old shared Vector is emptied in place before the new one and the stats array are
		// installed by reference.
		player.setStatsAndInventory(stats, inventory);
		assertEquals(0, old.size());
		assertSame(inventory, Hero.inventory);
		assertSame(stats, player.stats);
	}

	@Test
	public void inventoryCountsCapacityTiersAndLooksUpById() {
		for (int i = 0; i < 40; i++) {
			Hero.inventory.addElement(new Object());
		}
		player.stats[0] = 5;
		player.stats[1] = 5;
		// 40 added entries are counted as 41.
		assertEquals(41, player.inventoryCount());
		// With stats 0 and 1 at 5, one misc item still fits and a second makes the inventory full.
		assertFalse(player.isInventoryFull());
		Inventory.miscItems.addElement(new Object());
		assertFalse(player.isInventoryFull());
		Inventory.miscItems.addElement(new Object());
		assertTrue(player.isInventoryFull());

		// The tiers above 7 are 8 and 9, giving 2, and below 5 there is only 3, giving 1; 6 is in
		// neither group.
		int[] tiers = {3, 6, 8, 9};
		for (int i = 0; i < tiers.length; i++) {
			TierItem t = new TierItem();
			t.id = 100 + i;
			t.tier = tiers[i];
			Inventory.tierItems.addElement(t);
		}
		assertEquals(2, Hero.countTierAbove7());
		assertEquals(1, Hero.countTierBelow5());
		assertTrue(Hero.hasTierAbove7());
		// Graded items sit on their own list and are checked by grade: false while it is empty,
		// true with grade 8.
		assertFalse(Hero.hasSlotAbove7());
		GradedItem graded = new GradedItem();
		graded.grade = 8;
		Inventory.gradedItems.addElement(graded);
		assertTrue(Hero.hasSlotAbove7());

		TierItem probe = new TierItem();
		probe.id = 102;
		assertEquals(2, Hero.indexOf(Inventory.tierItems, probe));
		probe.id = 7;
		assertEquals(-1, Hero.indexOf(Inventory.tierItems, probe));
		Vector eq = new Vector();
		eq.addElement(item(4, 0, 0, 0, 0, 0));
		eq.addElement(item(9, 0, 0, 0, 0, 0));
		eq.addElement(item(9, 1, 0, 0, 0, 0));
		// Lookup is by id only: of the two id-9 items, index 1, the first, is returned, though
		// neither has type 3.
		assertEquals(1, Hero.indexOf(eq, item(9, 3, 0, 0, 0, 0)));
	}

	@Test
	public void upgradesCountOnlyInTheirKindUpToTheRequiredCount() {
		player.canUpgrade = true;
		player.upgradeKind = 0;
		// Row 0 counts on 7 through the first method and needs 2; row 1 counts on 5 through the
		// second and needs 1, as the progress strings show.
		player.upgrades = new int[][] {{7, 2, 0, 0}, {8, 1, 5, 0}};
		assertTrue(player.tryUpgradeByFirst(7));
		assertTrue(player.tryUpgradeByFirst(7));
		assertEquals("2/2", player.upgradeProgress);
		// Past 2/2 a further 7 is refused, and 5 does nothing while upgradeKind is 0.
		assertFalse(player.tryUpgradeByFirst(7));
		assertFalse(player.tryUpgradeByFirst(5));
		assertFalse(player.tryUpgradeBySecond(5));

		// Kind 2 counts only the second method: 5 reaches 1/1, a repeat is refused and 8 through
		// the first method is not counted.
		player.upgradeKind = 2;
		assertTrue(player.tryUpgradeBySecond(5));
		assertEquals("1/1", player.upgradeProgress);
		assertFalse(player.tryUpgradeBySecond(5));
		assertFalse(player.tryUpgradeByFirst(8));
		// After resetUpgrades, nothing is left to count.
		player.resetUpgrades();
		assertFalse(player.tryUpgradeBySecond(5));
	}

	@Test
	public void timersShowWhatIsLeft() {
		long now = System.currentTimeMillis();
		Hero.timerMinutes = 90;
		// Of 90 minutes, 19.5 have gone, leaving 70.5, shown as "1 : 10" in hours and minutes; at
		// 89.5 gone the text is empty.
		player.timerBase = now - 20 * 60000L + 30000L;
		assertEquals("1 : 10", player.getTimerText());
		player.timerBase = now - 89 * 60000L - 30000L;
		assertEquals("", player.getTimerText());
		player.timeLeft = 4;
		player.timerStart = now - 75000L;
		assertArrayEquals(new int[] {4, 44}, player.getCountdown());
	}

	@Test
	public void drainHitsEveryIntervalEndsAfterItsBudgetAndNeverKills() {
		player.hp = 100;
		player.dotInterval = 3;
		player.dotDamage = 2;
		// The first tick hits at once, taking hp from 100 to 98 with 33 left in dotRemaining; a
		// call right after it is skipped.
		player.tickDrain();
		assertEquals(98, player.hp);
		assertEquals(33, player.dotRemaining);
		player.tickDrain();
		assertEquals(98, player.hp);
		for (int i = 0; i < 11; i++) {
			// Clearing dotLastTick makes each call due, so 12 hits of 2 bring hp to 76, and
			// dotInterval is 0 afterwards.
			player.dotLastTick = 0L;
			player.tickDrain();
		}
		assertEquals(76, player.hp);
		assertEquals(0, player.dotInterval);
		assertEquals(36, player.dotRemaining);

		player.hp = 5; player.dotInterval = 3; player.dotDamage = 50; player.dotLastTick = 0L;
		// A 50-point hit on 5 hp stops at 1 and clears dotDamage.
		player.tickDrain();
		assertEquals(1, player.hp);
		assertEquals(0, player.dotDamage);
	}

	@Test
	public void classMatchupsAdjustDefenseAndAttack() {
		Hero[] a = {player, fighter(4, 100, 0), fighter(1, 100, 0), fighter(2, 100, 0)};
		Hero[] v = {fighter(4, 0, 90), fighter(1, 0, 90), fighter(0, 0, 90), fighter(2, 0, 90)};
		// 0 on 4: defense 90 -> 60 -> 57, attack 100 -> 125. 4 on 1: the third is cut twice, 90 -> 40.
		// 1 on 0: 90% of the raw defense, attack +15%. Same class: attack halved, below defense: 5.
		int[] gaps = {125 - 57, 100 - 40, 115 - 81, -1};
		for (int i = 0; i < a.length; i++) {
			// For class 0 on 4 the gap is 68, so 68 * 110 / 100 = 74, plus the bonus for seed 0,
			// and then 110% of that total.
			int total = (gaps[i] < 0 ? 5 : gaps[i]) * 110 / 100 + seeded(i);
			// skill 1 at level 0 has 110% power
			assertEquals(total * 110 / 100, damage(a[i], v[i], 10));
		}
	}

	@Test
	public void elementsAndAFullRosterChangeDamageOnMonsters() {
		Actor mob = new Actor();
		mob.actorType = 1; mob.defense = 40; mob.element = 1;
		player.element = 4;
		// weak element: defense 40 -> 38, attack 100 -> 125
		int bonus = seeded(7);
		assertEquals(((125 - 38) * 110 / 100 + bonus) * 110 / 100, damage(player, mob, 10));
		// strong element against an actorType 1 target: attack drops 5%
		mob.element = 2;
		bonus = seeded(8);
		assertEquals(((95 - 40) * 110 / 100 + bonus) * 110 / 100, damage(player, mob, 10));

		mob.element = 0;
		// Types 1 to 4 on the roster with the type-0 player add 20% of the total; turning the last
		// one into type 0 removes that bonus.
		for (int type = 1; type <= 4; type++) {
			PartyMember member = new PartyMember();
			member.heroType = (byte) type;
			Hero.roster.addElement(member);
		}
		int total = (100 - 40) * 110 / 100 + seeded(9);
		assertEquals((total + total * 20 / 100) * 110 / 100, damage(player, mob, 10));
		((PartyMember) Hero.roster.elementAt(3)).heroType = 0;
		bonus = seeded(9);
		assertEquals(((100 - 40) * 110 / 100 + bonus) * 110 / 100, damage(player, mob, 10));
	}

	@Test
	public void damageIsFlooredAtFiveBeforePowerAndAtOneAfter() {
		Hero victim = fighter(1, 0, 500);
		player.attack = 10;
		seeded(1);
		// Attack 10 on defense 500 floors at 5, and 5 * 110 / 100 stays 5.
		assertEquals(5 * 110 / 100, damage(player, victim, 10));
		seeded(1);
		// class 0 skill 4 is the critical chance, 0% at level 0
		assertEquals(1, damage(player, victim, 40));
	}

	@Test
	public void aBasicAttackCanBeBlockedButASkillCannot() {
		// The first seed whose second draw is nextInt(10) == 0. With it the basic attack is
		// blocked (result 1, damage 0), while skill 10 lands with result 0.
		long seed = seedFor(10, 1);
		Hero victim = fighter(1, 0, 0);
		Actor.random = new Random(seed);
		Attack basic = player.computeDamage(victim, (byte) 0);
		assertEquals(1, basic.result);
		assertEquals(0, basic.damage);
		Actor.random = new Random(seed);
		assertEquals(0, player.computeDamage(victim, (byte) 10).result);
	}

	@Test
	public void aCriticalHitIgnoresDefenseAndIsHalvedUnlessTheVictimIsClassTwo() {
		Hero.levelBonus[4] = 9;
		// A seed whose second draw falls under the class-0 skill-4 chance at the level 9 set just
		// above.
		long seed = seedFor(100, SkillData.values[0][4][9]);
		// built before seeding: a new Hero draws its direction from the shared Random
		Hero warrior = fighter(1, 0, 50);
		Hero mage = fighter(2, 0, 50);
		Actor.random = new Random(seed);
		// class 0 on class 1: attack 100 -> 75, all of it dealt, at 110%, then halved
		assertEquals(75 * 110 / 100 / 2, damage(player, warrior, 10));
		Actor.random = new Random(seed);
		// Class 2 takes the critical hit in full: 100 at 110% is 110.
		assertEquals(100 * 110 / 100, damage(player, mage, 10));
		Actor mob = new Actor();
		mob.actorType = 1;
		mob.defense = 50;
		Actor.random = new Random(seed);
		// a monster has no class, so the hit is halved
		assertEquals(100 * 110 / 100 / 2, damage(player, mob, 10));
	}

	@Test
	public void aLandedSkillTakesTheDamageOffTheTargetWhichThenDies() {
		Hero victim = fighter(1, 5, 0);
		victim.id = 2;
		victim.hp = victim.serverHp = 50;
		Attack hit = new Attack();
		hit.damage = 30;
		// Skill 20 puts the player in state 2 with 60 damage pending from a 30-point hit and sets
		// skillCooldowns[2].
		player.receiveAttack(victim, hit, (byte) 20);
		assertEquals(2, player.state);
		assertEquals(60, player.damage);
		assertEquals(SkillData.cooldown((byte) 2, (byte) 0, (byte) 0), player.skillCooldowns[2]);
		// Three updates deal nothing; the fourth takes 60 off serverHp, to -10, and ends the
		// attack in state 0.
		for (int i = 0; i < 3; i++) {
			player.update();
			assertEquals(50, victim.serverHp);
		}
		player.update();
		assertEquals(0, player.state);
		assertEquals(-10, victim.serverHp);
		// The victim's shown hp follows later: it is in state 3 at once and reaches hp 0 two
		// updates after.
		victim.update();
		assertEquals(3, victim.state);
		assertEquals(50, victim.hp);
		victim.update();
		victim.update();
		assertEquals(0, victim.hp);

		Attack blocked = new Attack();
		blocked.result = 1;
		Hero other = fighter(1, 5, 0);
		other.hp = other.serverHp = 50;
		// A blocked result deals no damage, even after all four updates.
		player.receiveAttack(other, blocked, (byte) 0);
		for (int i = 0; i < 4; i++) {
			player.update();
		}
		assertEquals(0, player.state);
		assertEquals(50, other.serverHp);
	}

	@Test
	public void classTwoWithItsShieldAbsorbsAShareUpToItsMp() {
		Hero mage = fighter(2, 0, 0);
		// Level 9 in slot 3 alone absorbs nothing. With 23 in skillSlots[3], class 2 absorbs
		// values[2][7][9] percent of 200, capped by mp so 40 mp give 40, and class 0 gets 0.
		mage.slotStates[3] = 9;
		mage.mp = 1000;
		assertEquals(0, mage.bonusFor(200));
		mage.skillSlots[3] = 23;
		assertEquals(200 * SkillData.values[2][7][9] / 100, mage.bonusFor(200));
		mage.mp = 40;
		assertEquals(40, mage.bonusFor(200));
		assertEquals(0, fighter(0, 0, 0).bonusFor(200));

		Attack hit = new Attack();
		hit.damage = 100;
		// A 100-point skill-10 hit on the shielded mage records 60 damage.
		player.receiveAttack(mage, hit, (byte) 10);
		assertEquals(60, player.damage);
	}
}
