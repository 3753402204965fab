package codec;

/**
 * Encodes values to strings.
 */
public interface TextCodec extends TextFormat {
    /**
     * The writer decides how the value is serialized; the result is returned as a String.
     */
    public abstract <T> String encode(ValueWriter<? super T> writer, T value);
}
