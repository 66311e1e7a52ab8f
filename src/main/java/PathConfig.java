import javax.microedition.lcdui.Font;

/**
 * The main menu's state: the chosen folders and the list screen's cursor.
 */
public final class PathConfig {

    public final PlayerManager manager;
    public String musicDir;
    public String playlistDir;
    public int selectedIndex;
    public int scrollOffset;
    public boolean active;

    public PathConfig(final PlayerManager m) {
        this.manager = m;
    }

    /**
     * Keeps the cursor within the main list and its row among those that fit in canvasHeight.
     */
    public final void refresh() {
        int rows = Math.max(1, PlayerManager.canvasHeight / Font.getDefaultFont().getHeight());
        int size = manager.library.mainList.indices.size();

        selectedIndex = Math.max(0, Math.min(selectedIndex, size - 1));
        scrollOffset = Math.max(Math.min(scrollOffset, selectedIndex), selectedIndex - rows + 1);
    }
}
