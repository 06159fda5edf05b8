/*
 * Drives the real main menu through Phone: each test starts from a fresh menu, sends keys or taps
 * (each followed by one tick) and checks the menu's index, state, sub state, the shown screen and
 * SaveData.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.bf.midlet.BF_MIDlet;

public class MenuTest {

    /**
     * Fields are read by name through reflection, so a rename in MenuScreen fails only at run
     * time.
     */
    private static int index() throws Exception {
        return Phone.num(Phone.menu(), "menuIndex");
    }

    private static int state() throws Exception {
        return Phone.num(Phone.menu(), "state");
    }

    private static int subState() throws Exception {
        return Phone.num(Phone.menu(), "subState");
    }

    @Test
    public void itemsCycleWithArrowsDigitsAndTapsSkippingContinueWithoutProgress() throws Exception {
        Phone.fresh();
        assertEquals(0, index());
        // With nothing saved, index 1 is skipped both ways, and LEFT from 0 wraps to the last
        // index, 6.
        Phone.key(Phone.action(Phone.RIGHT));
        assertEquals(2, index());
        Phone.key(Phone.action(Phone.UP));
        assertEquals(0, index());
        Phone.key(Phone.action(Phone.LEFT));
        assertEquals(6, index());
        Phone.key(Phone.action(Phone.DOWN));
        assertEquals(0, index());
        // Digits step too: '6', '8' reach 3 and '4', '2' return to 0.
        Phone.key('6');
        Phone.key('8');
        assertEquals(3, index());
        Phone.key('4');
        Phone.key('2');
        assertEquals(0, index());
        // Taps right and left of x=120 step the index; a tap at 120 picks item 0.
        Phone.tap(190, 270);
        assertEquals(2, index());
        Phone.tap(50, 270);
        assertEquals(0, index());
        Phone.tap(120, 270);
        assertSame(Phone.game.session, Phone.shown());
    }

    @Test
    public void continueStartsTheSavedLevelOverFromItsBanner() throws Exception {
        Phone.fresh();
        // After a save, showing the menu again plus a tick puts the cursor on index 1.
        SaveData.get().setLevel(3);
        Phone.game.showMainMenu();
        Phone.tick();
        assertEquals(1, index());
        Phone.key(Phone.action(Phone.FIRE));
        assertSame(Phone.game.session, Phone.shown());
        // The level restarts on its banner sub state, with score 0 and timeLeft 87.
        assertEquals(3, Phone.num(Phone.game.session, "level"));
        assertEquals(1, Phone.num(Phone.game.session, "screenSubState"));
        assertEquals(87, Phone.num(Phone.game.session, "timeLeft"));
        assertEquals(0, Phone.num(Phone.game.session, "score"));
    }

    @Test
    public void newGameOverSavedProgressAsksFirstAndYesResetsTheSave() throws Exception {
        Phone.fresh();
        SaveData.get().setLevel(3);
        SaveData.get().setStars(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0});
        Phone.game.showMainMenu();
        Phone.tick();
        // LEFT reaches index 0; FIRE asks first (state 0) and SOFT_RIGHT declines, leaving the
        // save untouched.
        Phone.key(Phone.action(Phone.LEFT));
        Phone.key(Phone.action(Phone.FIRE));
        assertEquals(0, state());
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(-1, state());
        assertEquals(3, SaveData.get().getLevel());
        Phone.key(Phone.action(Phone.FIRE));
        // SOFT_LEFT accepts: level 0 starts with pageMode 1 and the save's level and stars are
        // cleared.
        Phone.key(Phone.SOFT_LEFT);
        assertSame(Phone.game.session, Phone.shown());
        assertEquals(0, Phone.num(Phone.game.session, "level"));
        assertEquals(1, Phone.num(Phone.game.session, "pageMode"));
        assertEquals(0, SaveData.get().getLevel());
        assertArrayEquals(new int[9], SaveData.get().getStars());
    }

    @Test
    public void helpAndAboutPagesScrollToTheirEndAndSoundQuestionSetsSound() throws Exception {
        Phone.fresh();
        // RIGHT twice goes 0, 2, 3; FIRE opens sub state 3, whose text in the static Backdrop box
        // is longer than one page.
        Phone.key(Phone.action(Phone.RIGHT));
        Phone.key(Phone.action(Phone.RIGHT));
        Phone.key(Phone.action(Phone.FIRE));
        assertEquals(3, subState());
        TextDraw box = Backdrop.textDraw;
        int visible = Phone.num(box, "visible");
        assertTrue(((Vector) Phone.get(box, "lines")).size() > visible);
        // DOWN moves top by a whole page to the end; '8' then leaves it there.
        Phone.key(Phone.action(Phone.DOWN));
        assertEquals(visible, Phone.num(box, "top"));
        Phone.key('8');
        assertEquals(visible, Phone.num(box, "top"));
        Phone.tap(120, 100);
        assertEquals(0, Phone.num(box, "top"));
        Phone.tap(120, 200);
        assertEquals(visible, Phone.num(box, "top"));
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(-1, subState());
        // Index is still 3, so sub state 5 opens with the same box's top back at 0.
        Phone.key(Phone.action(Phone.RIGHT));
        Phone.key(Phone.action(Phone.RIGHT));
        Phone.key(Phone.action(Phone.FIRE));
        assertEquals(5, subState());
        assertEquals(0, Phone.num(box, "top"));
        Phone.tap(204, 301);
        assertEquals(-1, subState());
        Phone.key(Phone.action(Phone.LEFT));
        Phone.key(Phone.action(Phone.FIRE));
        assertEquals(4, subState());
        // In sub state 4, SOFT_RIGHT turns sound off; reopened, a bottom-left tap turns it on and
        // closes the page.
        Phone.key(Phone.SOFT_RIGHT);
        assertFalse(BF_MIDlet.soundEnabled);
        Phone.key(Phone.action(Phone.FIRE));
        Phone.tap(10, 300);
        assertTrue(BF_MIDlet.soundEnabled);
        assertEquals(-1, subState());
    }

    @Test
    public void piecesBoardOpensOnlyOnceAStarIsSaved() throws Exception {
        Phone.fresh();
        Phone.key('3');
        assertEquals(-1, state());
        SaveData.get().setStars(new int[] {0, 0, 1, 0, 0, 0, 0, 0, 0});
        // The star is read when the key comes, with no menu reshow.
        Phone.key('3');
        assertEquals(2, state());
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(-1, state());
        Phone.tap(120, 220);
        assertEquals(2, state());
    }
}
