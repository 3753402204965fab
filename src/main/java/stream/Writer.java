package stream;

/**
 * The target a ValueWriter writes to.
 */
public interface Writer {
}
