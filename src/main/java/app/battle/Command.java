package app.battle;

/** A dialog choice: a label and what choosing it does. */
public class Command {
    public final String label;
    public final Action action;

    public Command(String label, Action action) {
        this.label = label;
        this.action = action;
    }
}
