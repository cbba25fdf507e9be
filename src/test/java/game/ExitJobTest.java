/*
 * Chooses the main menu entry reached after five DOWN presses and waits up to five seconds for the
 * emulator to stop reporting this MIDlet as current.
 */
package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 13: "离开游戏" shows a second of black, then the MIDlet ends. */
public class ExitJobTest extends GameHarness {
    @Test
    public void exitShowsBlackThenEndsTheMidlet() throws Exception {
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        Object display = get(type("zlib.w.GameMIDlet"), "display");
        // Right after the choice the canvas is still current and the MIDlet still runs.
        assertTrue(call(display, "getCurrent").getClass().getSimpleName().equals("MainCanvas"));
        assertTrue(MIDletBridge.getCurrentMIDlet() == midlet);
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == midlet) {
            assertTrue("the MIDlet did not end", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
