/*
 * Serves both as the options list and as the listener of the settings form it creates, so
 * commandAction first tells them apart by d. refresh rebuilds the rows from Texts through ITEMS.
 * The position of the selected row picks the action, so ITEMS and the index checks must stay in
 * the same order.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The options menu: settings, folders, save playlist, info, hide and exit.
 */
public final class OptionsScreen extends List implements CommandListener {

    /**
     * The items' labels in Texts, in menu order.
     */
    private static final int[] ITEMS = {133, 9, 10, 7, 5, 11};
    private final PlayerManager manager;
    private final Command backCommand = new Command(Texts.strings[8], Command.BACK, 1);
    private final Command okCommand = new Command(Texts.strings[12], Command.OK, 1);
    private SettingsForm form;

    public OptionsScreen(final PlayerManager m) {
        super(Texts.strings[4], List.IMPLICIT);
        this.manager = m;
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void refresh() {
        deleteAll();

        for (int i = 0; i < ITEMS.length; i++) {
            append(Texts.strings[ITEMS[i]], null);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == form) {
            if (c == okCommand) {
                // Settings.apply stores the choices in PlayerManager and saves them to the record
                // store.
                manager.settings.apply(form);
                manager.showPlayerFullScreen();
            } else {
                // Back on the form returns to this list without applying anything.
                manager.display.setCurrent(this);
            }
        } else if (c == backCommand) {
            manager.showPlayerFullScreen();
        } else if (getSelectedIndex() == 0) {
            // A new form is built each time the settings row is chosen.
            form = new SettingsForm();
            form.addCommand(okCommand);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            manager.display.setCurrent(form);
        } else if (getSelectedIndex() == 1) {
            manager.display.setCurrent(manager.browser);
        } else if (getSelectedIndex() == 2) {
            String dir = manager.mainMenu.playlistDir;
            // With no playlist folder chosen, null is passed as the path. For example,
            // "/E:/Lists/" gives "/E:/Lists/playlist.m3u".
            String status = new M3uPlaylist().savePlaylist(manager,
                    dir == null ? null : dir + "playlist.m3u", manager.library.mainList);

            // A null status means the save worked, and nothing is shown.
            if (status != null) {
                manager.showAlert(Texts.strings[128], status, AlertType.ERROR);
            }
        } else if (getSelectedIndex() == 3) {
            manager.display.setCurrent(manager.infoScreen);
        } else if (getSelectedIndex() == 4) {
            manager.rememberCurrentScreen();
        } else {
            // This is the last row, index 5.
            manager.quit();
        }
    }
}
