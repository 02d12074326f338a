/*
 * Holds the characters and effects, advances each one once per update, and drops those marked
 * expired or finished. paint draws in layers: all sprites, then all names, then the effects. Names
 * therefore sit above every sprite, and effects above both.
 */
package app.battle;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map: its characters and the one-off effects played on it.
 */
public class Scene {
    /** The effect played where a character dies. */
    public static final int DEATH_EFFECT = 1;
    public Monster player;
    public int viewMode;
    public Vector characters = new Vector();
    private Vector effects = new Vector();

    /**
     * The effect has no duration, so it plays its four frames once and is removed during its
     * fourth update.
     */
    public void onCharacterDied(int x, int y) {
        effects.addElement(new Effect(x, y, DEATH_EFFECT));
    }

    public void update() {
        // Walking backwards means removeElementAt skips no element.
        for (int i = characters.size() - 1; i >= 0; i--) {
            Character character = (Character) characters.elementAt(i);
            character.update();
            if (character.expired) {
                characters.removeElementAt(i);
            }
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            Effect effect = (Effect) effects.elementAt(i);
            effect.update();
            if (effect.finished) {
                effects.removeElementAt(i);
            }
        }
    }

    public void paint(Graphics graphics) {
        for (int i = 0; i < characters.size(); i++) {
            ((Character) characters.elementAt(i)).drawSprite(graphics);
        }
        for (int i = 0; i < characters.size(); i++) {
            ((Character) characters.elementAt(i)).drawName(graphics);
        }
        for (int i = 0; i < effects.size(); i++) {
            ((Effect) effects.elementAt(i)).draw(graphics);
        }
    }
}
