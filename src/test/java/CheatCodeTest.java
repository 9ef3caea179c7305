/*
 * Checks the digit sequence typed on the main menu: a wrong key restarts matching, and completing
 * the sequence zeroes the three best levels, after which saveRecord keeps the stored top score and
 * first level at 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatCodeTest {
    /**
     * Each character goes in as its own key code, so '1' arrives as the key that mapKeyCode turns
     * into 1.
     */
    static void type(String digits) {
        for (char d : digits.toCharArray()) {
            Phone.key(d);
        }
    }

    @Test
    public void sequenceOnTheMenuClearsBestLevelsAndStopsSaving() throws Exception {
        GameCanvas c = Phone.start();
        Phone.toMenu();
        c.app.scores = new int[] {3, 3, 3};

        // A wrong key restarts the sequence, so the 7 after it does not complete it.
        type("12484263");
        type("97");
        type("12484263");
        assertFalse(c.cheats.isMatched());
        assertArrayEquals(new int[] {3, 3, 3}, c.app.scores);
        type("7");
        assertTrue(c.cheats.isMatched());
        assertArrayEquals(new int[3], c.app.scores);

        c.app.scores = new int[] {4, 4, 4};
        c.app.lastScore = 999;
        c.app.saveRecord();
        assertEquals(0, RecordStoreTest.stored()[3]);
        assertEquals(0, RecordStoreTest.stored()[0]);
    }
}
