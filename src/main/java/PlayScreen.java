import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player: the track's folder artwork in a frame, its label and its name.
 */
public final class PlayScreen extends Canvas implements CommandListener {

    private final PlayerManager manager;
    private final CoverArt coverArt = new CoverArt();
    private final int fontHeight = Font.getDefaultFont().getHeight();
    private final Command listCommand = new Command(Texts.strings[3], Command.SCREEN, 1);
    private final Command optionsCommand = new Command(Texts.strings[4], Command.SCREEN, 2);
    private final Command hideCommand = new Command(Texts.strings[5], Command.SCREEN, 3);
    private int frameTheme;  // The theme the frame was made in
    private int textTop;     // First text row, below the frame

    public PlayScreen(final PlayerManager m) {
        this.manager = m;
        addCommand(listCommand);
        addCommand(optionsCommand);
        addCommand(hideCommand);
        setCommandListener(this);
        // Always full screen, so that the size and the frame change no more after this.
        setFullScreenMode(true);
        makeFrame(getWidth(), getHeight());
    }

    /**
     * Hands CoverArt a new blank frame in the theme's colour, as wide as fits above two text rows.
     */
    private void makeFrame(int width, int height) {
        int side = Math.max(1, Math.min(width - 8, height - 2 * fontHeight - 12));
        Image frame = Image.createImage(side, side);
        Graphics g = frame.getGraphics();

        frameTheme = PlayerManager.themeIndex;
        g.setColor(Util.themes[frameTheme][3]);
        g.fillRect(0, 0, side, side);
        textTop = side + 8;
        coverArt.setOffset((width - side) / 2, 4);
        coverArt.setFrame(frame);
    }

    protected final void sizeChanged(int width, int height) {
        makeFrame(width, height);
    }

    protected final void showNotify() {
        refresh();
    }

    /**
     * The main list's track at trackIndex as a library index, or -1 when there is none.
     */
    private int track() {
        Vector indices = manager.library.mainList.indices;

        if (PlayerManager.trackIndex < indices.size()) {
            return ((Integer) indices.elementAt(PlayerManager.trackIndex)).intValue();
        }

        return -1;
    }

    /**
     * Loads the artwork of the track's folder, with a new frame first when the theme changed.
     */
    public final void refresh() {
        if (frameTheme != PlayerManager.themeIndex) {
            makeFrame(getWidth(), getHeight());
        }

        int track = track();

        if (track != -1) {
            coverArt.loadCover(Util.parentOf(manager.library.pathOf(track)));
        } else {
            coverArt.clearScaled();
        }

        repaint();
    }

    /**
     * "artist - title", the title alone without an artist, or the file name without a title.
     */
    static String trackName(Library library, int index) {
        String path = library.pathOf(index);

        if (library.titleOf(index) == null) {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        if (library.artistOf(index) == null) {
            return library.titleOf(index);
        }

        return library.artistOf(index) + " - " + library.titleOf(index);
    }

    /**
     * In full screen the soft keys come here: the left one opens the options, the right one the
     * list.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == Util.leftSoftKey) {
            manager.showOptions();
        } else if (keyCode == Util.rightSoftKey) {
            manager.showListFullScreen();
        }
    }

    protected final void paint(Graphics g) {
        int[] theme = Util.themes[PlayerManager.themeIndex];

        g.setColor(theme[0]);
        g.fillRect(0, 0, getWidth(), getHeight());
        coverArt.paint(g);
        g.setColor(theme[1]);
        g.drawString(manager.infoScreen.detailLabel.getText(), getWidth() / 2, textTop,
                Graphics.TOP | Graphics.HCENTER);

        int track = track();

        if (track != -1) {
            g.drawString(trackName(manager.library, track), getWidth() / 2,
                    textTop + fontHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == listCommand) {
            manager.showListFullScreen();
        } else if (c == optionsCommand) {
            manager.showOptions();
        } else {
            manager.rememberCurrentScreen();
        }
    }
}
