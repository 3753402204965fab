package codec;

/**
 * A format whose values are text.
 */
public interface TextFormat {
}
