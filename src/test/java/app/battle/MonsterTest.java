/*
 * Checks the battle Monster by calling its methods on hand-built objects and asserting the fields
 * they leave. It covers loading from spawn data, equipment, stats, the inventory and item lists,
 * tasks, timers, poison, and the damage sums of computeAttack and receiveAttack. setUp starts the
 * emulated device, calls Monster.cinitclone() and zeroes growthTable. It also clears Player's
 * three lists and gives Game.scene a fresh scene whose player is a class-0 fighter. The damage
 * tests fix Character.random with a known seed and redraw the first bonus from a twin Random, so
 * each expected value can be worked out by hand from attack, defense and the percentages in the
 * comments.
 */
package app.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import host.Host;

public class MonsterTest {
    /**
     * The usual attacker: class 0, attack 100, defense 0 and id 1, also installed as
     * Game.scene.player.
     */
    private Monster player;

    @Before
    public void setUp() {
        // Only the first call sets up the emulator and every later one returns at once, so calling
        // it before each test costs nothing.
        Host.device();
        Monster.cinitclone();
        // All ten entries start at 0, which the "level 0" notes below rely on; the critical-hit
        // test sets index 4 to 9.
        Monster.growthTable = new byte[10];
        // These lists are static and shared by every test, so they are emptied here to keep counts
        // from one test out of the next.
        Player.itemList.removeAllElements();
        Player.skillList.removeAllElements();
        Player.extraItems.removeAllElements();
        Game.scene = new Scene();
        player = fighter(0, 100, 0);
        player.id = 1;
        Game.scene.player = player;
    }

    /**
     * Gives a Monster only a class, attack, defense and an empty equips Vector, the fields the
     * combat tests below vary.
     */
    private static Monster fighter(int classId, int attack, int defense) {
        Monster m = new Monster();
        m.classId = (byte) classId;
        m.attack = attack;
        m.defense = defense;
        m.equips = new Vector();
        return m;
    }

    /**
     * Builds a worn item: type picks its slot, spriteId its look and power the template value,
     * while durability and wearCount are the counters the decay calls change.
     */
    private static EquipSlot equip(int id, int type, int spriteId, int power, int durability, int wearCount) {
        EquipSlot slot = new EquipSlot();
        slot.id = id;
        slot.template = new ItemTemplate();
        slot.template.type = (byte) type;
        slot.template.spriteId = (short) spriteId;
        slot.template.power = power;
        slot.durability = durability;
        slot.wearCount = wearCount;
        return slot;
    }

    /** The bonus that randomInt(5) gives first after the shared Random is seeded with seed. */
    private static int seeded(long seed) {
        // Both Randoms start from the same seed, so the value returned here equals the first
        // randomInt(5) draw taken from Character.random.
        Character.random = new Random(seed);
        return new Random(seed).nextInt(5);
    }

    @Test
    public void spawnFromServerDataFillsTheCharacterAndItsEffectSlots() {
        SpawnData d = new SpawnData();
        d.name = "Lan";
        d.x = 40;
        d.y = 60;
        d.hp = 0;
        d.classId = 3;
        d.badgeLevel = 2;
        d.element = 4;
        // Of seven slots only 19 and 22 become effects; the 0 and -1 entries add none, as the size
        // of 2 shows.
        d.slotIds = new byte[] {19, 0, 22, -1, 0, 0, 0};
        d.slotValues = new short[] {5, 0, 7, 0, 0, 0, 0};
        Monster m = new Monster();
        // Position goes to targetX and posY and the width comes from nameFont, while the slotIds
        // array is kept as the same object, not copied.
        m.loadFromData(d);
        assertEquals(40, m.targetX);
        assertEquals(60, m.posY);
        assertEquals(Fonts.nameFont.stringWidth("Lan"), m.nameWidth);
        assertEquals(1, m.unitSize);
        assertTrue(m.hasBonus);
        assertEquals(4, m.element);
        // With hp 0 the monster loads in state 3, the same state a killed victim reaches in the
        // receiveAttack test.
        assertEquals(3, m.state);
        assertEquals(2, m.effects.size());
        assertTrue(m.hasEffect(19) && m.hasEffect(22));
        assertSame(d.slotIds, m.slotIds);
        // After this sync, 19 is gone because it is absent from the new ids, and 25 is added; 22
        // is also absent but is still reported.
        m.syncEffects(new byte[] {0, 25}, new short[] {0, 3});
        assertFalse(m.hasEffect(19));
        assertTrue(m.hasEffect(22) && m.hasEffect(25));
    }

    @Test
    public void equipmentSetsLookLevelTotalsAndWearsDown() {
        Vector eq = new Vector();
        eq.addElement(equip(1, 0, 11, 15, 5, 21));
        eq.addElement(equip(2, 1, 12, 15, 5, 0));
        eq.addElement(equip(3, 2, 13, 95, 5, 0));
        eq.addElement(equip(4, 3, 2, 40, 7, 21));
        eq.addElement(equip(5, 5, 3, 40, 9, 0));
        player.hp = 0;
        // Types 0, 1 and 2 give body, legs and hat; of the two weapon pieces (types 3 and 5), the
        // later one sets weaponType 5 and sprite 3. With hp 0 the state is again 3.
        player.setEquips(eq);
        assertEquals(11, player.bodyId);
        assertEquals(12, player.legsId);
        assertEquals(13, player.hatId);
        assertEquals(5, player.weaponType);
        assertEquals(3, player.weaponSpriteId);
        assertEquals(3, player.state);
        assertEquals(7, player.getEquipLevel());
        assertEquals(1 + 1 + 9, player.getStatTotal(0));
        assertEquals(8, player.getStatTotal(1));
        assertEquals(19, player.getStatTotal(2));

        // The first call takes the type-3 piece from 7 to 6 durability and leaves the body at 5.
        // After the second call that piece's wearCount reads 19 with durability still 6, and the
        // type-5 piece, whose wearCount is 0, keeps its 9.
        player.decayWeaponDurability();
        assertEquals(6, ((EquipSlot) eq.elementAt(3)).durability);
        assertEquals(5, ((EquipSlot) eq.elementAt(0)).durability);
        player.decayWeaponDurability();
        assertEquals(19, ((EquipSlot) eq.elementAt(3)).wearCount);
        assertEquals(6, ((EquipSlot) eq.elementAt(3)).durability);
        assertEquals(9, ((EquipSlot) eq.elementAt(4)).durability);
        // Armor decay lowers the body, whose wearCount is 21, from 5 to 4, while the legs'
        // wearCount stays at 0.
        player.decayArmorDurability();
        assertEquals(4, ((EquipSlot) eq.elementAt(0)).durability);
        assertEquals(0, ((EquipSlot) eq.elementAt(1)).wearCount);
    }

    @Test
    public void statsApplyByKeyAndReplaceTheSharedInventory() {
        // Values run from 10 to 14 in key order, and "xx" matches none of the checked fields. hp
        // sets both hp and serverHp, bp lands in bonusAttack and sp in maxSp.
        String[] keys = {"hp", "mp", "bp", "sp", "xx"};
        for (int i = 0; i < keys.length; i++) {
            StatEntry stat = new StatEntry();
            stat.key = keys[i];
            stat.value = 10 + i;
            player.applyStat(stat);
        }
        assertEquals(10, player.hp);
        assertEquals(10, player.serverHp);
        assertEquals(11, player.mp);
        assertEquals(12, player.bonusAttack);
        assertEquals(13, player.maxSp);

        // setStats empties the old shared inventory in place, then installs the given Vector and
        // stats array by reference.
        Vector old = Monster.inventory;
        old.addElement("a");
        Vector inv = new Vector();
        int[] stats = new int[25];
        player.setStats(stats, inv);
        assertEquals(0, old.size());
        assertSame(inv, Monster.inventory);
        assertSame(stats, player.stats);
    }

    @Test
    public void inventoryCountsCapacityTiersAndLooksUpById() {
        // With 40 entries added, inventoryCount reads 41.
        for (int i = 0; i < 40; i++) {
            Monster.inventory.addElement(new Object());
        }
        // With stats 0 and 1 at 5, isInventoryFull stays false with one extra item and turns true
        // with the second, so extraItems count toward the limit.
        player.stats[0] = 5;
        player.stats[1] = 5;
        assertEquals(41, player.inventoryCount());
        assertFalse(player.isInventoryFull());
        Player.extraItems.addElement(new Object());
        assertFalse(player.isInventoryFull());
        Player.extraItems.addElement(new Object());
        assertTrue(player.isInventoryFull());

        // Of tiers 3, 6, 8 and 9, two (8 and 9) count as high and one (3) as low; 6 falls in
        // neither group.
        int[] tiers = {3, 6, 8, 9};
        for (int i = 0; i < tiers.length; i++) {
            ItemDef item = new ItemDef();
            item.id = 100 + i;
            item.tier = tiers[i];
            Player.itemList.addElement(item);
        }
        assertEquals(2, Monster.countHighTierItems());
        assertEquals(1, Monster.countLowTierItems());
        assertTrue(Monster.hasHighTierEntry());
        // Skills are checked on their own list: false while it is empty, true once a tier-8 skill
        // is added.
        assertFalse(Monster.hasHighTierSkill());
        SkillDef skill = new SkillDef();
        skill.tier = 8;
        Player.skillList.addElement(skill);
        assertTrue(Monster.hasHighTierSkill());

        ItemDef probe = new ItemDef();
        probe.id = 102;
        // Items are matched by id: 102 sits at index 2, and an id that is absent gives -1.
        assertEquals(2, Monster.indexOfItem(Player.itemList, probe));
        probe.id = 7;
        assertEquals(-1, Monster.indexOfItem(Player.itemList, probe));
        Vector eq = new Vector();
        eq.addElement(equip(4, 0, 0, 0, 0, 0));
        eq.addElement(equip(9, 0, 0, 0, 0, 0));
        eq.addElement(equip(9, 1, 0, 0, 0, 0));
        // Two slots share id 9 and the probe's type 3 matches neither of them, yet index 1 comes
        // back, the first slot with the same id.
        assertEquals(1, Monster.indexOfEquip(eq, equip(9, 3, 0, 0, 0, 0)));
    }

    @Test
    public void killAndCollectTasksCountOnlyInTheirModeUpToTheRequiredCount() {
        player.aiEnabled = true;
        player.taskMode = 0;
        // Row 0 is matched by kill id 7 and needs 2; row 1 is matched by collect id 5 and needs 1.
        // These are the counts that statusText shows.
        player.tasks = new int[][] {{7, 2, 0, 0}, {8, 1, 5, 0}};
        assertTrue(player.advanceKillTask(7));
        assertTrue(player.advanceKillTask(7));
        assertEquals("2/2", player.statusText);
        // A third kill of 7 past 2/2 returns false, and id 5 counts for neither method while
        // taskMode is 0.
        assertFalse(player.advanceKillTask(7));
        assertFalse(player.advanceKillTask(5));
        assertFalse(player.advanceCollectTask(5));

        // In mode 2 only collects count: 5 reaches 1/1, a repeat is refused and kill id 8 is not
        // counted.
        player.taskMode = 2;
        assertTrue(player.advanceCollectTask(5));
        assertEquals("1/1", player.statusText);
        assertFalse(player.advanceCollectTask(5));
        assertFalse(player.advanceKillTask(8));
        // After resetTasks, a collect of 5 is refused even in mode 2.
        player.resetTasks();
        assertFalse(player.advanceCollectTask(5));
    }

    @Test
    public void timersShowWhatIsLeft() {
        long now = System.currentTimeMillis();
        Monster.autoMinutes = 90;
        // Of 90 minutes, 19.5 have gone, leaving 70.5, shown as "1 : 10" in hours and whole
        // minutes; with 89.5 gone the text is empty.
        player.lastCheckMs = now - 20 * 60000L + 30000L;
        assertEquals("1 : 10", player.getTimeLeftText());
        player.lastCheckMs = now - 89 * 60000L - 30000L;
        assertEquals("", player.getTimeLeftText());
        player.minutesLeft = 4;
        player.fightStartMs = now - 75000L;
        assertArrayEquals(new int[] {4, 44}, player.getRemainingTime());
    }

    @Test
    public void poisonHitsEveryIntervalEndsAfterItsTicksAndNeverKills() {
        player.hp = 100;
        player.poisonInterval = 3;
        player.poisonDamage = 2;
        // The first tick hits at once, taking hp from 100 to 98 with poisonTicks at 33; an
        // immediate second call does nothing.
        player.tickPoison();
        assertEquals(98, player.hp);
        assertEquals(33, player.poisonTicks);
        player.tickPoison();
        assertEquals(98, player.hp);
        for (int i = 0; i < 11; i++) {
            // Clearing lastPoisonTime lets each of these calls hit. In all, 12 hits of 2 take hp
            // to 76, after which poisonInterval is 0 and the poison has stopped.
            player.lastPoisonTime = 0L;
            player.tickPoison();
        }
        assertEquals(76, player.hp);
        assertEquals(0, player.poisonInterval);
        assertEquals(36, player.poisonTicks);

        player.hp = 5;
        player.poisonInterval = 3;
        player.poisonDamage = 50;
        player.lastPoisonTime = 0L;
        // A 50-point hit on 5 hp leaves 1 hp and clears poisonDamage, so poison never kills.
        player.tickPoison();
        assertEquals(1, player.hp);
        assertEquals(0, player.poisonDamage);
    }

    @Test
    public void classMatchupsAdjustDefenseAndAttack() {
        Monster[] a = {player, fighter(4, 100, 0), fighter(1, 100, 0), fighter(2, 100, 0)};
        Monster[] v = {fighter(4, 0, 90), fighter(1, 0, 90), fighter(0, 0, 90), fighter(2, 0, 90)};
        // class 0 on 4: defense 90 -> 60 -> 57, attack 100 -> 125. Class 4 on 1: the third is cut
        // twice, 90 -> 60 -> 40. Class 1 on 0: 90% of the raw defense, attack +15%. Same class
        // halves attack, and defense above attack leaves a tenth of it, 5.
        int[] gaps = {125 - 57, 100 - 40, 115 - 81, -1};
        for (int i = 0; i < a.length; i++) {
            // Seeding with the pair's index gives each pair its own known bonus from 0 to 4.
            int bonus = seeded(i);
            // For class 0 on class 4 the gap is 68, so 68 * 110 / 100 = 74 plus the bonus, and the
            // assert takes 110% of that; the -1 marks the case floored at 5.
            int total = (gaps[i] < 0 ? 5 : gaps[i]) * 110 / 100 + bonus;
            // skill 1 at level 0 has 110% power
            assertEquals(total * 110 / 100, a[i].computeAttack(v[i], (byte) 10).damage);
        }
    }

    @Test
    public void elementsAndAFullPartyChangeDamageOnMonsters() {
        Character mob = new Character();
        mob.type = 1;
        mob.defense = 40;
        mob.element = 1;
        player.element = 4;
        int bonus = seeded(7);
        // weak element: defense 40 -> 38, attack 100 -> 125
        assertEquals(((125 - 38) * 110 / 100 + bonus) * 110 / 100, player.computeAttack(mob, (byte) 10).damage);
        mob.element = 2;
        bonus = seeded(8);
        // strong element against a type 1 target: attack drops 5%
        assertEquals(((95 - 40) * 110 / 100 + bonus) * 110 / 100, player.computeAttack(mob, (byte) 10).damage);

        mob.element = 0;
        // Members of classes 1 to 4 plus the class-0 player make a full party, which adds 20% of
        // the total before the skill's 110%.
        for (int classId = 1; classId <= 4; classId++) {
            SlotEntry member = new SlotEntry();
            member.classId = (byte) classId;
            Monster.party.addElement(member);
        }
        // Reseeding with 9 gives this call and the next the same bonus, so only the party change
        // differs between them.
        bonus = seeded(9);
        int total = (100 - 40) * 110 / 100 + bonus;
        assertEquals((total + total * 20 / 100) * 110 / 100, player.computeAttack(mob, (byte) 10).damage);
        ((SlotEntry) Monster.party.elementAt(3)).classId = 0;
        bonus = seeded(9);
        assertEquals(((100 - 40) * 110 / 100 + bonus) * 110 / 100, player.computeAttack(mob, (byte) 10).damage);
    }

    @Test
    public void damageIsFlooredAtFiveBeforePowerAndAtOneAfter() {
        Monster victim = fighter(1, 0, 500);
        player.attack = 10;
        // Attack 10 against defense 500 floors at 5, and 5 * 110 / 100 is still 5.
        seeded(1);
        assertEquals(5 * 110 / 100, player.computeAttack(victim, (byte) 10).damage);
        seeded(1);
        // class 0 skill 4 is the critical chance, 0% at level 0
        assertEquals(1, player.computeAttack(victim, (byte) 40).damage);
    }

    @Test
    public void aBasicAttackCanBeDodgedButASkillCannot() {
        long seed = 0;
        Random mirror;
        // Finds the first seed from 1 up whose second draw, after the nextInt(5) bonus, is
        // nextInt(10) == 0. With it the basic attack comes back as type 1 with no damage, while
        // the same draw on a skill attack lands as type 0.
        do {
            mirror = new Random(++seed);
            mirror.nextInt(5);
        } while (mirror.nextInt(10) != 0);
        Monster victim = fighter(1, 0, 0);
        Character.random = new Random(seed);
        AttackResult basic = player.computeAttack(victim, (byte) 0);
        assertEquals(1, basic.type);
        assertEquals(0, basic.damage);
        Character.random = new Random(seed);
        assertEquals(0, player.computeAttack(victim, (byte) 10).type);
    }

    @Test
    public void aCriticalHitIgnoresDefenseAndIsHalvedUnlessTheVictimIsClassTwo() {
        Monster.growthTable[4] = 9;
        long seed = 0;
        Random mirror;
        do {
            mirror = new Random(++seed);
            mirror.nextInt(5);
        } while (mirror.nextInt(100) >= Balance.skillValues[0][4][9]);
        Monster warrior = fighter(1, 0, 50);
        Monster mage = fighter(2, 0, 50);
        Character.random = new Random(seed);
        // class 0 on class 1: attack 100 -> 75, all of it dealt, at 110%, then halved
        assertEquals(75 * 110 / 100 / 2, player.computeAttack(warrior, (byte) 10).damage);
        Character.random = new Random(seed);
        // Against class 2 the critical hit is not halved: 100 at 110% is 110.
        assertEquals(100 * 110 / 100, player.computeAttack(mage, (byte) 10).damage);
        Character mob = new Character();
        mob.type = 1;
        mob.defense = 50;
        Character.random = new Random(seed);
        // a monster has no class, so the hit is halved
        assertEquals(100 * 110 / 100 / 2, player.computeAttack(mob, (byte) 10).damage);
    }

    @Test
    public void aLandedSkillTakesTheDamageOffTheTargetWhichThenDies() {
        Monster victim = fighter(1, 5, 0);
        victim.id = 2;
        victim.hp = victim.serverHp = 50;
        AttackResult hit = new AttackResult();
        hit.damage = 30;
        // Skill byte 20 puts the player in state 2, records 60 as the damage to deal from a
        // 30-point hit and sets skillCooldowns[2]. Skill bytes in these tests are ten times the
        // skill number, so 10 is skill 1 and 40 is skill 4.
        player.receiveAttack(victim, hit, (byte) 20);
        assertEquals(2, player.state);
        assertEquals(60, player.damage);
        assertEquals(Balance.getCooldown((byte) 2, (byte) 0, (byte) 0), player.skillCooldowns[2]);
        // The damage waits: three updates leave serverHp at 50, and the fourth takes 60 off, to
        // -10, and returns the player to state 0.
        for (int i = 0; i < 3; i++) {
            player.update();
            assertEquals(50, victim.serverHp);
        }
        player.update();
        assertEquals(0, player.state);
        assertEquals(-10, victim.serverHp);
        // The victim's shown hp lags its serverHp: the next update sets state 3 with hp still 50,
        // and two more bring hp to 0.
        victim.update();
        assertEquals(3, victim.state);
        assertEquals(50, victim.hp);
        victim.update();
        victim.update();
        assertEquals(0, victim.hp);

        AttackResult dodged = new AttackResult();
        dodged.type = 1;
        Monster other = fighter(1, 5, 0);
        other.hp = other.serverHp = 50;
        // A result of type 1 deals nothing, so after four updates the target keeps all 50.
        player.receiveAttack(other, dodged, (byte) 0);
        for (int i = 0; i < 4; i++) {
            player.update();
        }
        assertEquals(0, player.state);
        assertEquals(50, other.serverHp);
    }

    @Test
    public void classTwoWithItsShieldAbsorbsAShareUpToItsMp() {
        Monster mage = fighter(2, 0, 0);
        // Level 9 in slot 3 absorbs nothing while no shield id is there; once slotIds[3] is 23,
        // the share is skillValues[2][7][9] percent of 200.
        mage.slotLevels[3] = 9;
        mage.mp = 1000;
        assertEquals(0, mage.absorbDamage(200));
        mage.slotIds[3] = 23;
        assertEquals(200 * Balance.skillValues[2][7][9] / 100, mage.absorbDamage(200));
        mage.mp = 40;
        // The share is capped by mp, so 40 mp absorb only 40; a class-0 fighter absorbs 0.
        assertEquals(40, mage.absorbDamage(200));
        assertEquals(0, fighter(0, 0, 0).absorbDamage(200));

        AttackResult hit = new AttackResult();
        hit.damage = 100;
        // A 100-point skill-10 hit on the shielded mage is recorded as 60 damage.
        player.receiveAttack(mage, hit, (byte) 10);
        assertEquals(60, player.damage);
    }
}
