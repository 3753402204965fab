// Stand-in for the device-ID (OAID) service's entry (a certificate-checked service, not rebuilt
// here): it refuses every certificate, so InitSdk answers a certificate error and calls nothing back.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    /** The stand-in's own code for a refused certificate. */
    public static final int INIT_ERROR_CERT_ERROR = 1008600;

    /**
     * Always false, unlike the SDK's helper, which reports true once a valid certificate loads.
     */
    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return INIT_ERROR_CERT_ERROR;
    }
}
