/*
 * Holds one message with an optional icon and two optional commands. On paint it wraps the text to
 * the screen width and draws the box against the bottom edge, with the command labels in its last
 * row. Soft keys (passed on by Game) and taps on a label both end in choose(), which runs that
 * command's action. show() resets the cached width so the next paint wraps again.
 */
package app.battle;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A message box at the bottom of the screen with two commands on the soft keys. active marks the
 * waiting box.
 */
public class Dialog {
    public boolean active;
    public Command left;
    public Command right;
    private Image icon;
    private String text = "";
    private Vector lines = new Vector();
    /**
     * Width the text was last wrapped for; -1 forces a wrap on the next paint.
     */
    private int width = -1;

    public void show(String text, Image icon, Command left, Command right) {
        this.text = text;
        this.icon = icon;
        this.left = left;
        this.right = right;
        width = -1;
    }

    /** Runs command 0 (left) or 1 (right), if there is one. */
    public void choose(int which) {
        Command command = which == 0 ? left : right;
        if (command != null) {
            command.action.perform();
        }
    }

    /** A tap on a label runs its command. */
    public void pointerPressed(int x, int y, int screenWidth, int screenHeight) {
        GameFont font = Fonts.nameFont;
        // Only taps in the bottom label row, one font height plus 4 pixels tall, are handled.
        if (y < screenHeight - font.getHeight() - 4) {
            return;
        }
        // Each label's hit zone reaches its text width plus 8 pixels in from its screen edge. The
        // left zone is tested first, so it wins where the two overlap.
        if (left != null && x <= font.stringWidth(left.label) + 8) {
            choose(0);
        } else if (right != null && x >= screenWidth - font.stringWidth(right.label) - 8) {
            choose(1);
        }
    }

    public void paint(Graphics graphics, int screenWidth, int screenHeight) {
        GameFont font = Fonts.nameFont;
        int iconWidth = icon == null ? 0 : icon.getWidth() + 4;
        // Wrapping again only when the screen width changes keeps word measuring out of every
        // frame.
        if (width != screenWidth) {
            width = screenWidth;
            wrap(font, screenWidth - 8 - iconWidth);
        }
        int lineHeight = font.getHeight();
        // One row more than the text lines holds the labels, and 12 is padding; 2 lines at height
        // 12 give 3*12+12 = 48.
        int boxHeight = (lines.size() + 1) * lineHeight + 12;
        int top = screenHeight - boxHeight;
        graphics.setColor(0x202040);
        graphics.fillRect(0, top, screenWidth, boxHeight);
        graphics.setColor(0xc0c0ff);
        graphics.drawRect(0, top, screenWidth - 1, boxHeight - 1);
        if (icon != null) {
            graphics.drawImage(icon, 4, top + 4, Graphics.LEFT | Graphics.TOP);
        }
        for (int i = 0; i < lines.size(); i++) {
            font.drawString(graphics, (String) lines.elementAt(i), 4 + iconWidth, top + 4 + i * lineHeight, 0);
        }
        int labelY = screenHeight - lineHeight - 4;
        if (left != null) {
            font.drawString(graphics, left.label, 4, labelY, 0);
        }
        if (right != null) {
            font.drawString(graphics, right.label, screenWidth - 4, labelY, 1);
        }
    }

    private void wrap(GameFont font, int maxWidth) {
        lines.removeAllElements();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            // Words are split at single spaces and added to the current line while it fits. A word
            // wider than maxWidth on its own still gets a line, because an empty line never
            // breaks.
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.stringWidth(joined) > maxWidth) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        // The last line is always added, so empty text still yields one empty line.
        lines.addElement(line);
    }
}
