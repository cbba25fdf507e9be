package game;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In stage 8 (tile map /data/103.anu, Map1/Bound1): enemies' line of sight, the blast area, and
 * walls stopping a mover.
 */
public class StageRulesTest extends GameHarness {
    private static Object game, map;
    private static short[][] flags;
    private static int tw, th, row, col;

    @BeforeClass
    public static void openStage() throws Exception {
        Object app = app();
        set(app, "round", (byte) 0);
        call(app, "newRMS", (byte) 1);
        // stage cleared: no enemies spawn, so nothing walks or hits during the tests
        ((byte[]) get(app, "rmsData"))[8] = 1;
        game = create("unnamed.Game", 8);
        call(canvas(), "setScreen", game);
        waitStage(8);
        map = get(game, "map");
        flags = (short[][]) get(map, "tileFlags");
        tw = getInt(map, "tileWidth");
        th = getInt(map, "tileHeight");
        // a wall tile (row, col) with free floor below it, under a row free from border to border
        for (int r = 2; r < flags.length - 1 && col == 0; r++) {
            boolean free = true;
            for (int c = 1; c < flags[r].length - 1; c++) {
                free &= flags[r - 1][c] == 0;
            }
            for (int c = 1; free && c < flags[r].length - 1 && col == 0; c++) {
                if (flags[r][c] == 15 && flags[r + 1][c] == 0) {
                    row = r;
                    col = c;
                }
            }
        }
        assertTrue("no wall tile under a free row in Bound1", col > 0);
        assertTrue("no border walls", (flags[row - 1][0] & 8) != 0 && (flags[row - 1][flags[0].length - 1] & 2) != 0);
    }

    @AfterClass
    public static void leaveStage() throws Exception {
        toMainMenu();
    }

    private static boolean sight(int x1, int y1, int x2, int y2) throws Exception {
        return (Boolean) call(game, "lineOfSight", x1, y1, x2, y2, (byte) 1);
    }

    @Test
    public void sightIsCutByWallTiles() throws Exception {
        int x = col * tw + tw / 2;
        assertFalse(sight(x, (row - 1) * th + th / 2, x, (row + 1) * th + th / 2));
        int y = (row - 1) * th + th / 2;
        assertTrue(sight(tw, y, (flags[0].length - 1) * tw - 1, y));
    }

    @Test
    public void blastHitsOnlyEnemiesCentredInside() throws Exception {
        Object near = create("unnamed.Enemy", (byte) 6); // type 6 stands still
        Object far = create("unnamed.Enemy", (byte) 6);
        set(near, "x", 300 << 10);
        set(near, "y", 100 << 10);
        set(far, "x", 340 << 10);
        set(far, "y", 100 << 10);
        call(game, "addEnemy", near);
        call(game, "addEnemy", far);
        try {
            int hpNear = getInt(near, "hitPoints"), hpFar = getInt(far, "hitPoints");
            int health = getInt(player(), "health");
            call(game, "damageArea", 100, new int[]{290, 90, 20, 20});
            assertEquals(hpNear - 100, getInt(near, "hitPoints"));
            assertEquals(hpFar, getInt(far, "hitPoints"));
            assertEquals(health, getInt(player(), "health"));
        } finally {
            call(game, "remove", near);
            call(game, "remove", far);
        }
    }

    @Test
    public void anEnemyFacesThePlayerStraightToItsLeft() throws Exception {
        Object enemy = create("unnamed.Enemy", (byte) 6);
        Object player = player();
        set(enemy, "x", getInt(player, "x") + (40 << 10));
        set(enemy, "y", getInt(player, "y"));
        call(enemy, "pickDirection", player);
        assertEquals(2, getInt(enemy, "layer"));
    }

    /** Puts the mover's centre at (x, y) pixels, moves it by (dx, dy) pixels, returns x or y. */
    private static int move(Object tiles, Object mover, int x, int y, int dx, int dy) throws Exception {
        set(mover, "x", x << 10);
        set(mover, "y", y << 10);
        call(tiles, "moveSprite", mover, dx << 10, dy << 10);
        return getInt(mover, dx != 0 ? "x" : "y");
    }

    @Test
    public void wallTilesStopAMover() throws Exception {
        // a map of its own over the stage's tiles, so the running stage is not disturbed
        Object tiles = create("unnamed.TileMap", get(map, "tileImages"), get(map, "tileIds"), flags);
        call(tiles, "setListener", (Object) null);
        Object mover = create("unnamed.ImageSprite", (Object) null);
        set(mover, "halfWidth", 6);
        set(mover, "halfHeight", 6);
        call(tiles, "addSprite", mover);
        int x = col * tw + tw / 2, above = (row - 1) * th + th / 2, right = flags[0].length - 1;
        // down onto the wall's top, up against its bottom
        assertEquals((row * th - 6) << 10, move(tiles, mover, x, above, 0, 3 * th));
        assertEquals(((row + 1) * th + 6) << 10, move(tiles, mover, x, (row + 1) * th + th / 2, 0, -3 * th));
        // free floor: the whole step
        assertEquals((x + tw / 2) << 10, move(tiles, mover, x, above, tw / 2, 0));
        // the border walls, left and right
        assertEquals((right * tw - 6) << 10, move(tiles, mover, right * tw - 8, above, 10, 0));
        assertEquals((tw + 6) << 10, move(tiles, mover, tw + 8, above, -10, 0));
    }
}
