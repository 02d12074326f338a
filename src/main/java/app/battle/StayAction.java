package app.battle;

/** Closes the dialog; the player stays down. */
public class StayAction implements Action {
    private final Monster monster;

    public StayAction(Monster monster) {
        this.monster = monster;
    }

    public void perform() {
        Game.activeDialog = null;
    }
}
