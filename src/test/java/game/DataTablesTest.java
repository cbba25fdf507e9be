/*
 * Checks LevelData's tables and ScriptReader against the data files built into target/classes,
 * read through the emulator's class loader. The first test needs entries and enemy records sorted
 * by stage, so that sequenceStart and recordStart can point at each stage's first row, and it
 * loads the maps of stages 8 to 37. The second swaps a three-entry table into the shared LevelData
 * and sorts it, and the third compares the reader's words with a plain split of the file.
 */
package game;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** LevelData's tables over /data/35.anu, 36.anu and the map areas; ScriptReader's reading. */
public class DataTablesTest extends GameHarness {
    @Test
    public void everyStageHasItsEntriesEnemiesMapAndExit() throws Exception {
        Class<?> levels = type("unnamed.LevelData");
        Object data = call(levels, "getInstance");
        Object[] entries = (Object[]) get(data, "entryTable");
        int[] start = (int[]) get(data, "sequenceStart");
        int[][] records = (int[][]) get(data, "sequenceRecords");
        int[] recordStart = (int[]) get(data, "recordStart");
        int[][] tileInfo = (int[][]) get(data, "tileInfo");
        // Entries must be in non-decreasing stage order, or a start index could not mark where one
        // stage's run begins.
        for (int i = 1; i < entries.length; i++) {
            assertTrue("entries out of stage order at " + i, getInt(entries[i - 1], "sequence") <= getInt(entries[i], "sequence"));
        }
        for (int i = 1; i < records.length; i++) {
            assertTrue("enemy records out of stage order at " + i, records[i - 1][1] <= records[i][1]);
        }
        for (int stage = 0; stage < 38; stage++) {
            String s = "stage " + stage;
            // start[stage] must be the first row of its run: its own sequence equals the stage and
            // the row before belongs to a lower stage, so with sequences 0,0,1 start[1] must be 2.
            assertEquals(s, stage, getInt(entries[start[stage]], "sequence"));
            assertTrue(s, stage == 0 || getInt(entries[start[stage] - 1], "sequence") < stage);
            boolean exit = false;
            // The scan stops at the first row of a later stage; one entry with type 0, mode 2 and
            // hp of zero or more is enough for an exit.
            for (int i = start[stage]; i < entries.length && getInt(entries[i], "sequence") == stage; i++) {
                exit |= getInt(entries[i], "type") == 0 && getInt(entries[i], "mode") == 2 && getInt(entries[i], "hp") >= 0;
            }
            assertTrue(s + " has no exit", exit);
            assertEquals(s, stage, records[recordStart[stage]][1]);
            assertTrue(s, stage == 0 || records[recordStart[stage] - 1][1] < stage);
            if (stage >= 8) { // stages below 8 scroll a picture and need no tile map
                String file = "/data/" + tileInfo[stage][0] + ".anu";
                // tileInfo[stage] holds a file number and the area to read from that file.
                short[][] tiles = (short[][]) call(levels, "loadMap", file, tileInfo[stage][1]);
                short[][] bounds = (short[][]) call(levels, "loadBoundMap", file, tileInfo[stage][1]);
                assertNotNull(s + " map", tiles);
                assertNotNull(s + " bounds", bounds);
                // Both maps must be rectangular and of the same shape, row for row.
                assertEquals(s, tiles.length, bounds.length);
                for (int r = 0; r < tiles.length; r++) {
                    assertEquals(s, tiles[0].length, tiles[r].length);
                    assertEquals(s, tiles[r].length, bounds[r].length);
                }
            }
        }
        // An area the file does not hold gives null instead of an exception.
        assertNull(call(levels, "loadMap", "/data/103.anu", 99));
    }

    @Test
    public void sortingAPartitionWhoseFirstEntryIsLargestStaysInTheTable() throws Exception {
        Object data = call(type("unnamed.LevelData"), "getInstance");
        Object old = get(data, "entryTable");
        Object[] table = (Object[]) java.lang.reflect.Array.newInstance(type("unnamed.LevelData$MapEntry"), 3);
        short[] stages = {5, 1, 2};
        for (int i = 0; i < 3; i++) {
            set(table[i] = create("unnamed.LevelData$MapEntry"), "sequence", stages[i]);
        }
        set(data, "entryTable", table);
        // The real table goes back in finally, so a failing sort leaves the shared instance intact
        // for later tests; the local array still holds the sorted rows.
        try {
            call(data, "quickSort", 0, 2);
        } finally {
            set(data, "entryTable", old);
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(new short[]{1, 2, 5}[i], getInt(table[i], "sequence"));
        }
    }

    @Test
    public void scriptReaderSplitsWordsAndSkipsLines() throws Exception {
        // The expected words come from splitting the built copy by hand: lines on CRLF, words on
        // runs of spaces and line breaks.
        String text = new String(Files.readAllBytes(Paths.get("target/classes/data/36.anu")), "UTF-8");
        String[] lines = text.split("\r\n");
        String[] words = text.trim().split("[ \r\n]+");
        Object reader = create("unnamed.ScriptReader", "/data/36.anu");
        assertEquals(Integer.parseInt(words[0]), call(reader, "readInt"));
        // the next word starts line 2: skipping one line goes on at line 3
        call(reader, "skipLines", 1);
        int next = 1 + lines[1].split(" ").length;
        for (int i = next; i < words.length; i++) {
            assertEquals("word " + i, words[i], call(reader, "readWord"));
        }
        // Reading past the end must throw EOFException on each try, not only the first.
        for (int i = 0; i < 2; i++) {
            try {
                call(reader, "readWord");
                fail("a word after the last one");
            } catch (InvocationTargetException e) {
                assertTrue(e.getCause() instanceof EOFException);
            }
        }
    }
}
