/*
 * Behaviour behind a dialog command, run when that command is chosen.
 */
package app.battle;

public interface Action {
    void perform();
}
