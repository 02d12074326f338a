package unnamed;

/**
 * Closes the dialog; the player stays down, so nothing of it changes.
 */
public class WaitAction implements Action {
	public WaitAction(final Hero hero) {
	}

	public void perform() {
		GameCanvas.currentScreen = null;
	}
}
