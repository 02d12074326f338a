/*
 * A full-screen canvas whose thread ticks the world, repaints and then sleeps 66 ms, about 15
 * ticks a second. paint draws the world and, over it, the current dialog. While a dialog is shown,
 * soft keys and taps go to it; otherwise a tap sends the player toward the tapped point. start and
 * stop control the loop thread through the volatile running flag.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen and its loop, about 15 ticks a second.
 */
public class GameCanvas extends Canvas implements Runnable {
	/**
	 * Soft key codes this canvas recognises; it ignores every other key code.
	 */
	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;
	public static World world;
	public static Dialog dialog = new Dialog();
	/**
	 * Null means no dialog is shown, and taps then go to the world.
	 */
	public static Dialog currentScreen;
	public static int frameCount;
	public volatile boolean running;
	private Thread thread;

	public GameCanvas() {
		this.setFullScreenMode(true);
	}

	public static int abs(final int n) {
		return n < 0 ? -n : n;
	}

	/**
	 * Opens the dialog with no commands; flag is kept as dialog.active.
	 */
	public static void showMessage(final String text, final boolean flag) {
		GameCanvas.dialog.show(text, null, null, null);
		GameCanvas.dialog.active = flag;
		GameCanvas.currentScreen = GameCanvas.dialog;
	}

	public void start() {
		if (!this.running) {
			this.running = true;
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	/**
	 * Stops the loop and, from another thread, waits for its last tick.
	 */
	public void stop() {
		this.running = false;
		// A thread joining itself would never return, so a stop from inside the loop only clears
		// the flag.
		if (this.thread != null && this.thread != Thread.currentThread()) {
			try {
				this.thread.join();
			} catch (final InterruptedException e) {
				// stopping anyway
			}
		}
	}

	public void run() {
		while (this.running) {
			GameCanvas.frameCount++;
			// world must be set before start, because the loop calls it without a null check.
			GameCanvas.world.update();
			this.repaint();
			// Waits for the requested paint to finish, so each tick's paint completes before the
			// next update.
			this.serviceRepaints();
			try {
				Thread.sleep(66);
			} catch (final InterruptedException e) {
				// An interrupt ends the loop.
				this.running = false;
			}
		}
	}

	protected void paint(final Graphics graphics) {
		graphics.setColor(0x306030);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		if (GameCanvas.world != null) {
			GameCanvas.world.paint(graphics);
		}
		if (GameCanvas.currentScreen != null) {
			GameCanvas.currentScreen.paint(graphics, this.getWidth(), this.getHeight());
		}
	}

	protected void keyPressed(final int keyCode) {
		if (GameCanvas.currentScreen != null) {
			if (keyCode == GameCanvas.LEFT_SOFT_KEY) {
				GameCanvas.currentScreen.choose(0);
			} else if (keyCode == GameCanvas.RIGHT_SOFT_KEY) {
				GameCanvas.currentScreen.choose(1);
			}
		}
	}

	protected void pointerPressed(final int x, final int y) {
		if (GameCanvas.currentScreen != null) {
			GameCanvas.currentScreen.pointerPressed(x, y, this.getWidth(), this.getHeight());
		} else if (GameCanvas.world != null && GameCanvas.world.player != null) {
			// Screen coordinates are cast to short and passed on as the target.
			GameCanvas.world.player.moveTo((short) x, (short) y);
		}
	}
}
