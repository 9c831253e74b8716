/*
 * MIDlet that owns every screen, the score store and six sound players, and routes between
 * screens. startApp only builds a configuration table and passes it, with this midlet, to
 * VSERV_BCI_CLASS_000. The startup work is in VSERV_BCI_orgApp_Start_000: it loads sounds, opens
 * the score store, fills the text screens, shows the splash logos, then creates the other screens
 * through initiate. Screens set and read currentScreen to decide whether leaving should stop the
 * sound, and call startSound with byte ids fixed by loadSounds.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class atomiccrusher extends MIDlet implements CommandListener {
    public Display display;
    public MarbleCanvas gameScreen;
    public TextScreen aboutScreen;
    public TextScreen instructionsScreen;
    public HighScoreScreen highScoreScreen;
    public MenuCanvas mainMenu;
    public ScoreStore scoreStore;
    public Ticker ticker;
    public int startStep;
    /**
     * Names the active screen as "menu", "screen", "abtScreen", "instScreen" or "scoreScreen"; the
     * screens' hideNotify methods consult it.
     */
    public String currentScreen;
    public SplashCanvas splashScreen;
    public TitleScreen titleScreen;
    /**
     * SplashCanvas leaves the splash only once loadProgress reaches loadTarget and mainMenu
     * exists.
     */
    public int loadTarget;
    public int loadProgress;
    public Player menuMusic;
    public Player clearMusic;
    public Player bonusMusic;
    public Player gameOverMusic;
    public Player levelUpMusic;
    public Player illegalMoveMusic;
    /**
     * Shared by every loadSound call; each call replaces it with the next resource's stream.
     */
    public InputStream soundStream;
    static Hashtable vservConfigHashTable;

    /**
     * titleScreen is created before mainMenu. By the time SplashCanvas sees a non-null mainMenu,
     * the title screen it switches to already exists.
     */
    public void initiate() {
        titleScreen = new TitleScreen(display, this);
        mainMenu = new MenuCanvas(this);
        gameScreen = new MarbleCanvas(this);
        highScoreScreen = new HighScoreScreen(this);
        ticker = new Ticker(this);
    }

    public void VSERV_BCI_orgApp_Start_001() throws MIDletStateChangeException {
    }

    protected void startApp() {
        // Each call replaces the static table with a new one holding only these four entries.
        vservConfigHashTable = new Hashtable();
        vservConfigHashTable.put("showAt", "both");
        vservConfigHashTable.put("appId_start", "YOUR_APP_ID");
        vservConfigHashTable.put("categoryId", "23");
        vservConfigHashTable.put("viewMandatory_start", "true");

        new VSERV_BCI_CLASS_000(this, vservConfigHashTable).showAtStart();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            // Failures here, including a store that was never opened, are swallowed so the running
            // flags below are still cleared.
            scoreStore.close();
        } catch (Exception e) {
        }
        gameScreen.running = false;
        ticker.running = false;
    }

    /**
     * These ids are the ones startSound and the screens use: 0 menu, 1 clear, 2 bonus, 3 game
     * over, 4 level up, 5 illegal move. loadSound catches its own exceptions, so one failed
     * resource does not stop the others.
     */
    public void loadSounds() {
        try {
            loadSound("menu.mid", (byte) 0);
            loadSound("sq_elim.mid", (byte) 1);
            loadSound("bonus_elim.mid", (byte) 2);
            loadSound("game_over.mid", (byte) 3);
            loadSound("level_up.mid", (byte) 4);
            loadSound("illegal_move.mid", (byte) 5);
            // -1 makes the menu music loop until stopped; setLoopCount gives every other player a
            // single play.
            setLoopCount(-1);
        } catch (Exception e) {
            System.out.println("Exception1111111:" + e);
        }
    }

    public void loadSound(String s, byte i) {
        try {
            // With no leading slash, the name is resolved relative to this class's package.
            soundStream = getClass().getResourceAsStream(s);
            // An unknown suffix gives a null type, after contentTypeFor prints a message.
            String type = contentTypeFor(s);
            switch (i) {
                case 0:
                    menuMusic = Manager.createPlayer(soundStream, type);
                    // Only the menu and bonus players are prefetched here; the others are only
                    // realized.
                    menuMusic.realize();
                    menuMusic.prefetch();
                    menuMusic.getControl("VolumeControl");
                    break;
                case 1:
                    clearMusic = Manager.createPlayer(soundStream, type);
                    clearMusic.realize();
                    clearMusic.getControl("VolumeControl");
                    break;
                case 2:
                    bonusMusic = Manager.createPlayer(soundStream, type);
                    bonusMusic.prefetch();
                    bonusMusic.realize();
                    bonusMusic.getControl("VolumeControl");
                    break;
                case 3:
                    gameOverMusic = Manager.createPlayer(soundStream, type);
                    gameOverMusic.realize();
                    gameOverMusic.getControl("VolumeControl");
                    break;
                case 4:
                    levelUpMusic = Manager.createPlayer(soundStream, type);
                    levelUpMusic.realize();
                    levelUpMusic.getControl("VolumeControl");
                    break;
                case 5:
                    illegalMoveMusic = Manager.createPlayer(soundStream, type);
                    illegalMoveMusic.realize();
                    illegalMoveMusic.getControl("VolumeControl");
                    break;
            }
        } catch (Exception e) {
            System.out.println("Exception  in sound " + e.toString());
        }
    }

    /**
     * Maps a file suffix to a media type: "wav", "jts" and "mid" are known, for example "menu.mid"
     * gives "audio/midi", and anything else returns null.
     */
    private static String contentTypeFor(String url) {
        String p = null;
        if (url.endsWith("wav")) {
            p = "audio/x-wav";
        } else if (url.endsWith("jts")) {
            p = "audio/x-tone-seq";
        } else if (url.endsWith("mid")) {
            p = "audio/midi";
        } else {
            System.out.println("Cannot guess content type from URL: " + url);
        }
        return p;
    }

    public void setLoopCount(int loop) {
        try {
            // One try covers all six calls, so the first exception, for example from a player left
            // null by a failed load, skips the calls after it.
            menuMusic.setLoopCount(loop);
            clearMusic.setLoopCount(1);
            bonusMusic.setLoopCount(1);
            gameOverMusic.setLoopCount(1);
            levelUpMusic.setLoopCount(1);
            illegalMoveMusic.setLoopCount(1);
        } catch (Exception e) {
            System.out.println("Error set loop" + e.toString());
        }
    }

    public void startSound(byte i) {
        try {
            // With sound off nothing plays. An exception, such as mainMenu not yet created or a
            // player missing, is printed instead of thrown.
            if (mainMenu.soundOn) {
                switch (i) {
                    case 0:
                        menuMusic.start();
                        break;
                    case 1:
                        clearMusic.start();
                        break;
                    case 2:
                        bonusMusic.start();
                        break;
                    case 3:
                        gameOverMusic.start();
                        break;
                    case 4:
                        levelUpMusic.start();
                        break;
                    case 5:
                        illegalMoveMusic.start();
                        break;
                }
            }
        } catch (Exception e) {
            System.out.println("Error sound" + e.toString());
        }
    }

    public void stopSound() {
        try {
            // Stops all six players regardless of soundOn; as in setLoopCount, the first failure
            // skips the rest.
            menuMusic.stop();
            clearMusic.stop();
            bonusMusic.stop();
            gameOverMusic.stop();
            levelUpMusic.stop();
            illegalMoveMusic.stop();
        } catch (Exception e) {
            System.out.println("Error stop sound" + e.toString());
        }
    }

    public void submit(String name) {
        // An empty name saves nothing and leaves the current screen as it is.
        if (!name.equals("")) {
            scoreStore.addScore(name, gameScreen.score);
            currentScreen = "scoreScreen";
            // checkScore then looks for this name and score among the stored entries, to choose
            // between showing the table and starting a new game.
            highScoreScreen.checkScore(gameScreen, name);
        }
    }

    /**
     * Maps a menu index to an action, and both layouts require itemCount 7. The plain menu uses 0
     * new game, 1 about, 2 instructions, 5 scores and 6 exit confirmation. The extended menu puts
     * resume at 0 and moves each of those one index higher. Indices with no branch do nothing.
     */
    public void select(int i, boolean extendedMenu) {
        if (!extendedMenu) {
            if (mainMenu.itemCount == 7) {
                if (i == 6) {
                    // Toggles exit confirmation on the game screen; the menu repaint shows the
                    // change.
                    if (gameScreen.confirmingExit) {
                        gameScreen.confirmingExit = false;
                    } else {
                        gameScreen.confirmingExit = true;
                    }
                    mainMenu.repaint();
                } else if (i == 1) {
                    currentScreen = "abtScreen";
                    display.setCurrent(aboutScreen);
                } else if (i == 2) {
                    currentScreen = "instScreen";
                    display.setCurrent(instructionsScreen);
                } else if (i == 5) {
                    currentScreen = "scoreScreen";
                    highScoreScreen.loadScores();
                    display.setCurrent(highScoreScreen);
                } else if (i == 0) {
                    // Music is stopped before the game is reset and shown.
                    stopSound();
                    currentScreen = "screen";
                    gameScreen.reset();
                    display.setCurrent(gameScreen);
                }
            }
        } else if (mainMenu.itemCount == 7) {
            if (i == 7) {
                if (gameScreen.confirmingExit) {
                    gameScreen.confirmingExit = false;
                } else {
                    gameScreen.confirmingExit = true;
                }
                mainMenu.repaint();
            } else if (i == 2) {
                currentScreen = "abtScreen";
                display.setCurrent(aboutScreen);
            } else if (i == 3) {
                currentScreen = "instScreen";
                display.setCurrent(instructionsScreen);
            } else if (i == 6) {
                currentScreen = "scoreScreen";
                highScoreScreen.loadScores();
                display.setCurrent(highScoreScreen);
            } else if (i == 1) {
                currentScreen = "screen";
                stopSound();
                gameScreen.reset();
                display.setCurrent(gameScreen);
            } else if (i == 0) {
                currentScreen = "screen";
                stopSound();
                // Resume continues the current game without a reset and switches the menu back to
                // its plain layout.
                gameScreen.active = true;
                mainMenu.extendedMenu = false;
                display.setCurrent(gameScreen);
            }
        }
    }

    public void commandAction(Command c, Displayable s1) {
    }

    public void VSERV_BCI_orgApp_Start_000() {
        startStep = 0;
        currentScreen = "";
        loadTarget = 15;
        loadProgress = 0;
        // Loaded first, so the players exist when a screen's showNotify calls startSound.
        loadSounds();
        display = Display.getDisplay(this);
        try {
            // If opening the store fails, scoreStore stays null; the sound setting below and
            // destroyApp both sit in try blocks.
            scoreStore = ScoreStore.getInstance(this);
        } catch (Exception e) {
            System.out.println(e);
        }
        aboutScreen = new TextScreen("About", this);
        instructionsScreen = new TextScreen("Instructions", this);
        // Each setText call wraps its string and appends the result after the earlier lines, so
        // these calls build the about page line by line. A single space yields an empty spacer
        // line.
        aboutScreen.setText("Copyright : ");
        aboutScreen.setText("Example Studio");
        aboutScreen.setText(" ");
        aboutScreen.setText("URL :");
        aboutScreen.setText("www.examplestudio");
        aboutScreen.setText(".example");
        aboutScreen.setText(" ");
        aboutScreen.setText("SUPPORT :");
        aboutScreen.setText("support@");
        aboutScreen.setText("examplestudio.example");
        aboutScreen.setText(" ");
        aboutScreen.setText("Atomic Crusher 2 :");
        aboutScreen.setText("Version 1.0");
        instructionsScreen.setText("The objective of Atomic Crusher is to create molecules by moving atoms around the board. "
                + "New atoms will continue to appear when you move an atom without making a molecule, and when you can no "
                + "longer make any moves, the game will end. Create 'Combos' by making successive molecules. The more "
                + "combos you make the faster the Fusion Bomb charges. When the Fusion Bomb is activated use it to destroy "
                + "extra atoms.");

        // Appended directly after the first paragraph's lines, with no blank line between them.
        instructionsScreen.setText("To select an atom use the arrow Keys or Keys 2(up), 4(left), 6(right), 8(down) and "
                + "then select the destination square and place the atom using key 5(Fire). Use the 'Detonate' button "
                + "to detonate the Fusion Bomb.");
        splashScreen = new SplashCanvas(display, this);
        splashScreen.splashMode = "javalogo";
        display.setCurrent(splashScreen);
        try {
            // Blocks this thread for about three seconds so the first logo stays up before the
            // switch to the second.
            Thread.sleep(3000);
        } catch (Exception e) {
        }
        splashScreen.splashMode = "logo";
        splashScreen.repaint();
        // Creating mainMenu here lets SplashCanvas move on to the title screen on a later paint,
        // once loadProgress has reached loadTarget.
        initiate();
        try {
            // Sound mode 0 turns sound on and any other value turns it off. If scoreStore is null
            // the exception is ignored and soundOn keeps whatever value MenuCanvas gave it.
            if (scoreStore.soundMode == 0) {
                mainMenu.soundOn = true;
            } else {
                mainMenu.soundOn = false;
            }
        } catch (Exception e) {
        }
        System.gc();
    }
}
