package game;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** PurchaseManager: the stored counts against the price, and the payment form's answers. */
public class PurchaseRulesTest extends GameHarness {
    private byte[] saved;

    private static byte[] counts() throws Exception {
        return (byte[]) get(type("unnamed.PurchaseManager"), "recordData");
    }

    private static boolean unlocked(int kind) throws Exception {
        return (Boolean) call(type("unnamed.PurchaseManager"), "isUnlocked", (byte) kind);
    }

    /** Runs unlockItem(kind) on its own thread, answers the form, and returns its result. */
    private static boolean unlock(final int kind, boolean yes) throws Exception {
        final Object[] result = new Object[1];
        Thread t = new Thread(() -> {
            try {
                result[0] = call(type("unnamed.PurchaseManager"), "unlockItem", (byte) kind);
            } catch (Exception e) {
                result[0] = e;
            }
        });
        t.start();
        assertTrue("no payment form", answerForm(yes));
        if (yes) {
            confirmForm();
        }
        t.join(15000);
        assertFalse("unlockItem did not return", t.isAlive());
        Object display = get(type("zlib.w.GameMIDlet"), "display");
        for (int i = 0; i < 100 && call(display, "getCurrent") != canvas(); i++) {
            Thread.sleep(20);
        }
        assertSame("the game screen is not shown again", canvas(), call(display, "getCurrent"));
        return (Boolean) result[0];
    }

    @Before
    public void keepCounts() throws Exception {
        saved = counts().clone();
    }

    @After
    public void restoreCounts() throws Exception {
        System.arraycopy(saved, 0, counts(), 0, saved.length);
        call(type("unnamed.PurchaseManager"), "saveProgress");
    }

    @Test
    public void refusedPurchaseStaysLocked() throws Exception {
        byte[] c = counts();
        c[0] = 0;
        c[1] = 0;
        // points (0) are used up only when bought: a refusal costs nothing
        assertFalse(unlock(0, false));
        assertEquals(0, c[0]);
        // saving (1) is retryable: the count stays
        assertFalse(unlock(1, false));
        assertEquals(0, c[1]);
        assertFalse(unlocked(1));
        c[1] = 1;
        assertFalse(unlocked(1));
        c[1] = 2;
        assertTrue(unlocked(1));
    }

    @Test
    public void failedTextMessageAnswersUnpaid() throws Exception {
        byte[] c = counts();
        c[2] = 0;
        c[3] = 0;
        assertFalse(unlock(3, true));
        assertEquals(0, c[3]);
        assertFalse(unlocked(3));
        // revive (2) is not retryable, and an unsent message costs nothing
        assertFalse(unlock(2, true));
        assertEquals(0, c[2]);
    }
}
