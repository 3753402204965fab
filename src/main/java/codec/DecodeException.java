/*
 * Unchecked, so codec lookups can throw it without declaring it.
 */
package codec;

/**
 * Thrown when a value cannot be decoded.
 */
public class DecodeException extends RuntimeException {

    public DecodeException(String message) {
        super(message);
    }
}
