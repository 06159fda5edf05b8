package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.bf.midlet.BF_MIDlet;

/**
 * The real MIDlet on MicroEmulator's Headless host. Keys and touches go in the way the host sends
 * them; once a test takes over, it runs the MIDlet's own tick with a clock of its own.
 */
final class Phone {

    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int TICK_MS = 30;
    static BF_MIDlet game;
    static long now;

    /**
     * Starts the MIDlet, its game loop running, and waits for the main menu.
     */
    static void start(String... options) throws Exception {
        String[] args = new String[options.length + 6];
        System.arraycopy(options, 0, args, 0, options.length);
        System.arraycopy(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                BF_MIDlet.class.getName()}, 0, args, options.length, 6);
        BF_MIDlet before = BF_MIDlet.game;
        Headless.main(args);
        for (int i = 0; i < 100 && !(BF_MIDlet.game != before && shown(BF_MIDlet.game) instanceof MenuScreen); i++) {
            Thread.sleep(50);
        }
        game = BF_MIDlet.game;
    }

    /**
     * The host pauses the MIDlet, so its loop stops; from then on the test ticks it.
     */
    static void takeOver(String... options) throws Exception {
        if (game == null || MIDletBridge.getMIDletContext(game) == null) {
            start(options);
        }
        MIDletBridge.getMIDletAccess(game).pauseApp();
        Thread.sleep(200);
        now = Math.max(now, System.currentTimeMillis());
    }

    /**
     * Main menu with nothing saved.
     */
    static void fresh() throws Exception {
        takeOver();
        SaveData.get().reset();
        game.showMainMenu();
        tick();
    }

    static Displayable shown(BF_MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    static Displayable shown() {
        return shown(game);
    }

    static DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    /**
     * Waits until the host has handled every event sent so far, while the MIDlet lives.
     */
    static void sync() throws InterruptedException {
        if (MIDletBridge.getMIDletContext(game) == null) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(game).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await();
    }

    static void tick() throws InterruptedException {
        now += TICK_MS;
        game.tick(now);
        sync();
    }

    /**
     * Ticks through ms of game time.
     */
    static void run(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += TICK_MS) {
            tick();
        }
    }

    /**
     * A key code of the phone, or a game action (Canvas.UP …) mapped to its key.
     */
    static void key(int code) throws InterruptedException {
        host().keyPressed(code);
        sync();
        tick();
    }

    static int action(int gameAction) {
        return game.session.getKeyCode(gameAction);
    }

    static void tap(int x, int y) throws InterruptedException {
        host().pointerPressed(x, y);
        sync();
        tick();
    }

    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int num(Object owner, String name) throws Exception {
        return ((Integer) get(owner, name)).intValue();
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Level index level (1 or more) in play: saved, then continued from the main menu, its banner
     * shown. The board then holds board().
     */
    static GemMatchScreen play(int level) throws Exception {
        fresh();
        SaveData.get().setLevel(level);
        game.showMainMenu();
        tick();
        key(action(FIRE));
        run(2100);
        board(board());
        set(game.session, "lastHintCheck", new Long(now));
        set(game.session, "lastTimeTick", new Long(now));
        return game.session;
    }

    /**
     * A full board with no match and no swap that makes one: type (column + 3 × row) mod 7.
     */
    static int[][] board() {
        int[][] types = new int[7][8];
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                types[r][c] = (c + 3 * r) % 7;
            }
        }
        return types;
    }

    /**
     * The pattern board, with a swap of (0, 2) and (1, 2) that lines up three gems of type 6.
     */
    static void rowOfSixAfterSwap() throws Exception {
        int[][] board = board();
        board[0][0] = 6;
        board[0][1] = 6;
        board[1][2] = 6;
        board(board);
    }

    static void board(int[][] types) throws Exception {
        int[][][] cells = (int[][][]) get(game.session, "cellData");
        int[][][] flags = (int[][][]) get(game.session, "matchFlags");
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                cells[r][c][0] = types[r][c];
                cells[r][c][3] = cells[r][c][4] = cells[r][c][5] = cells[r][c][6] = 0;
                flags[r][c][0] = 0;
            }
        }
    }

    static int type(int r, int c) throws Exception {
        return ((int[][][]) get(game.session, "cellData"))[r][c][0];
    }

    static MenuScreen menu() throws Exception {
        return (MenuScreen) get(game, "menu");
    }

    /**
     * The phone started again in a new process, for SaveTest: prints the main menu's first item
     * and, once it is chosen, the level that plays and its sub state.
     */
    public static void main(String[] args) throws Exception {
        takeOver("--rms", "file");
        System.out.println("menu " + num(menu(), "menuIndex"));
        key(action(FIRE));
        System.out.println("level " + num(game.session, "level") + " " + num(game.session, "screenSubState"));
        System.exit(0);
    }

    static final int UP = Canvas.UP;
    static final int DOWN = Canvas.DOWN;
    static final int LEFT = Canvas.LEFT;
    static final int RIGHT = Canvas.RIGHT;
    static final int FIRE = Canvas.FIRE;
}
