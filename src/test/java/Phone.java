import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: runs the player in MicroEmulator's headless mode, over files and record stores
 * under target/home, and works it as a person would.
 */
final class Phone {

    static final File HOME = new File(System.getProperty("user.home"), ".microemulator");

    /**
     * Removes the files and record stores of earlier tests.
     */
    static void reset() {
        delete(HOME);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * Writes a file of the emulator's file system: path "music/a.mp3" is file:///music/a.mp3.
     */
    static void file(String path, String text) throws Exception {
        File file = new File(HOME, "filesystem/" + path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
    }

    static String read(String path) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(
                new File(HOME, "filesystem/" + path).toPath()), "ISO-8859-1");
    }

    /**
     * Writes a plain-coloured JPEG picture.
     */
    static void picture(String path, int width, int height, int rgb) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(HOME, "filesystem/" + path);
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "jpg", file);
    }

    /**
     * Starts the player as the phone does and returns its controller once the start is over.
     */
    static PlayerManager start() {
        Headless.main(new String[]{"--logCallLocation", "false", "--rms", "file",
            "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
            "KDPlayer"});
        return midlet().manager;
    }

    static KDPlayer midlet() {
        return (KDPlayer) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Ends the player the way the phone's host does, when it is still running.
     */
    static void stop() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() instanceof KDPlayer) {
            MIDletBridge.getMIDletAccess(midlet()).destroyApp(true);
            MIDletBridge.notifyDestroyed();
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    /**
     * The screen shown, once the events queued before it, and those that they queue, have run.
     */
    static Displayable current() {
        for (int round = 0; round < 3; round++) {
            final boolean[] done = new boolean[1];
            javax.microedition.lcdui.Display.getDisplay(midlet()).callSerially(new Runnable() {
                public void run() {
                    done[0] = true;
                }
            });
            for (int i = 0; i < 400 && !done[0]; i++) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
            }
        }
        return display().getCurrent();
    }

    /**
     * Fires the shown screen's command with that label.
     */
    static void command(String label) {
        Displayable shown = current();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, shown);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + shown);
    }

    /**
     * Chooses the item with that text on the list shown.
     */
    static void choose(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /**
     * Presses the key of a game action (Canvas.UP, DOWN, FIRE) on the canvas shown.
     */
    static void key(int gameAction) {
        display().keyPressed(((Canvas) current()).getKeyCode(gameAction));
    }

    /**
     * Shows the music folder through the options menu and the Browser.
     */
    static void chooseMusicFolder(String root) {
        command("Options");
        choose("Folders");
        choose(root);
        command("Music folder");
    }

    /**
     * The colour at x, y of what the canvas paints.
     */
    static int pixel(Canvas canvas, int x, int y) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Graphics g = image.getGraphics();
        if (canvas instanceof PlayScreen) {
            ((PlayScreen) canvas).paint(g);
        } else {
            ((ListScreen) canvas).paint(g);
        }
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * True when the colours differ by less than a JPEG's rounding in each channel.
     */
    static boolean near(int rgb, int expected) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((rgb >> shift) & 0xFF) - ((expected >> shift) & 0xFF)) > 24) {
                return false;
            }
        }
        return true;
    }
}
