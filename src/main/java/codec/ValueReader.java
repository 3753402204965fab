/*
 * Decodes one value of T from a Reader, with its descriptor.
 */
package codec;

import descriptor.Descriptor;
import stream.Reader;

public interface ValueReader<T> {
    public abstract Descriptor describe();

    public abstract T read(Reader reader);
}
