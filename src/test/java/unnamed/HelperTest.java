/*
 * Checks the helpers on keys '1', '3' and '9' and the falling special piece, through the Phone
 * test helper and the screen's fields. Each key helper works twice per level; a third press is
 * refused.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelperTest {

    private static int num(String name) throws Exception {
        return Phone.num(Phone.game.session, name);
    }

    /**
     * The total of all gem counts; it grows by one for each cell the hammer clears.
     */
    private static int collectedSum() throws Exception {
        int sum = 0;
        int[] collected = (int[]) Phone.get(Phone.game.session, "gemCollected");
        for (int i = 0; i < collected.length; i++) {
            sum += collected[i];
        }
        return sum;
    }

    private static boolean armed() throws Exception {
        return ((Boolean) Phone.get(Phone.game.session, "bonusActive")).booleanValue();
    }

    @Test
    public void magnifierMarksEveryCellWithAMatchingSwapForThreeSecondsTwicePerLevel() throws Exception {
        Phone.play(1);
        Phone.rowOfSixAfterSwap();
        Phone.key('1');
        int[][] marks = (int[][]) Phone.get(Phone.game.session, "shakeFlags");
        int[][] expected = new int[7][8];
        // These are the four cells whose swap would complete a match on this board.
        expected[0][1] = expected[0][2] = expected[1][1] = expected[1][2] = 1;
        assertArrayEquals(expected, marks);
        // After 3.1 s all marks are cleared; the second use marks again, and the third press
        // leaves the count at 0.
        Phone.run(3100);
        assertArrayEquals(new int[7][8], marks);
        Phone.key('1');
        Phone.key('1');
        assertEquals(0, num("magnifierUses"));
        assertEquals(1, marks[0][1]);
    }

    @Test
    public void hammerClearsThreeByThreeOnSelectOrAfterTenSecondsTwicePerLevel() throws Exception {
        Phone.play(1);
        // Three rounds of '6' and '8' bring the centre to row 3, column 3, so '5' clears rows 2–4
        // and columns 2–4: nine gems.
        for (int i = 0; i < 3; i++) {
            Phone.key('6');
            Phone.key('8');
        }
        Phone.key('3');
        assertTrue(armed());
        int sum = collectedSum();
        Phone.key('5');
        assertFalse(armed());
        assertEquals(sum + 9, collectedSum());
        for (int r = 2; r <= 4; r++) {
            for (int c = 2; c <= 4; c++) {
                assertEquals(-1, Phone.type(r, c));
            }
        }

        Phone.run(2000);
        Phone.board(Phone.board());
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.action(Phone.UP));
            Phone.key(Phone.action(Phone.LEFT));
        }
        Phone.key('3');
        sum = collectedSum();
        // Armed at the corner and left alone, the hammer still waits at 9.8 s and fires by 10.1 s;
        // only 2 × 2 of its 3 × 3 lies on the board, so four gems are counted.
        Phone.run(9800);
        assertTrue(armed());
        Phone.run(300);
        assertFalse(armed());
        assertEquals(sum + 4, collectedSum());
        Phone.run(2000);
        Phone.key('3');
        assertFalse(armed());
        assertEquals(0, num("hammerUses"));
    }

    @Test
    public void timeHelperAddsTwentySecondsUpToTheLevelLimitTwicePerLevel() throws Exception {
        Phone.play(1);
        Phone.set(Phone.game.session, "timeLeft", new Integer(60));
        Phone.key('9');
        // 60 + 20 = 80; the second use would reach 100 but stops at level 1's limit of 89, and a
        // third press changes nothing.
        assertEquals(80, num("timeLeft"));
        Phone.tap(222, 268);
        assertEquals(89, num("timeLeft"));
        Phone.set(Phone.game.session, "timeLeft", new Integer(60));
        Phone.key('9');
        assertEquals(60, num("timeLeft"));
    }

    @Test
    public void specialPieceDropsAfterTenSecondsAndSavesItsStarInTheBottomRow() throws Exception {
        Phone.play(5);
        // No special piece by 7 s; by 8.2 s a type 8 gem sits in row 0.
        Phone.run(7000);
        assertEquals(-1, num("spawnGem"));
        Phone.run(1200);
        assertEquals(8, num("spawnGem"));
        int column = -1;
        for (int c = 0; c < 8; c++) {
            if (Phone.type(0, c) == 8) {
                column = c;
            }
        }
        assertTrue(column >= 0);
        int[][][] cells = (int[][][]) Phone.get(Phone.game.session, "cellData");
        // Emptying the cells below lets the piece fall to the bottom row, which sets level 5's
        // star (slot 1 of nine) and spawnDone.
        for (int r = 1; r < 7; r++) {
            cells[r][column][0] = -1;
        }
        for (int i = 0; i < 200 && SaveData.get().getStars()[1] == 0; i++) {
            Phone.tick();
        }
        assertArrayEquals(new int[] {0, 1, 0, 0, 0, 0, 0, 0, 0}, SaveData.get().getStars());
        assertTrue(((Boolean) Phone.get(Phone.game.session, "spawnDone")).booleanValue());
    }
}
