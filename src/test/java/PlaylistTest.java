/*
 * Each test starts the player in the emulator over a fresh music folder holding two MP3s under A,
 * a WAV under B and a text file. It then drives the main list through the menus or through direct
 * calls on the library and M3uPlaylist. The checks cover a music folder that holds a playlist, a
 * playlist without its header, M3U import with and without strict parsing, and saving the main
 * list then reading it back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The music folder becomes the main list, M3U import, and saving the main list.
 */
public class PlaylistTest {

    private PlayerManager manager;

    @Before
    public void start() throws Exception {
        Phone.reset();
        Phone.file("music/A/a1.mp3", "");
        Phone.file("music/A/a2.mp3", "");
        Phone.file("music/B/b1.wav", "");
        Phone.file("music/notes.txt", "");
        manager = Phone.start();
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    /**
     * Gives the main list's tracks as paths, sorted so the comparison ignores the list's order.
     */
    private String[] mainListPaths() {
        String[] paths = new String[manager.library.mainList.indices.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = manager.library.pathOf(
                    ((Integer) manager.library.mainList.indices.elementAt(i)).intValue());
        }
        java.util.Arrays.sort(paths);
        return paths;
    }

    @Test
    public void musicFolderWithPlaylistBecomesTheMainList() throws Exception {
        // The playlist names only b1 and a1, yet the expected list also holds a2, and the text
        // file is left out.
        Phone.file("music/mix.m3u", "#EXTM3U\r\nB\\b1.wav\r\n\\A\\a1.mp3\r\n");
        Phone.chooseMusicFolder("music/");

        assertSame(manager.listScreen, Phone.current());
        assertArrayEquals(new String[]{"/music/A/a1.mp3", "/music/A/a2.mp3", "/music/B/b1.wav"},
                mainListPaths());
    }

    @Test
    public void playlistWithoutHeaderShowsTheErrorAndKeepsTheList() throws Exception {
        // Loads the folder first, so a main list of the three audio files exists for the failed
        // load to keep.
        manager.loadPlaylist("/music/", true);
        Phone.file("music/bad.m3u", "A\\a1.mp3\r\n");
        Phone.chooseMusicFolder("music/");

        Alert alert = (Alert) Phone.current();
        assertEquals("Error", alert.getTitle());
        assertTrue(alert.getString(), alert.getString().startsWith("Playlist was not created"));
        assertTrue(alert.getString(), alert.getString().indexOf("Invalid M3U file") != -1);
        assertEquals(3, manager.library.mainList.indices.size());
    }

    @Test
    public void importKeepsOrderResolvesPathsAndTakesInfoOnlyWhenStrict() throws Exception {
        // Mixes a relative name, a root-relative name, a URL, an EXTINF whose length is not a
        // number, a ../ path and a last line with no line break.
        Phone.file("music/P/list.m3u", "#EXTM3U\r\n#EXTINF:215,Band - Song\r\nx.mp3\r\n"
                + "#EXTINF:99,Alone\r\n\\A\\a2.mp3\r\nhttp://host/a.mp3?x=1\r\n"
                + "#EXTINF:bad,Skipped\r\n../B/b1.wav\r\nmusic/A/a1.mp3");
        M3uPlaylist m3u = new M3uPlaylist();

        // With loose parsing the EXTINF lines give no title; the index of x.mp3 is kept to check
        // that the strict pass reuses it.
        PlayerManager.useStrictParsing = false;
        assertNull(m3u.importPlaylist(manager.library, "/music/P/list.m3u"));
        int x = ((Integer) m3u.playlist.indices.elementAt(0)).intValue();
        assertNull(manager.library.titleOf(x));

        PlayerManager.useStrictParsing = true;
        assertNull(m3u.importPlaylist(manager.library, "/music/P/list.m3u"));
        // The URL is absent from the expected four, ../ is kept as written, and the leading
        // backslash resolves from the root /music.
        String[] expected = {"/music/P/x.mp3", "/music/A/a2.mp3", "/music/P/../B/b1.wav",
            "/music/A/a1.mp3"};
        assertEquals(expected.length, m3u.playlist.indices.size());
        for (int i = 0; i < expected.length; i++) {
            int index = ((Integer) m3u.playlist.indices.elementAt(i)).intValue();
            assertEquals(expected[i], manager.library.pathOf(index));
        }
        assertEquals(x, ((Integer) m3u.playlist.indices.elementAt(0)).intValue());
        assertEquals("Band", manager.library.artistOf(x));
        assertEquals("Song", manager.library.titleOf(x));
        assertEquals(215, manager.library.lengthOf(x));
        int a2 = ((Integer) m3u.playlist.indices.elementAt(1)).intValue();
        assertNull(manager.library.artistOf(a2));
        assertEquals("Alone", manager.library.titleOf(a2));
        // The malformed EXTINF before b1 leaves it with no title and a length of zero.
        int b1 = ((Integer) m3u.playlist.indices.elementAt(2)).intValue();
        assertNull(manager.library.titleOf(b1));
        assertEquals(0, manager.library.lengthOf(b1));
    }

    @Test
    public void savedPlaylistOverwritesAndReadsBack() throws Exception {
        // No playlist folder is chosen yet, and the first Save playlist shows an alert reading
        // "null...".
        manager.loadPlaylist("/music/", true);
        int a1 = manager.library.addTrack("/music/A/a1.mp3", true, "Band", "Song", null, 215);
        Phone.command("Options");
        Phone.choose("Save playlist");
        Alert alert = (Alert) Phone.current();
        assertEquals("null...", alert.getString());

        Phone.display().setCurrent(manager.optionsScreen);
        Phone.choose("Folders");
        Phone.choose("music/");
        Phone.command("Playlist folder");
        Phone.choose("Save playlist");
        String first = Phone.read("music/playlist.m3u");
        // Drops b1, looked up through addTrack on its known path, so the second save, which
        // overwrites the file, must be shorter.
        manager.library.mainList.indices.removeElement(
                new Integer(manager.library.addTrack("/music/B/b1.wav")));
        Phone.choose("Save playlist");

        String saved = Phone.read("music/playlist.m3u");
        assertTrue(saved, saved.startsWith("#EXTM3U\r\n"));
        assertTrue(saved, saved.indexOf("#EXTINF:215,Band - Song\r\n\\A\\a1.mp3\r\n") != -1);
        assertTrue(saved.length() < first.length());
        M3uPlaylist m3u = new M3uPlaylist();
        assertNull(m3u.importPlaylist(manager.library, "/music/playlist.m3u"));
        // Vector equality compares element by element, so the reread playlist must match the main
        // list in order.
        assertEquals(manager.library.mainList.indices, m3u.playlist.indices);
        assertTrue(manager.library.mainList.indices.contains(new Integer(a1)));
    }
}
