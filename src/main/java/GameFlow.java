import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's state machine: GameMidlet calls tick and paint once a frame, and each state hands
 * them to its screen.
 */
final class GameFlow {
    // States; 6, 18 and 34 are fixed by the screens that test them.
    static final int SPLASH = 1, MAIN = 2, OPTIONS = 3, HELP_MENU = 4, HELP = 5, GAME = 6, ABOUT = 7,
            SCORE_MENU = 8, SCORES = 9, NAME = 10, EXIT = 18, FIRST_HELP = 34;
    // Menu row ids.
    private static final int PLAY = 0, TO_OPTIONS = 1, TO_HELP = 2, TO_SCORES = 3, TO_EXIT = 4,
            TOUCH = 10, PAD = 11, BACK = 12, HELP_PAGES = 20, TO_ABOUT = 21, TABLE = 30;

    static int state = 0;
    static boolean started = false;
    static MenuScreen mainMenu, optionsMenu, helpMenu, scoreMenu;
    /** The ScreenWidth and ScreenHeight settings, -1 where none is set. */
    static int requestedWidth = -1, requestedHeight = -1;
    static Image backgroundTile;
    static Font textFont, titleFont, letterFont, font;

    private static Image frame, splashImage;
    private static boolean frameDue = true;
    private static long splashEnd;
    private static int loadingProgress = 101;
    private static int score;

    static void init() {
        textFont = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM, 0xFFFFFF);
        titleFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM, 0xFFFF00);
        letterFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE, 0xFFFFFF);
        font = textFont;
        backgroundTile = new ImagePack("menu.pack").getImage("mnuBack");
        requestedWidth = Config.getInt("ScreenWidth", -1);
        requestedHeight = Config.getInt("ScreenHeight", -1);

        // Every menu is built before the first enterState(1), which sizes the panel for the largest.
        mainMenu = new MenuScreen(new String[][] { { text("mnuPlay") }, { text("mnuOptions") }, { text("mnuHelp") },
                { text("mnuScore") }, { text("mnuExit") } }, new int[] { PLAY, TO_OPTIONS, TO_HELP, TO_SCORES, TO_EXIT });
        optionsMenu = new MenuScreen(new String[][] { { text("optTouch0"), text("optTouch1"), text("optTouch2") },
                { text("optPad0"), text("optPad1"), text("optPad2"), text("optPad3") }, { text("strBack") } }, new int[] { TOUCH, PAD, BACK });
        helpMenu = new MenuScreen(new String[][] { { text("mnuHelpPages") }, { text("mnuAbout") }, { text("strBack") } },
                new int[] { HELP_PAGES, TO_ABOUT, BACK });
        scoreMenu = new MenuScreen(new String[][] { { text("mnuScore") }, { text("strBack") } }, new int[] { TABLE, BACK });
        optionsMenu.setSelection(TOUCH, Config.getInt("touchMode", 0));
        optionsMenu.setSelection(PAD, Config.getInt("padLayout", 0));
        applyOptions();

        // The checks stay in force; nothing here depends on their outcome.
        MenuScreen.verifyLicense();
        Stage.computeChecksum();

        splashImage = ImagePack.loadImage("spl");
        if (splashImage == null) splashImage = ImagePack.loadImage("title");
        splashEnd = System.currentTimeMillis() + GameMidlet.splashMillis;
        state = SPLASH;
        started = true;
    }

    private static String text(String key) {
        return Config.getText(key);
    }

    static void tick() {
        if (!started) return;
        // A tap's back is the escape key, which is the right soft key.
        if (GameScreen.pendingBack) {
            GameScreen.pendingBack = false;
            Config.rightSoftPressed = true;
        }
        Config.pressHeldKeys();
        // Each press acts on one tick; one that comes in while this tick runs is kept for the next.
        int presses = Config.presses();
        switch (state) {
            case SPLASH:
                if (System.currentTimeMillis() >= splashEnd) {
                    splashImage = null;
                    state = MAIN;
                }
                break;
            case MAIN:
                choose(mainMenu, MAIN);
                break;
            case OPTIONS:
                choose(optionsMenu, MAIN);
                break;
            case HELP_MENU:
                choose(helpMenu, MAIN);
                break;
            case SCORE_MENU:
                choose(scoreMenu, MAIN);
                break;
            case HELP:
                if (MenuScreen.update()) state = HELP_MENU;
                break;
            case FIRST_HELP:
                if (MenuScreen.update()) startGame();
                break;
            case ABOUT:
                if (MenuScreen.handleInput() >= 2) state = HELP_MENU;
                break;
            case SCORES:
                if (MenuScreen.handleInput() >= 2) state = MAIN;
                break;
            case EXIT:
                MenuScreen.handleInput();
                break;
            case NAME:
                if (MenuScreen.updateNameEntry() == 2) {
                    MenuScreen.showScores(0, "strBack", null);
                    MenuScreen.addScore(MenuScreen.enteredName, score);
                    state = SCORES;
                }
                break;
            case GAME:
                if (Config.leftSoftPressed || Config.rightSoftPressed) {
                    endGame();
                } else {
                    Stage.update();
                    Scene.phase = 2;
                }
                break;
        }
        Config.clearPresses(presses);
        frameDue = true;
    }

    /** Acts on the row the menu selected; the right soft key goes back to backState. */
    private static void choose(MenuScreen menu, int backState) {
        if (!menu.updateMenu()) {
            if (Config.rightSoftPressed) state = backState;
            return;
        }
        switch (menu.rowIds[menu.selectedRow]) {
            case PLAY:
                // The first game of an install starts with the help.
                if (Config.getFlag("played", false)) startGame();
                else state = FIRST_HELP;
                break;
            case TO_OPTIONS:
                state = OPTIONS;
                break;
            case TO_HELP:
                state = HELP_MENU;
                break;
            case TO_SCORES:
                state = SCORE_MENU;
                break;
            case TO_EXIT:
                state = EXIT;
                MenuScreen.showText("mnuExit", text("txtExit"), "strOK", null);
                break;
            case TOUCH:
            case PAD:
                optionsMenu.advanceSelection();
                applyOptions();
                Config.properties.put("touchMode", "" + optionsMenu.getSelection(TOUCH));
                Config.properties.put("padLayout", "" + optionsMenu.getSelection(PAD));
                Config.flush();
                break;
            case HELP_PAGES:
                state = HELP;
                break;
            case TO_ABOUT:
                state = ABOUT;
                MenuScreen.showText("mnuAbout", text("txtAbout") + "\n" + GameMidlet.version, "strBack", null);
                break;
            case TABLE:
                state = SCORES;
                MenuScreen.showScores(0, "strBack", null);
                break;
            case BACK:
                state = MAIN;
                break;
        }
    }

    /** Touch control: 0 plain touch, 1 tap zones, 2 the on-screen overlay; then the pad layout 0-3. */
    private static void applyOptions() {
        int touch = optionsMenu.getSelection(TOUCH);
        GameScreen.inHitMode = touch > 0;
        GameScreen.altMode = touch == 2;
        GameScreen.modeIndex = optionsMenu.getSelection(PAD);
    }

    private static void startGame() {
        Config.properties.put("played", "1");
        state = GAME;
        Scene.phase = 1;
        Stage.loadPage(0);
        Scene.phase = 2;
    }

    /** The page reached is the score; one above the table's lowest asks for a name. */
    private static void endGame() {
        score = Stage.page;
        Stage.clearImages();
        Scene.phase = 0;
        if (score > lowestScore()) {
            MenuScreen.showNameEntry();
            state = NAME;
        } else state = MAIN;
    }

    /** The last, lowest score of the saved table, 0 when none is saved. */
    private static int lowestScore() {
        int lowest = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore("hs" + MenuScreen.category, true);
            if (rs.getNumRecords() != 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int n = in.read(); n > 0; n--) {
                    in.readUTF();
                    lowest = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return lowest;
    }

    static void setLoadingProgress(int percent) {
        loadingProgress = percent;
        frameDue = true;
        GameMidlet.gameCanvas.refresh();
    }

    /**
     * The emulator flushes a GameCanvas by painting it again. A paint with no new frame due (no
     * tick since the last one) shows the last frame again, so the screens draw, and take touches,
     * once a frame.
     */
    static void paint(Graphics g) {
        int w = GameScreen.screenWidth, h = GameScreen.screenHeight;
        if (w <= 0 || h <= 0) {
            render(g);
            return;
        }
        if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
            frame = Image.createImage(w, h);
            frameDue = true;
        }
        if (frameDue) {
            frameDue = false;
            render(frame.getGraphics());
        }
        g.drawImage(frame, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    private static void render(Graphics g) {
        switch (state) {
            case MAIN:
                mainMenu.paintMenu(g);
                break;
            case OPTIONS:
                optionsMenu.paintMenu(g);
                break;
            case HELP_MENU:
                helpMenu.paintMenu(g);
                break;
            case SCORE_MENU:
                scoreMenu.paintMenu(g);
                break;
            case GAME:
                if (loadingProgress > 100 && Scene.backBuffer != null) {
                    g.drawImage(Scene.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                    Stage.render(g);
                    break;
                }
                // Loading: a bar that fills as the page loads.
                g.setColor(0);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                g.setColor(0xFFFF00);
                g.drawRect(GameScreen.screenWidth >> 3, GameScreen.screenHeight >> 1, (GameScreen.screenWidth * 3) >> 2, 8);
                g.fillRect(GameScreen.screenWidth >> 3, GameScreen.screenHeight >> 1, ((GameScreen.screenWidth * 3) >> 2) * loadingProgress / 100, 8);
                break;
            case 0:
            case SPLASH:
                // Also the screen before init, when the canvas size is not yet known.
                g.setColor(0);
                g.fillRect(0, 0, g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
                if (splashImage != null)
                    g.drawImage(splashImage, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            default:
                MenuScreen.paint(g);
        }
    }

    static void pause() {
        onVisibility();
    }

    static void resume() {
        onVisibility();
    }

    /** Drops held input and redraws. */
    static void onVisibility() {
        Config.resetInput();
        if (GameMidlet.gameCanvas != null) GameMidlet.gameCanvas.repaint();
    }

    static void shutdown() {
        Config.flush();
    }
}
