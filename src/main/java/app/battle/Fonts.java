/*
 * Holds the one shared font used for names and dialog text.
 */
package app.battle;

import javax.microedition.lcdui.Font;

public final class Fonts {
    public static GameFont nameFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xffffff);
}
