/*
 * Holds one message box. show stores the text, icon and two commands and clears the remembered
 * width. paint rewraps the text only when the screen width differs from the width it last wrapped
 * for. Keys and taps reach choose, which runs the picked command's action. The box grows upward
 * from the bottom edge by one line height per wrapped line, plus one line for the labels.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A message box at the bottom of the screen with two commands on the soft keys. active marks the
 * waiting box.
 */
public class Dialog {
	public boolean active;
	public MenuCommand left;
	public MenuCommand right;
	private Image icon;
	private String text = "";
	private Vector lines = new Vector();
	/**
	 * -1 forces the next paint to wrap, because no screen has that width.
	 */
	private int width = -1;

	public void show(final String text, final Image icon, final MenuCommand left, final MenuCommand right) {
		this.text = text;
		this.icon = icon;
		this.left = left;
		this.right = right;
		this.width = -1;
	}

	/**
	 * Runs command 0 (left) or 1 (right), if there is one.
	 */
	public void choose(final int which) {
		final MenuCommand command = which == 0 ? this.left : this.right;
		if (command != null) {
			command.action.perform();
		}
	}

	/**
	 * A tap on a label runs its command.
	 */
	public void pointerPressed(final int x, final int y, final int screenWidth, final int screenHeight) {
		final GameFont font = Fonts.normal;
		// Only taps in the label band at the bottom count; a tap above it does nothing.
		if (y < screenHeight - font.getHeight() - 4) {
			return;
		}
		// When both hit areas overlap on a narrow screen, the left command wins.
		if (this.left != null && x <= font.stringWidth(this.left.label) + 8) {
			this.choose(0);
		} else if (this.right != null && x >= screenWidth - font.stringWidth(this.right.label) - 8) {
			this.choose(1);
		}
	}

	public void paint(final Graphics graphics, final int screenWidth, final int screenHeight) {
		final GameFont font = Fonts.normal;
		// The icon gets a 4-pixel gap after it; with no icon the text starts at x 4.
		final int iconWidth = this.icon == null ? 0 : this.icon.getWidth() + 4;
		if (this.width != screenWidth) {
			this.width = screenWidth;
			this.wrap(font, screenWidth - 8 - iconWidth);
		}
		final int lineHeight = font.getHeight();
		// For example, 2 lines at height 14 give (2+1)*14+12 = 54 pixels, with the extra line
		// holding the labels.
		final int boxHeight = (this.lines.size() + 1) * lineHeight + 12;
		final int top = screenHeight - boxHeight;
		graphics.setColor(0x202040);
		graphics.fillRect(0, top, screenWidth, boxHeight);
		graphics.setColor(0xc0c0ff);
		graphics.drawRect(0, top, screenWidth - 1, boxHeight - 1);
		if (this.icon != null) {
			graphics.drawImage(this.icon, 4, top + 4, Graphics.LEFT | Graphics.TOP);
		}
		for (int i = 0; i < this.lines.size(); i++) {
			font.drawString(graphics, (String) this.lines.elementAt(i), 4 + iconWidth, top + 4 + i * lineHeight, 0);
		}
		final int labelY = screenHeight - lineHeight - 4;
		if (this.left != null) {
			font.drawString(graphics, this.left.label, 4, labelY, 0);
		}
		if (this.right != null) {
			// Align 1 anchors the label's right edge at screenWidth - 4.
			font.drawString(graphics, this.right.label, screenWidth - 4, labelY, 1);
		}
	}

	private void wrap(final GameFont font, final int maxWidth) {
		this.lines.removeAllElements();
		String line = "";
		int start = 0;
		while (start < this.text.length()) {
			// Splits on single spaces; two spaces in a row give an empty word.
			int end = this.text.indexOf(' ', start);
			if (end < 0) {
				end = this.text.length();
			}
			final String word = this.text.substring(start, end);
			final String joined = line.length() == 0 ? word : line + " " + word;
			// A word wider than maxWidth still gets a line of its own, so such a line overflows
			// instead of looping.
			if (line.length() > 0 && font.stringWidth(joined) > maxWidth) {
				this.lines.addElement(line);
				line = word;
			} else {
				line = joined;
			}
			start = end + 1;
		}
		// The last line is always added, so empty text gives one empty line.
		this.lines.addElement(line);
	}
}
