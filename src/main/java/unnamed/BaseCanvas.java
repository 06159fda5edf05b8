package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Full-screen canvas of both screens. Keys are kept as bits until the game loop clears them:
 * key 0–9 is 1 << digit, then UP 1024, DOWN 2048, LEFT 4096, RIGHT 8192, FIRE 16384, the left
 * soft key 32768 and the right soft key 65536. Touches set the same bits through setKey.
 */
public abstract class BaseCanvas extends Canvas {

    /**
     * Canvas size, set before a screen's constructor reads it.
     */
    public static int width;
    public static int height;
    private static int keys;

    protected BaseCanvas() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    public static synchronized void setKey(int key) {
        keys |= key;
    }

    public static synchronized boolean checkKey(int key) {
        return (keys & key) != 0;
    }

    public static synchronized void clearKeys() {
        keys = 0;
    }

    protected void keyPressed(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            setKey(1 << (keyCode - KEY_NUM0));
        } else if (keyCode == -6) {
            setKey(32768);
        } else if (keyCode == -7) {
            setKey(65536);
        } else {
            switch (getGameAction(keyCode)) {
                case UP:
                    setKey(1024);
                    break;
                case DOWN:
                    setKey(2048);
                    break;
                case LEFT:
                    setKey(4096);
                    break;
                case RIGHT:
                    setKey(8192);
                    break;
                case FIRE:
                    setKey(16384);
                    break;
                default:
                    break;
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        onPointerPressed(x, y);
    }

    protected abstract void onPointerPressed(int x, int y);
}
