/*
 * Runs the player application. initOrResume builds the settings, library, menu, game state and
 * screens on its first call, restores saved data, and starts a background thread whose run loop
 * repaints the visible screen every 500 ms. Later calls only bring back the screen that
 * rememberCurrentScreen recorded. stopThread ends that loop and saves the state, and it has to run
 * before releaseScreens drops the references it uses. Many static fields hold shared configuration
 * that other classes read, such as platform, useStrictParsing and artworkOnNewFrame.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class PlayerManager
        implements Runnable {

    public final KDPlayer midlet;
    // General
    public Display display;
    /**
     * Set to 1 in the constructor until initOrResume reads the real size from the loading screen.
     */
    public static int canvasWidth;
    public static int canvasHeight;
    public static boolean testMode;
    public static boolean showMenuFirst;
    public String lastPath;
    public static boolean unicodeSupported;
    // Application flow
    public static boolean firstRun;
    private boolean running;
    /**
     * Counts 500 ms ticks of the run loop. A value above 10 triggers a full refresh of the play
     * screen.
     */
    public byte repaintCounter;
    // Track
    public static byte trackIndex;
    // Platform detection
    public static byte platform;          // 0 - default; 1 - Nokia; 2 - "j2me" platform; 4 - Samsung
    /**
     * 0 on NOKIA_S40, 1 on every other platform, set right after detectPlatform.
     */
    public static byte layoutMode;
    /**
     * When true, parseM3u passes artist, title and length from #EXTINF to the library.
     */
    public static boolean useStrictParsing;
    public static boolean featureFlagOne;
    public static boolean featureFlagTwo;
    // Theme
    public static byte themeIndex;
    public static boolean featureFlagThree;
    public static boolean featureFlagFour;
    public static boolean featureFlagFive;
    // Others
    public static byte artworkOnNewFrame;
    public Library library;
    public Settings settings;
    public PlayScreen playScreen;
    public InfoScreen infoScreen;
    public PathConfig mainMenu;
    public ListScreen listScreen;
    public Browser browser;
    public OptionsScreen optionsScreen;
    public GameState gameState;
    // Screen restored after resuming
    private boolean switchPending;          // if true, then the remembered screen is shown on resume
    /**
     * 0 is the list screen, 1 the options screen and 2 the play screen.
     */
    private byte pendingScreen; // Tracking current MIDP sceeen
    private Thread updateThread; // Timer
    public static boolean repaintPending;  // Repaint controler

    /**
     * The static fields are reset here, so a new manager starts from these defaults even if an
     * earlier instance changed them.
     */
    public PlayerManager(final KDPlayer m) {
        this.midlet = m;
        display = Display.getDisplay(midlet);
        canvasWidth = 1;
        canvasHeight = 1;
        testMode = false;
        unicodeSupported = Util.supportsUnicode();
        firstRun = true;
        featureFlagFour = false;
        artworkOnNewFrame = 0;
        useStrictParsing = false;
        lastPath = null;
        featureFlagOne = false;
        trackIndex = 0;
        featureFlagTwo = true;
        featureFlagThree = false;
        themeIndex = 0;
        featureFlagFive = false;
        showMenuFirst = false;
        switchPending = false;
        pendingScreen = 0;
        repaintPending = false;
        initializing = false;
    }

    private boolean initializing; // true while initialization is in progress
    private Alert startAlert; // Error alert raised while initializing, shown over the first screen

    /**
     * The initializing flag makes a re-entrant call during setup return at once. Setup runs only
     * while playScreen is null, and later calls only restore the remembered screen.
     */
    public final void initOrResume() {
        if (initializing) {
            return;
        }

        if (playScreen == null) {
            initializing = true;

            // Intialize and show loading screen
            LoadingScreen loadingScreen = new LoadingScreen();
            canvasWidth = loadingScreen.getWidth();
            canvasHeight = loadingScreen.getHeight();
            loadingScreen.start();
            loadingScreen.setMessage("Loading language");
            display.setCurrent(loadingScreen);

            // Detection of platform
            detectPlatform();

            // Layout mode depends on the detected platform
            if (platform == PlayerManager.NOKIA_S40) {
                layoutMode = 0;
            } else {
                layoutMode = 1;
            }

            // Loads texts
            new Texts();
            // Texts must be initialised before Texts.strings is used for loading messages and
            // alerts.
            Texts.init();

            RecordStoreUtil rss = new RecordStoreUtil();

            // On failure the defaults set in the constructor stay in effect.
            try {
                rss.loadSettings();
            } catch (Exception e) {
            }

            loadingScreen.setMessage(Texts.strings[1]);

            // These objects must exist before the restore calls below fill them from the record
            // store.
            mainMenu = new PathConfig(this);
            settings = new Settings();
            library = new Library();
            gameState = new GameState(this);

            // The size is read again after the loading screen has been shown, and these values are
            // the ones the screens created below see.
            canvasWidth = loadingScreen.getWidth();
            canvasHeight = loadingScreen.getHeight();

            try {
                rss.loadMainList(library.mainList);
                rss.restoreLibrary(this);
                rss.loadNames(mainMenu);
                rss.loadState(gameState);
            } catch (Exception e) {
            }

            playScreen = new PlayScreen(this);
            listScreen = new ListScreen(this);
            browser = new Browser(this);
            infoScreen = new InfoScreen(this);

            loadingScreen.setMessage(Texts.strings[0]);

            // Creates playlist
            loadPlaylist(null, true);

            if (PlayerManager.showMenuFirst) {
                display.setCurrent(listScreen);
            } else {
                mainMenu.refresh();
                display.setCurrent(playScreen);
            }

            if (startAlert != null) {
                // Shown over the first screen, which returns once the alert is dismissed.
                display.setCurrent(startAlert);
            }

            loadingScreen.done();

            // Start of update timer
            running = true;
            // Starting above 10 makes the first tick of run do a full refresh.
            repaintCounter = 11;
            updateThread = new Thread(this);
            updateThread.start();

            System.gc();

            initializing = false;
        } // Resume the screen that was shown before pausing
        else if (switchPending) {
            switchPending = false;

            if (pendingScreen == 0) // List screen
            {
                display.setCurrent(listScreen);
            } else if (pendingScreen == 2) // Player screen
            {
                display.setCurrent(playScreen);
            } else if (pendingScreen == 1) // Options menu
            {
                display.setCurrent(optionsScreen);
            }

            pendingScreen = 0;
        }
    }

    /**
     * Stops the update thread and saves the player state
     */
    public final void stopThread() {
        // Stop the timer
        running = false;
        try {
            // Waits for run to leave its loop, which can take up to one 500 ms sleep, so that
            // saving does not overlap a repaint.
            updateThread.join();
        } catch (Exception err) {
        }
        updateThread = null;

        // Save current state of the Player
        RecordStoreUtil rss = new RecordStoreUtil();
        // Also records whether the list screen was showing.
        rss.saveState(gameState, display.getCurrent() == listScreen);
        gameState.setActive(true);
        // Save playlist
        rss.saveMainList(library.mainList);
        rss.syncLibrary(this);
        rss.saveNames(mainMenu.musicDir, mainMenu.playlistDir);
    }

    /**
     * stopThread uses gameState, library and mainMenu, so it must run before this.
     */
    public final void releaseScreens() {
        playScreen = null;
        listScreen = null;
        browser = null;
        infoScreen = null;
        gameState = null;
        library = null;
        settings = null;
        mainMenu = null;
        optionsScreen = null;
    }

    /**
     * The entry point for update timer
     */
    public final void run() {
        while (running) {
            if (display.getCurrent() == playScreen) {
                // The counter resets to 0 and then goes up by one each tick, so while the play
                // screen is shown this full refresh happens every 11 ticks, about 5.5 s.
                if (repaintCounter > 10) {
                    infoScreen.detailLabel.setText(Util.trackLabel(
                            PlayerManager.trackIndex));

                    playScreen.repaint();
                    repaintCounter = 0;
                } else if (repaintPending) {
                    // repaintPending is not cleared here, so it causes a repaint on each tick
                    // until something else clears it.
                    playScreen.repaint();
                }
            } else if (display.getCurrent() == listScreen) {
                listScreen.repaint();
            }

            repaintCounter++;

            // Right after a refresh the counter is 1, so garbage collection runs on the tick
            // before the next refresh.
            if (repaintCounter > 10) {
                System.gc();
            }

            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }
    }

    public final void quit() {
        midlet.quit();
    }

    public final void rememberCurrentScreen() {
        // If none of the three screens is current, pendingScreen keeps its previous value.
        switchPending = true;

        if (display.getCurrent() == listScreen) {
            pendingScreen = 0;
        } else if (display.getCurrent() == playScreen) {
            pendingScreen = 2;
        } else if (display.getCurrent() == optionsScreen) {
            pendingScreen = 1;
        }

        display.setCurrent(null);
    }

    public final void showListFullScreen() {
        listScreen.setFullScreenMode(true);
        display.setCurrent(listScreen);
        playScreen.refresh();
        // The options screen is dropped here, and showOptions creates a new one each time.
        optionsScreen = null;
    }

    public final void showPlayerFullScreen() {
        infoScreen.detailLabel.setText(Util.trackLabel(PlayerManager.trackIndex));
        playScreen.setFullScreenMode(true);
        mainMenu.selectedIndex = 0;
        mainMenu.scrollOffset = 0;
        display.setCurrent(playScreen);
        mainMenu.active = true;
        mainMenu.refresh();
        listScreen.refresh();
        optionsScreen = null;
    }

    public final void showOptions() {
        optionsScreen = new OptionsScreen(this);
        display.setCurrent(optionsScreen);
        optionsScreen.refresh();
        listScreen.refresh();
        playScreen.refresh();
    }

    /**
     * Shows alert with specified title, message and alert type
     */
    public final void showAlert(final String title,
                                final String message,
                                final AlertType alertType) {
        Alert alert = new Alert(title, message, null, alertType);
        // The alert stays until dismissed, and then the previous screen returns. While
        // initializing, it waits for the first screen.
        alert.setTimeout(Alert.FOREVER);
        // During setup there is no first screen yet, so the alert is held and initOrResume shows
        // it over the first screen.
        if (initializing) {
            startAlert = alert;
        } else {
            display.setCurrent(alert);
        }
    }

    public final void loadPlaylist(String rootDir, boolean intentional) {
        PlaylistLoader loader = new PlaylistLoader(this);

        // Creates playlist
        String result = loader.load(rootDir, intentional);

        // If operation failed
        if (result != null) {
            showAlert(Texts.strings[128],
                    Texts.strings[131]
                    + "\nException: " + result,
                    AlertType.ERROR);
        }
    }

    /**
     * Values stored in platform. The comparisons in this class use NOKIA_S40 and NOKIA_3G.
     */
    static final byte MOTOROLA = 2;
    static final byte NOKIA_S40 = 1;
    static final byte NOKIA_3G = 3;
    static final byte SAMSUNG = 4;

    /**
     * Sets platform from the microedition.platform property: "nokia" as a prefix, "samsung"
     * anywhere, or "j2me" as a prefix. The Siemens checks then override the soft-key codes
     * whenever the named classes load, because Class.forName throws a ClassNotFoundException,
     * which is caught, when a class is absent.
     */
    private static void detectPlatform() {
        platform = 0;

        try {
            String platformString = System.getProperty("microedition.platform");
            platformString = platformString.toLowerCase();

            if (platformString != null) {
                if (platformString.startsWith("nokia")) {
                    platform = NOKIA_S40;
                } else if (platformString.indexOf("samsung") != -1) {
                    platform = SAMSUNG;
                }
                else if (platformString.startsWith("j2me")) {
                    platform = MOTOROLA;

                    Util.leftSoftKey = -21;
                    Util.rightSoftKey = -22;
                }

                // This check is separate from the chain above, so it runs for any matching
                // property value.
                if (platformString.startsWith("sonyericssonw900")) {
                    Messages.strings[10] =
                            "*MP4 is blocked*";
                }
            }
        } catch (Exception err) {
        }

        // Check first Siemens specific class
        try {
            Class.forName("com.siemens.mp.io.File");
            Util.leftSoftKey = -1;
            Util.rightSoftKey = -4;
            Util.keyCodeC = -12;
            Util.keyCodeD = -13;
            Util.keyCodeE = -14;
        } catch (Exception e) {
        }

        // Check second Siemens specific class
        try {
            Class.forName("com.siemens.mp.media.TunerControl");
            Util.leftSoftKey = -1;
            Util.rightSoftKey = -4;
            Util.keyCodeC = -12;
            Util.keyCodeD = -13;
            Util.keyCodeE = -14;
        } catch (Exception e) {
        }
    }
}
