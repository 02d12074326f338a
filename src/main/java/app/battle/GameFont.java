/*
 * Wraps a platform font with one fixed colour. drawString sets both on the Graphics at each call
 * and anchors the top of the text at y.
 */
package app.battle;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameFont {
    /**
     * Indexed by align, so align must be 0, 1 or 2.
     */
    private static final int[] ANCHORS = {Graphics.LEFT, Graphics.RIGHT, Graphics.HCENTER};
    private final Font font;
    private final int color;

    public GameFont(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public int getHeight() {
        return font.getHeight();
    }

    /** align: 0 left, 1 right, 2 centred on x. */
    public void drawString(Graphics graphics, String s, int x, int y, int align) {
        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(s, x, y, ANCHORS[align] | Graphics.TOP);
    }
}
