/*
 * Checks ensureCapacity$default: mask bit 0 replaces the requested capacity with size() + 1, mask
 * 0 keeps it, and a non-null marker throws before anything changes.
 */
package collections.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CapacityBufferTest {

    @Test
    public void maskBit0DefaultsToSizePlusOne() {
        int[] capacity = {0};
        CapacityBuffer<int[]> buffer = new CapacityBuffer<int[]>() {
            public int size() {
                return 4;
            }

            public void setCapacity(int value) {
                capacity[0] = value;
            }

            public int[] toArray() {
                return null;
            }
        };
        // size() is 4, so bit 0 turns the requested 9 into 5.
        CapacityBuffer.ensureCapacity$default(buffer, 9, 1, null);
        assertEquals(5, capacity[0]);
        CapacityBuffer.ensureCapacity$default(buffer, 9, 0, null);
        assertEquals(9, capacity[0]);
        assertThrows(UnsupportedOperationException.class,
                () -> CapacityBuffer.ensureCapacity$default(buffer, 2, 0, new Object()));
        // Still 9, so the rejected call never reached setCapacity.
        assertEquals(9, capacity[0]);
    }
}
