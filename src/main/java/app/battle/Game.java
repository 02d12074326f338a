/*
 * Runs the game loop on its own thread. Each tick advances tick, updates the static scene, then
 * paints synchronously before sleeping. Painting draws the background, then the scene, then the
 * active dialog on top. While a dialog is active it takes all soft-key and tap input; otherwise a
 * tap sends the player toward that point. scene must be set before start(), because the loop
 * updates it without a null check.
 */
package app.battle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen and its loop, about 15 ticks a second.
 */
public class Game extends Canvas implements Runnable {
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;
    public static Scene scene;
    public static Dialog dialog = new Dialog();
    /**
     * Non-null means a dialog is showing and takes the input; actions set it back to null to close
     * it.
     */
    public static Dialog activeDialog;
    public static int tick;
    public volatile boolean running;
    private Thread thread;

    public Game() {
        setFullScreenMode(true);
    }

    public static int abs(int n) {
        return n < 0 ? -n : n;
    }

    /** Opens the dialog with no commands; flag is kept as dialog.active. */
    public static void showWaiting(String text, boolean flag) {
        dialog.show(text, null, null, null);
        dialog.active = flag;
        activeDialog = dialog;
    }

    public void start() {
        if (!running) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Stops the loop and, from another thread, waits for its last tick. */
    public void stop() {
        running = false;
        // Joining from the loop thread itself would wait forever, so in that case stop() only
        // clears running.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // stopping anyway
            }
        }
    }

    public void run() {
        while (running) {
            tick++;
            scene.update();
            repaint();
            // serviceRepaints waits for paint, so a tick's update and its drawing never overlap.
            // The 66 ms sleep gives about 15 ticks a second.
            serviceRepaints();
            try {
                Thread.sleep(66);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(0x306030);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (scene != null) {
            scene.paint(graphics);
        }
        if (activeDialog != null) {
            activeDialog.paint(graphics, getWidth(), getHeight());
        }
    }

    protected void keyPressed(int keyCode) {
        if (activeDialog != null) {
            if (keyCode == LEFT_SOFT_KEY) {
                activeDialog.choose(0);
            } else if (keyCode == RIGHT_SOFT_KEY) {
                activeDialog.choose(1);
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        if (activeDialog != null) {
            activeDialog.pointerPressed(x, y, getWidth(), getHeight());
        } else if (scene != null && scene.player != null) {
            scene.player.moveTo((short) x, (short) y);
        }
    }
}
