/*
 * Encodes one value of T onto a Writer, with its descriptor.
 */
package codec;

import descriptor.Descriptor;
import stream.Writer;

public interface ValueWriter<T> {
    public abstract Descriptor describe();

    public abstract void write(Writer writer, T value);
}
