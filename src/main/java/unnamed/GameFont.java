/*
 * Wraps a platform font with a fixed colour. drawString sets both on the Graphics before every
 * draw, replacing whatever font and colour were set.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameFont {
	/**
	 * Indexed by align, so a value outside 0..2 throws.
	 */
	private static final int[] ANCHORS = { Graphics.LEFT, Graphics.RIGHT, Graphics.HCENTER };
	private final Font font;
	private final int color;

	public GameFont(final Font font, final int color) {
		this.font = font;
		this.color = color;
	}

	public int stringWidth(final String s) {
		return this.font.stringWidth(s);
	}

	public int getHeight() {
		return this.font.getHeight();
	}

	/**
	 * align: 0 left, 1 right, 2 centred on x.
	 */
	public void drawString(final Graphics graphics, final String s, final int x, final int y, final int align) {
		graphics.setFont(this.font);
		graphics.setColor(this.color);
		graphics.drawString(s, x, y, GameFont.ANCHORS[align] | Graphics.TOP);
	}
}
