/**
 * The player's state kept between runs: RecordStoreUtil saves and restores it through
 * saveState and loadState.
 */
public final class GameState {

    private boolean active;

    public GameState(final PlayerManager m) {
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
}
