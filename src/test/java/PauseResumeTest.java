import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseResumeTest {
    @Test
    public void theCanvasTicksAgainAfterEachResume() throws Exception {
        GameCanvas c = Phone.start();
        MIDletAccess host = MIDletBridge.getMIDletAccess(c.app);
        for (int i = 1; i <= 2; i++) {
            host.pauseApp();
            host.startApp();
            int frames = c.ticker.frames;
            long end = System.currentTimeMillis() + 10000;
            while (c.ticker.frames < frames + 3 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue("no ticks after resume " + i, c.ticker.frames >= frames + 3);
        }
    }
}
