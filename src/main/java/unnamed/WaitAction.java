package unnamed;

/**
 * Closes the dialog; the player stays down.
 */
public class WaitAction implements Action {
	private final Hero hero;

	public WaitAction(final Hero hero) {
		this.hero = hero;
	}

	public void perform() {
		GameCanvas.currentScreen = null;
	}
}
