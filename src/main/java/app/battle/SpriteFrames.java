package app.battle;

import javax.microedition.lcdui.Image;

/**
 * Frame rectangles in one image and their draw offsets from the feet, indexed [direction][frame].
 */
public class SpriteFrames {
    public Image image;
    public short[][] frameX;
    public short[][] frameY;
    public short[][] frameWidth;
    public short[][] frameHeight;
    public short[][] drawOffsetX;
    public short[][] drawOffsetY;
}
