/*
 * Joins a reader and writer; redeclaring describe merges their identical signatures.
 */
package codec;

import descriptor.Descriptor;

public interface ValueCodec<T> extends ValueWriter<T>, ValueReader<T> {
    @Override
    public abstract Descriptor describe();
}
