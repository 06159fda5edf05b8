package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Bordered labels, and the text box: text wrapped to its width, '*' a line break, scrolled a page
 * at a time.
 */
public final class TextDraw {

    private String text;
    private Vector lines = new Vector();
    private int top;
    private int visible = 1;

    /**
     * text in the second colour with a 1 px border in the first.
     */
    public static void draw(Graphics g, String text, int x, int y, int r1, int g1, int b1, int r2, int g2, int b2, int anchor) {
        g.setColor(r1, g1, b1);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                g.drawString(text, x + dx, y + dy, anchor);
            }
        }
        g.setColor(r2, g2, b2);
        g.drawString(text, x, y, anchor);
    }

    /**
     * The text box at x, y of w × h, in the colour set before, lineGap px between lines, each line
     * drawn with anchor (0 is TOP|LEFT). A different text starts at the top.
     */
    public final void draw(Graphics g, String text, int x, int y, int w, int h, int lineGap, int anchor) {
        Font font = g.getFont();
        if (!text.equals(this.text)) {
            this.text = text;
            lines = wrap(text, font, w);
            top = 0;
        }
        int lineHeight = font.getHeight() + lineGap;
        visible = Math.max(1, h / lineHeight);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int i = top; i < lines.size() && i < top + visible; i++) {
            g.drawString((String) lines.elementAt(i), x, y + (i - top) * lineHeight, anchor);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The text box starts at its top again.
     */
    public final void rewind() {
        top = 0;
    }

    /**
     * Scrolls the text box a page down (dy 1) or up (dy -1); wrapped text has no sideways scroll,
     * so dx is not used. True when it could not go further down.
     */
    public final boolean select(int dx, int dy) {
        if (dy > 0 && top + visible >= lines.size()) {
            return true;
        }
        top = Math.max(0, top + dy * visible);
        return false;
    }

    private static Vector wrap(String text, Font font, int w) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            char ch = i < text.length() ? text.charAt(i) : '*';
            if (ch == ' ' || ch == '*') {
                String word = text.substring(start, i);
                String joined = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && font.stringWidth(joined) > w) {
                    lines.addElement(line);
                    joined = word;
                }
                line = joined;
                start = i + 1;
                if (ch == '*') {
                    lines.addElement(line);
                    line = "";
                }
            }
        }
        return lines;
    }
}
