/*
 * Static precondition checks that throw on failure and otherwise return normally or return the
 * checked value, so they can wrap expressions inline. Argument checks throw
 * IllegalArgumentException and state checks, including checkStateNotNull, throw
 * IllegalStateException. checkNotNull and its message variant throw NullPointerException, and
 * checkIndex throws IndexOutOfBoundsException. Message variants convert the message with
 * String.valueOf.
 */
package media.util;

import android.text.TextUtils;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;
import org.checkerframework.dataflow.qual.Pure;

public final class Assertions {

    @Pure
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    @Pure
    public static void checkArgumentWithMessage(boolean expression, Object errorMessage) {
        if (!expression) {
            // String.valueOf turns a null message into the text "null" rather than failing.
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    @Pure
    public static int checkIndex(int value, int lower, int upper) {
        // Half-open range with lower inclusive and upper exclusive; for example checkIndex(2, 0,
        // 3) returns 2, while checkIndex(3, 0, 3) throws.
        if (value >= lower && value < upper) {
            return value;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @EnsuresNonNull("#1")
    @Pure
    public static String checkNotEmpty(String string) {
        // TextUtils.isEmpty rejects both null and zero-length strings.
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException();
        }
        return string;
    }

    @EnsuresNonNull("#1")
    @Pure
    public static <T> T checkNotNull(T reference) {
        // requireNonNull throws a NullPointerException with no message.
        return Objects.requireNonNull(reference);
    }

    @EnsuresNonNull("#1")
    @Pure
    public static <T> T checkNotNullWithMessage(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    @Pure
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    @Pure
    public static void checkStateWithMessage(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    @EnsuresNonNull("#1")
    @Pure
    public static <T> T checkStateNotNull(T reference) {
        // Throws IllegalStateException here instead of the NullPointerException used by
        // checkNotNull.
        if (reference == null) {
            throw new IllegalStateException();
        }
        return reference;
    }

    @EnsuresNonNull("#1")
    @Pure
    public static <T> T checkStateNotNullWithMessage(T reference, Object errorMessage) {
        if (reference == null) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
