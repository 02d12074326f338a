/*
 * Holds the actors and the effects played on the map. update advances every actor and then every
 * effect, dropping expired actors and finished effects. paint draws all actors, then all overlays,
 * then effects, so marks and effects land above every body.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map: its actors and the one-off effects played on it.
 */
public class World {
	/**
	 * The effect played where an actor dies.
	 */
	public static final int DEATH_EFFECT = 1;
	public Hero player;
	public int mode;
	public Vector actors = new Vector();
	private Vector effects = new Vector();

	public void markDeath(final int x, final int y) {
		// Death effects get no duration, so each one ends after its four frames.
		this.effects.addElement(new Effect(x, y, World.DEATH_EFFECT));
	}

	public void update() {
		// Iterates backwards so that removing element i does not skip the next element.
		for (int i = this.actors.size() - 1; i >= 0; i--) {
			final Actor actor = (Actor) this.actors.elementAt(i);
			actor.update();
			if (actor.expired) {
				this.actors.removeElementAt(i);
			}
		}
		for (int i = this.effects.size() - 1; i >= 0; i--) {
			final Effect effect = (Effect) this.effects.elementAt(i);
			effect.update();
			if (effect.finished) {
				this.effects.removeElementAt(i);
			}
		}
	}

	public void paint(final Graphics graphics) {
		for (int i = 0; i < this.actors.size(); i++) {
			((Actor) this.actors.elementAt(i)).paint(graphics);
		}
		for (int i = 0; i < this.actors.size(); i++) {
			((Actor) this.actors.elementAt(i)).paintOverlay(graphics);
		}
		for (int i = 0; i < this.effects.size(); i++) {
			((Effect) this.effects.elementAt(i)).paint(graphics);
		}
	}
}
