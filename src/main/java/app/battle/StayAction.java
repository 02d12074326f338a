package app.battle;

/** Closes the dialog; the player stays down, so nothing of it changes. */
public class StayAction implements Action {
    public StayAction(Monster monster) {
    }

    public void perform() {
        Game.activeDialog = null;
    }
}
