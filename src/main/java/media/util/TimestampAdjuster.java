package media.util;

import android.os.SystemClock;

import java.util.concurrent.TimeoutException;

/**
 * Timestamp adjuster, used for converting sample timestamps to media timestamps.
 */
public final class TimestampAdjuster {

    /** There are 90000 90 kHz ticks per second. */
    private static final long PTS_TICKS_PER_SECOND = 90000;
    /** There are 1000000 microseconds per second. */
    private static final long MICROSECONDS_PER_SECOND = 1000000L;
    /** The 33-bit PTS range, 2^33. */
    private static final long PTS_ROLLOVER = 8589934592L;
    /** Marks a timestamp that is not set. */
    private static final long TIME_UNSET = -9223372036854775807L;

    /**
     * A {@link #reset(long)} value meaning that timestamps are not offset.
     */
    private static final long MODE_NO_OFFSET = Long.MAX_VALUE;

    /**
     * A {@link #reset(long)} value meaning that the first sample timestamp is supplied per thread
     * through {@link #waitUntilInitialized(boolean, long, long)} and read from {@link #firstSampleStorage}.
     */
    private static final long MODE_SHARED =
            MODE_NO_OFFSET - 1;

    /**
     * A sentinel value for {@link #lastUnadjustedTimestampUs} to use when it hasn't yet been set.
     */
    private static final long UNSET_UNADJUSTED = TIME_UNSET;

    /**
     * A ThreadLocal storage mechanism for the firstSampleTimestampUs.
     */
    private final ThreadLocal<Long> firstSampleStorage = new ThreadLocal<>();

    /**
     * The first sample timestamp passed to {@link #reset(long)}, or one of the sentinel values.
     */
    private long firstSampleTimestampUs;
    /**
     * Added to every unadjusted timestamp. It is TIME_UNSET until chosen, and 0 straight after
     * reset with MODE_NO_OFFSET.
     */
    private long timestampOffsetUs;
    /**
     * The last input to adjustTimestamp in microseconds. The unwrap methods use it as the anchor
     * for picking a PTS wrap.
     */
    private long lastUnadjustedTimestampUs;

    /**
     * Converts PTS timestamp (90 kHz clock) to microseconds.
     * <p>
     * Both {@link #usToWrappedPts(long)} and {@link #ptsToUs(long)} perform unit conversion only.
     * PTS wrap around is NOT taken into account.
     * <p>
     * In other words, any input values passed to {@link #ptsToUs(long)} must already have
     * wrap around handled. The {@link #usToWrappedPts(long)} method will always produce value that
     * is between 0 and {@code 2^33-1} inclusive, meaning PTS wrap around WILL be taken into account.
     *
     * @param pts The value to convert.
     * @return The converted value.
     */
    public static long ptsToUs(long pts) {
        // For example, 90000 ticks give 1000000 µs and 45 ticks give 500 µs. Division truncates,
        // so 1 tick gives 11 µs. The multiplication overflows above roughly 9.2e12 ticks.
        return (pts * MICROSECONDS_PER_SECOND) / PTS_TICKS_PER_SECOND;
    }

    /**
     * Converts an input microseconds timestamp to 90 kHz clock (PTS) value that wraps around. If you
     * need to convert to PTS without wrap around, use {@link #usToNonWrappedPts(long)}.
     *
     * @param timeUs The value to convert in microseconds.
     * @return The converted value as 90kHz clock wrapped value in range [0, 2^33-1]
     * @see #usToNonWrappedPts(long)
     */
    public static long usToWrappedPts(long timeUs) {
        // Example: 95443718000 µs is 8589934620 ticks, which wraps to 28. 2^33 ticks is about 26.5
        // hours.
        return usToNonWrappedPts(timeUs) % PTS_ROLLOVER;
    }

    /**
     * Converts an input timestamp in microseconds to 90kHz clock value.
     *
     * <p>This method does not do timestamp wrapping at 26.5 hours, if you need the timestamp
     * wrapped first then use {@link #usToWrappedPts(long)}.
     *
     * @param timeUs The input timestamp value in microseconds.
     * @return The converted value as 90kHz clock value.
     * @see #usToWrappedPts(long)
     */
    public static long usToNonWrappedPts(long timeUs) {
        // For example, 1000000 µs gives 90000 ticks, while 10 µs gives 0 after truncation. The
        // multiplication overflows above roughly 1.02e14 µs.
        return (timeUs * PTS_TICKS_PER_SECOND) / MICROSECONDS_PER_SECOND;
    }

    /**
     * @param firstSampleTimestampUs The first sample timestamp; see {@link #reset(long)}.
     */
    public TimestampAdjuster(long firstSampleTimestampUs) {
        // Delegates to reset, so the same sentinel values apply here.
        reset(firstSampleTimestampUs);
    }

    /**
     * Offsets a timestamp in microseconds. While no offset is set, the offset is chosen so that
     * this timestamp maps to the first sample timestamp.
     *
     * <p>NOTE: This does not handle PTS wrapping. For 33-bit PTS input, use
     * {@link #unwrapClosest(long)} or {@link #unwrapAtOrAfter(long)} instead.
     *
     * @param timeUs The timestamp to adjust in microseconds.
     * @return The adjusted timestamp in microseconds.
     */
    public synchronized long adjustTimestamp(long timeUs) {
        // TIME_UNSET passes through without touching the offset or the anchor.
        if (timeUs == TIME_UNSET) {
            return TIME_UNSET;
        }
        // In the per-thread mode the first-sample timestamp comes from this thread's storage. A
        // thread that never stored one fails checkNotNull with NullPointerException.
        if (!isInitialized()) {
            // The first input timestamp is the first output timestamp.
            long firstSampleTimestampUs =
                    this.firstSampleTimestampUs == MODE_SHARED
                            ? Assertions.checkNotNull(firstSampleStorage.get())
                            : this.firstSampleTimestampUs;

            // For example, a first sample of 0 and a first input of 5000000 give an offset of
            // -5000000. Inputs 5000000 and 6000000 then map to 0 and 1000000.
            timestampOffsetUs = firstSampleTimestampUs - timeUs;
            // Wakes threads blocked in waitUntilInitialized. The monitor is already held because
            // this method is synchronized.
            notifyAll();
        }
        // Only non-unset inputs become the anchor for later unwrapping.
        lastUnadjustedTimestampUs = timeUs;
        return timeUs + timestampOffsetUs;
    }

    /**
     * Given a 33-bit PTS timestamp, picks the 64-bit value closest to the last unadjusted
     * timestamp, if one is set, and adjusts it.
     *
     * <p>{@link #TIME_UNSET} will always bypass the adjustment and return {@link #TIME_UNSET}.
     *
     * <p>The timestamp window used for calculation is {@code [X-2^32, X+(2^33-1)-2^32]} where
     * {@code X} is the last unadjusted timestamp in PTS units.
     *
     * @param timestamp The PTS timestamp to unwrap.
     * @return The adjusted value in microseconds.
     */
    public synchronized long unwrapClosest(long timestamp) {
        if (timestamp == TIME_UNSET) {
            return TIME_UNSET;
        }
        // Without an anchor, the 33-bit value is used with no wraps added.
        if (lastUnadjustedTimestampUs != TIME_UNSET) {
            long lastPts = usToNonWrappedPts(lastUnadjustedTimestampUs);
            // The wrap count for the current PTS may be closestWrapCount or (closestWrapCount - 1),
            // and we need to snap to the one closest to lastPts.
            long closestWrapCount = (lastPts + (PTS_ROLLOVER / 2)) / PTS_ROLLOVER;
            // Example: with lastPts = 2^33 + 100, closestWrapCount is 1. Input 50 picks 2^33 + 50
            // (above). Input 2^33 - 10 picks itself (below), which is only 110 ticks behind.
            long ptsWrapBelow = timestamp + (PTS_ROLLOVER * (closestWrapCount - 1));
            long ptsWrapAbove = timestamp + (PTS_ROLLOVER * closestWrapCount);
            // On a tie the higher candidate wins.
            timestamp =
                    Math.abs(ptsWrapBelow - lastPts) < Math.abs(ptsWrapAbove - lastPts)
                            ? ptsWrapBelow
                            : ptsWrapAbove;
        }

        // The chosen 64-bit value, converted to microseconds, becomes the new anchor.
        return adjustTimestamp(ptsToUs(timestamp));
    }

    /**
     * Given a 33-bit PTS timestamp, picks the 64-bit value at or after the last unadjusted
     * timestamp, if one is set, and adjusts it.
     *
     * <p>{@link #TIME_UNSET} will always bypass the adjustment and return {@link #TIME_UNSET}.
     *
     * @param timestamp The PTS timestamp to unwrap.
     * @return The adjusted value in microseconds.
     */
    public synchronized long unwrapAtOrAfter(long timestamp) {
        if (timestamp == TIME_UNSET) {
            return TIME_UNSET;
        }
        if (lastUnadjustedTimestampUs != TIME_UNSET) {
            long lastPts = usToNonWrappedPts(lastUnadjustedTimestampUs);
            // The wrap count for the current PTS may be closestWrapCount or (closestWrapCount + 1),
            // and we need to snap to the one that guarantees returning timestamp that is equal or
            // after lastPts.
            long closestWrapCount = lastPts / PTS_ROLLOVER;
            long ptsWrapBelow = timestamp + (PTS_ROLLOVER * closestWrapCount);
            long ptsWrapAbove = timestamp + (PTS_ROLLOVER * (closestWrapCount + 1));
            timestamp = ptsWrapBelow >= lastPts ? ptsWrapBelow : ptsWrapAbove;
        }

        return adjustTimestamp(ptsToUs(timestamp));
    }

    /**
     * Returns the timestamp of the first sample as set by {@link #TimestampAdjuster(long)} or
     * {@link #reset(long)}, or {@link #TIME_UNSET} if a sentinel value was set.
     */
    public synchronized long getFirstSampleTimestampUs() {
        // Both sentinels report TIME_UNSET, so the two modes cannot be told apart through this
        // getter.
        return firstSampleTimestampUs == MODE_NO_OFFSET
                || firstSampleTimestampUs == MODE_SHARED
                ? TIME_UNSET
                : firstSampleTimestampUs;
    }

    /**
     * Returns the last adjusted timestamp in microseconds, or {@link #getFirstSampleTimestampUs()}
     * if no timestamp has been adjusted yet.
     */
    public synchronized long getLastAdjustedTimestampUs() {
        // Before any adjustment this may itself be TIME_UNSET.
        return lastUnadjustedTimestampUs != TIME_UNSET
                ? (lastUnadjustedTimestampUs + timestampOffsetUs)
                : getFirstSampleTimestampUs();
    }

    /**
     * Returns the offset used by the adjuster in microseconds.
     */
    public synchronized long getTimestampOffsetUs() {
        return timestampOffsetUs;
    }

    /**
     * Returns whether the timestamp offset has been set.
     */
    public synchronized boolean isInitialized() {
        // True straight after reset with MODE_NO_OFFSET, because the offset is then 0.
        return timestampOffsetUs != TIME_UNSET;
    }

    /**
     * Resets the instance and sets {@code firstSampleTimestampUs}.
     * {@link #MODE_NO_OFFSET} sets a zero offset; any other value leaves the offset unset until the
     * first adjusted timestamp.
     */
    public synchronized void reset(long firstSampleTimestampUs) {
        // firstSampleStorage is not cleared, so values already stored by threads remain.
        this.firstSampleTimestampUs = firstSampleTimestampUs;
        timestampOffsetUs =
                firstSampleTimestampUs == MODE_NO_OFFSET
                        ? 0
                        : TIME_UNSET;
        // Clears the anchor, so the next unwrap uses the PTS without adding wraps.
        lastUnadjustedTimestampUs = UNSET_UNADJUSTED;
    }

    /**
     * Only valid after {@code reset(MODE_SHARED)}. The thread with the first sample stores its
     * timestamp; other threads wait until the offset is set, without limit when {@code timeoutMs}
     * is 0.
     */
    public synchronized void waitUntilInitialized(
            boolean firstSample, long firstSampleTimestampUs, long timeoutMs)
            throws InterruptedException, TimeoutException {
        // Any other mode throws IllegalStateException.
        Assertions.checkState(this.firstSampleTimestampUs == MODE_SHARED);
        // Once initialized, nothing is stored or awaited. A late first-sample thread's value is
        // ignored.
        if (isInitialized()) {
            return;
        }
        if (firstSample) {
            // Visible only to this thread, which must then call adjustTimestamp itself. This
            // thread does not wait.
            firstSampleStorage.set(firstSampleTimestampUs);
        } else {
            long timeWaitedMs = 0;
            long remainingTimeoutMs = timeoutMs;
            while (!isInitialized()) {
                // A timeout of 0 waits with no limit. The loop rechecks after every wake-up,
                // including spurious ones.
                if (timeoutMs == 0) {
                    wait();
                    continue;
                }
                // A negative timeout fails here on the first pass. Later passes stay positive,
                // because an elapsed wait of timeoutMs or more has already thrown.
                Assertions.checkState(remainingTimeoutMs > 0);
                long startTimeMs = SystemClock.elapsedRealtime();
                wait(remainingTimeoutMs);
                // Only the time actually spent is counted. For example, a timeout of 100 woken
                // after 30 waits at most 70 more.
                timeWaitedMs += SystemClock.elapsedRealtime() - startTimeMs;
                // An initialization that lands exactly at the deadline still succeeds instead of
                // timing out.
                if (timeWaitedMs >= timeoutMs && !isInitialized()) {
                    throw new TimeoutException(
                            "TimestampAdjuster failed to initialize in " + timeoutMs + " milliseconds");
                }
                remainingTimeoutMs = timeoutMs - timeWaitedMs;
            }
        }
    }
}
