package game;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

/** The bag (RateLimiter over ItemShopScreen.ITEMS): stacks, room, taking and shrinking. */
public class BagRulesTest extends GameHarness {
    private static Object bag(int capacity) throws Exception {
        return create("unnamed.RateLimiter", capacity, get(type("unnamed.ItemShopScreen"), "ITEMS"));
    }

    private static int n(Object o) {
        return ((Number) o).intValue();
    }

    private static int[] slot(Object bag, int i) throws Exception {
        return (int[]) call(bag, "getSlot", i);
    }

    @Test
    public void acquireFillsStacksUpToStockAndNeedsRoom() throws Exception {
        Object bag = bag(3);
        // grenades (16) stack to 5, serum (17) to 10
        assertEquals(5, n(call(bag, "acquire", 16, 7)));
        assertEquals(3, n(call(bag, "acquire", 17, 3)));
        assertEquals(4, n(call(bag, "acquire", 17, 4)));
        assertEquals(2, n(get(bag, "slotCount")));
        assertArrayEquals(new int[]{17, 7, 10}, slot(bag, 1));
        assertEquals(3, n(call(bag, "acquire", 17, 9)));
        assertEquals(10, n(call(bag, "count", 17)));
        // a full stack takes no more while reuse is off (the game never turns it on)
        assertEquals(0, n(call(bag, "acquire", 16, 1)));
        assertEquals(2, n(get(bag, "slotCount")));
        // with reuse, a full stack opens a new slot; then the bag is full
        set(bag, "allowNewStack", true);
        assertEquals(5, n(call(bag, "acquire", 16, 9)));
        assertArrayEquals(new int[]{16, 5, 5}, slot(bag, 2));
        assertEquals(3, n(get(bag, "slotCount")));
        assertEquals(10, n(call(bag, "count", 16)));
        assertEquals(0, n(call(bag, "acquire", 18, 1)));
        assertFalse((Boolean) call(bag, "has", 18));
        assertTrue((Boolean) call(bag, "has", 16));
    }

    @Test
    public void takeReleaseAndShrink() throws Exception {
        Object bag = bag(4);
        set(bag, "allowNewStack", true);
        call(bag, "acquire", 16, 12); // 16x5, 16x5, 16x2
        call(bag, "acquire", 17, 3);
        // take starts at the last stack, drops emptied slots and moves the rest up
        assertEquals(6, n(call(bag, "take", 16, 6)));
        assertEquals(3, n(get(bag, "slotCount")));
        assertEquals(1, slot(bag, 1)[1]);
        assertEquals(17, slot(bag, 2)[0]);
        assertEquals(6, n(call(bag, "count", 16)));
        assertEquals(0, n(call(bag, "take", 18, 1)));
        // 0 takes all
        assertEquals(6, n(call(bag, "take", 16, 0)));
        assertFalse((Boolean) call(bag, "has", 16));
        assertEquals(1, n(get(bag, "slotCount")));
        assertEquals(17, slot(bag, 0)[0]);
        // releaseAt: part of a slot, then 0 for the whole of it
        assertEquals(1, n(call(bag, "releaseAt", 0, 1)));
        assertEquals(2, slot(bag, 0)[1]);
        assertEquals(2, n(call(bag, "releaseAt", 0, 0)));
        assertEquals(0, n(get(bag, "slotCount")));
        assertFalse((Boolean) call(bag, "has", 17));
        try {
            call(bag, "releaseAt", 4, 1);
            fail("a slot past the capacity was released");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        // shrinking keeps the first slots and refuses what no longer fits
        call(bag, "acquire", 0, 1);
        call(bag, "acquire", 3, 1);
        call(bag, "acquire", 17, 2);
        call(bag, "setCapacity", 2);
        assertEquals(2, n(call(bag, "getCapacity")));
        assertEquals(2, n(get(bag, "slotCount")));
        assertEquals(0, slot(bag, 0)[0]);
        assertEquals(3, slot(bag, 1)[0]);
        assertFalse((Boolean) call(bag, "has", 17));
        assertEquals(0, n(call(bag, "acquire", 18, 1)));
        // the bag list's "used/total" total is the player's bag capacity
        Object app = app();
        Object old = get(app, "items");
        set(app, "items", bag);
        try {
            assertEquals(2, n(call(type("unnamed.ItemDef"), "getTotal")));
        } finally {
            set(app, "items", old);
        }
    }
}
