/*
 * Steps a started game through splash, intro and into the main menu with simulated key presses and
 * frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenIntroPagesThenMenu() {
        GameCanvas c = Phone.start();
        assertEquals(GameCanvas.STATE_SPLASH, c.state);
        // The splash must give way to the intro without any key, within the 26-frame limit.
        assertTrue(Phone.framesUntil(() -> c.state == GameCanvas.STATE_INTRO, 26) > 0);
        assertEquals(0, c.scriptLine);

        Phone.key(Phone.FIVE);
        assertEquals(1, c.scriptLine);
        Phone.frames(59);
        assertEquals(1, c.scriptLine);
        Phone.frames(1);
        assertEquals(2, c.scriptLine);

        Phone.key(Phone.FIVE);
        assertEquals(GameCanvas.STATE_MAIN_MENU, c.state);
        assertEquals(0, c.menuPage);
        assertEquals(0, c.menuCursor);
    }
}
