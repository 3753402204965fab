/*
 * Runs AssetVersionLoader on a present and an absent asset, and checks the UnityBuildInfo each one
 * reports through its Reply.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evlenix.withu.DartSide;

import app.bridge.PigeonBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetVersionLoaderTest {

    /**
     * The anonymous Reply can only write to an effectively final local, so the result goes into a
     * one-element array. Errors are ignored, and load waits through DartSide.await until success
     * has stored a value.
     */
    private static PigeonBridge.UnityBuildInfo load(String asset) throws Exception {
        PigeonBridge.UnityBuildInfo[] info = new PigeonBridge.UnityBuildInfo[1];
        PigeonBridge.Reply<PigeonBridge.UnityBuildInfo> reply = new PigeonBridge.Reply<PigeonBridge.UnityBuildInfo>() {
            @Override
            public void success(PigeonBridge.UnityBuildInfo result) {
                info[0] = result;
            }

            @Override
            public void error(Throwable error) {
            }
        };
        new AssetVersionLoader(RuntimeEnvironment.getApplication(), asset, reply).execute();
        DartSide.await(() -> info[0] != null);
        return info[0];
    }

    @Test
    public void buildInfoAssetIsReadAndAMissingOneGivesEmptyInfo() throws Exception {
        PigeonBridge.UnityBuildInfo info = load("build_info.json");
        assertEquals("main", info.getBuildName());
        assertEquals(Long.valueOf(20261216), info.getBuildCode());
        assertEquals("552d159", info.getBuildDate());
        assertEquals("v1.0.0", info.getBuildChannel());

        // A missing asset must still reach success, with every field left null, for load to return
        // it.
        PigeonBridge.UnityBuildInfo missing = load("missing.json");
        assertNull(missing.getBuildName());
        assertNull(missing.getBuildCode());
    }
}
