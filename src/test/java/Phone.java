import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts CountermoveDemo once per test JVM in MicroEmulator's Headless host, stops its frame timer,
 * and drives it as the host does: key presses and repaints on the host's event thread.
 */
final class Phone {
    static final int TWO = 50, FOUR = 52, FIVE = 53, SIX = 54, EIGHT = 56, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;

    static GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "CountermoveDemo"});
            canvas = CountermoveDemo.canvas;
            run(() -> canvas.frameTimer.cancel());
        }
        return canvas;
    }

    /** Runs r on the event thread and waits for it. */
    static void run(Runnable r) {
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        CountermoveDemo.display.callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("event thread stalled", done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    /** Runs r on the event thread, then waits until the repaint it asked for is painted. */
    static void on(Runnable r) {
        run(r);
        run(() -> { });
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            on(canvas::repaint);
        }
    }

    static void key(int... codes) {
        for (int code : codes) {
            on(() -> canvas.keyPressed(code));
        }
    }

    /** Paints frames until done holds and returns how many it took; fails after max. */
    static int framesUntil(BooleanSupplier done, int max) {
        for (int n = 0; n <= max; n++) {
            if (done.getAsBoolean()) {
                return n;
            }
            frames(1);
        }
        fail("not reached in " + max + " frames");
        return -1;
    }

    /** Waits, up to 10 s, for what the host's own threads do; fails if done never holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("not reached in 10 s", done.getAsBoolean());
    }

    static void toMenu() {
        framesUntil(() -> canvas.state == GameCanvas.STATE_MAIN_MENU, 400);
    }

    /** Places the highlighted move at each of the player's turns until the game's result. */
    static void playToEnd() {
        for (int n = 0; canvas.state != GameCanvas.STATE_RESULT; n++) {
            assertTrue("game did not end", n < 20000);
            if (canvas.state == GameCanvas.STATE_PICK) {
                key(FIVE);
            } else {
                frames(1);
            }
        }
    }
}
