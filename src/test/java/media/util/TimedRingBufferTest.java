/*
 * Tests TimedRingBuffer as a queue of values with increasing timestamps. One test grows it past
 * its initial capacity of 2 after the head has moved. The other checks that a timestamp no greater
 * than the last one empties it before the add.
 */
package media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimedRingBufferTest {

    @Test
    public void growsAcrossTheRingEnd() {
        TimedRingBuffer<String> buffer = new TimedRingBuffer<>(2);
        buffer.add(1, "a");
        buffer.add(2, "b");
        assertEquals("a", buffer.popFirst());
        // "c" takes slot 0, then "d" grows the ring while its head is at slot 1.
        buffer.add(3, "c");
        buffer.add(4, "d");
        assertEquals(3, buffer.size());
        // popUpTo(3) returns the value at timestamp 3 and leaves "d", at 4, in place.
        assertEquals("c", buffer.popUpTo(3));
        assertEquals("d", buffer.popFirst());
        assertNull(buffer.popFirst());
    }

    @Test
    public void nonIncreasingTimestampClears() {
        TimedRingBuffer<String> buffer = new TimedRingBuffer<>();
        buffer.add(5, "a");
        buffer.add(6, "b");
        // Nothing is at or before 4, so null comes back and both entries stay.
        assertNull(buffer.popUpTo(4));
        // 6 is not greater than the last timestamp, 6, so "a" and "b" are dropped and only "c"
        // remains.
        buffer.add(6, "c");
        assertEquals(1, buffer.size());
        assertEquals("c", buffer.popUpTo(100));
    }
}
