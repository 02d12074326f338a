package app.battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An effect drawn on a character: 4 frames of 24x24 in one row of its sheet. With a duration it
 * loops until that time is up; without one it finishes after one run of its frames.
 */
public class Effect {
    private static final int FRAMES = 4;
    private static final int SIZE = 24;
    /** Effect ids drawn over the body rather than at the feet. */
    private static final byte[] RAISED = {20, 23, 25};
    private static Image sheet;
    public int id;
    public int x;
    public int y;
    public int frame;
    public boolean finished;
    private final long startTime;
    private long endTime;

    public Effect(int x, int y, int id) {
        this.x = x;
        this.y = y;
        this.id = id;
        startTime = System.currentTimeMillis();
    }

    public void setDuration(int seconds) {
        endTime = startTime + seconds * 1000L;
    }

    public void update() {
        frame++;
        if (endTime > 0) {
            frame %= FRAMES;
            finished = System.currentTimeMillis() >= endTime;
        } else if (frame >= FRAMES) {
            frame = FRAMES - 1;
            finished = true;
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean isRaised() {
        for (int i = 0; i < RAISED.length; i++) {
            if (RAISED[i] == id) {
                return true;
            }
        }
        return false;
    }

    public void draw(Graphics graphics) {
        if (sheet == null) {
            sheet = Assets.image("/effect.png");
        }
        graphics.drawRegion(sheet, frame * SIZE, 0, SIZE, SIZE, 0, x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
