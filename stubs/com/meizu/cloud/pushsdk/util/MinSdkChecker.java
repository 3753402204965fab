// Stand-in for the push SDK's Android-version check (the SDK is not rebuilt here): custom
// notification views are built from Android 4.1 (API 16) on, where expanded views began.
package com.meizu.cloud.pushsdk.util;

import android.os.Build;

public class MinSdkChecker {

    public static boolean isSupportNotificationBuild() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
