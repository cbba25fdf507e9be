/*
 * Drives the main menu with keys from a fresh menu before each test and reads the results from
 * fields of the screens, the app and the sound player. The tests cover the boot setup, surviving a
 * platform pause and resume, moving and opening entries, the volume screen and the paged help.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1, 2, 11 and 12: the boot screen, the main menu, volume and help. */
public class MenuJobsTest extends GameHarness {
    @Before
    public void atMainMenu() throws Exception {
        toMainMenu();
    }

    @Test
    public void bootScreenSetsUpAndShowsTheMainMenu() throws Exception {
        Object items = get(type("unnamed.ItemShopScreen"), "ITEMS");
        // Index 20 must exist and be filled, so the item list has at least 21 entries once the
        // boot screen has run.
        assertNotNull(java.lang.reflect.Array.get(items, 20));
        assertNotNull(get(type("unnamed.ItemShopScreen"), "itemTable"));
        String[] labels = (String[]) get(app(), "recordsSaveTime");
        // Save labels begin with the slot number and two spaces.
        assertTrue(labels[9].startsWith("9  "));
        // The sound player's volume is the stored setting times ten.
        assertEquals(getInt(app(), "volume") * 10, getInt(call(type("unnamed.SoundPlayer"), "getInstance"), "volume"));
        assertEquals(6, getInt(type("unnamed.Resources"), "mainMenuCount"));
    }

    @Test
    public void theGameRunsOnWhenThePlatformPausesAndResumesIt() throws Exception {
        call(midlet, "pauseApp");
        Thread.sleep(200);
        call(midlet, "startApp");
        toMainMenu();
    }

    @Test
    public void upAndDownMoveTheChosenEntryAndFireOrLeftSoftKeyOpensIt() throws Exception {
        Object menu = screen();
        // Six presses ending on 5 show that DOWN does not wrap past the last of the six entries.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, getInt(menu, "menuIndex"));
        keys(UP, UP);
        assertEquals(3, getInt(menu, "menuIndex"));
        key(FIRE);
        assertEquals(1, getInt(waitScreen("MenuScreen"), "mode"));
        toMainMenu();
        menu = screen();
        // Entry 4 opens with the left soft key as well, in mode 0 where entry 3 gave mode 1.
        keys(DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
        assertEquals(0, getInt(waitScreen("MenuScreen"), "mode"));
    }

    @Test
    public void volumeBarsChangeAndFireKeepsTheVolumeInTheStore() throws Exception {
        keys(DOWN, DOWN, DOWN, FIRE);
        Object volume = waitScreen("MenuScreen");
        waitField(volume, "state", (byte) 2);
        int before = getInt(app(), "volume");
        keys(LEFT, LEFT);
        // Each LEFT lowers the setting by one and reaches the sound player at once.
        assertEquals(before - 2, getInt(app(), "volume"));
        assertEquals((before - 2) * 10, getInt(call(type("unnamed.SoundPlayer"), "getInstance"), "volume"));
        key(RIGHT);
        key(FIRE);
        waitScreen("OptionScreen");
        set(app(), "volume", (byte) 9);
        // Overwriting the field and reloading the store proves that FIRE saved the level reached,
        // before minus one.
        call(app(), "getRMSInfo");
        assertEquals(before - 1, getInt(app(), "volume"));
    }

    @Test
    public void helpShowsThreePagesThatScrollAndTurn() throws Exception {
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        Object help = waitScreen("MenuScreen");
        waitField(help, "state", (byte) 1);
        String[][] pages = (String[][]) get(help, "pages");
        assertEquals(3, pages.length);
        assertTrue(pages[0].length > 0 && pages[1].length > 0 && pages[2].length > 0);
        int[] minScroll = (int[]) get(help, "minScroll");
        key(RIGHT);
        assertEquals(1, getInt(help, "pageIndex"));
        // Holding DOWN scrolls page 1 below zero unless it fits on screen, but never past its
        // minScroll.
        press(DOWN);
        Thread.sleep(400);
        release(DOWN);
        assertTrue(getInt(help, "scrollOffset") < 0 || minScroll[1] == 0);
        assertTrue(getInt(help, "scrollOffset") >= minScroll[1]);
        keys(LEFT, LEFT);
        assertEquals(0, getInt(help, "pageIndex"));
        // Turning the page resets the scroll offset.
        assertEquals(0, getInt(help, "scrollOffset"));
        key(SOFT_RIGHT);
        waitScreen("OptionScreen");
    }
}
