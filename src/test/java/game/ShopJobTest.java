/*
 * Drives the in-stage shop through key presses, then checks money and bag contents by reflection
 * after each purchase attempt. openShop opens stage 0, sets the money and presses the left soft
 * key until the shop reaches state 3. buySerum moves the cursor to row 5 and steps through states
 * 4, 2 and back to 3 with FIRE presses, returning the shop's message. payForPoints answers the
 * platform payment form and waits for the game canvas to come back.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 8 and 14: the shop (F1 in a stage) and its purchase of points. */
public class ShopJobTest extends GameHarness {
    /**
     * Set by openShop, which each test calls first.
     */
    private Object game, shop, items;

    private void openShop(int money) throws Exception {
        game = openStage(0, 0, true);
        items = get(app(), "items");
        set(app(), "money", money);
        key(SOFT_LEFT);
        shop = waitScreen("ItemShopScreen");
        waitField(shop, "state", (byte) 3);
    }

    /** Asks for serum (item 17, row 5), answers "是" and returns the message. */
    private String buySerum() throws Exception {
        // Only moves down, so the cursor must start at or above row 5.
        while (getInt(shop, "cursorRow") < 5) {
            key(DOWN);
        }
        assertEquals(17, ((int[]) call(shop, "getRow", 5))[0]);
        key(FIRE);
        assertEquals(4, getInt(shop, "state"));
        // After the first, each FIRE is sent only once animPhase has reached 1.
        waitField(shop, "animPhase", (byte) 1);
        key(FIRE);
        waitField(shop, "state", (byte) 2);
        waitField(shop, "animPhase", (byte) 1);
        key(FIRE);
        waitField(shop, "state", (byte) 3);
        return (String) get(shop, "message");
    }

    private int money() throws Exception {
        return getInt(app(), "money");
    }

    @Test
    public void buysWithEnoughPointsOnlyAndLeaves() throws Exception {
        openShop(0);
        // Price is read from the item table, so the expected balance follows the table rather than
        // a fixed number.
        int price = getInt(((Object[]) get(shop, "ITEMS"))[17], "price");
        // With no money the purchase is refused: the balance and the bag stay as they were.
        assertEquals("没有足够的积分", buySerum());
        assertEquals(0, money());
        assertFalse((Boolean) call(items, "has", 17));
        set(app(), "money", 1000);
        assertEquals("购买成功", buySerum());
        assertEquals(1000 - price, money());
        assertEquals(1, call(items, "count", 17));
        key(SOFT_RIGHT);
        // The stage must be the same object as before the shop, so leaving resumes it rather than
        // building a new one.
        assertSame(game, waitStage(0));
    }

    @Test
    public void aFullBagTakesNothingAndCostsNothing() throws Exception {
        openShop(1000);
        // Capacity is set to the number of used slots, so there is no free slot; the purchase is
        // refused and the 1000 points are kept.
        call(items, "setCapacity", get(items, "slotCount"));
        assertEquals("无法携带更多", buySerum());
        assertEquals(1000, money());
        assertFalse((Boolean) call(items, "has", 17));
    }

    private void payForPoints(boolean yes) throws Exception {
        key(SOFT_LEFT);
        assertTrue("no payment form", answerForm(yes));
        if (yes) {
            confirmForm();
        }
        Object display = get(type("zlib.w.GameMIDlet"), "display");
        // Polls up to 250 times, 20 ms apart (about 5 s), until the canvas is current again, then
        // gives the shop 300 ms before checking that it is back in state 3.
        for (int i = 0; call(display, "getCurrent") != canvas(); i++) {
            assertTrue("the game does not show again", i < 250);
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals(3, getInt(shop, "state"));
    }

    @Test
    public void pointsByTextMessageUnpaidChangeNothing() throws Exception {
        openShop(500);
        payForPoints(false);
        assertEquals(500, money());
        // Money stays 500 whether the form is declined or accepted, since Connection.paying is
        // never set here and the sms: connection fails.
        payForPoints(true);
        assertEquals(500, money());
    }
}
