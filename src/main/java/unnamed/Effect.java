package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An effect drawn on an actor: 4 frames of 24x24 in one row of its sheet. With a duration it loops
 * until that time is up; without one it finishes after one run of its frames.
 */
public class Effect {
	private static final int FRAMES = 4;
	private static final int SIZE = 24;
	/**
	 * Effect ids drawn over the body rather than at the feet.
	 */
	private static final byte[] RAISED = { 20, 23, 25 };
	private static Image sheet;
	public int id;
	public int x;
	public int y;
	public int frame;
	public boolean finished;
	private final long startTime;
	private long endTime;

	public Effect(final int x, final int y, final int id) {
		this.x = x;
		this.y = y;
		this.id = id;
		this.startTime = System.currentTimeMillis();
	}

	public void setDuration(final int seconds) {
		this.endTime = this.startTime + seconds * 1000L;
	}

	public void update() {
		this.frame++;
		if (this.endTime > 0) {
			this.frame %= Effect.FRAMES;
			this.finished = System.currentTimeMillis() >= this.endTime;
		} else if (this.frame >= Effect.FRAMES) {
			this.frame = Effect.FRAMES - 1;
			this.finished = true;
		}
	}

	public void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public boolean isRaised() {
		for (int i = 0; i < Effect.RAISED.length; i++) {
			if (Effect.RAISED[i] == this.id) {
				return true;
			}
		}
		return false;
	}

	public void paint(final Graphics graphics) {
		if (Effect.sheet == null) {
			Effect.sheet = Assets.image("/effect.png");
		}
		graphics.drawRegion(Effect.sheet, this.frame * Effect.SIZE, 0, Effect.SIZE, Effect.SIZE, 0, this.x, this.y, Graphics.HCENTER | Graphics.BOTTOM);
	}
}
