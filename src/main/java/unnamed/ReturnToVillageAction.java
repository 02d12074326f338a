package unnamed;

/**
 * Closes the dialog and starts the 10 s recovering state that ends with a respawn request.
 * Returning to the village stands the hero up with 1 hp, so it does not go down again on the way.
 */
public class ReturnToVillageAction implements Action {
	private final Hero hero;

	public ReturnToVillageAction(final Hero hero) {
		this.hero = hero;
	}

	public void perform() {
		GameCanvas.currentScreen = null;
		this.hero.hp = 1;
		this.hero.serverHp = 1;
		this.hero.state = 4;
		this.hero.isRecovering = true;
		this.hero.startTime = System.currentTimeMillis();
	}
}
