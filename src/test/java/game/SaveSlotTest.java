/*
 * Checks that one save slot carries the whole game state through the record store, using the
 * reflection helpers from GameHarness. The test picks the highest-numbered empty slot and fills
 * every field that saved() reads with distinct values. It then saves, scrambles the state, reads
 * the labels back from the store, loads the slot, and compares the saved() text from before and
 * after. The finally block puts back the empty label, recordLast and round, then writes the slot
 * labels again so that later tests find the slot empty.
 */
package game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** GameMain.saveRMS / loadRMS / getRMSInfo: a slot keeps every saved field, and its label. */
public class SaveSlotTest extends GameHarness {
    /**
     * Suffix that marks a slot label as empty; an empty label is the slot number, two spaces, then
     * this text.
     */
    private static final String EMPTY = "\u65e0\u8bb0\u5f55";

    /** Every field a slot holds, as text. */
    private static String saved(Object app) throws Exception {
        // Builds one string from every saved field, so a single equality check covers the whole
        // state and a failure shows which part differs.
        StringBuilder s = new StringBuilder();
        for (String f : new String[]{"round", "money", "additionalHP", "baseHP", "eqArmor", "eqWeapon", "figureImageID", "haveVIP", "playerAni", "recordMap"}) {
            s.append(f).append('=').append(get(app, f)).append(' ');
        }
        Object bag = get(app, "items");
        // The bag is written as its capacity and then each slot as idxcount in getSlot order, so
        // slot order counts as well as contents.
        s.append("bag ").append(call(bag, "getCapacity"));
        for (int i = 0; i < getInt(bag, "slotCount"); i++) {
            int[] slot = (int[]) call(bag, "getSlot", i);
            s.append(' ').append(slot[0]).append('x').append(slot[1]);
        }
        for (Object w : (Object[]) get(app, "weaponData")) {
            // Each declared field of each weapon record is read by reflection, so a field added to
            // that class is compared without changing this method.
            for (Field f : w.getClass().getDeclaredFields()) {
                s.append(' ').append(f.getName()).append('=').append(get(w, f.getName()));
            }
        }
        s.append(Arrays.toString((byte[]) get(app, "rmsData")));
        Object p = get(app, "player");
        for (String f : new String[]{"x", "y", "layer", "weaponIndex"}) {
            s.append(' ').append(f).append('=').append(get(p, f));
        }
        return s.toString();
    }

    @Test
    public void slotKeepsEveryFieldAndItsLabel() throws Exception {
        Object app = app();
        call(app, "getRMSInfo");
        String[] labels = (String[]) get(app, "recordsSaveTime");
        int slot = 9;
        // Walks down from slot 9 to the first label that ends in EMPTY; if slots 9 and 8 are both
        // empty, slot is 9 and other is 8.
        while (slot >= 0 && !labels[slot].endsWith(EMPTY)) {
            slot--;
        }
        // slot must be above 0 so that other = slot - 1 is a valid index; with no empty slot the
        // loop ends at -1 and this assertion fails.
        assertTrue("no empty slot", slot > 0);
        int other = slot - 1;
        assertEquals(slot + "  " + EMPTY, labels[slot]);
        // The neighbour's label is kept to prove the save writes only its own slot, and recordLast
        // is kept so finally can restore it.
        String otherLabel = labels[other];
        Object last = get(app, "recordLast");
        try {
            set(app, "round", (byte) 0);
            call(app, "newRMS", (byte) 0);
            set(app, "round", (byte) 1);
            set(app, "money", 12345);
            // A fresh bag of capacity 12 over the shop's item table, given three slots with counts
            // 7, 250 and 1.
            Object bag = create("unnamed.RateLimiter", 12, get(type("unnamed.ItemShopScreen"), "ITEMS"));
            call(bag, "acquire", 17, 7);
            call(bag, "acquire", 4, 250);
            call(bag, "acquire", 19, 1);
            set(app, "items", bag);
            // v rises by one for each field across all weapons, so no two fields share a value:
            // weapon 0 gets ammoItem 41 and power 1001 through rounds 1007, and weapon 1 gets
            // ammoItem 48 and power 1008.
            int v = 1;
            for (Object w : (Object[]) get(app, "weaponData")) {
                set(w, "ammoItem", (byte) (40 + v));
                for (String f : new String[]{"power", "fireDelay", "reloadDelay", "stun", "fireMode", "magazineSize", "rounds"}) {
                    set(w, f, 1000 + v++);
                }
            }
            set(app, "additionalHP", 321);
            set(app, "baseHP", 1234);
            set(app, "eqArmor", (byte) 14);
            set(app, "eqWeapon", (byte) 9);
            set(app, "figureImageID", (byte) 22);
            byte[] rms = (byte[]) get(app, "rmsData");
            for (int i = 0; i < rms.length; i++) {
                // Filled in place, so byte 0 is 1, byte 1 is 4, and byte 100 is 301, which wraps
                // to 45.
                rms[i] = (byte) (i * 3 + 1);
            }
            set(app, "haveVIP", true);
            set(app, "playerAni", (byte) 3);
            set(app, "recordMap", (byte) -2);
            Object p = get(app, "player");
            set(p, "x", 123456);
            set(p, "y", 234567);
            set(p, "layer", (byte) 2);
            // Changes weaponIndex, which saved() reads; the last assertion checks that loading
            // links the player back to weaponData[3].
            call(p, "setWeapon", 3);
            String before = saved(app);

            call(app, "saveRMS", slot);
            // Label pattern after the save: the slot number, two spaces, the digit 2 while round
            // is 1, then date and time fields of one or two digits, so the check does not depend
            // on the clock.
            String dated = slot + "  2\u5468\u76ee \\d{1,2}\u6708\\d{1,2}\u65e5 \\d{1,2}\u70b9\\d{1,2}\u5206";
            assertTrue(labels[slot], ((String[]) get(app, "recordsSaveTime"))[slot].matches(dated));
            assertEquals((byte) slot, get(app, "recordLast"));

            // scramble, and read the labels back from the store
            set(app, "round", (byte) 0);
            call(app, "newRMS", (byte) 1);
            set(app, "round", (byte) 4);
            set(app, "haveVIP", false);
            set(app, "recordMap", (byte) 5);
            set(app, "recordLast", (byte) -1);
            // recordLast was set to -1 just before, so the assertion below can only pass if
            // getRMSInfo read the labels and recordLast from the store.
            call(app, "getRMSInfo");
            // Without this check, a scramble that changed nothing would let the load check pass
            // vacuously.
            assertNotEquals(before, saved(app));
            labels = (String[]) get(app, "recordsSaveTime");
            assertTrue(labels[slot], labels[slot].matches(dated));
            assertEquals(otherLabel, labels[other]);
            assertEquals((byte) slot, get(app, "recordLast"));

            call(app, "loadRMS", slot);
            assertEquals(before, saved(app));
            Object weapons = get(app, "weaponData");
            // assertSame: the player's weapon must be the very object at weaponData[3], not an
            // equal copy.
            assertSame(((Object[]) weapons)[3], get(get(app, "player"), "weapon"));
        } finally {
            ((String[]) get(app, "recordsSaveTime"))[slot] = slot + "  " + EMPTY;
            set(app, "recordLast", last);
            set(app, "round", (byte) 0);
            // Writes the restored labels and recordLast back to the store, so the chosen slot
            // reads as empty again.
            call(app, "saveRMSInfo");
        }
    }
}
