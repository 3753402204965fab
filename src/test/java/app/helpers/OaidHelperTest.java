/*
 * Checks OaidHelper's initialization state and stored OAID, starting from a fresh singleton in
 * each test.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {

    @Before
    public void resetSingleton() {
        // Clears the shared instance so state from one test cannot leak into the next.
        OaidHelper.instance = null;
    }

    @Test
    public void initSdkFinishesWhenServiceRefusesCertificate() {
        OaidHelper helper = OaidHelper.getInstance();
        // This certificate is refused by the service, yet initialization must still count as
        // finished, with an empty OAID.
        helper.initSdk(RuntimeEnvironment.getApplication(), "cert");
        assertTrue(helper.isInitFinished());
        assertEquals("", helper.getOaid());
    }

    @Test
    public void onSupportStoresOaidAndIgnoresNullSupplier() {
        OaidHelper helper = OaidHelper.getInstance();
        // A null supplier neither marks initialization finished nor changes the stored value.
        helper.onSupport(null);
        assertFalse(helper.isInitFinished());
        assertEquals("", helper.getOaid());
        helper.onSupport(() -> "oaid-1");
        assertTrue(helper.isInitFinished());
        assertEquals("oaid-1", helper.getOaid());
        // Once set, the OAID survives a later null supplier.
        helper.onSupport(null);
        assertEquals("oaid-1", helper.getOaid());
    }
}
