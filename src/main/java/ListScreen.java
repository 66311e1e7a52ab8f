import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main list, a row a track, with the cursor and scroll kept in mainMenu.
 */
public final class ListScreen extends Canvas implements CommandListener {

    private final PlayerManager manager;
    private final Command playerCommand = new Command(Texts.strings[6], Command.SCREEN, 1);
    private final Command optionsCommand = new Command(Texts.strings[4], Command.SCREEN, 2);
    private final Command hideCommand = new Command(Texts.strings[5], Command.SCREEN, 3);

    public ListScreen(final PlayerManager m) {
        this.manager = m;
        addCommand(playerCommand);
        addCommand(optionsCommand);
        addCommand(hideCommand);
        setCommandListener(this);
        setFullScreenMode(true);
    }

    public final void refresh() {
        manager.mainMenu.refresh();
        repaint();
    }

    /**
     * Up and down move the cursor; fire plays the track under it. In full screen the soft keys
     * come here: the left one opens the options, the right one the player.
     */
    protected final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);

        if (keyCode == Util.leftSoftKey) {
            manager.showOptions();
        } else if (keyCode == Util.rightSoftKey) {
            manager.showPlayerFullScreen();
        } else if (action == FIRE) {
            PlayerManager.trackIndex = (byte) manager.mainMenu.selectedIndex;
            manager.showPlayerFullScreen();
        } else {
            if (action == UP) {
                manager.mainMenu.selectedIndex--;
            } else if (action == DOWN) {
                manager.mainMenu.selectedIndex++;
            }

            refresh();
        }
    }

    protected final void paint(Graphics g) {
        int[] theme = Util.themes[PlayerManager.themeIndex];
        int rowHeight = Font.getDefaultFont().getHeight();
        PathConfig menu = manager.mainMenu;
        Library library = manager.library;

        g.setColor(theme[0]);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Only the rows on screen: the timer repaints the list twice a second.
        for (int i = menu.scrollOffset, y = 0; (i < library.mainList.indices.size())
                && (y < getHeight()); i++, y += rowHeight) {
            if (i == menu.selectedIndex) {
                g.setColor(theme[2]);
                g.fillRect(0, y, getWidth(), rowHeight);
            }

            g.setColor(theme[1]);
            g.drawString(PlayScreen.trackName(library,
                    ((Integer) library.mainList.indices.elementAt(i)).intValue()), 2, y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == playerCommand) {
            manager.showPlayerFullScreen();
        } else if (c == optionsCommand) {
            manager.showOptions();
        } else {
            manager.rememberCurrentScreen();
        }
    }
}
