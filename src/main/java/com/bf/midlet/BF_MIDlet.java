package com.bf.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Backdrop;
import unnamed.BaseCanvas;
import unnamed.Clock;
import unnamed.GemMatchScreen;
import unnamed.MenuScreen;

/**
 * The start: the MIDlet that the phone calls. It creates both screens once, shows the main menu
 * and runs the game loop; game is the one object that both screens reach.
 */
public final class BF_MIDlet extends MIDlet implements Runnable {

    public static BF_MIDlet game;
    public static boolean soundEnabled = true;

    /**
     * Design size of the layout, centred on the real canvas.
     */
    public final int windowWidth = 240;
    public final int windowHeight = 320;
    public GemMatchScreen session;
    private MenuScreen menu;
    private BaseCanvas shown;
    private Thread loop;
    private int tickMs = 30;

    public BF_MIDlet() {
        game = this;
    }

    protected void startApp() {
        if (session == null) {
            session = new GemMatchScreen();
            menu = new MenuScreen();
            menu.centerLayout();
            showMainMenu();
        }
        loop = new Thread(this);
        loop.start();
    }

    /**
     * The loop stops, and a running level goes to its pause menu.
     */
    protected void pauseApp() {
        loop = null;
        session.onHide();
    }

    protected void destroyApp(boolean unconditional) {
        beforeExit();
    }

    /**
     * Shows the game screen.
     */
    public final void open() {
        MenuScreen.unloadImages();
        session.loadImages();
        show(session);
    }

    /**
     * Shows the main menu, reset.
     */
    public final void showMainMenu() {
        session.releaseImages();
        menu.loadImages();
        show(menu);
    }

    /**
     * Shows screen anew: its text box starts at the top.
     */
    private void show(BaseCanvas screen) {
        shown = screen;
        Backdrop.textDraw.rewind();
        Display.getDisplay(this).setCurrent(screen);
    }

    /**
     * Teardown before the MIDlet ends: the game loop stops.
     */
    public static void beforeExit() {
        game.loop = null;
    }

    /**
     * The MIDlet ends; nothing is shown or ticked after it.
     */
    public static void exit() {
        game.shown = null;
        game.notifyDestroyed();
    }

    public void run() {
        while (loop == Thread.currentThread() && shown != null) {
            tick(System.currentTimeMillis());
            try {
                Thread.sleep(tickMs);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One step of the game loop at time now: the shown screen reads its keys and updates, the keys
     * are cleared, and it is painted.
     */
    public final void tick(long now) {
        Clock.now = now;
        if (shown == session) {
            session.handleKeyInput();
            session.updateBoard();
        } else {
            menu.updateState();
        }
        BaseCanvas.clearKeys();
        if (shown != null) {
            shown.repaint();
            shown.serviceRepaints();
        }
    }
}
