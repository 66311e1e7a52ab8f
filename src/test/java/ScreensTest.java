/*
 * The tests start the player over three folders: A with a wide red Folder.jpg, B with a small blue
 * one and C with none. They then check the play screen's artwork, the list cursor and the info
 * screen. CoverArt is also painted by hand onto plain images built by solid, and rgb reads single
 * pixels back from them without the alpha byte.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The list, the player with its cover art, and the info screen.
 */
public class ScreensTest {

    private PlayerManager manager;

    @Before
    public void start() throws Exception {
        Phone.reset();
        Phone.file("music/A/a.mp3", "");
        Phone.picture("music/A/Folder.jpg", 200, 100, 0xFF0000);
        Phone.file("music/B/b.mp3", "");
        Phone.picture("music/B/Folder.jpg", 60, 60, 0x0000FF);
        Phone.file("music/C/c.mp3", "");
        manager = Phone.start();
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    /**
     * A width by height image filled with one colour, used both as a frame and as a cover.
     */
    static Image solid(int width, int height, int rgb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, width, height);
        return image;
    }

    static int rgb(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void choosingATrackShowsItWithItsFolderArt() throws Exception {
        manager.loadPlaylist("/music/", true);
        Phone.command("List");

        // Round i presses DOWN i times and then FIRE, and expects the track at position i to play
        // with the label Track i+1.
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < i; k++) {
                Phone.key(Canvas.DOWN);
            }
            Phone.key(Canvas.FIRE);

            assertSame(manager.playScreen, Phone.current());
            assertEquals(i, PlayerManager.trackIndex);
            assertEquals("Track " + (i + 1), manager.infoScreen.detailLabel.getText());
            String path = manager.library.pathOf(
                    ((Integer) manager.library.mainList.indices.elementAt(i)).intValue());
            // The list's order is not assumed, so the expected centre colour comes from the
            // track's folder; C has no picture, so theme 0's frame colour shows.
            int expected = path.startsWith("/music/A/") ? 0xFF0000
                    : path.startsWith("/music/B/") ? 0x0000FF : Util.themes[0][3];
            int centre = Phone.pixel(manager.playScreen, manager.playScreen.getWidth() / 2, 60);
            assertTrue(path + " " + Integer.toHexString(centre), Phone.near(centre, expected));
            Phone.command("List");
        }
    }

    @Test
    public void coverArtIsScaledToTheFrameWidthAndCentred() {
        CoverArt art = new CoverArt();
        art.setFrame(solid(100, 80, 0x00FF00));
        art.setOffset(10, 20);
        art.setCover(solid(200, 100, 0xFF0000));
        Image screen = solid(120, 120, 0xFFFFFF);
        art.paint(screen.getGraphics());

        // 100x50 drawn at 10, 20 + (80 - 50) / 2, instead of the frame
        assertEquals(0xFFFFFF, rgb(screen, 60, 34));
        assertEquals(0xFF0000, rgb(screen, 60, 35));
        assertEquals(0xFF0000, rgb(screen, 60, 84));
        assertEquals(0xFFFFFF, rgb(screen, 60, 85));
        // Horizontally the cover spans columns 10 through 109, the frame's 100 pixels counted from
        // the offset.
        assertEquals(0xFFFFFF, rgb(screen, 9, 50));
        assertEquals(0xFF0000, rgb(screen, 10, 50));
        assertEquals(0xFF0000, rgb(screen, 109, 50));
        assertEquals(0xFFFFFF, rgb(screen, 110, 50));

        // Without a frame the artwork is drawn as it is, at the offset.
        art = new CoverArt();
        art.setOffset(10, 20);
        art.setCover(solid(30, 30, 0x0000FF));
        art.paint(screen.getGraphics());
        assertEquals(0x0000FF, rgb(screen, 10, 20));
    }

    @Test
    public void cursorStaysWithinTheListAndOnScreen() throws Exception {
        for (int i = 0; i < 30; i++) {
            Phone.file("music/D/t" + i + ".mp3", "");
        }
        manager.loadPlaylist("/music/D/", true);
        Phone.command("List");
        // rows is how many rows fit the canvas: with a 16-pixel font on a 320-pixel canvas that is
        // 20, and after the last of 30 tracks the scroll offset is 10, which puts that track on
        // the bottom row.
        int rowHeight = Font.getDefaultFont().getHeight();
        int rows = PlayerManager.canvasHeight / rowHeight;

        // 35 presses go past the 30 tracks, so the cursor must stop at 29 rather than wrap.
        for (int i = 0; i < 35; i++) {
            Phone.key(Canvas.DOWN);
        }
        assertEquals(29, manager.mainMenu.selectedIndex);
        assertEquals(30 - rows, manager.mainMenu.scrollOffset);
        // One pixel below the top of the bottom row must have theme 0's cursor row colour.
        assertEquals(Util.themes[0][2],
                Phone.pixel(manager.listScreen, 1, (rows - 1) * rowHeight + 1));

        for (int i = 0; i < 35; i++) {
            Phone.key(Canvas.UP);
        }
        assertEquals(0, manager.mainMenu.selectedIndex);
        assertEquals(0, manager.mainMenu.scrollOffset);
    }

    @Test
    public void infoScreenShowsTheLabelAndGoesBackToThePlayer() throws Exception {
        manager.loadPlaylist("/music/", true);
        Phone.command("List");
        // Two DOWNs and a FIRE play the third track, whose label the info screen must show.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.command("Options");
        Phone.choose("Info");

        assertSame(manager.infoScreen, Phone.current());
        assertEquals("Track 3", manager.infoScreen.detailLabel.getText());
        Phone.command("Back");
        assertSame(manager.playScreen, Phone.current());
    }
}
