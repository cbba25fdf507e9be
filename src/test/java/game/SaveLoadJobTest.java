/*
 * Drives saving from the pause menu and loading from the main menu's slot list, writing slots
 * directly with saveRMS where a test needs known contents. A slot holds a stage or, with recordMap
 * set to -1, a story scene; the survival entry loads a slot into stage 37 with waves of enemies.
 * Saving depends on PurchaseManager's stored count, which the save test sets and restores in
 * finally.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 9 and 10: the ten save slots, loading a slot, and survival. */
public class SaveLoadJobTest extends GameHarness {
    private static String label(int slot) throws Exception {
        return ((String[]) get(app(), "recordsSaveTime"))[slot];
    }

    private static byte[] purchases() throws Exception {
        return (byte[]) get(type("unnamed.PurchaseManager"), "recordData");
    }

    @Test
    public void savingAsksForThePurchaseThenWritesAndLabelsTheSlot() throws Exception {
        // The stage is marked cleared so that the save entry is not refused for remaining enemies.
        openStage(0, 0, true);
        key(SOFT_RIGHT);
        waitField(waitScreen("MenuScreen"), "state", (byte) 3);
        keys(DOWN, FIRE);
        Object slots = waitScreen("SaveLoadScreen");
        assertTrue(label(0).endsWith("无记录"));
        key(FIRE);
        // Refusing the purchase leaves the slot unwritten and the list back at state 0.
        assertTrue(answerForm(false));
        Thread.sleep(300);
        assertTrue(label(0).endsWith("无记录"));
        assertEquals(0, getInt(slots, "state"));
        // A saving count of 2 counts as bought, so the next FIRE writes slot 0 without a form.
        purchases()[1] = 2;
        try {
            key(FIRE);
            waitField(slots, "state", (byte) 2);
            assertTrue(label(0).startsWith("0  1周目 "));
            key(FIRE);
            waitField(slots, "state", (byte) 0);
            key(FIRE);
            waitField(slots, "state", (byte) 1);
            waitField(slots, "phase", (byte) 1);
            keys(DOWN, FIRE);
            waitField(slots, "state", (byte) 0);
        } finally {
            purchases()[1] = 0;
        }
    }

    @Test
    public void loadingAWrittenSlotRestoresItsStageOrStory() throws Exception {
        openStage(0, 0);
        set(app(), "money", 4321);
        set(app(), "recordMap", (byte) 0);
        // Slot 3 holds stage 0 with money 4321, slot 4 the story marker -1; money is then zeroed
        // so the load must restore it.
        call(app(), "saveRMS", 3);
        set(app(), "recordMap", (byte) -1);
        call(app(), "saveRMS", 4);
        set(app(), "money", 0);
        toMainMenu();
        keys(DOWN, FIRE);
        waitScreen("SaveLoadScreen");
        // Three DOWN presses move to slot 3; phase 1 is the confirmation that FIRE accepts.
        keys(DOWN, DOWN, DOWN, FIRE);
        waitField(screen(), "phase", (byte) 1);
        key(FIRE);
        Object game = waitStage(0);
        assertEquals(4321, getInt(app(), "money"));
        assertFalse((Boolean) get(game, "showIntro"));
        // A loaded stage skips its intro and starts the player at base plus additional HP.
        assertEquals(getInt(app(), "baseHP") + getInt(app(), "additionalHP"), getInt(player(), "health"));
        toMainMenu();
        keys(DOWN, FIRE);
        waitScreen("SaveLoadScreen");
        keys(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        assertEquals(1, getInt(waitScreen("StoryScene"), "chapter"));
    }

    @Test
    public void survivalLoadsASlotIntoWavesOfEnemiesAndRefusesSaving() throws Exception {
        openStage(0, 0);
        call(app(), "saveRMS", 5);
        toMainMenu();
        keys(DOWN, DOWN, FIRE);
        waitScreen("SaveLoadScreen");
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        Object game = waitStage(37);
        assertEquals(153600, getInt(player(), "cash"));
        java.util.Vector<?> objects = (java.util.Vector<?>) get(game, "objects");
        Object[] wave = objects.toArray();
        assertTrue(getInt(game, "enemyCount") > 0);
        for (Object o : wave) {
            // Every object of the first wave takes a 999999-point hit.
            call(o, "takeHit", 999999, 0, 0, 0);
        }
        long end = System.currentTimeMillis() + 10000;
        // The next wave has come once the first object is gone and enemies are counted again.
        while (objects.contains(wave[0]) || getInt(game, "enemyCount") == 0) {
            assertTrue("no second wave", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        key(SOFT_RIGHT);
        Object pause = waitScreen("MenuScreen");
        waitField(pause, "state", (byte) 3);
        keys(DOWN, FIRE);
        waitField(pause, "state", (byte) 5);
        assertEquals("生存模式无法保存游戏", get(pause, "dialogText"));
    }
}
