import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void levelStageLightAndBack() {
        GameCanvas c = Phone.start();
        Phone.toMenu();
        Phone.key(Phone.EIGHT, Phone.FIVE);
        assertEquals(1, c.menuPage);
        assertEquals(0, c.menuCursor);

        // LEVEL: MEDIUM, then HARD, EASY (wrapping) and back to HARD, MEDIUM.
        int[] levels = {2, 0, 2, 1};
        int[] keys = {Phone.SIX, Phone.SIX, Phone.FOUR, Phone.FOUR};
        for (int i = 0; i < keys.length; i++) {
            Phone.key(keys[i]);
            assertEquals(levels[i], c.difficulty);
        }

        // STAGE wraps between 0 and the best level reached on the difficulty.
        c.app.scores[1] = 2;
        Phone.key(Phone.EIGHT);
        int[] stages = {1, 2, 0, 2};
        keys = new int[] {Phone.SIX, Phone.SIX, Phone.SIX, Phone.FOUR};
        for (int i = 0; i < keys.length; i++) {
            Phone.key(keys[i]);
            assertEquals(stages[i], c.savedLevel);
        }
        // A difficulty whose best level is lower takes the stage back to 0.
        Phone.key(Phone.TWO, Phone.SIX);
        assertEquals(2, c.difficulty);
        assertEquals(0, c.savedLevel);

        // LIGHT asks the device for the backlight off, then on.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            Phone.key(Phone.EIGHT, Phone.EIGHT, Phone.FIVE);
            assertFalse(c.lightOn);
            Phone.key(Phone.FIVE);
            assertTrue(c.lightOn);
        } finally {
            System.setOut(out);
        }
        assertTrue(seen.toString().matches("(?s).*setLights\\(0, 0\\).*setLights\\(0, 100\\).*"));

        Phone.key(Phone.EIGHT, Phone.FIVE);
        assertEquals(0, c.menuPage);
        assertEquals(0, c.menuCursor);
        assertEquals(GameCanvas.STATE_MAIN_MENU, c.state);
    }
}
