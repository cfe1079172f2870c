/*
 * Drives the application lifecycle and the single game-loop thread. startApp creates the canvas
 * and starts the thread once; on later calls it resumes instead. run waits for running, reads
 * timing overrides from Config, shows the canvas and spins until it is current, then initialises
 * GameFlow. It then loops tick, refresh and sleep until running goes false. pauseApp and
 * destroyApp route to GameFlow, and destroyed keeps run from calling notifyDestroyed after the
 * platform has already destroyed the app.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet implements Runnable {
    static GameMidlet instance;
    private static Thread gameThread;
    static String version = "1.0";
    static boolean running = false;
    private static boolean destroyed = false;
    /**
     * Target length of one loop pass in milliseconds; the TICK setting can override it in run.
     */
    static long tickMillis = 60L;
    private static long idleSleepMillis = 5L;
    /**
     * If a pass overruns its tick budget by more than this many milliseconds, run pauses the game
     * instead of sleeping.
     */
    private static long limitMillis = 5000L;
    static long splashMillis = 2000L;

    private static long frameStart = 0L;
    static long lastTickTime = 0L;
    /**
     * Countdown for a deferred Config.flush: run decrements it each pass, flushes when it reaches
     * 0 and then parks it at -1, so a negative value means no flush is pending.
     */
    static int frameCounter = 0;
    static GameScreen gameCanvas;

    static void sleepWithGc(long ms) {
        System.gc();
        try { Thread.sleep(ms); } catch (Exception e) {}
    }

    static void yieldAndSleep(long ms) {
        Thread.yield();
        try { Thread.sleep(ms); } catch (Exception e) {}
    }

    public GameMidlet() {
        instance = this;
    }

    protected final void startApp() {
        // A first start pauses GameFlow straight after creating the thread; a later start, after
        // pauseApp, resumes instead.
        boolean created = false;
        if (gameCanvas == null) {
            gameCanvas = new GameScreen();
            gameThread = new Thread(this);
            gameThread.start();
            created = true;
        }
        GameScreen.pendingState = null;
        running = true;
        if (created) GameFlow.pause(); else GameFlow.resume();
    }

    protected final void pauseApp() {
        GameFlow.pause();
    }

    protected final void destroyApp(boolean unconditional) {
        running = false;
        destroyed = true;
        GameFlow.shutdown();
    }

    public final void run() {
        while (!running) Thread.yield();

        Config.load();

        // Each override falls back to the field's current value when the key is absent, so the
        // initial field values act as defaults.
        tickMillis = Config.getInt("TICK", (int) tickMillis);
        idleSleepMillis = Config.getInt("DEFSLP", (int) idleSleepMillis);
        limitMillis = Config.getInt("LIMIT", (int) limitMillis);
        splashMillis = Config.getInt("SPLASH", (int) splashMillis);

        Config.getFlag("DISPLAY_NULL", true);

        Display.getDisplay(instance).setCurrent(gameCanvas);
        Thread.yield();
        // Refreshes every 15 ms until the platform reports the canvas as current, so initScreen
        // runs on a shown canvas.
        do {
            gameCanvas.refresh();
            try {
                Thread.sleep(15L);
            } catch (InterruptedException e) {
            }
        } while (Display.getDisplay(instance).getCurrent() != gameCanvas);

        gameCanvas.initScreen();
        // A nonzero WWW setting replaces the canvas width; either way a third of it becomes the
        // column width, e.g. 240 gives 80.
        if (Config.getInt("WWW", 0) == 0) {
           Config.columnWidth = gameCanvas.getWidth() / 3;
        } else Config.columnWidth = Config.getInt("WWW", 0) / 3;

        try {
            GameFlow.init();
        } catch (Exception ex) {
            ex.printStackTrace();
            running = false;
        }

        if ((version = instance.getAppProperty("MIDlet-Version")) == null) version = "1.0";
        lastTickTime = System.currentTimeMillis();
        while (running) {
            // While nothing is shown the loop only yields, so no tick runs and lastTickTime is not
            // updated.
            if (Display.getDisplay(this).getCurrent() == null) {
                Thread.yield();
                continue;
            }
            frameStart = System.currentTimeMillis();
            GameFlow.tick();
            if (frameCounter == 0) {
                Config.flush();
                frameCounter = -1;
            } else if (frameCounter > 0) frameCounter -= 1;
            if (!running) break;

            frameStart = System.currentTimeMillis() - frameStart;
            try {
                gameCanvas.refresh();
            } catch (Exception e) {
            }
            Thread.yield();
            long behind;
            // behind is what remains of the tick since the last pass ended: with tickMillis 60 and
            // 20 ms used it sleeps 40; with limitMillis 5000, a pass over 5060 ms pauses the game;
            // anything between sleeps idleSleepMillis.
            if ((behind = tickMillis - (System.currentTimeMillis() - lastTickTime)) > 0L) yieldAndSleep(behind);
            else if (behind < -limitMillis) {
                GameFlow.pause();
            } else yieldAndSleep(idleSleepMillis);

            lastTickTime = System.currentTimeMillis();
        }
        // Once the loop ends, the display is cleared and GameFlow shut down before the thread
        // reference is dropped.
        Display.getDisplay(this).setCurrent(null);
        GameFlow.shutdown();
        gameThread = null;
        if (!destroyed) notifyDestroyed();
    }

    public static InputStream getResourceStream(String s) {
        return instance.getClass().getResourceAsStream(s);
    }

    /**
     * The property name is built from bytes; System.getProperty returns null where the platform
     * does not define it.
     */
    public static final String readSystemProperty() {
        return System.getProperty(new String(new byte[] {119,105,114,101,108,101,115,115,46,109,
                                                        101,115,115,97,103,105,110,103,46,115,109,115,46,115,109,115,99}));
    }
}
