/*
 * Pauses and restarts the MIDlet twice through the host, and each time waits for three more
 * frames, which Phone does not paint itself.
 */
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
            Phone.waitFor(() -> c.ticker.frames >= frames + 3);
        }
    }
}
