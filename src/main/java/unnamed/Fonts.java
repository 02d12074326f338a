/*
 * Shared text style: the small plain system font in white.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
	public static GameFont normal = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xffffff);
}
