package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Frame rectangles in one image and their draw offsets from the feet, indexed [direction][frame].
 */
public class SpriteFrames {
	public Image image;
	public short[][] srcX;
	public short[][] srcY;
	public short[][] frameWidth;
	public short[][] frameHeight;
	public short[][] dx;
	public short[][] dy;
}
