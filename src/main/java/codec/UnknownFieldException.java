package codec;

public final class UnknownFieldException extends DecodeException {
    /**
     * Creates an unknown field exception.
     *
     * @param field the field index
     */
    public UnknownFieldException(int field) {
        // For example, field 7 gives "An unknown field for index 7".
        this("An unknown field for index " + field);
    }

    /**
     * Creates an unknown field exception.
     *
     * @param message the error message
     */
    public UnknownFieldException(String message) {
        super(message);
    }
}
