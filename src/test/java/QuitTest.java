import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void quitStopsTheTimerAndDestroysTheMidlet() throws Exception {
        GameCanvas c = Phone.start();
        Phone.toMenu();
        Phone.key(Phone.TWO);
        assertEquals(3, c.menuCursor);
        assertNotNull(MIDletBridge.getMIDletContext(c.app));
        // The key's repaint quits, and destroying the MIDlet ends its event queue, so the test
        // waits on what the quit leaves rather than on the queue.
        Phone.run(() -> c.keyPressed(Phone.FIVE));
        Phone.waitFor(() -> c.frameTimer == null && MIDletBridge.getMIDletContext(c.app) == null);
        assertNull(c.frameTimer);
        assertNull(MIDletBridge.getMIDletContext(c.app));
    }
}
