/*
 * The tests check that the settings form recolours both canvases and survives an exit and restart.
 * They also check how CoverArt treats its loaded picture under each artworkOnNewFrame mode, and
 * that resuming after Hide brings back the screen shown before. Each test starts from a fresh
 * emulator with one red 200 by 100 Folder.jpg.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Settings, and hide then resume.
 */
public class SettingsTest {

    private PlayerManager manager;

    @Before
    public void start() throws Exception {
        Phone.reset();
        Phone.picture("music/Album/Folder.jpg", 200, 100, 0xFF0000);
        manager = Phone.start();
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    @Test
    public void settingsRecolourTheScreensAndLastAcrossARestart() throws Exception {
        Phone.command("Options");
        Phone.choose("Settings");
        SettingsForm form = (SettingsForm) Phone.current();
        assertEquals(0, form.themeChoice.getSelectedIndex());
        form.featureChoice.setSelectedIndex(1, true);
        form.artworkChoice.setSelectedIndex(2, true);
        form.themeChoice.setSelectedIndex(3, true);
        Phone.command("OK");

        assertSame(manager.playScreen, Phone.current());
        int bottom = manager.playScreen.getHeight() - 1;
        // Once OK is pressed, the bottom-left pixel of either canvas must be theme 3's background.
        assertEquals(Util.themes[3][0], Phone.pixel(manager.playScreen, 0, bottom));
        assertEquals(Util.themes[3][0], Phone.pixel(manager.listScreen, 0, bottom));
        Phone.command("Options");
        Phone.choose("Exit");

        // Exit goes through the menu, and the next start must read back the feature, artwork and
        // theme choices.
        Phone.start();
        assertFalse(PlayerManager.featureFlagThree);
        assertTrue(PlayerManager.featureFlagFour);
        assertEquals(2, PlayerManager.artworkOnNewFrame);
        assertEquals(3, PlayerManager.themeIndex);
    }

    @Test
    public void aNewFrameDropsShrinksOrReloadsTheArtwork() {
        // Dropped: the frame shows. Shrunk to 50x25 on a 50 frame: nothing above it. Reloaded
        // at 200 wide: the art reaches the frame's left edge.
        int[][] frameAndPixel = {{200, 100, 100}, {50, 25, 5}, {200, 10, 100}};
        int[] expected = {Util.themes[0][3], 0xFFFFFF, 0xFF0000};

        // Each mode loads the picture against a 100 by 100 frame and then sets a second frame of
        // the row's size; each row holds that size and the x, y of the pixel read.
        for (byte mode = 0; mode < 3; mode++) {
            CoverArt art = new CoverArt();
            art.setFrame(ScreensTest.solid(100, 100, Util.themes[0][3]));
            art.loadCover("/music/Album/");
            PlayerManager.artworkOnNewFrame = mode;
            int size = frameAndPixel[mode][0];
            art.setFrame(ScreensTest.solid(size, size, Util.themes[0][3]));
            Image screen = ScreensTest.solid(size, size, 0xFFFFFF);
            art.paint(screen.getGraphics());

            // Shrunk art on the 50 frame starts at row (50 - 25) / 2 = 12, so row 5 stays white;
            // art reloaded at 200 wide spans rows 50 to 149.
            int rgb = ScreensTest.rgb(screen, frameAndPixel[mode][1], frameAndPixel[mode][2]);
            assertTrue(mode + ": " + Integer.toHexString(rgb), Phone.near(rgb, expected[mode]));
        }
    }

    @Test
    public void hideAndResumeReturnToTheScreenShown() throws Exception {
        Phone.command("List");
        Phone.command("Hide");
        // Showing the info screen while hidden checks that startApp restores the screen shown at
        // Hide, not the one current now.
        Phone.display().setCurrent(manager.infoScreen);
        MIDletBridge.getMIDletAccess(Phone.midlet()).startApp();
        assertSame(manager.listScreen, Phone.current());

        Phone.command("Options");
        Phone.choose("Hide");
        Phone.display().setCurrent(manager.infoScreen);
        MIDletBridge.getMIDletAccess(Phone.midlet()).startApp();
        assertSame(manager.optionsScreen, Phone.current());
    }
}
