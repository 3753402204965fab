package media.util;

import java.util.Arrays;

/**
 * 时间戳环形缓存区
 */
public final class TimedRingBuffer<V> {
    /**
     * The two arrays are parallel. The i-th oldest entry sits at (head + i) % length in both.
     */
    private long[] timestamps;
    private V[] values;
    private int head;
    private int size;

    public TimedRingBuffer() {
        this(10);
    }

    public TimedRingBuffer(int initialCapacity) {
        this.timestamps = new long[initialCapacity];
        this.values = newArray(initialCapacity);
    }

    private static <V> V[] newArray(int length) {
        return (V[]) new Object[length];
    }


    /**
     * A timestamp not greater than the newest one clears everything first. Timestamps therefore
     * always strictly increase from head to tail.
     */
    public synchronized void add(long timestamp, V value) {
        clearIfNotNewer(timestamp);
        grow();
        appendEntry(timestamp, value);
    }

    /**
     * Returns the oldest value, or null if the buffer is empty.
     */
    public synchronized V popFirst() {
        return size == 0 ? null : removeFirst();
    }

    /**
     * Returns the value with the closest timestamp less than or equal to timestamp, or null. Values
     * earlier than timestamp are discarded.
     */
    public synchronized V popUpTo(long timestamp) {
        return removeUpTo(timestamp, /* onlyAtOrBefore= */ true);
    }

    /**
     * Returns the number of available values in the buffer.
     */
    public synchronized int size() {
        return size;
    }

    /**
     * Clears the contents of the buffer.
     */
    public synchronized void clear() {
        head = 0;
        size = 0;
        Arrays.fill(values, null);
    }


    private void clearIfNotNewer(long timestamp) {
        if (size > 0) {
            int tail = (head + size - 1) % values.length;
            if (timestamp <= timestamps[tail]) {
                // A timestamp that does not increase clears the buffer.
                clear();
            }
        }
    }

    private void grow() {
        if (size < values.length) {
            return;
        }
        // Doubles the capacity and unrolls the ring to start at index 0. For example, capacity 4
        // with head 3: slot 3 moves to 0, slots 0..2 move to 1..3, and head becomes 0.
        int newCapacity = values.length * 2;
        long[] newTimestamps = new long[newCapacity];
        V[] newValues = newArray(newCapacity);
        int length = values.length - head;
        System.arraycopy(timestamps, head, newTimestamps, 0, length);
        System.arraycopy(values, head, newValues, 0, length);
        if (head > 0) {
            System.arraycopy(timestamps, 0, newTimestamps, length, head);
            System.arraycopy(values, 0, newValues, length, head);
        }
        timestamps = newTimestamps;
        values = newValues;
        head = 0;
    }

    private void appendEntry(long timestamp, V value) {
        int index = (head + size) % values.length;
        timestamps[index] = timestamp;
        values[index] = value;
        size++;
    }

    /**
     * When onlyAtOrBefore is true, this stops at the first entry after timestamp. When
     * false, it also removes that entry if it is strictly closer than the last earlier one. With
     * entries 8 and 11 and timestamp 10, the diffs are 2 then -1; since 1 < 2, 11 is removed and
     * returned.
     */
    private V removeUpTo(long timestamp, boolean onlyAtOrBefore) {
        V value = null;
        long earliestTimestampDiff = Long.MAX_VALUE;
        while (size > 0) {
            long timestampDiff = timestamp - timestamps[head];
            if (timestampDiff < 0 && (onlyAtOrBefore || -timestampDiff >= earliestTimestampDiff)) {
                break;
            }
            earliestTimestampDiff = timestampDiff;
            value = removeFirst();
        }
        return value;
    }

    /**
     * The slot is nulled so the removed value can be garbage-collected.
     */
    private V removeFirst() {
        Assertions.checkState(size > 0);
        V value = values[head];
        values[head] = null;
        head = (head + 1) % values.length;
        size--;
        return value;
    }
}
