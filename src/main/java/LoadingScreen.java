import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows what the start is doing while the player is built.
 */
public final class LoadingScreen extends Canvas {

    private String message = "";

    /**
     * Takes the whole screen for the loading messages.
     */
    public final void start() {
        setFullScreenMode(true);
    }

    /**
     * Shows the message at once.
     */
    public final void setMessage(String message) {
        this.message = message;
        repaint();
        serviceRepaints();
    }

    /**
     * The loading is over: the message is dropped.
     */
    public final void done() {
        message = "";
    }

    protected final void paint(Graphics g) {
        int[] theme = Util.themes[PlayerManager.themeIndex];
        g.setColor(theme[0]);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(theme[1]);
        g.drawString(message, getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
