/*
 * Holds one shared zero-length codec array for reuse.
 */
package collections.internal;

import codec.ValueCodec;

public final class EmptyArrays {

    public static final ValueCodec<?>[] EMPTY_ARRAY = new ValueCodec[0];
}
