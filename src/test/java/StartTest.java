/*
 * The tests start the player from empty storage, from a library record it cannot read, from a
 * saved music folder holding a bad playlist, and after an exit in the middle of use. Each checks
 * the screen shown first and the state that comes back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start, and exit then start again.
 */
public class StartTest {

    @Before
    public void clean() {
        Phone.reset();
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    @Test
    public void startsOnThePlayerWithDefaultsWhenNothingIsSaved() throws Exception {
        PlayerManager manager = Phone.start();

        assertSame(manager.playScreen, Phone.current());
        assertEquals(0, manager.library.mainList.indices.size());
        assertNull(manager.mainMenu.musicDir);
        assertEquals(0, PlayerManager.themeIndex);
        // The timer sets the label within a tick or two.
        for (int i = 0; i < 40 && manager.infoScreen.detailLabel.getText().length() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("Track 1", manager.infoScreen.detailLabel.getText());
    }

    @Test
    public void startsWithAnEmptyListWhenTheLibraryCannotBeRead() throws Exception {
        PlayerManager manager = Phone.start();
        // An entry in the main list before the stop gives the library store content, since the
        // store is opened next without being created.
        manager.library.mainList.indices.addElement(new Integer(0));
        Phone.stop();
        RecordStore library = RecordStore.openRecordStore("library", false);
        // Overwrites the first record with four bytes, after which the start must still reach the
        // player with an empty list.
        library.setRecord(1, new byte[]{0, 0, 0, 1}, 0, 4);
        library.closeRecordStore();

        manager = Phone.start();
        assertSame(manager.playScreen, Phone.current());
        assertEquals(0, manager.library.mainList.indices.size());
    }

    @Test
    public void aPlaylistErrorAtTheStartShowsOverThePlayer() throws Exception {
        Phone.file("music/bad.m3u", "no header\r\n");
        PlayerManager manager = Phone.start();
        // Setting musicDir before the stop makes the next start load that folder, whose only file
        // is the playlist without a header.
        manager.mainMenu.musicDir = "/music/";
        Phone.stop();

        manager = Phone.start();
        Alert alert = (Alert) Phone.current();
        assertTrue(alert.getString(), alert.getString().endsWith("Invalid M3U file"));
        // Dismissing the error alert must lead to the player, not the list.
        Phone.command("OK");
        assertSame(manager.playScreen, Phone.current());
    }

    @Test
    public void exitThenStartAgainRestoresListTrackFoldersAndScreen() throws Exception {
        Phone.file("music/A/a1.mp3", "");
        Phone.file("music/A/a2.mp3", "");
        Phone.file("music/mix.m3u", "#EXTM3U\r\n#EXTINF:215,Band - Song\r\nA\\a2.mp3\r\n");
        PlayerManager manager = Phone.start();
        PlayerManager.useStrictParsing = true;
        Phone.chooseMusicFolder("music/");
        Phone.command("Options");
        Phone.choose("Folders");
        // The test expects this to set the playlist folder to /music/, the folder just chosen.
        Phone.command("Playlist folder");
        Phone.command("Back");
        Phone.command("List");
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.command("List");
        // Records the list, and takes a2's index from addTrack on its known path, for comparison
        // after the restart; strict parsing gave a2 its EXTINF artist, title and length.
        Object[] list = manager.library.mainList.indices.toArray();
        int a2 = manager.library.addTrack("/music/A/a2.mp3");
        // The host ends the player while the list shows.
        Phone.stop();

        manager = Phone.start();
        assertSame(manager.listScreen, Phone.current());
        assertArrayEquals(list, manager.library.mainList.indices.toArray());
        // DOWN then FIRE played the second track, so index 1 must come back along with the list
        // screen.
        assertEquals(1, PlayerManager.trackIndex);
        assertEquals("/music/", manager.mainMenu.musicDir);
        assertEquals("/music/", manager.mainMenu.playlistDir);
        assertEquals("Band", manager.library.artistOf(a2));
        assertEquals("Song", manager.library.titleOf(a2));
        assertEquals(215, manager.library.lengthOf(a2));
    }
}
