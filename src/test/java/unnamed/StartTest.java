/*
 * Checks that start leaves the MIDlet's own loop running: a RIGHT sent straight to the host, with
 * no test tick, moves the menu from 0 to 2 within two seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startOpensMainMenuAndItsLoopReadsKeys() throws Exception {
        Phone.start();
        assertTrue(Phone.shown() instanceof MenuScreen);
        Phone.host().keyPressed(Phone.action(Phone.RIGHT));
        for (int i = 0; i < 40 && Phone.num(Phone.menu(), "menuIndex") == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, Phone.num(Phone.menu(), "menuIndex"));
    }
}
