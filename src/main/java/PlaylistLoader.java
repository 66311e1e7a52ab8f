import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * Builds the main list from a music folder: its tracks, and the tracks of its M3U playlists,
 * through every subfolder.
 */
public final class PlaylistLoader {

    private final PlayerManager manager;

    public PlaylistLoader(final PlayerManager m) {
        this.manager = m;
    }

    /**
     * Returns null, or an error message with the main list unchanged. A null rootDir means
     * mainMenu.musicDir, and no folder at all changes nothing. intentional replaces the main list
     * with what was found, otherwise what was found is added to it.
     */
    public final String load(String rootDir, boolean intentional) {
        if (rootDir == null) {
            rootDir = manager.mainMenu.musicDir;
        }

        if (rootDir == null) {
            return null;
        }

        Vector found = new Vector();

        try {
            walk(rootDir, found);
        } catch (Exception e) {
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }

        Vector indices = manager.library.mainList.indices;

        if (intentional) {
            indices.removeAllElements();
        }

        for (int i = 0; i < found.size(); i++) {
            if (!indices.contains(found.elementAt(i))) {
                indices.addElement(found.elementAt(i));
            }
        }

        if (PlayerManager.trackIndex >= indices.size()) {
            PlayerManager.trackIndex = 0;
        }

        return null;
    }

    /**
     * Adds the tracks of a folder and its subfolders to found. A playlist that cannot be
     * imported throws its message.
     */
    private void walk(String dir, Vector found) throws Exception {
        JsrFileAccess fa = new JsrFileAccess();
        fa.open("file://" + dir, Connector.READ);
        Enumeration names = fa.list();
        fa.close();

        while (names.hasMoreElements()) {
            String path = dir + names.nextElement();
            Vector tracks = new Vector();

            if (path.endsWith("/")) {
                walk(path, found);
            } else if (isPlaylist(path)) {
                M3uPlaylist m3u = new M3uPlaylist();
                String status = m3u.importPlaylist(manager.library, path);

                if (status != null) {
                    throw new Exception(path + ": " + status);
                }

                tracks = m3u.playlist.indices;
            } else {
                int index = manager.library.addTrack(path);

                if (index != -1) {
                    tracks.addElement(new Integer(index));
                }
            }

            for (int i = 0; i < tracks.size(); i++) {
                found.addElement(tracks.elementAt(i));
            }
        }
    }

    private static boolean isPlaylist(String path) {
        for (int i = 0; i < M3uPlaylist.playlistExtensions.length; i++) {
            if (path.toLowerCase().endsWith(M3uPlaylist.playlistExtensions[i])) {
                return true;
            }
        }

        return false;
    }
}
