package game;

import unnamed.Assets;
import unnamed.Fonts;
import unnamed.GameCanvas;
import unnamed.Hero;
import unnamed.Network;
import unnamed.Static;
import unnamed.World;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: the canvas, the world with the player at the screen's centre, the art, the
 * static tables and the server connection.
 */
public class GameMidlet extends MIDlet {
	public static GameMidlet instance;
	public GameCanvas game;

	protected void startApp() {
		GameMidlet.instance = this;
		if (this.game == null) {
			if (!Static.isRegistered(35)) {
				Hero.cinitclone();
				Static.regClass(35);
			}
			Hero.levelBonus = new byte[10];
			Assets.load();
			Hero.iconSheet = Assets.image("/title.png");
			Hero.effectSheet = Assets.image("/glow.png");
			this.game = new GameCanvas();
			GameCanvas.world = new World();
			GameCanvas.currentScreen = null;
			final Hero player = new Hero();
			player.name = this.getAppProperty("Player-Name");
			player.nameWidth = (short) Fonts.normal.stringWidth(player.getName());
			player.x = player.targetX = (short) (this.game.getWidth() / 2);
			player.y = player.targetY = (short) (this.game.getHeight() / 2);
			GameCanvas.world.player = player;
			GameCanvas.world.actors.addElement(player);
			Network.getInstance().connect(this.getAppProperty("Server-URL"));
		}
		Display.getDisplay(this).setCurrent(this.game);
		this.game.start();
	}

	protected void pauseApp() {
		this.game.stop();
	}

	protected void destroyApp(final boolean unconditional) {
		if (this.game != null) {
			this.game.stop();
			this.game = null;
		}
		Network.getInstance().close();
		Hero.clears();
		Static.unregClass(35);
	}

	/**
	 * Ends the MIDlet from the loop: the loop stops after this tick, then the MIDlet closes.
	 */
	public static void exitApp() {
		final GameMidlet midlet = GameMidlet.instance;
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
