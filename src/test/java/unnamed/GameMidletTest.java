/*
 * Runs the game MIDlet end to end inside the headless emulator. setUp starts the device, opens a
 * local server socket that sets Server-URL, names the player "Abc", starts the MIDlet and waits
 * for it to connect; the @After step destroys the MIDlet and closes the socket. Tests reach into
 * GameCanvas's static world, current screen, dialog and frame counter. Several tests pause the
 * MIDlet and then step the world themselves with update(), while others let the game loop run and
 * poll with Host.await. Frames the game sends are read by command from the server socket.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import game.GameMidlet;
import host.Host;

/** The Hero MIDlet as MicroEmulator runs it, talking to a server socket on this machine. */
public class GameMidletTest {
	private Host.Server server;
	private GameMidlet midlet;

	@Before
	public void start() throws Exception {
		Host.device();
		// Created before launch because it publishes Server-URL in the properties that the
		// emulator hands to the MIDlet.
		server = new Host.Server();
		Host.properties.setProperty("Player-Name", "Abc");
		midlet = launch();
		// Blocks for up to 5 s until the started MIDlet connects.
		server.accept();
	}

	@After
	public void stop() throws Exception {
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
	 * Waits until frameCount has grown by more than three frames past its current value, which
	 * shows the game loop is still running.
	 */
	private static void awaitTicks() throws Exception {
		int count = GameCanvas.frameCount;
		Host.await(() -> GameCanvas.frameCount > count + 3);
	}

	/**
	 * Pauses the MIDlet, sets serverHp to 0 and steps the world: the player enters state 3 on the
	 * first update, no screen shows during the next 39 checks, and after the 40th update the death
	 * dialog is current.
	 */
	private Hero dieAndWait() {
		pause();
		Hero player = GameCanvas.world.player;
		player.attack = 1;
		player.serverHp = 0;
		GameCanvas.world.update();
		assertEquals(3, player.state);
		for (int i = 0; i < 39; i++) {
			assertNull(GameCanvas.currentScreen);
			GameCanvas.world.update();
		}
		assertSame(GameCanvas.dialog, GameCanvas.currentScreen);
		return player;
	}

	@Test
	public void startShowsTheNamedPlayerAtTheCentreAndRunsTheLoop() throws Exception {
		GameCanvas game = midlet.game;
		// Display.setCurrent is queued on MicroEmulator's event thread, so it shows a moment later
		Host.await(() -> Display.getDisplay(midlet).getCurrent() == game);
		Hero player = GameCanvas.world.player;
		assertEquals("Abc", player.name);
		assertEquals(game.getWidth() / 2, player.x);
		assertEquals(game.getHeight() / 2, player.y);
		awaitTicks();
	}

	@Test
	public void aTapWalksThePlayerThere() throws Exception {
		Hero player = GameCanvas.world.player;
		// The loop stays running here and walks the player to the tapped point, where it ends in
		// state 0.
		midlet.game.pointerPressed(20, 30);
		Host.await(() -> player.x == 20 && player.y == 30 && player.state == 0);
	}

	@Test
	public void returningFromTheDeathDialogWaitsTenSecondsThenAsksForARespawn() throws Exception {
		Hero player = dieAndWait();
		assertEquals("V\u1ec1 l\u00e0ng", GameCanvas.dialog.left.label);
		assertEquals("Ch\u1edd", GameCanvas.dialog.right.label);
		// An effect with id 19 is added so the respawn path can be seen to clear effects.
		player.effects.addElement(new Effect(0, 0, 19));
		// Key code -6 picks the dialog's left option: the dialog closes and the player enters
		// state 4 with isRecovering set.
		midlet.game.keyPressed(-6);
		assertNull(GameCanvas.currentScreen);
		assertEquals(4, player.state);
		assertTrue(player.isRecovering);
		// Moving startTime back by just over 10 s makes the next update treat the wait as over.
		player.startTime -= 10001L;
		GameCanvas.world.update();
		assertSame(GameCanvas.dialog, GameCanvas.currentScreen);
		assertTrue(GameCanvas.dialog.active);
		assertNull(GameCanvas.dialog.left);
		assertFalse(player.isRecovering);
		assertEquals(0, player.effects.size());
		// The respawn request is a RESPAWN frame with an empty payload; frame() skips any frames
		// sent before it.
		assertEquals(0, server.frame(Network.RESPAWN).length);
	}

	@Test
	public void waitingFromTheDeathDialogByATapOnItsLabelLeavesThePlayerDown() {
		Hero player = dieAndWait();
		GameCanvas game = midlet.game;
		// A tap at the bottom centre leaves the dialog up, and a tap near the bottom-right corner,
		// on the right label, closes it.
		game.pointerPressed(game.getWidth() / 2, game.getHeight() - 2);
		assertSame(GameCanvas.dialog, GameCanvas.currentScreen);
		game.pointerPressed(game.getWidth() - 3, game.getHeight() - 3);
		assertNull(GameCanvas.currentScreen);
		GameCanvas.world.update();
		// The player stays in state 3 while down; once hp and serverHp are 10, the next update
		// returns it to state 0.
		assertEquals(3, player.state);
		player.hp = player.serverHp = 10;
		GameCanvas.world.update();
		assertEquals(0, player.state);
	}

	@Test
	public void anOtherHeroIdleForFiveMinutesLeavesTheWorld() {
		pause();
		World world = GameCanvas.world;
		Hero other = new Hero();
		other.id = 9;
		// 300001 ms is just over five minutes of idling.
		other.idleSince = System.currentTimeMillis() - 300001L;
		world.actors.addElement(other);
		// The player gets the same idle time yet stays, so only the other hero leaves the world.
		world.player.idleSince = other.idleSince;
		world.update();
		assertFalse(world.actors.contains(other));
		assertTrue(world.actors.contains(world.player));
	}

	@Test
	public void tenIdleMinutesEndTheMidletAndARestartSetsItUpAgain() throws Exception {
		Host.destroyed = false;
		// Just over ten minutes idle; the running loop then ends the MIDlet, which clears
		// Hero.inventory and the registration of 35.
		GameCanvas.world.player.idleSince = System.currentTimeMillis() - 600001L;
		Host.await(() -> Host.destroyed);
		assertNull(Hero.inventory);
		assertFalse(Static.isRegistered(35));

		// A fresh launch must restore both and rebuild a 25-entry stats array.
		midlet = launch();
		assertNotNull(Hero.inventory);
		assertTrue(Static.isRegistered(35));
		assertEquals(25, GameCanvas.world.player.stats.length);
		awaitTicks();
	}

	@Test
	public void incompleteLooksAreAskedForEveryTenSeconds() throws Exception {
		pause();
		Hero other = new Hero();
		other.id = 9;
		GameCanvas.world.actors.addElement(other);
		// Zeroing both sync times makes the next update treat the last request as more than ten
		// seconds old.
		other.lastSyncTime = GameCanvas.world.player.lastSyncTime = 0L;
		GameCanvas.world.update();
		// The ACTOR_INFO payload starts with the other hero's id as a big-endian int, and a
		// command-88 frame with an empty payload follows.
		byte[] info = server.frame(Network.ACTOR_INFO);
		assertEquals(9, new DataInputStream(new ByteArrayInputStream(info)).readInt());
		assertEquals(0, server.frame(88).length);
		assertTrue(other.lastSyncTime > 0L);
	}

	@Test
	public void withNoServerTheGameKeepsRunning() throws Exception {
		// With the socket closed, the relaunched MIDlet has no server to reach, and its loop must
		// still sync and finish the recovery.
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		server.close();
		midlet = launch();
		Hero player = GameCanvas.world.player;
		player.lastSyncTime = 0L;
		player.state = 4;
		player.isRecovering = true;
		// A startTime of 0 puts the end of the recovery wait far in the past.
		player.startTime = 0L;
		Host.await(() -> player.lastSyncTime > 0L && !player.isRecovering);
		awaitTicks();
	}

	@Test
	public void everyStateDrawsOnThePlaceholderArt() {
		pause();
		// Off-screen image the size of the canvas, so painting can be run and sampled without a
		// display.
		Image image = Image.createImage(midlet.game.getWidth(), midlet.game.getHeight());
		Graphics g = image.getGraphics();
		Hero h = new Hero();
		h.x = 80; h.y = 100; h.name = "Lan";
		h.bodyId = h.legsId = h.headId = h.hatId = 1;
		h.titleIcon = 15; h.statusIcon = 2;
		h.equipment = new Vector();
		Item carried = new Item();
		carried.template = new ItemTemplate();
		carried.template.spriteId = 3;
		h.equipment.addElement(carried);
		// Paints every weapon type from 3 to 7 in all four directions, both without a mount (-1)
		// and with one.
		for (int type = 3; type <= 7; type++) {
			carried.template.type = (byte) type;
			h.setEquipment(h.equipment);
			for (int dir = 0; dir < 4; dir++) {
				h.direction = (short) dir;
				h.mountId = -1;
				h.paint(g);
				h.paint(g);
				h.mountId = 1;
				h.paint(g);
				h.paintOverlay(g);
			}
		}
		h.heroType = 2;
		// Starts a skill-90 attack by a class-2 hero, then paints each of the four update steps it
		// goes through.
		h.receiveAttack(new Hero(), new Attack(), (byte) 90);
		for (int i = 0; i < 4; i++) {
			h.update();
			h.paint(g);
		}
		h.titleIcon = 0; h.markCount = 1;
		h.paintOverlay(g);
		h.paintAt(g, (short) 20, (short) 40);
		h.state = 3;
		// Two consecutive frame counts, so the downed state is painted on both an odd and an even
		// count.
		GameCanvas.frameCount = 13;
		h.paint(g);
		GameCanvas.frameCount = 14;
		h.paint(g);

		h.state = 4;
		h.isRecovering = true;
		// Recovering for 5 s; the canvas is cleared to white so the sampled pixels come only from
		// this paint.
		h.startTime = System.currentTimeMillis() - 5000L;
		h.update();
		g.setColor(0xffffff);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		h.paint(g);
		int[] row = new int[32];
		// Reads one 32-pixel row starting 16 left of x and 44 above y, and checks two of its
		// pixels with the alpha masked off.
		image.getRGB(row, 0, 32, 80 - 16, 100 - 46 + 2, 32, 1);
		assertEquals(1165236, row[8] & 0xffffff);
		assertEquals(0, row[24] & 0xffffff);
	}

	@Test
	public void effectsFinishAfterTheirFramesOrTheirDuration() throws Exception {
		Effect once = new Effect(0, 0, 19);
		Effect timed = new Effect(0, 0, 20);
		// setDuration(1) makes the effect timed, so it outlasts the frames that end the untimed
		// one and finishes only after the one-second sleep.
		timed.setDuration(1);
		assertFalse(once.isRaised());
		assertTrue(timed.isRaised());
		for (int i = 0; i < 3; i++) {
			once.update();
			timed.update();
			assertFalse(once.finished);
		}
		// The untimed effect finishes on its fourth update.
		once.update();
		timed.update();
		assertTrue(once.finished);
		assertFalse(timed.finished);
		Thread.sleep(1000);
		timed.update();
		assertTrue(timed.finished);
	}
}
