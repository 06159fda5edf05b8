/*
 * Checks two ways out of the main menu through the Phone test helper: choosing an item with LEFT
 * and FIRE and answering its dialogs, and pressing keys into the running game loop until the
 * MIDlet ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitItemAsksThenShowsLogoThenEnds() throws Exception {
        Phone.start();
        Phone.fresh();
        Phone.key(Phone.action(Phone.LEFT));
        Phone.key(Phone.action(Phone.FIRE));
        assertEquals(1, Phone.num(Phone.menu(), "state"));
        Phone.key(Phone.SOFT_LEFT);
        // The menu's state goes from 1 to 3 on the left soft key, and the right soft key then ends
        // the MIDlet.
        assertEquals(3, Phone.num(Phone.menu(), "state"));
        Phone.key(Phone.SOFT_RIGHT);
        assertNotSame(Phone.game, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void secondItemStopsTheLoopAndEnds() throws Exception {
        Phone.start();
        Phone.fresh();
        MIDletBridge.getMIDletAccess(Phone.game).startApp();
        Phone.host().keyPressed(Phone.action(Phone.RIGHT));
        Thread.sleep(300);
        Phone.host().keyPressed(Phone.action(Phone.FIRE));
        // Waits up to 40 × 50 ms = 2 s for the MIDlet to end; a null loop field means the run
        // loop's condition fails and it stops.
        for (int i = 0; i < 40 && MIDletBridge.getCurrentMIDlet() == Phone.game; i++) {
            Thread.sleep(50);
        }
        assertNotSame(Phone.game, MIDletBridge.getCurrentMIDlet());
        assertNull(Phone.get(Phone.game, "loop"));
    }
}
