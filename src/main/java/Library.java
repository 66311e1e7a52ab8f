import java.util.Hashtable;
import java.util.Vector;

/**
 * Every known track, in the order added, with its path, artist, title and length in seconds.
 */
public final class Library {

    public Entry mainList = new Entry();
    private final Vector paths = new Vector();
    private final Vector artists = new Vector();
    private final Vector titles = new Vector();
    private final Vector lengths = new Vector();
    // Path to its Integer index
    private final Hashtable indexOfPath = new Hashtable();

    public final int addTrack(String path) {
        return addTrack(path, false, null, null, null, 0);
    }

    /**
     * Returns the index of the track with that path, or -1 when its extension is none of
     * Messages.strings. A known path keeps its index and takes the new info only when withInfo.
     * The album is not kept.
     */
    public final int addTrack(String path, boolean withInfo, String artist, String title,
                              String album, int length) {
        String extension = path.substring(path.lastIndexOf('.') + 1).toUpperCase();
        boolean isTrack = false;

        for (int i = 0; i < Messages.strings.length; i++) {
            isTrack |= Messages.strings[i].equals(extension);
        }

        if (!isTrack) {
            return -1;
        }

        Integer index = (Integer) indexOfPath.get(path);

        if (index == null) {
            index = new Integer(paths.size());
            indexOfPath.put(path, index);
            paths.addElement(path);
            artists.addElement(null);
            titles.addElement(null);
            lengths.addElement(new Integer(0));
        } else if (!withInfo) {
            return index.intValue();
        }

        artists.setElementAt(artist, index.intValue());
        titles.setElementAt(title, index.intValue());
        lengths.setElementAt(new Integer(length), index.intValue());

        return index.intValue();
    }

    public final int size() {
        return paths.size();
    }

    public final String pathOf(int index) {
        return (String) paths.elementAt(index);
    }

    public final String artistOf(int index) {
        return (String) artists.elementAt(index);
    }

    public final String titleOf(int index) {
        return (String) titles.elementAt(index);
    }

    public final int lengthOf(int index) {
        return ((Integer) lengths.elementAt(index)).intValue();
    }
}
