/*
 * Fills fixed-size image arrays, four mount slots and eight icon slots, through the Assets cache,
 * so every slot in an array holds the same Image.
 */
package app.battle;

import javax.microedition.lcdui.Image;

public final class Resources {
    public static Image[] mountImages;
    public static Image[] iconImages;

    public static void load() {
        mountImages = new Image[4];
        for (int i = 0; i < mountImages.length; i++) {
            mountImages[i] = Assets.image("/mount.png");
        }
        iconImages = new Image[8];
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = Assets.image("/icon.png");
        }
    }
}
