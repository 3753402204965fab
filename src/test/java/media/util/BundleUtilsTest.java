/*
 * Round-trips strings through BundleUtils.toBundleList and fromBundleList, using a converter that
 * stores each value under the key "k". Robolectric supplies a working Bundle in this JVM test.
 * toBundleList takes the list first, while fromBundleList takes the converter first.
 */
package media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleUtilsTest {

    @Test
    public void convertsBothWays() {
        ArrayList<Bundle> bundles = BundleUtils.toBundleList(List.of("a", "b"), s -> {
            Bundle bundle = new Bundle();
            bundle.putString("k", s);
            return bundle;
        });
        assertEquals(List.of("a", "b"), BundleUtils.fromBundleList(b -> b.getString("k"), bundles));
        // A null bundle throws before the creator, which would accept it, sees it.
        bundles.add(null);
        assertThrows(NullPointerException.class, () -> BundleUtils.fromBundleList(Objects::toString, bundles));
    }
}
