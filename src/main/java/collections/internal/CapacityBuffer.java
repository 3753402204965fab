/*
 * Abstract buffer with size, capacity and array export. A static helper fills in a default
 * capacity argument before calling setCapacity.
 */
package collections.internal;

public abstract class CapacityBuffer<Array> {

    public abstract int size();

    public abstract void setCapacity(int capacity);

    public abstract Array toArray();

    /**
     * Default-argument stub: bit 0 of {@code mask} makes the capacity default to {@code size() + 1}.
     */
    public static void ensureCapacity$default(CapacityBuffer buffer, int capacity, int mask, Object marker) {
        // Any non-null marker is rejected.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }
        // Example: mask 1 on a buffer of size 4 sets capacity 5; mask 0 keeps the passed capacity.
        if ((mask & 1) != 0) {
            capacity = buffer.size() + 1;
        }
        buffer.setCapacity(capacity);
    }
}
