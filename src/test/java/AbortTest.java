/*
 * Plays into the player's second turn, then checks the quit prompt that the right soft key raises.
 * While the prompt is up, the frame counter stands still. A second right soft key dismisses the
 * prompt and play resumes at the same move. A right soft key followed by the left soft key ends
 * the game at the intro, with both scores reset to 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AbortTest {
    @Test
    public void rightSoftKeyAsksNoResumesYesGoesBackToTheIntro() {
        GameCanvas c = Phone.start();
        Phone.toMenu();
        Phone.key(Phone.FIVE);
        Phone.framesUntil(() -> c.state == GameCanvas.STATE_PICK, 40);
        Phone.key(Phone.FIVE);
        Phone.framesUntil(() -> c.state == GameCanvas.STATE_PICK, 300);
        assertTrue(c.scoreTarget > 0);

        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(c.confirmQuit);
        int frames = c.ticker.frames;
        Phone.frames(5);
        assertEquals(frames, c.ticker.frames);
        // While the prompt is up, a key is answered at the next tick.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.frames(1);
        assertFalse(c.confirmQuit);
        assertEquals(GameCanvas.STATE_PICK, c.state);
        assertEquals(2, c.board.moveNumber);
        Phone.frames(1);
        assertEquals(frames + 1, c.ticker.frames);

        Phone.key(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
        Phone.frames(1);
        assertFalse(c.confirmQuit);
        assertEquals(GameCanvas.STATE_INTRO, c.state);
        assertEquals(0, c.scoreTarget);
        assertEquals(0, c.scoreShown);
    }
}
