/*
 * Checks NumberBanner on the shared canvas: its width measure, the 20-tick countdown that clears a
 * pending key on its last tick and drops the background after it, and states 9 and up, which hold
 * at timer 1 until show is called again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberBannerTest {
    @Test
    public void measureNumberAdvancesByGlyphWidthLessTheOverlap() {
        NumberBanner banner = new NumberBanner(Phone.start());
        // Glyphs 12, 15 and 13 wide, each less a 2 overlap, give 10 + 13 + 11 = 34.
        assertEquals((12 - 2) + (15 - 2) + (13 - 2), banner.measureNumber("1-2"));
        assertEquals(0, banner.measureNumber(""));
    }

    @Test
    public void theCountdownClearsThePendingKeyThenTheBanner() {
        GameCanvas c = Phone.start();
        NumberBanner banner = new NumberBanner(c);
        banner.show(1);
        c.pendingKey = 14;
        for (int i = 1; i < 20; i++) {
            assertTrue(banner.tickTimer());
            assertEquals(14, c.pendingKey);
        }
        // The 20th tick still returns true but clears the pending key to -1; only the 21st returns
        // false.
        assertTrue(banner.tickTimer());
        assertEquals(-1, c.pendingKey);
        assertFalse(banner.tickTimer());
        assertNull(banner.background);
    }

    @Test
    public void statesNineAndUpHoldUntilChanged() {
        GameCanvas c = Phone.start();
        NumberBanner banner = new NumberBanner(c);
        banner.show(9);
        c.pendingKey = 14;
        for (int i = 0; i < 100; i++) {
            assertTrue(banner.tickTimer());
        }
        assertEquals(1, banner.timer);
        assertEquals(14, c.pendingKey);
        banner.show(3);
        for (int i = 0; i < 20; i++) {
            banner.tickTimer();
        }
        assertFalse(banner.tickTimer());
    }
}
