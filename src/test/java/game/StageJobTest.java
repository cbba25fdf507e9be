/*
 * Plays stages through simulated key presses and checks positions, health, ammunition and items by
 * reflection. walk holds a direction until the player passes a coordinate or stops moving. throwAt
 * aims a thrown item by setting the aimer's position directly, and enemyOfType finds an enemy in
 * the stage's object list. Each test sets game and player before it uses these helpers.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 4: playing a stage. */
public class StageJobTest extends GameHarness {
    private Object game;
    private Object player;

    private int px(String field) throws Exception {
        // Positions are fixed point with 10 fraction bits, so shifting right by 10 gives pixels:
        // 51200 reads as 50.
        return getInt(player, field) >> 10;
    }

    /** Holds a direction key until the player's field passes the value or stops changing. */
    private void walk(int key, String field, int until) throws Exception {
        press(key);
        long end = System.currentTimeMillis() + 8000;
        int last = Integer.MIN_VALUE;
        // Gives up after 8 s, or once 10 samples taken 50 ms apart (half a second) show the same
        // pixel value, which is how a wall is detected.
        for (int still = 0; System.currentTimeMillis() < end && still < 10; Thread.sleep(50)) {
            int v = px(field);
            // RIGHT and DOWN compare upward, the others downward; walk(UP, "y", 0) never reaches 0
            // and ends by stopping, which the test asserts happens at y 50.
            if ((key == RIGHT || key == DOWN) ? v >= until : v <= until) {
                break;
            }
            still = v == last ? still + 1 : 0;
            last = v;
        }
        release(key);
        Thread.sleep(100);
    }

    private Object enemyOfType(int typeId) throws Exception {
        // Iterates a snapshot of the objects vector and returns the first Enemy with a matching
        // typeId, or null if there is none.
        for (Object o : ((Vector<?>) get(game, "objects")).toArray()) {
            if (o.getClass().getSimpleName().equals("Enemy") && getInt(o, "typeId") == typeId) {
                return o;
            }
        }
        return null;
    }

    /** Starts aiming with the key, checks the aiming state, puts the aimer on the target and fires. */
    private void throwAt(char key, int state, Object target) throws Exception {
        key(key);
        // The key must switch the player straight into the given aiming state, before the aimer is
        // moved.
        assertEquals((byte) state, get(player, "controlState"));
        Object aimer = get(player, "aimer");
        set(aimer, "x", get(target, "x"));
        set(aimer, "y", get(target, "y"));
        key(FIRE);
    }

    @Test
    public void walkGetHitShootTheEnemyAndLeaveByTheExit() throws Exception {
        // From the main menu, FIRE starts the chapter 0 story; skipping it and confirming leads
        // into stage 0.
        key(FIRE);
        Object story = waitScreen("StoryScene");
        waitField(story, "state", (byte) 3);
        key(SOFT_LEFT);
        waitField(story, "transition", (byte) 1);
        key(FIRE);
        game = waitStage(0);
        player = player();
        walk(UP, "y", 0);
        assertEquals(50, px("y"));
        walk(LEFT, "x", 0);
        assertEquals(4, px("x"));
        walk(RIGHT, "x", 240);
        walk(DOWN, "y", 250);
        assertTrue(get(player, "target") != null);
        // Waits for healthBand 0, then gives the enemy 15 s to lower health below maxHealth.
        waitField(game, "healthBand", 0);
        long end = System.currentTimeMillis() + 15000;
        while (getInt(player, "health") == getInt(player, "maxHealth")) {
            assertTrue("the enemy never hit", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        Object weapon = get(player, "weapon");
        // The weapon starts with 30 rounds; FIRE is held until no enemies are left, and some
        // rounds must have been used.
        assertEquals(30, getInt(weapon, "rounds"));
        press(FIRE);
        waitField(game, "enemyCount", 0);
        release(FIRE);
        assertTrue(getInt(weapon, "rounds") < 30);
        // Clearing stage 0 must set byte 0 of rmsData to 1.
        assertEquals(1, ((byte[]) get(app(), "rmsData"))[0]);
        // The exit is reached at pixel (432, 584); FIRE there opens stage 1 with no message box
        // showing.
        walk(RIGHT, "x", 432);
        walk(DOWN, "y", 584);
        key(FIRE);
        Object next = waitStage(1);
        assertNull(get(next, "messageBox"));
    }

    @Test
    public void grenadesFlyAndBlowUpBarrelsAndEnemies() throws Exception {
        game = openStage(0, 0);
        player = player();
        Object items = get(app(), "items");
        Object barrel = enemyOfType(10);
        // Key '7' aims in state 2 and leaves 4 of item 16; the barrel counts as blown up once its
        // hitPoints go below 0.
        throwAt('7', 2, barrel);
        assertEquals(4, call(items, "count", 16));
        long end = System.currentTimeMillis() + 5000;
        while (getInt(barrel, "hitPoints") >= 0) {
            assertTrue("the barrel did not blow up", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        waitField(game, "mode", 0);
        Object enemy = enemyOfType(2);
        // Key '9' aims in state 3 and leaves 9 of item 8; the enemy's hitPoints must already be
        // below 0 once the throw returns.
        throwAt('9', 3, enemy);
        assertEquals(9, call(items, "count", 8));
        assertTrue(getInt(enemy, "hitPoints") < 0);
        waitField(game, "enemyCount", 0);
    }

    @Test
    public void theLastStageOfAChapterOpensItsClosingStoryAndTheBossEndsStage35() throws Exception {
        // Ending stage 7 opens the story for chapter 10, ending stage 37 returns to OptionScreen,
        // and a 38000-point hit on the type 8 boss in stage 35 leads on to stage 36.
        call(openStage(0, 7, true), "endStage");
        assertEquals(10, getInt(waitScreen("StoryScene"), "chapter"));
        call(openStage(2, 37), "endStage");
        waitScreen("OptionScreen");
        game = openStage(2, 35);
        Object boss = enemyOfType(8);
        call(boss, "takeHit", 38000, 0, 0, 0);
        waitStage(36);
    }
}
