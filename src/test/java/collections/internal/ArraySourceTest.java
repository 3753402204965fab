/*
 * Checks that emptyArray hands back the one shared zero-length array, even for a null argument.
 */
package collections.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ArraySourceTest {

    @Test
    public void emptyArrayIsShared() {
        assertSame(EmptyArrays.EMPTY_ARRAY, ArraySource.Defaults.emptyArray(null));
        assertEquals(0, EmptyArrays.EMPTY_ARRAY.length);
    }
}
