/*
 * Fills four mount images and eight status icons from the shared image cache. Assets.load calls
 * this, and drawStatusIcon needs ids 0..7.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageStore {
	public static Image[] mountImages;
	public static Image[] statusIcons;

	public static void load() {
		ImageStore.mountImages = new Image[4];
		for (int i = 0; i < ImageStore.mountImages.length; i++) {
			ImageStore.mountImages[i] = Assets.image("/mount.png");
		}
		ImageStore.statusIcons = new Image[8];
		for (int i = 0; i < ImageStore.statusIcons.length; i++) {
			ImageStore.statusIcons[i] = Assets.image("/icon.png");
		}
	}
}
