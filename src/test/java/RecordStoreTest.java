/*
 * Checks that the best levels and last score reach the record store only when the result screen is
 * left, and that loadRecord reads them back. stored returns the four ints of the newest record in
 * the CountermoveDemo store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordStoreTest {
    static int[] stored() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("CountermoveDemo", false);
        // The highest ID handed out so far is one below getNextRecordID, so this reads the record
        // added last.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(rs.getNextRecordID() - 1)));
        rs.closeRecordStore();
        return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
    }

    @Test
    public void bestLevelsAndTopScoreAreSavedAfterAGameAndLoadedAtStart() throws Exception {
        GameCanvas c = Phone.start();
        CountermoveDemo app = c.app;
        assertArrayEquals(new int[4], stored());
        Phone.toMenu();
        app.scores = new int[] {1, 2, 3};
        app.lastScore = 250;

        Phone.key(Phone.FIVE);
        Phone.framesUntil(() -> c.state == GameCanvas.STATE_PICK, 40);
        Phone.key(Phone.FIVE);
        Phone.framesUntil(() -> c.state == GameCanvas.STATE_RESOLVE, 30);
        // One move scores less than the 250 set, so lastScore keeps 250; the whole game's total
        // exceeds it and replaces it.
        assertTrue(c.scoreTarget < 250);
        assertEquals(250, app.lastScore);

        Phone.playToEnd();
        assertTrue(c.scoreTarget > 250);
        assertEquals(c.scoreTarget, app.lastScore);
        // At the result the new score is held in memory only; the FIVE that leaves the result
        // writes the record.
        assertArrayEquals(new int[4], stored());
        Phone.key(Phone.FIVE);
        assertArrayEquals(new int[] {1, 2, 3, c.scoreTarget}, stored());

        app.scores = new int[3];
        app.lastScore = 0;
        app.loadRecord();
        assertArrayEquals(new int[] {1, 2, 3}, app.scores);
        assertEquals(c.scoreTarget, app.lastScore);
    }
}
