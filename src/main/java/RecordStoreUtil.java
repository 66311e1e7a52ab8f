import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the settings, state, main list, library and folder names in record stores, one record
 * each. The savers catch their own errors; the loaders throw when a store is missing or unreadable.
 */
public final class RecordStoreUtil {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * Writes what was put into out as the one record of the store.
     */
    private void save(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = bytes.toByteArray();

            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

        bytes.reset();
    }

    private static DataInputStream load(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    private void writeText(String s) throws Exception {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    private static String readText(DataInputStream in) throws Exception {
        return in.readBoolean() ? in.readUTF() : null;
    }

    public final void saveSettings() {
        try {
            out.writeBoolean(PlayerManager.featureFlagThree);
            out.writeBoolean(PlayerManager.featureFlagFour);
            out.writeBoolean(PlayerManager.featureFlagFive);
            out.writeByte(PlayerManager.artworkOnNewFrame);
            out.writeByte(PlayerManager.themeIndex);
        } catch (Exception e) {
        }
        save("settings");
    }

    public final void loadSettings() throws Exception {
        DataInputStream in = load("settings");
        PlayerManager.featureFlagThree = in.readBoolean();
        PlayerManager.featureFlagFour = in.readBoolean();
        PlayerManager.featureFlagFive = in.readBoolean();
        PlayerManager.artworkOnNewFrame = in.readByte();
        PlayerManager.themeIndex = in.readByte();
    }

    /**
     * Keeps the track index and whether the list was showing.
     */
    public final void saveState(GameState state, boolean listShown) {
        try {
            out.writeByte(PlayerManager.trackIndex);
            out.writeBoolean(listShown);
        } catch (Exception e) {
        }
        save("state");
    }

    /**
     * Puts the track index back, and shows the list first when it was showing at exit.
     */
    public final void loadState(GameState state) throws Exception {
        DataInputStream in = load("state");
        PlayerManager.trackIndex = in.readByte();
        PlayerManager.showMenuFirst = in.readBoolean();
    }

    public final void saveMainList(Entry list) {
        try {
            out.writeInt(list.indices.size());
            for (int i = 0; i < list.indices.size(); i++) {
                out.writeInt(((Integer) list.indices.elementAt(i)).intValue());
            }
        } catch (Exception e) {
        }
        save("mainlist");
    }

    public final void loadMainList(Entry list) throws Exception {
        DataInputStream in = load("mainlist");
        list.indices.removeAllElements();
        for (int i = in.readInt(); i > 0; i--) {
            list.indices.addElement(new Integer(in.readInt()));
        }
    }

    /**
     * Saves every library track's path, artist, title and length, in library order.
     */
    public final void syncLibrary(PlayerManager manager) {
        Library library = manager.library;
        try {
            out.writeInt(library.size());
            for (int i = 0; i < library.size(); i++) {
                out.writeUTF(library.pathOf(i));
                writeText(library.artistOf(i));
                writeText(library.titleOf(i));
                out.writeInt(library.lengthOf(i));
            }
        } catch (Exception e) {
        }
        save("library");
    }

    /**
     * Adds the saved tracks to the library. When the store cannot be read, the main list, loaded
     * before it, is emptied too, since it names this library's tracks.
     */
    public final void restoreLibrary(PlayerManager manager) throws Exception {
        try {
            DataInputStream in = load("library");
            for (int i = in.readInt(); i > 0; i--) {
                manager.library.addTrack(in.readUTF(), true, readText(in), readText(in), null,
                        in.readInt());
            }
        } catch (Exception e) {
            manager.library.mainList.indices.removeAllElements();
            throw e;
        }
    }

    public final void saveNames(String musicDir, String playlistDir) {
        try {
            writeText(musicDir);
            writeText(playlistDir);
        } catch (Exception e) {
        }
        save("names");
    }

    public final void loadNames(PathConfig config) throws Exception {
        DataInputStream in = load("names");
        config.musicDir = readText(in);
        config.playlistDir = readText(in);
    }
}
