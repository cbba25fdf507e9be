/*
 * Opens stage 0, brings up the pause menu with the right soft key and walks its entries: resume,
 * save (refused while enemies remain), three entries that open other screens and come back, and
 * one that needs a confirmation before leaving for the main menu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 6: the pause menu of a stage. */
public class PauseJobTest extends GameHarness {
    private Object pause() throws Exception {
        key(SOFT_RIGHT);
        Object pause = waitScreen("MenuScreen");
        waitField(pause, "state", (byte) 3);
        return pause;
    }

    /** Opens the pause entry and comes back from the screen it opens with the right soft key. */
    private void openAndComeBack(Object pause, int entry, String screen) throws Exception {
        set(pause, "menuIndex", (byte) entry);
        key(FIRE);
        Object opened = waitScreen(screen);
        // The opened screen is ready at state 1, except that entry 3's menu screen uses state 2.
        waitField(opened, "state", (byte) (screen.equals("ItemShopScreen") ? 1 : entry == 3 ? 2 : 1));
        key(SOFT_RIGHT);
        assertSame(pause, waitScreen("MenuScreen"));
    }

    @Test
    public void pauseMenuEntriesOpenTheirScreensAndComeBack() throws Exception {
        Object game = openStage(0, 0);
        Object pause = pause();
        key(FIRE);
        assertSame(game, waitScreen("Game"));
        pause = pause();
        key(DOWN);
        key(FIRE);
        waitField(pause, "state", (byte) 5);
        assertEquals("必须清除所有敌人才能保存", get(pause, "dialogText"));
        key(FIRE);
        waitField(pause, "state", (byte) 3);
        openAndComeBack(pause, 2, "ItemShopScreen");
        openAndComeBack(pause, 3, "MenuScreen");
        openAndComeBack(pause, 4, "MenuScreen");
        set(pause, "menuIndex", (byte) 5);
        key(FIRE);
        // transitionPhase 1 is the confirmation; DOWN and FIRE back out to the menu, and FIRE
        // twice more leaves for the main menu.
        waitField(pause, "transitionPhase", (byte) 1);
        keys(DOWN, FIRE);
        waitField(pause, "state", (byte) 3);
        key(FIRE);
        waitField(pause, "transitionPhase", (byte) 1);
        key(FIRE);
        waitScreen("OptionScreen");
    }
}
