import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. PlayerManager does the work.
 */
public final class KDPlayer extends MIDlet {

    PlayerManager manager;

    /**
     * The first call creates the controller; every call builds or resumes through it.
     */
    public final void startApp() {
        if (manager == null) {
            manager = new PlayerManager(this);
        }

        manager.initOrResume();
    }

    public final void pauseApp() {
    }

    /**
     * Saves the player's state and drops the screens, when they exist.
     */
    public final void destroyApp(boolean unconditional) {
        if (manager.playScreen != null) {
            manager.stopThread();
            manager.releaseScreens();
        }
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
