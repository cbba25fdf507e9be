/*
 * Checks the bag that '0' opens during a stage, using GameHarness reflection helpers. Each test
 * opens stage 0, gives the player extra items and waits for ItemShopScreen to reach state 1. It
 * then moves the cursor with UP and DOWN, presses FIRE and reads the message and the fields of the
 * app, the player and the weapon. The cases are equipping weapons and armour, an upgrade that
 * works only once, healing, throwing items away, and an empty bag.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: the bag ('0' in a stage). */
public class BagJobTest extends GameHarness {
    private Object bag, items, player;

    /**
     * Each id in extra is acquired once before the bag opens, so it shows up as a row.
     */
    private void openBag(int... extra) throws Exception {
        openStage(0, 0, true);
        items = get(app(), "items");
        player = player();
        for (int id : extra) {
            call(items, "acquire", id, 1);
        }
        key('0');
        bag = waitScreen("ItemShopScreen");
        waitField(bag, "state", (byte) 1);
    }

    private void select(int id) throws Exception {
        int row = 0;
        // Column 0 of a row is the item id. The assert fails the test if no row holds the id.
        while (((int[]) call(bag, "getRow", row))[0] != id) {
            assertTrue(++row < getInt(bag, "visibleCount"));
        }
        // Steps one row at a time until the cursor reaches the target row.
        while (getInt(bag, "cursorRow") != row) {
            key(getInt(bag, "cursorRow") < row ? DOWN : UP);
        }
    }

    /** FIRE (after F1 to throw away) on the item's row; returns the message shown, or null. */
    private String act(int id, boolean throwAway) throws Exception {
        select(id);
        if (throwAway) {
            key(SOFT_LEFT);
            waitField(bag, "animPhase", (byte) 1);
        }
        key(FIRE);
        // Polls every 20 ms, at most 250 times (about 5 s), while the state is still 5 after a
        // throw-away or 1 otherwise.
        for (int i = 0; getInt(bag, "state") == (throwAway ? 5 : 1); i++) {
            assertTrue(i < 250);
            Thread.sleep(20);
        }
        // Back in state 1 with no message in between, so the action showed nothing.
        if (getInt(bag, "state") == 1) {
            return null;
        }
        // FIRE closes the message only after animPhase reaches 1. The text is read once the list
        // is back in state 1.
        waitField(bag, "animPhase", (byte) 1);
        key(FIRE);
        waitField(bag, "state", (byte) 1);
        return (String) get(bag, "message");
    }

    private int count(int id) throws Exception {
        return (Integer) call(items, "count", id);
    }

    @Test
    public void listsTheBagEquipsWeaponAndArmourAndCloses() throws Exception {
        openBag(14);
        Object game = world();
        assertEquals(8, getInt(bag, "visibleCount"));
        assertEquals(16, call(type("unnamed.ItemDef"), "getTotal"));
        // G17 is item 3, and equipping it makes weaponData[0] the player's weapon.
        assertEquals("装备了G17", act(3, false));
        assertEquals(3, getInt(app(), "eqWeapon"));
        assertSame(((Object[]) get(app(), "weaponData"))[0], get(player, "weapon"));
        set(player, "health", getInt(player, "maxHealth") / 2);
        assertEquals("装备了黑鹰背心", act(14, false));
        assertEquals(14, getInt(app(), "eqArmor"));
        assertEquals(100, getInt(app(), "additionalHP"));
        // After the armour raises additionalHP to 100, health still equals half of maxHealth.
        assertEquals(getInt(player, "maxHealth") / 2, getInt(player, "health"));
        assertEquals(12, call(type("unnamed.ItemDef"), "getTotal"));
        assertEquals("装备了特战服", act(13, false));
        assertEquals(16, call(type("unnamed.ItemDef"), "getTotal"));
        key('0');
        assertSame(game, waitStage(0));
    }

    @Test
    public void anUpgradeWorksOnceAndAMedicineHealsUpToTheMaximum() throws Exception {
        openBag(2);
        Object g17 = ((Object[]) get(app(), "weaponData"))[0];
        assertEquals("装备了G17加长型弹匣", act(2, false));
        assertEquals(30, getInt(g17, "magazineSize"));
        assertEquals(0, count(2));
        // A second copy of the upgrade is refused and stays in the bag, so its count remains 1.
        call(items, "acquire", 2, 1);
        waitField(bag, "visibleCount", 8);
        assertEquals("无法装备", act(2, false));
        assertEquals(1, count(2));
        set(player, "health", 100);
        call(player, "updateHealthBar");
        assertEquals("生命力恢复了", act(18, false));
        assertEquals(getInt(player, "maxHealth"), getInt(player, "health"));
        assertEquals(1, count(18));
        key('0');
        waitField(waitStage(0), "healthBand", 0);
    }

    @Test
    public void throwingAwayAsksAndSparesEquippedItems() throws Exception {
        openBag();
        // The equipped item 13 is refused with a message. Item 16 goes without one and leaves 6
        // rows.
        assertEquals("该道具正在装备", act(13, true));
        assertEquals(1, count(13));
        assertNull(act(16, true));
        assertEquals(0, count(16));
        waitField(bag, "visibleCount", 6);
        // an empty bag has nothing to throw away
        set(items, "slotCount", 0);
        waitField(bag, "visibleCount", 0);
        key(SOFT_LEFT);
        waitField(bag, "animPhase", (byte) 1);
        key(FIRE);
        waitField(bag, "state", (byte) 1);
    }
}
