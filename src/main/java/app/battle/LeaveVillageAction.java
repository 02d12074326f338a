package app.battle;

/**
 * Closes the dialog and starts the 10 s busy state that ends with a resync. Leaving for the village
 * stands the player up with 1 hp, so it does not go down again on the way.
 */
public class LeaveVillageAction implements Action {
    private final Monster monster;

    public LeaveVillageAction(Monster monster) {
        this.monster = monster;
    }

    public void perform() {
        Game.activeDialog = null;
        monster.hp = monster.serverHp = 1;
        monster.state = 4;
        monster.busy = true;
        monster.fightStart = System.currentTimeMillis();
    }
}
