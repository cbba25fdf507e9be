/*
 * Kills the player in stage 0 by zeroing its health and answers the revive payment form that
 * follows; refusing must lead to the main menu, paying to the player standing again in the same
 * stage at full health.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: death offers the revive purchase; unpaid, back to the main menu. */
public class DeathJobTest extends GameHarness {
    private Object dieAndAnswer(boolean yes) throws Exception {
        Object game = openStage(0, 0);
        set(player(), "health", 0);
        assertTrue("no revive offer", answerForm(yes));
        if (yes) {
            confirmForm();
        }
        return game;
    }

    @Test
    public void unpaidReviveGoesBackToTheMainMenu() throws Exception {
        dieAndAnswer(false);
        waitScreen("OptionScreen");
    }

    @Test
    public void paidReviveStandsThePlayerUpAtFullHealth() throws Exception {
        // The static flag makes the emulator's message send succeed; it is cleared in finally so
        // later tests again see unpaid sends.
        org.microemu.cldc.sms.Connection.paying = true;
        try {
            Object game = dieAndAnswer(true);
            Object player = player();
            waitField(player, "health", getInt(player, "maxHealth"));
            Thread.sleep(300);
            assertTrue(screen() == game);
            assertEquals((byte) 0, get(player, "controlState"));
            assertEquals(0, getInt(get(player, "renderer"), "loopFrame"));
        } finally {
            org.microemu.cldc.sms.Connection.paying = false;
        }
    }
}
