package stream;

/**
 * The source a ValueReader reads from.
 */
public interface Reader {
}
