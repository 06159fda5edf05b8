package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated pictures cut from one image. The data file holds, on its first line, the frame width
 * and height, then one line per picture with the frames of the image that it shows in turn; each
 * line ends with a line break.
 */
public final class Sprite {

    /**
     * Data files already read, by path: every cell's sprite shares one.
     */
    private static final Hashtable rowsByPath = new Hashtable();
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int[][] pictures;
    private int picture;
    private int frame;
    private int frameDelay;
    private long lastFrameTime;

    public Sprite(String path, Image image) {
        this.image = image;
        Vector rows = (Vector) rowsByPath.get(path);
        if (rows == null) {
            rows = readRows(path);
            rowsByPath.put(path, rows);
        }
        int[] size = (int[]) rows.elementAt(0);
        frameWidth = size[0];
        frameHeight = size[1];
        pictures = new int[rows.size() - 1][];
        for (int i = 0; i < pictures.length; i++) {
            pictures[i] = (int[]) rows.elementAt(i + 1);
        }
    }

    public final void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    /**
     * Shows picture n; it starts over only when it changes.
     */
    public final void setFrame(int n) {
        if (n != picture) {
            picture = n;
            frame = 0;
            lastFrameTime = Clock.now;
        }
    }

    public final int getFrame() {
        return frame;
    }

    public final int getFrameCount() {
        return pictures[picture].length;
    }

    /**
     * Centred on x, y.
     */
    public final void paint(Graphics g, int x, int y) {
        ImageDraw.draw(g, image, x, y, pictures[picture][frame], frameWidth, frameHeight);
    }

    /**
     * Steps to the next frame once frameDelay has passed.
     */
    public final void update() {
        if (Clock.now - lastFrameTime >= frameDelay) {
            lastFrameTime = Clock.now;
            frame = (frame + 1) % pictures[picture].length;
        }
    }

    private static Vector readRows(String path) {
        Vector rows = new Vector();
        Vector row = new Vector();
        int number = -1;
        try {
            InputStream in = Sprite.class.getResourceAsStream(path);
            for (int ch = in.read(); ch != -1; ch = in.read()) {
                if (ch >= '0' && ch <= '9') {
                    number = Math.max(number, 0) * 10 + ch - '0';
                    continue;
                }
                if (number >= 0) {
                    row.addElement(new Integer(number));
                    number = -1;
                }
                if (ch == '\n' && row.size() > 0) {
                    int[] values = new int[row.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = ((Integer) row.elementAt(i)).intValue();
                    }
                    rows.addElement(values);
                    row = new Vector();
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
        return rows;
    }
}
