package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads images and draws them whole, transformed, as frames cut from a sheet, or as numbers from
 * a strip of the digits 0–9.
 */
public final class ImageDraw {

    public final Image load(String path, String name) {
        try {
            return Image.createImage(path + name);
        } catch (IOException e) {
            throw new RuntimeException(path + name);
        }
    }

    public static void draw(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    /**
     * transform is a MIDP Sprite transform, e.g. 2 mirrors.
     */
    public static void draw(Graphics g, Image image, int x, int y, int anchor, int transform) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    /**
     * Frame frame of a sheet of w × h frames, counted along the rows, centred on x, y.
     */
    public static void draw(Graphics g, Image image, int x, int y, int frame, int w, int h) {
        int columns = image.getWidth() / w;
        g.drawRegion(image, frame % columns * w, frame / columns * h, w, h, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int gap) {
        drawNumber(g, digits, value, x, y, 0, gap);
    }

    /**
     * The number starts at x, y (top left), padded with leading zeros to count digits, gap px
     * between digits.
     */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int count, int gap) {
        String number = String.valueOf(value);
        while (number.length() < count) {
            number = "0" + number;
        }
        int w = digits.getWidth() / 10;
        for (int i = 0; i < number.length(); i++) {
            g.drawRegion(digits, (number.charAt(i) - '0') * w, 0, w, digits.getHeight(), 0, x + i * (w + gap), y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
