/*
 * Checks that each Assertions helper returns its checked value on success and throws its own
 * exception type on failure.
 */
package media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class AssertionsTest {

    @Test
    public void checksThrowTheirExceptions() {
        // checkIndex(index, start, limit) accepts start <= index < limit: 2 in [2, 3) is returned,
        // 3 equals the limit, and 1 is below the start.
        assertEquals(2, Assertions.checkIndex(2, 2, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> Assertions.checkIndex(3, 0, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> Assertions.checkIndex(1, 2, 3));
        assertEquals("a", Assertions.checkNotEmpty("a"));
        assertThrows(IllegalArgumentException.class, () -> Assertions.checkNotEmpty(""));
        assertThrows(IllegalStateException.class, () -> Assertions.checkStateNotNull(null));
        // A null message becomes the text "null", and the non-string message 7 becomes "7".
        assertEquals("null", assertThrows(IllegalStateException.class,
                () -> Assertions.checkStateWithMessage(false, null)).getMessage());
        assertEquals("7", assertThrows(NullPointerException.class,
                () -> Assertions.checkNotNullWithMessage(null, 7)).getMessage());
    }
}
