package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Shared helpers of both screens: random numbers, the cleared screen, text and image drawing.
 */
public final class Backdrop {

    public static final TextDraw textDraw = new TextDraw();
    public static final ImageDraw imageDraw = new ImageDraw();
    private static final Random random = new Random();

    /**
     * 0 … n − 1.
     */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * The clip covers the whole canvas again, and the canvas is filled black.
     */
    public static void paint(Graphics g) {
        g.setClip(0, 0, BaseCanvas.width, BaseCanvas.height);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);
    }
}
