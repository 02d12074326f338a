package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A body part sheet: one row per direction, one 24x32 column per frame, drawn standing on the feet
 * point.
 */
public class PartSprite {
	public static final int WIDTH = 24;
	public static final int HEIGHT = 32;
	private final Image sheet;

	public PartSprite(final Image sheet) {
		this.sheet = sheet;
	}

	public void draw(final Graphics graphics, final int x, final int y, final int dir, final int frame) {
		graphics.drawRegion(this.sheet, frame * PartSprite.WIDTH, dir * PartSprite.HEIGHT, PartSprite.WIDTH, PartSprite.HEIGHT, 0, x, y, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * The still pose, facing down.
	 */
	public void drawStill(final Graphics graphics, final int x, final int y, final int frame) {
		this.draw(graphics, x, y, 0, frame);
	}
}
