/*
 * Loads images from the jar through one cache keyed by path, so each call with the same path
 * returns the same Image object. load() must run once before the part getters, drawIcon or
 * Resources' arrays are used. It fills the fixed images and the four part sheets, then fills
 * Resources. Weapon frame sets are built on request into weaponFrames, and weapon images are
 * cached lazily into Monster.sprites.
 */
package app.battle;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images, loaded from the jar once and kept. Every id of a part kind shares that kind's sheet.
 */
public final class Assets {
    /** Weapon swing frames: 3 frames of 32x32 a direction. */
    private static final int SWING = 32;
    /**
     * Maps a path to its Image; entries are only ever added.
     */
    private static final Hashtable images = new Hashtable();
    public static Image deadImage;
    public static Image deadBlinkImage;
    public static Image mountShadow;
    public static Image[] mountFrontImages;
    public static SpriteFrames[][] weaponFrames = new SpriteFrames[5][3];
    private static PartSprite head;
    private static PartSprite hat;
    private static PartSprite legs;
    private static PartSprite body;

    public static Image image(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage(name);
            } catch (IOException e) {
                // A failed load throws with the path as its message and caches nothing, so a later
                // call for that path tries again.
                throw new RuntimeException(name);
            }
            images.put(name, image);
        }
        return image;
    }

    public static void load() {
        deadImage = image("/dead.png");
        deadBlinkImage = image("/deadblink.png");
        mountShadow = image("/shadow.png");
        mountFrontImages = new Image[] {image("/mountfront.png"), image("/mountfront.png")};
        head = new PartSprite(image("/head.png"));
        hat = new PartSprite(image("/hat.png"));
        legs = new PartSprite(image("/legs.png"));
        body = new PartSprite(image("/body.png"));
        Resources.load();
    }

    /**
     * Returns the sheet built in load() whatever the id, and null if load() has not run.
     */
    public static PartSprite head(int id) {
        return head;
    }

    public static PartSprite hat(int id) {
        return hat;
    }

    public static PartSprite legs(int id) {
        return legs;
    }

    public static PartSprite body(int id) {
        return body;
    }

    /**
     * id indexes Resources.iconImages, so it must lie in 0..7 and Resources.load must have run.
     */
    public static void drawIcon(Graphics graphics, int id, int x, int y) {
        graphics.drawImage(Resources.iconImages[id], x, y, Graphics.LEFT | Graphics.TOP);
    }

    /** Frame set of weapon set for the weapon slot, laid out as rows of directions. */
    public static void loadWeaponFrames(int slot, int set) {
        // slot runs 0..4 and set runs 0..2, by the size of weaponFrames; row dir holds frame f at
        // (f*32, dir*32), so direction 2, frame 1 is the square at x 32, y 64.
        SpriteFrames frames = new SpriteFrames();
        frames.image = image("/swing.png");
        frames.frameX = new short[4][3];
        frames.frameY = new short[4][3];
        frames.frameWidth = new short[4][3];
        frames.frameHeight = new short[4][3];
        frames.drawOffsetX = new short[4][3];
        frames.drawOffsetY = new short[4][3];
        for (int dir = 0; dir < 4; dir++) {
            for (int f = 0; f < 3; f++) {
                frames.frameX[dir][f] = (short) (f * SWING);
                frames.frameY[dir][f] = (short) (dir * SWING);
                frames.frameWidth[dir][f] = SWING;
                frames.frameHeight[dir][f] = SWING;
                // The offsets (-16, -32) centre the 32-pixel frame on the feet point and stand it
                // above that point.
                frames.drawOffsetX[dir][f] = -SWING / 2;
                frames.drawOffsetY[dir][f] = -SWING;
            }
        }
        weaponFrames[slot][set] = frames;
    }

    public static Image getWeaponImage(int classId, int spriteId, int phase) {
        // A negative spriteId means there is no weapon image.
        if (spriteId < 0) {
            return null;
        }
        // The first request for a slot fills it, and later requests reuse the cached Image.
        if (Monster.sprites[classId][spriteId][phase] == null) {
            Monster.sprites[classId][spriteId][phase] = image("/weapon.png");
        }
        return Monster.sprites[classId][spriteId][phase];
    }
}
