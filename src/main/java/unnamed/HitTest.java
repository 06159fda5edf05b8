package unnamed;

public final class HitTest {

    /**
     * True when the rectangles {ax, ay, aw, ah} and {bx, by, bw, bh} overlap.
     */
    public static boolean hit(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }
}
