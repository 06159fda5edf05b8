/*
 * Checks that a cleared level survives a restart: with the file record store, level 0 is cleared
 * in this JVM, then a second JVM runs Phone.main and prints what its menu and Continue show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SaveTest {

    @Test
    public void clearedLevelOutlivesARestartAndContinueResumesIt() throws Exception {
        Phone.start("--rms", "file");
        Phone.fresh();
        Phone.key(Phone.action(Phone.FIRE));
        Phone.key(Phone.SOFT_RIGHT);
        Phone.run(2100);
        // Setting every gem count to 3 lets the next ticks finish the level and save level 1.
        int[] collected = (int[]) Phone.get(Phone.game.session, "gemCollected");
        for (int i = 0; i < collected.length; i++) {
            collected[i] = 3;
        }
        Phone.run(2200);
        assertEquals(1, SaveData.get().getLevel());

        Process phone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                "-Duser.home=" + System.getProperty("user.home"), Phone.class.getName())
                .redirectErrorStream(true).start();
        InputStream in = phone.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Output is read to the end before waitFor, so the child does not block on a full pipe.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        assertTrue(phone.waitFor(60, TimeUnit.SECONDS));
        String printed = out.toString("UTF-8");
        assertTrue(printed, printed.contains("menu 1"));
        assertTrue(printed, printed.contains("level 1 1"));
    }
}
