/*
 * Tests the five-entry score table kept by ScoreStore. The emulator is started for a game instance
 * to pass in and for its record store. Before each test the store is deleted and a fresh instance
 * is taken, so every test begins with an empty table, where empty slots read as a null name and a
 * 0 score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreStoreTest {

    private static atomiccrusher game;
    private ScoreStore store;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Emulator.start().game;
    }

    @Before
    public void emptyStore() throws Exception {
        try {
            RecordStore.deleteRecordStore("atomiccrusher");
        } catch (RecordStoreNotFoundException e) {
            // nothing stored yet
        }
        store = ScoreStore.getInstance(game);
    }

    /**
     * Adds the scores in order under the names P0, P1 and so on.
     */
    private void fill(int... scores) {
        for (int i = 0; i < scores.length; i++) {
            store.addScore("P" + i, scores[i]);
        }
    }

    @Test
    public void entriesAreSortedByDescendingScoreWithTheirNames() {
        store.addScore("A", 300);
        store.addScore("B", 900);
        store.addScore("C", 500);
        store.addScore("D", 100);
        assertArrayEquals(new String[] {"B", "C", "A", "D", null}, store.names);
        assertArrayEquals(new int[] {900, 500, 300, 100, 0}, store.scores);
    }

    @Test
    public void aFullTableTakesOnlyAScoreAboveTheFifthIntoTheLastSlot() {
        fill(500, 400, 300, 200, 100);
        // 100 only ties the fifth entry and is refused, while 150 beats it and replaces the last
        // slot, leaving the other four in place.
        store.addScore("X", 100);
        assertEquals("P4", store.names[4]);
        store.addScore("Y", 150);
        assertEquals("Y", store.names[4]);
        assertEquals(150, store.scores[4]);
        assertEquals("P3", store.names[3]);
    }

    @Test
    public void anIdenticalNameAndScoreIsNotAddedTwice() {
        store.addScore("A", 100);
        // A repeated name and score is dropped, but the same name with a new score is kept.
        store.addScore("A", 100);
        assertNull(store.names[1]);
        store.addScore("A", 200);
        assertEquals(200, store.scores[1]);
    }

    @Test
    public void aScoreQualifiesUnlessTheTableIsFullAndItDoesNotBeatTheFifth() {
        fill(500, 400, 300, 200);
        // With four entries any score qualifies, even 0, but once the table is full a score must
        // beat the lowest, 100.
        assertTrue(store.qualifies(0));
        fill(100);
        assertFalse(store.qualifies(100));
        assertTrue(store.qualifies(101));
    }

    @Test
    public void aScoreQualifiesAgainstTheLowestWhenTheNewestEntryIsNotSortedYet() {
        // After this fill the last slot holds 500, yet qualifies still compares against the lowest
        // score in the table, 100.
        fill(100, 200, 300, 400, 500);
        assertEquals(500, store.scores[4]);
        assertTrue(store.qualifies(150));
        assertFalse(store.qualifies(100));
    }

    @Test
    public void aNewInstanceReadsBackTheTableAndTheSoundChoice() throws Exception {
        fill(300, 200);
        store.soundMode = 1;
        // After close, a new instance must read the same names, scores and sound mode back from
        // the record store.
        store.close();
        ScoreStore read = ScoreStore.getInstance(game);
        assertArrayEquals(store.names, read.names);
        assertArrayEquals(store.scores, read.scores);
        assertEquals(1, read.soundMode);
    }
}
