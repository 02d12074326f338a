package unnamed;

/**
 * A dialog choice: a label and what choosing it does.
 */
public class MenuCommand {
	public final String label;
	public final Action action;

	public MenuCommand(final String label, final Action action) {
		this.label = label;
		this.action = action;
	}
}
