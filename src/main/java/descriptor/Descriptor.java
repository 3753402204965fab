package descriptor;

/**
 * Describes the shape of the values a codec reads and writes.
 */
public interface Descriptor {
}
