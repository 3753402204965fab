/*
 * Tests TimestampAdjuster on three jobs: shifting sample times so that the first lands at a chosen
 * offset, turning 33-bit 90 kHz timestamps into continuous microseconds across wraps, and blocking
 * threads until one sample thread has set the offset. UNSET is the time value that passes through
 * unchanged, and NO_OFFSET and PER_THREAD are the two special offsets the tests pass. WRAP is
 * 2^33, where the wrapped timestamps roll over to 0.
 */
package media.util;

import static media.util.TimestampAdjuster.ptsToUs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TimestampAdjusterTest {
    private static final long UNSET = -9223372036854775807L;
    private static final long WRAP = 1L << 33;
    private static final long NO_OFFSET = Long.MAX_VALUE;
    private static final long PER_THREAD = Long.MAX_VALUE - 1;

    @Test
    public void adjustsFromFirstSampleAndResets() {
        TimestampAdjuster ta = new TimestampAdjuster(0);
        // With offset 0 the first sample, 5,000,000, maps to 0, fixing a shift of -5,000,000, so
        // 6,000,000 maps to 1,000,000.
        assertEquals(0, ta.adjustTimestamp(5_000_000));
        assertEquals(1_000_000, ta.adjustTimestamp(6_000_000));
        assertEquals(UNSET, ta.adjustTimestamp(UNSET));
        // After reset(NO_OFFSET) no first sample is kept and times pass through unchanged.
        ta.reset(NO_OFFSET);
        assertEquals(UNSET, ta.getFirstSampleTimestampUs());
        assertEquals(7, ta.adjustTimestamp(7));
        ta.reset(PER_THREAD);
        // With PER_THREAD, adjusting before any thread has set the offset throws
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> ta.adjustTimestamp(7));
        // Waiting is refused with IllegalStateException on an adjuster not made with PER_THREAD.
        assertThrows(IllegalStateException.class,
                () -> new TimestampAdjuster(0).waitUntilInitialized(false, 0, 1));
    }

    @Test
    public void unwrapsAcrossThe33BitWrap() {
        TimestampAdjuster ta = new TimestampAdjuster(NO_OFFSET);
        // With no earlier timestamp the value stays in the first period, WRAP - 90000.
        assertEquals(ptsToUs(WRAP - 90000), ta.unwrapClosest(WRAP - 90000));
        // 90000 lies 180000 ticks after the last value if taken in the next period, much closer
        // than in this one, so it unwraps to WRAP + 90000.
        assertEquals(ptsToUs(WRAP + 90000), ta.unwrapClosest(90000));
        // WRAP - 90000 in the current period would fall before the last value, WRAP + 90000, so
        // the at-or-after rule takes 2 * WRAP - 90000.
        assertEquals(ptsToUs(2 * WRAP - 90000), ta.unwrapAtOrAfter(WRAP - 90000));
        // 2 * WRAP - 100000 is only 10000 ticks before the last value, closer than any other
        // period, so unwrapClosest accepts a step back.
        assertEquals(ptsToUs(2 * WRAP - 100000), ta.unwrapClosest(WRAP - 100000));
        // 2 * WRAP - 100002 would be 2 ticks before the last value, so the next period, 3 * WRAP -
        // 100002, is taken.
        assertEquals(ptsToUs(3 * WRAP - 100002), ta.unwrapAtOrAfter(WRAP - 100002));
        // 95,443,718,000 µs × 90,000 / 1,000,000 = 8,589,934,620 ticks, which is 2^33 + 28, so the
        // wrapped value is 28.
        assertEquals(28, TimestampAdjuster.usToWrappedPts(95443718000L));
        // One tick is 1,000,000 / 90,000 ≈ 11.1 µs, giving 11.
        assertEquals(11, ptsToUs(1));
    }

    @Test
    public void firstSampleThreadWakesWaiters() throws Exception {
        TimestampAdjuster ta = new TimestampAdjuster(PER_THREAD);
        Thread waiter = Thread.currentThread();
        FutureTask<Long> first = new FutureTask<>(() -> {
            // Spins until the test thread is parked in waitUntilInitialized, so the wake-up path
            // is tested; WAITING, not TIMED_WAITING, also shows that timeout 0 waits without
            // limit.
            while (waiter.getState() != Thread.State.WAITING) {
                Thread.yield();
            }
            // true makes this the sample thread with offset 1000: its first sample, 5000, maps to
            // 1000, a shift of -4000 that the test thread shares, so 6000 gives 2000.
            ta.waitUntilInitialized(true, 1000, 0);
            return ta.adjustTimestamp(5000);
        });
        new Thread(first).start();
        ta.waitUntilInitialized(false, 0, 0);
        assertEquals(1000, (long) first.get());
        assertEquals(2000, ta.adjustTimestamp(6000));
    }

    @Test
    public void waitTimesOut() {
        TimestampAdjuster ta = new TimestampAdjuster(PER_THREAD);
        // Waiting counts SystemClock time, which moves only when advanced.
        Thread ticker = new Thread(() -> {
            while (!Thread.interrupted()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
        });
        ticker.start();
        // The ticker supplies SystemClock time in 1 ms steps, so the 50 ms timeout can pass and
        // throw TimeoutException.
        assertThrows(TimeoutException.class, () -> ta.waitUntilInitialized(false, 0, 50));
        // Ends the ticker, whose loop checks its interrupt flag on each step.
        ticker.interrupt();
    }
}
