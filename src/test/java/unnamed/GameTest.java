/*
 * Drives the game screen through the Phone test helper, reading and writing its fields by name.
 * The tests cover the tutorial flow, swaps by keys and by taps, level clear and game end, the
 * timer, the pause menu, the hint reshuffle and the idle sparkle. Each test starts from
 * Phone.fresh or Phone.play, then presses keys, taps or runs the clock, and asserts on fields.
 * Cells are row, column on a 7 × 8 board, and -1 means empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.bf.midlet.BF_MIDlet;

public class GameTest {

    private static int num(String name) throws Exception {
        return Phone.num(Phone.game.session, name);
    }

    /**
     * The screen's per-type gem counts; tests also write into this array to fake progress.
     */
    private static int[] collected() throws Exception {
        return (int[]) Phone.get(Phone.game.session, "gemCollected");
    }

    /**
     * Ticks until gem type has been collected count more times.
     */
    private static void collect(int type, int count) throws Exception {
        // The goal counts from the current total, so earlier matches are not counted; after 40
        // ticks the assert reports any shortfall.
        int goal = collected()[type] + count;
        for (int i = 0; i < 40 && collected()[type] < goal; i++) {
            Phone.tick();
        }
        assertEquals(goal, collected()[type]);
    }

    private static boolean full() throws Exception {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                if (Phone.type(r, c) == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * From the main menu: a new game, "Да" to the tutorial, then "Далее" until the level banner;
     * answers the number of "Далее" presses.
     */
    private static int tutorialPages() throws Exception {
        Phone.key(Phone.action(Phone.FIRE));
        assertSame(Phone.game.session, Phone.shown());
        assertEquals(1, num("pageMode"));
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(0, num("screenSubState"));
        int pages = 0;
        // Sub-state 0 lasts while tutorial pages remain, and 1 means the level banner is up; the
        // 50-press cap makes a tutorial that never ends fail instead of hang.
        while (num("screenSubState") == 0 && pages < 50) {
            Phone.key(Phone.SOFT_LEFT);
            pages++;
        }
        assertEquals(1, num("screenSubState"));
        return pages;
    }

    @Test
    public void newGameAsksForTutorialThatPagesToItsEndThenBannerThenPlay() throws Exception {
        Phone.fresh();
        int pages = tutorialPages();
        assertTrue(pages > 2);
        Phone.run(2100);
        assertEquals(2, num("screenSubState"));

        // each new game of the session opens the tutorial on its first page
        Phone.game.showMainMenu();
        Phone.tick();
        assertEquals(pages, tutorialPages());
        Phone.game.showMainMenu();
        Phone.tick();
        Phone.key(Phone.action(Phone.FIRE));
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.SOFT_LEFT);
        // Leaving after one page with the right soft key still reaches the banner, and the next
        // new game again counts every page.
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(1, num("screenSubState"));
        Phone.game.showMainMenu();
        Phone.tick();
        assertEquals(pages, tutorialPages());
        Phone.game.showMainMenu();
        Phone.tick();
        Phone.key(Phone.action(Phone.FIRE));
        // Refusing the tutorial closes its question (pageMode -1) and goes straight to the banner.
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(-1, num("pageMode"));
        assertEquals(1, num("screenSubState"));
    }

    @Test
    public void swapByKeysRemovesThreeInARowWithScoreAndTimeThenRefills() throws Exception {
        Phone.play(1);
        Phone.rowOfSixAfterSwap();
        Phone.set(Phone.game.session, "timeLeft", new Integer(50));
        int score = num("score");
        Phone.key(Phone.action(Phone.RIGHT));
        Phone.key('6');
        Phone.key(Phone.action(Phone.FIRE));
        Phone.key(Phone.action(Phone.DOWN));
        assertEquals(1, num("cursorRow"));
        assertEquals(2, num("cursorCol"));
        collect(6, 3);
        // Three 6s add 3 × 20 = 60 when 6 is the target type, else 3 × 10 = 30; timeLeft goes from
        // 50 to 53.
        assertEquals(score + 3 * (num("targetGemType") == 6 ? 20 : 10), num("score"));
        assertEquals(53, num("timeLeft"));
        // The matched cells are empty at once, and within 100 ticks every cell must be filled
        // again.
        assertEquals(-1, Phone.type(0, 0));
        for (int i = 0; i < 100 && !full(); i++) {
            Phone.tick();
        }
        assertTrue(full());
    }

    @Test
    public void tapsSelectACellAndSwapItWithANeighbourIntoAColumn() throws Exception {
        Phone.play(1);
        int[][] board = Phone.board();
        board[1][7] = 6;
        board[3][6] = 6;
        Phone.board(board);
        // Taps use a 23 px pitch from 29, 159, so row 3, column 6 is tapped at 167, 228; the first
        // tap only selects.
        Phone.tap(29 + 6 * 23, 159 + 3 * 23);
        assertTrue(((Boolean) Phone.get(Phone.game.session, "swapSelected")).booleanValue());
        // The planted 6 moves from (3, 6) to (3, 7) and, with the 6 at (1, 7) and the cell
        // between, makes three 6s, so both end empty.
        Phone.tap(29 + 7 * 23, 159 + 3 * 23);
        collect(6, 3);
        assertEquals(-1, Phone.type(1, 7));
        assertEquals(-1, Phone.type(3, 7));
    }

    @Test
    public void swapWithoutMatchSlidesBack() throws Exception {
        Phone.play(1);
        int score = num("score");
        Phone.key(Phone.action(Phone.FIRE));
        Phone.key(Phone.action(Phone.RIGHT));
        assertEquals(1, Phone.type(0, 0));
        // The unmatched pair shows swapped at once, 1 at (0, 0); after 600 ms it is back to 0 and
        // 1, with the score unchanged.
        Phone.run(600);
        assertEquals(0, Phone.type(0, 0));
        assertEquals(1, Phone.type(0, 1));
        assertEquals(score, num("score"));
    }

    @Test
    public void meetingEveryGoalClearsTheLevelAndSavesTheNextAfterTheLastTheGameEnds() throws Exception {
        Phone.play(1);
        Phone.rowOfSixAfterSwap();
        int[] collected = collected();
        for (int i = 0; i < 6; i++) {
            collected[i] = 4;
        }
        // These counts alone leave the level running after a tick (screenState 1).
        collected[6] = 1;
        Phone.tick();
        assertEquals(1, num("screenState"));
        Phone.key('6');
        Phone.key('6');
        Phone.key('5');
        Phone.key('8');
        // The three 6s meet the last goal: screenState becomes 3, and 2100 ms later level 2 is
        // current and saved, with its banner up.
        collect(6, 3);
        Phone.tick();
        assertEquals(3, num("screenState"));
        Phone.run(2100);
        assertEquals(2, num("level"));
        assertEquals(2, SaveData.get().getLevel());
        assertEquals(1, num("screenState"));
        assertEquals(1, num("screenSubState"));

        // At level 44, meeting every goal leads to screenState 5 instead of a next level; the
        // right soft key there returns to the main menu.
        Phone.play(44);
        collected = collected();
        for (int i = 0; i < 7; i++) {
            collected[i] = 47;
        }
        Phone.run(2200);
        assertEquals(5, num("screenState"));
        Phone.key(Phone.SOFT_RIGHT);
        assertTrue(Phone.shown() instanceof MenuScreen);
    }

    @Test
    public void timeRunningOutShowsGameOverThenTheMainMenu() throws Exception {
        Phone.play(1);
        Phone.set(Phone.game.session, "timeLeft", new Integer(2));
        // With 2 s left, the level still plays after one second; after the next, timeLeft is 0 and
        // state 4 shows, where a tap at 204, 301 leads to the main menu.
        Phone.run(1000);
        assertEquals(1, num("screenState"));
        Phone.run(1000);
        assertEquals(4, num("screenState"));
        assertEquals(0, num("timeLeft"));
        Phone.tap(204, 301);
        assertTrue(Phone.shown() instanceof MenuScreen);
    }

    @Test
    public void pauseMenuResumesShowsControlsSetsSoundAndReturnsToMenuAfterConfirming() throws Exception {
        Phone.play(1);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(2, num("screenState"));
        int time = num("timeLeft");
        Phone.run(3000);
        assertEquals(time, num("timeLeft"));
        Phone.key(Phone.action(Phone.FIRE));
        assertEquals(1, num("screenState"));
        Phone.key(Phone.SOFT_RIGHT);
        Phone.key(Phone.action(Phone.UP));
        assertEquals(3, num("menuIndex"));
        // Pause-menu items are tapped by position: y = 128 + 22 + 9 lies in item 1, which opens,
        // and the right soft key closes it.
        Phone.tap(120, 128 + 22 + 9);
        assertEquals(1, num("openedMenuIndex"));
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(-1, num("openedMenuIndex"));
        Phone.key(Phone.action(Phone.DOWN));
        Phone.key(Phone.action(Phone.FIRE));
        assertEquals(2, num("openedMenuIndex"));
        // At the sound question, the right answer turns sound off; after FIRE reopens it, the left
        // answer turns sound on, in the order of Strings.hints.
        Phone.key(Phone.SOFT_RIGHT);
        assertFalse(BF_MIDlet.soundEnabled);
        Phone.key(Phone.action(Phone.FIRE));
        Phone.key(Phone.SOFT_LEFT);
        assertTrue(BF_MIDlet.soundEnabled);
        Phone.key(Phone.action(Phone.DOWN));
        Phone.key(Phone.action(Phone.FIRE));
        // The next item opens a text page that the right soft key closes without leaving the
        // level; FIRE and then the left soft key lead to the main menu.
        assertEquals(0, num("pageMode"));
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(-1, num("pageMode"));
        assertSame(Phone.game.session, Phone.shown());
        Phone.key(Phone.action(Phone.FIRE));
        Phone.key(Phone.SOFT_LEFT);
        assertTrue(Phone.shown() instanceof MenuScreen);
    }

    @Test
    public void hidingARunningLevelOpensThePauseMenu() throws Exception {
        Phone.play(1);
        // Calling pauseApp pauses a running level through onHide; after FIRE resumes it, hiding
        // the canvas behind a Form must pause it again.
        MIDletBridge.getMIDletAccess(Phone.game).pauseApp();
        assertEquals(2, num("screenState"));
        Phone.key(Phone.action(Phone.FIRE));
        assertEquals(1, num("screenState"));
        Display.getDisplay(Phone.game).setCurrent(new Form(""));
        // The host hides the canvas in an event that showing the form sends.
        Phone.sync();
        Phone.sync();
        assertEquals(2, num("screenState"));
    }

    @Test
    public void boardWithoutASwapIsReshuffledAfterFifteenSeconds() throws Exception {
        Phone.play(1);
        Phone.rowOfSixAfterSwap();
        Phone.set(Phone.game.session, "lastHintCheck", new Long(Phone.now - 15000));
        // On this board, which has a matching swap, a hint check that is due leaves (0, 0) and (0,
        // 2) unchanged.
        Phone.tick();
        assertEquals(6, Phone.type(0, 0));
        assertEquals(2, Phone.type(0, 2));
        Phone.board(Phone.board());
        // After Phone.board() is written back, 15 s of running must change at least one cell
        // compared with that board.
        Phone.run(15000);
        int changed = 0;
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                if (Phone.type(r, c) != Phone.board()[r][c]) {
                    changed++;
                }
            }
        }
        assertTrue(changed > 0);
    }

    @Test
    public void idleGemsNowAndThenSparkleAndGoBackToIdleWhileTheCursorCellShowsItsOwnFrame() throws Exception {
        Phone.play(1);
        int[][][] states = (int[][][]) Phone.get(Phone.game.session, "cellAnimState");
        Sprite[][] sprites = (Sprite[][]) Phone.get(Phone.game.session, "cellSprites");
        int sparkling = 0;
        // The array is read again after each tick; state 2 marks a sparkling cell, and one must
        // appear within 150 ticks.
        for (int i = 0; i < 150 && sparkling == 0; i++) {
            Phone.tick();
            for (int r = 0; r < 7; r++) {
                for (int c = 0; c < 8; c++) {
                    sparkling += states[r][c][0] == 2 ? 1 : 0;
                }
            }
        }
        assertTrue(sparkling > 0);
        // After 300 ms every sparkle has ended: the cursor cell (0, 0) is in state 1 and the
        // others are in 0, and each sprite shows picture type × 3 + state, e.g. 13 for a type 4
        // gem under the cursor.
        Phone.run(300);
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                assertEquals(r == 0 && c == 0 ? 1 : 0, states[r][c][0]);
                assertEquals(Phone.type(r, c) * 3 + states[r][c][0], Phone.num(sprites[r][c], "picture"));
            }
        }
    }
}
