/*
 * Drives the MIDlet life cycle. The first startApp builds everything once: class statics, art, the
 * canvas, a scene with the player at the centre, and the connection, which opens in the
 * background. Every startApp then shows the canvas and starts the loop again. pauseApp stops the
 * loop; destroyApp also closes the connection and clears the statics, so a later start sets them
 * up again.
 */
package app.battle.game;

import app.battle.Assets;
import app.battle.Fonts;
import app.battle.Game;
import app.battle.Monster;
import app.battle.Network;
import app.battle.Scene;
import app.battle.Static;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: the canvas, the scene with the player at the screen's centre, the art, the
 * static tables and the server connection.
 */
public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public Game game;

    protected void startApp() {
        instance = this;
        // startApp also runs on resume after pauseApp, and this check keeps the game already
        // built.
        if (game == null) {
            // Registering under 35 makes cinitclone run once, until destroyApp unregisters it.
            if (!Static.isRegistered(35)) {
                Monster.cinitclone();
                Static.regClass(35);
            }
            Monster.growthTable = new byte[10];
            Assets.load();
            Monster.portrait = Assets.image("/title.png");
            Monster.glowImage = Assets.image("/glow.png");
            game = new Game();
            Game.scene = new Scene();
            Game.activeDialog = null;
            Monster player = new Monster();
            player.name = getAppProperty("Player-Name");
            player.nameWidth = (short) Fonts.nameFont.stringWidth(player.getName());
            player.posX = player.targetX = (short) (game.getWidth() / 2);
            player.posY = player.targetY = (short) (game.getHeight() / 2);
            Game.scene.player = player;
            // Adding the player to characters makes the scene update and paint it.
            Game.scene.characters.addElement(player);
            Network.getInstance().connect(getAppProperty("Server-URL"));
        }
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    protected void pauseApp() {
        game.stop();
    }

    protected void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stop();
            game = null;
        }
        Network.getInstance().close();
        Monster.clears();
        Static.unregClass(35);
    }

    /** Ends the MIDlet from the loop: the loop stops after this tick, then the MIDlet closes. */
    public static void onIdleTimeout() {
        final GameMidlet midlet = instance;
        // Clearing running ends the loop after its current tick. destroyApp runs on a new thread
        // so its stop() can join the loop thread, which lets that tick finish before the statics
        // are cleared.
        if (midlet.game != null && midlet.game.running) {
            midlet.game.running = false;
            new Thread() {
                public void run() {
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                }
            }.start();
        }
    }
}
