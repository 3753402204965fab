/*
 * Codec interface that also exposes arrays of sink and source codecs, plus a shared empty-array
 * helper.
 */
package collections.internal;

import codec.ValueCodec;

public interface ArraySource<T> extends ValueCodec<T> {

    ValueCodec<?>[] getSinks();

    ValueCodec<?>[] getSources();

    final class Defaults {

        /**
         * Ignores its argument and returns the one shared zero-length array.
         */
        public static <T> ValueCodec<?>[] emptyArray(ArraySource<T> source) {
            return EmptyArrays.EMPTY_ARRAY;
        }
    }
}
