/*
 * Runs story scenes, either from the main menu or by placing a StoryScene on the canvas directly,
 * and checks where each script leads. The @Before method returns to the main menu before every
 * test. Scenes are driven by key presses and by waiting for their numbered state, subState and
 * transition values.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Job 3: the story scripts, the chapter card, and the start of a chapter's first stage. */
public class StoryJobTest extends GameHarness {
    @Before
    public void atMainMenu() throws Exception {
        // Each test starts from the same screen, whatever the previous test left showing.
        toMainMenu();
    }

    @Test
    public void startGamePlaysChapterZeroThenStartsStageZero() throws Exception {
        key(FIRE);
        Object story = waitScreen("StoryScene");
        waitField(story, "state", (byte) 3);
        Object textBox = get(story, "textBox");
        assertTrue(((String[]) get(textBox, "displayLines"))[0].length() > 0);
        // The left soft key must move the scene to state 4 at once; DOWN then FIRE on the
        // following prompt brings it to state 2.
        key(SOFT_LEFT);
        assertEquals(4, getInt(story, "state"));
        waitField(story, "transition", (byte) 1);
        key(DOWN);
        key(FIRE);
        waitField(story, "state", (byte) 2);
        key(SOFT_LEFT);
        waitField(story, "transition", (byte) 1);
        key(FIRE);
        Object game = waitStage(0);
        // A new game starts with 0 money, a bag of capacity 16 holding 5 of item 16, eqWeapon 6
        // and weaponIndex 2.
        assertEquals(0, getInt(app(), "money"));
        Object items = get(app(), "items");
        assertEquals(16, call(items, "getCapacity"));
        assertEquals(5, call(items, "count", 16));
        assertEquals(6, getInt(app(), "eqWeapon"));
        assertEquals(2, getInt(player(), "weaponIndex"));
        assertTrue(getInt(game, "enemyCount") > 0);
    }

    @Test
    public void theChapterCardFollowsTheScriptAndFireSpeedsTheText() throws Exception {
        // A chapter 2 scene placed directly; FIRE is held for as long as subState stays 5, with a
        // 30 s limit.
        Object story = create("unnamed.StoryScene", (byte) 2);
        call(canvas(), "setScreen", story);
        waitField(story, "state", (byte) 2);
        press(FIRE);
        long end = System.currentTimeMillis() + 30000;
        while (getInt(story, "subState") == 5) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        release(FIRE);
        waitStage(19);
        // Stage 19 places the player at pixel x 16, which is 16 << 10 in fixed point.
        assertEquals(16 << 10, getInt(player(), "x"));
    }

    @Test
    public void saveCommandAsksToSaveAndLiftCommandShowsTheLift() throws Exception {
        Object story = create("unnamed.StoryScene", (byte) 11);
        call(canvas(), "setScreen", story);
        press(FIRE);
        // The chapter 11 script reaches state 6, and confirming opens SaveLoadScreen with
        // recordMap set to -2.
        waitField(story, "state", (byte) 6);
        release(FIRE);
        waitField(story, "transition", (byte) 1);
        key(FIRE);
        waitScreen("SaveLoadScreen");
        assertEquals(-2, getInt(app(), "recordMap"));
        story = create("unnamed.StoryScene", (byte) 1);
        call(canvas(), "setScreen", story);
        press(FIRE);
        // The chapter 1 script reaches state 8, and after 200 ms the lift object must exist.
        waitField(story, "state", (byte) 8);
        release(FIRE);
        Thread.sleep(200);
        assertTrue(get(story, "lift") != null);
        // declining a skip asked during the lift goes on with the lift
        key(SOFT_LEFT);
        waitField(story, "transition", (byte) 1);
        // Declining the skip prompt returns to state 8 and then goes on to state 1.
        keys(DOWN, FIRE);
        waitField(story, "state", (byte) 8);
        waitField(story, "state", (byte) 1);
    }

    @Test
    public void chapterThreeIsShutAndChapterTenAsksForThePurchase() throws Exception {
        call(canvas(), "setScreen", create("unnamed.StoryScene", (byte) 3));
        // Chapter 3 stays on the story screen for at least a second, then falls back to
        // OptionScreen.
        Thread.sleep(1000);
        assertEquals("StoryScene", screenName());
        waitScreen("OptionScreen");
        call(canvas(), "setScreen", create("unnamed.StoryScene", (byte) 10));
        // Chapter 10 shows a purchase form; declining it opens SaveLoadScreen with OptionScreen as
        // its parent.
        assertTrue(answerForm(false));
        Object screen = waitScreen("SaveLoadScreen");
        assertEquals("OptionScreen", get(screen, "parent").getClass().getSimpleName());
    }
}
