package app.battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A body part sheet: one row per direction, one 24x32 column per frame, drawn standing on the
 * feet point.
 */
public class PartSprite {
    public static final int WIDTH = 24;
    public static final int HEIGHT = 32;
    private final Image sheet;

    public PartSprite(Image sheet) {
        this.sheet = sheet;
    }

    public void draw(Graphics graphics, int x, int y, int dir, int frame) {
        graphics.drawRegion(sheet, frame * WIDTH, dir * HEIGHT, WIDTH, HEIGHT, 0, x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /** The still pose, facing down. */
    public void draw(Graphics graphics, int x, int y, int frame) {
        draw(graphics, x, y, 0, frame);
    }
}
