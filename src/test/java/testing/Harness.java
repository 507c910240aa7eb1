/*
 * Pumps Robolectric's main looper while real background threads keep running, so tests can wait on
 * work that crosses both. idleUntil and idleFor both loop over step, which runs the main-thread
 * work already queued, checks the condition, sleeps 10 ms of wall time and then moves the looper
 * clock the same 10 ms so delayed messages fall due. backend hands every test the same server
 * object.
 */
package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared test steps: the backend stand-in, and waiting for background work and the main looper. */
public final class Harness {

    private Harness() {
    }

    /** The stand-in server, started on first use; its state stays until a test calls reset(). */
    public static Backend backend() {
        return Backend.start();
    }

    /**
     * Lets the main looper run and its clock follow real time in 10 ms steps, while background
     * executors work, until the condition holds; fails after 10 s.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time and is checked only after a failed step, so a condition
        // that turns true on the last step still passes; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (!step(condition)) {
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
        }
    }

    /** Lets the app run for this long, main looper and background work alike. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) step(() -> false);
    }

    private static boolean step(BooleanSupplier condition) {
        // Checking straight after the first idle lets work already posted satisfy the condition
        // without any sleep or clock move.
        shadowOf(Looper.getMainLooper()).idle();
        if (condition.getAsBoolean()) return true;
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than being swallowed and silently shortening the
            // wait.
            throw new AssertionError(e);
        }
        // Advancing the looper by the slept time keeps its clock roughly in step with real time,
        // so messages posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        return condition.getAsBoolean();
    }
}
