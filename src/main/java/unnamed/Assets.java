/*
 * Loads images from the jar by path and caches them in a table keyed by path, so each image is
 * created once and later lookups return the same object. load must run before the static image
 * fields and the part getters are used. It fills them and then has ImageStore fill its arrays
 * through the same cache. The part getters ignore their id and return the one sheet of that kind.
 * loadItemSprite builds frame tables over the swing sheet, and itemImage fills Hero's image table
 * on first use.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images, loaded from the jar once and kept. Every id of a part kind shares that kind's sheet.
 */
public final class Assets {
	/**
	 * Item swing frames: 3 frames of 32x32 a direction.
	 */
	private static final int SWING = 32;
	/**
	 * Keyed by resource path; entries are only ever added, never removed.
	 */
	private static final Hashtable images = new Hashtable();
	public static Image tombImage;
	public static Image tombMarkImage;
	public static Image shadowImage;
	public static Image[] mountFronts;
	public static SpriteFrames[][] itemSprites = new SpriteFrames[5][3];
	private static PartSprite head;
	private static PartSprite hat;
	private static PartSprite legs;
	private static PartSprite body;

	public static Image image(final String name) {
		Image image = (Image) Assets.images.get(name);
		if (image == null) {
			try {
				image = Image.createImage(name);
			} catch (final IOException e) {
				// A missing resource becomes an unchecked exception carrying the path, so callers
				// need no IOException handling.
				throw new RuntimeException(name);
			}
			Assets.images.put(name, image);
		}
		return image;
	}

	public static void load() {
		Assets.tombImage = Assets.image("/dead.png");
		Assets.tombMarkImage = Assets.image("/deadblink.png");
		Assets.shadowImage = Assets.image("/shadow.png");
		// Both entries are the same image object, since image returns one cached object per path.
		Assets.mountFronts = new Image[] { Assets.image("/mountfront.png"), Assets.image("/mountfront.png") };
		Assets.head = new PartSprite(Assets.image("/head.png"));
		Assets.hat = new PartSprite(Assets.image("/hat.png"));
		Assets.legs = new PartSprite(Assets.image("/legs.png"));
		Assets.body = new PartSprite(Assets.image("/body.png"));
		ImageStore.load();
	}

	public static PartSprite head(final int id) {
		return Assets.head;
	}

	public static PartSprite hat(final int id) {
		return Assets.hat;
	}

	public static PartSprite legs(final int id) {
		return Assets.legs;
	}

	public static PartSprite body(final int id) {
		return Assets.body;
	}

	public static void drawStatusIcon(final Graphics graphics, final int id, final int x, final int y) {
		graphics.drawImage(ImageStore.statusIcons[id], x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Frame set of item set for the item slot, laid out as rows of directions.
	 */
	public static void loadItemSprite(final int slot, final int set) {
		final SpriteFrames frames = new SpriteFrames();
		frames.image = Assets.image("/swing.png");
		frames.srcX = new short[4][3];
		frames.srcY = new short[4][3];
		frames.frameWidth = new short[4][3];
		frames.frameHeight = new short[4][3];
		frames.dx = new short[4][3];
		frames.dy = new short[4][3];
		for (int dir = 0; dir < 4; dir++) {
			for (int f = 0; f < 3; f++) {
				// Frame f of direction dir is cut at column f, row dir: for example, direction 2,
				// frame 1 starts at (32, 64).
				frames.srcX[dir][f] = (short) (f * Assets.SWING);
				frames.srcY[dir][f] = (short) (dir * Assets.SWING);
				frames.frameWidth[dir][f] = Assets.SWING;
				frames.frameHeight[dir][f] = Assets.SWING;
				// These offsets put the frame's bottom centre on the feet point, 16 pixels left
				// and 32 up.
				frames.dx[dir][f] = -Assets.SWING / 2;
				frames.dy[dir][f] = -Assets.SWING;
			}
		}
		// slot must be below 5 and set below 3, the sizes of itemSprites, or this throws.
		Assets.itemSprites[slot][set] = frames;
	}

	public static Image itemImage(final int heroType, final int spriteId, final int phase) {
		// A negative sprite id means there is nothing to draw, and callers get null.
		if (spriteId < 0) {
			return null;
		}
		// Cached per hero type, sprite id and phase in Hero's table, so each index must be within
		// that table's bounds.
		if (Hero.imageCache[heroType][spriteId][phase] == null) {
			Hero.imageCache[heroType][spriteId][phase] = Assets.image("/weapon.png");
		}
		return Hero.imageCache[heroType][spriteId][phase];
	}
}
