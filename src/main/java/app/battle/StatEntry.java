/*
 * A named integer: a key paired with its value.
 */
package app.battle;

public class StatEntry {
    public String key;
    public int value;
}
