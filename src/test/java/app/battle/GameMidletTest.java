/*
 * Runs the MIDlet under MicroEmulator against a local server socket and checks behaviour end to
 * end: start-up, taps, death and respawn, idle limits, info requests, running without a server,
 * drawing and effect timing. Each test gets a fresh launch in start and a destroy in stop. Tests
 * that drive ticks by hand call pause first and then call Game.scene.update directly. The other
 * tests wait on conditions through Host.await.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.battle.game.GameMidlet;
import host.Host;

/** The MIDlet as MicroEmulator runs it, talking to a server socket on this machine. */
public class GameMidletTest {
    private Host.Server server;
    private GameMidlet midlet;

    @Before
    public void start() throws Exception {
        Host.device();
        server = new Host.Server();
        // The name is set before launch; the first test expects the player to carry it.
        Host.properties.setProperty("Player-Name", "Abc");
        midlet = launch();
        server.accept();
    }

    @After
    public void stop() throws Exception {
        // Destroys whichever MIDlet is current, including one relaunched inside a test.
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        server.close();
    }

    private static GameMidlet launch() throws Exception {
        GameMidlet m = new GameMidlet();
        MIDletBridge.getMIDletAccess(m).startApp();
        return m;
    }

    private void pause() {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }



    /**
     * Kills the player and ticks until the death dialog appears. One tick moves the player to
     * state 3. The dialog must then be absent before each of the next 39 ticks and present after
     * the 39th, 40 ticks after the death.
     */
    private Monster dieAndWait() {
        pause();
        Monster player = Game.scene.player;
        player.attack = 1;
        player.serverHp = 0;
        Game.scene.update();
        assertEquals(3, player.state);
        for (int i = 0; i < 39; i++) {
            assertNull(Game.activeDialog);
            Game.scene.update();
        }
        assertSame(Game.dialog, Game.activeDialog);
        return player;
    }

    @Test
    public void startShowsTheNamedPlayerAtTheCentreAndRunsTheLoop() throws Exception {
        Game game = midlet.game;
        // Waits until the canvas is on screen before reading positions.
        Host.await(() -> Display.getDisplay(midlet).getCurrent() == game);
        Monster player = Game.scene.player;
        assertEquals("Abc", player.name);
        // The player starts at the screen centre.
        assertEquals(game.getWidth() / 2, player.posX);
        assertEquals(game.getHeight() / 2, player.posY);
        int tick = Game.tick;
        // The loop counts as running once the tick count passes three more.
        Host.await(() -> Game.tick > tick + 3);
    }

    @Test
    public void aTapWalksThePlayerThere() throws Exception {
        Monster player = Game.scene.player;
        midlet.game.pointerPressed(20, 30);
        // With no dialog open, a tap moves the player to the exact point and the player ends in
        // state 0.
        Host.await(() -> player.posX == 20 && player.posY == 30 && player.state == 0);
    }

    @Test
    public void leavingFromTheDeathDialogWaitsTenSecondsThenResyncs() throws Exception {
        Monster player = dieAndWait();
        // The left label is the leave command and the right the wait command, as the later tests
        // press them.
        assertEquals("V\u1ec1 l\u00e0ng", Game.dialog.left.label);
        assertEquals("Ch\u1edd", Game.dialog.right.label);
        // An effect added now must be gone once the recovery ends.
        player.effects.addElement(new Effect(0, 0, 19));
        // -6 is the left soft key code.
        midlet.game.keyPressed(-6);
        assertNull(Game.activeDialog);
        assertEquals(4, player.state);
        assertTrue(player.busy);
        // Moves the recovery start 10001 ms back, so the 10 s wait is over on the next tick
        // without sleeping.
        player.fightStart -= 10001L;
        Game.scene.update();
        // After recovery the dialog reopens as a plain message with no commands, and the respawn
        // frame has an empty payload.
        assertSame(Game.dialog, Game.activeDialog);
        assertTrue(Game.dialog.active);
        assertNull(Game.dialog.left);
        assertFalse(player.busy);
        assertEquals(0, player.effects.size());
        assertEquals(0, server.frame(Network.RESYNC).length);
    }

    @Test
    public void waitingFromTheDeathDialogByATapOnItsLabelLeavesThePlayerDown() {
        Monster player = dieAndWait();
        // A tap in the middle of the label band hits neither label, so the dialog stays open.
        midlet.game.pointerPressed(midlet.game.getWidth() / 2, midlet.game.getHeight() - 2);
        assertSame(Game.dialog, Game.activeDialog);
        // A tap 3 pixels from the bottom right corner falls on the right label, the wait command.
        midlet.game.pointerPressed(midlet.game.getWidth() - 3, midlet.game.getHeight() - 3);
        assertNull(Game.activeDialog);
        Game.scene.update();
        // After waiting, the player stays down until hp comes back and then stands in state 0.
        assertEquals(3, player.state);
        player.hp = player.serverHp = 10;
        Game.scene.update();
        assertEquals(0, player.state);
    }

    @Test
    public void anOtherCharacterIdleForFiveMinutesLeavesTheScene() {
        pause();
        Monster other = new Monster();
        other.id = 9;
        // 300001 ms is one millisecond past five minutes. The player gets the same stamp and must
        // stay in the scene.
        other.lastActiveMs = System.currentTimeMillis() - 300001L;
        Game.scene.characters.addElement(other);
        Game.scene.player.lastActiveMs = other.lastActiveMs;
        Game.scene.update();
        assertFalse(Game.scene.characters.contains(other));
        assertTrue(Game.scene.characters.contains(Game.scene.player));
    }

    @Test
    public void tenIdleMinutesEndTheMidletAndARestartSetsItUpAgain() throws Exception {
        Host.destroyed = false;
        // 600001 ms is just over ten minutes idle. The MIDlet must destroy itself and clear its
        // statics.
        Game.scene.player.lastActiveMs = System.currentTimeMillis() - 600001L;
        Host.await(() -> Host.destroyed);
        assertNull(Monster.inventory);
        // Class id 35 must be unregistered on destroy and registered again on relaunch.
        assertFalse(Static.isRegistered(35));

        midlet = launch();
        assertNotNull(Monster.inventory);
        assertTrue(Static.isRegistered(35));
        // The relaunched player has a stats array of 25 entries.
        assertEquals(25, Game.scene.player.stats.length);
        int tick = Game.tick;
        Host.await(() -> Game.tick > tick + 3);
    }

    @Test
    public void incompleteLooksAreAskedForEveryTenSeconds() throws Exception {
        pause();
        Monster other = new Monster();
        other.id = 9;
        Game.scene.characters.addElement(other);
        // Zero stamps make both characters due for a request on the next tick.
        other.lastUpdateMs = Game.scene.player.lastUpdateMs = 0L;
        Game.scene.update();
        byte[] info = server.frame(Network.PLAYER_INFO);
        // The info request payload is the other character's id, written as one int.
        assertEquals(9, new DataInputStream(new java.io.ByteArrayInputStream(info)).readInt());
        assertEquals(0, server.frame(88).length);
        // The stamp is renewed after the request.
        assertTrue(other.lastUpdateMs > 0L);
    }

    @Test
    public void withNoServerTheGameKeepsRunning() throws Exception {
        // Closes the server before relaunching, so this launch has nothing to connect to.
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        server.close();
        midlet = launch();
        Monster player = Game.scene.player;
        player.lastUpdateMs = 0L;
        // Without a server, the loop must still clear busy, renew lastUpdateMs and keep ticking.
        player.state = 4;
        player.busy = true;
        player.fightStart = 0L;
        Host.await(() -> player.lastUpdateMs > 0L && !player.busy);
        int tick = Game.tick;
        Host.await(() -> Game.tick > tick + 3);
    }

    @Test
    public void everyStateDrawsOnThePlaceholderArt() {
        pause();
        Image image = Image.createImage(midlet.game.getWidth(), midlet.game.getHeight());
        Graphics g = image.getGraphics();
        Monster m = new Monster();
        m.posX = 80;
        m.posY = 100;
        m.name = "Lan";
        // Ids of 1 pick the single part sheets that Assets returns for any id.
        m.bodyId = m.legsId = m.headId = m.hatId = 1;
        m.titleId = 15;
        m.iconId = 2;
        m.equips = new Vector();
        EquipSlot weapon = new EquipSlot();
        weapon.template = new ItemTemplate();
        weapon.template.spriteId = 3;
        m.equips.addElement(weapon);
        // Each weapon type is drawn facing each of the four directions: twice unmounted and once
        // mounted.
        for (int type = 3; type <= 7; type++) {
            weapon.template.type = (byte) type;
            m.setEquips(m.equips);
            for (int dir = 0; dir < 4; dir++) {
                m.direction = (short) dir;
                m.mountId = -1;
                m.drawSprite(g);
                m.drawSprite(g);
                m.mountId = 1;
                m.drawSprite(g);
                m.drawName(g);
            }
        }
        m.classId = 2;
        // Receives an attack as class 2, then draws the four ticks that follow.
        m.receiveAttack(new Monster(), new AttackResult(), (byte) 90);
        for (int i = 0; i < 4; i++) {
            m.update();
            m.drawSprite(g);
        }
        m.titleId = 0;
        m.badgeLevel = 1;
        m.drawName(g);
        m.drawAt(g, (short) 20, (short) 40);
        m.state = 3;
        // State 3 is drawn at two consecutive tick values.
        Game.tick = 13;
        m.drawSprite(g);
        Game.tick = 14;
        m.drawSprite(g);

        m.state = 4;
        m.busy = true;
        // Five seconds into recovery, the sprite is drawn on a white background and two pixels of
        // one row are checked against fixed colours.
        m.fightStart = System.currentTimeMillis() - 5000L;
        m.update();
        g.setColor(0xffffff);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        m.drawSprite(g);
        int[] row = new int[32];
        // Reads 32 pixels starting 16 left of x and 44 above y.
        image.getRGB(row, 0, 32, 80 - 16, 100 - 46 + 2, 32, 1);
        assertEquals(1165236, row[8] & 0xffffff);
        assertEquals(0, row[24] & 0xffffff);
    }

    @Test
    public void effectsFinishAfterTheirFramesOrTheirDuration() throws Exception {
        Effect once = new Effect(0, 0, 19);
        // Id 20 is in Effect's raised list and 19 is not.
        Effect timed = new Effect(0, 0, 20);
        timed.setDuration(1);
        assertFalse(once.isRaised());
        assertTrue(timed.isRaised());
        // The untimed effect survives three updates and finishes on the fourth, when its frame
        // reaches 4. The timed one keeps looping its frames until its second has passed.
        for (int i = 0; i < 3; i++) {
            once.update();
            timed.update();
            assertFalse(once.finished);
        }
        once.update();
        timed.update();
        assertTrue(once.finished);
        assertFalse(timed.finished);
        Thread.sleep(1000);
        timed.update();
        assertTrue(timed.finished);
    }
}
