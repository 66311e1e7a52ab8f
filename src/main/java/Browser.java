/*
 * Lets the user walk the file system one folder at a time and pick the folder on show as the music
 * or the playlist folder. show rebuilds the rows from the roots or from one folder's listing,
 * keeping only names that end in '/', and records that folder in current. commandAction turns the
 * chosen row into the next path, or hands current to the main menu in PlayerManager. Paths keep a
 * leading and a trailing '/', so a subfolder's path is current followed by the chosen name.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Picks the music and playlist folders, starting at the file system's roots.
 */
public final class Browser extends List implements CommandListener {

    private final PlayerManager manager;
    private String current;  // The folder shown, null at the roots
    private final Command musicCommand = new Command(Texts.strings[13], Command.SCREEN, 1);
    private final Command playlistCommand = new Command(Texts.strings[14], Command.SCREEN, 2);

    public Browser(final PlayerManager m) {
        super(Texts.strings[9], List.IMPLICIT);
        this.manager = m;
        addCommand(musicCommand);
        addCommand(playlistCommand);
        addCommand(new Command(Texts.strings[8], Command.BACK, 1));
        setCommandListener(this);
        // Browsing starts at the roots, with current null.
        show(null);
    }

    /**
     * Lists the subfolders of dir after "..", or the roots when dir is null.
     */
    private void show(String dir) {
        current = dir;
        deleteAll();

        // If the listing fails, current is already set and the rows added so far stay; this can
        // leave only "..".
        try {
            Enumeration names = FileSystemRegistry.listRoots();

            if (dir != null) {
                append("..", null);
                JsrFileAccess fa = new JsrFileAccess();
                fa.open("file://" + dir, Connector.READ);
                names = fa.list();
                // The names are read before close and are used after it.
                fa.close();
            }

            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();

                if (name.endsWith("/")) {
                    append(name, null);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            String name = getString(getSelectedIndex());

            if (!name.equals("..")) {
                // For example, choosing "E:/" at the roots gives "/E:/", and then choosing
                // "Music/" gives "/E:/Music/".
                show(current == null ? "/" + name : current + name);
            } else if (Util.isRoot(current)) {
                show(null);
            } else {
                // Drops the trailing '/' of current before asking Util.parentOf for the folder
                // above.
                show(Util.parentOf(current.substring(0, current.length() - 1)));
            }
        } else if (c == musicCommand) {
            // At the roots, current is null, and that null is stored.
            manager.mainMenu.musicDir = current;
            // The list comes first, so that a failure's alert shows over it.
            manager.showListFullScreen();
            manager.loadPlaylist(current, true);
            manager.listScreen.refresh();
        } else if (c == playlistCommand) {
            manager.mainMenu.playlistDir = current;
            // OptionsScreen saves the playlist as this folder followed by "playlist.m3u".
            manager.showOptions();
        } else {
            // Only the Back command is left, and it returns to the options.
            manager.showOptions();
        }
    }
}
