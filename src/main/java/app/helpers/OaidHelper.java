/*
 * Lazily created singleton that starts the identifier SDK and receives the OAID through the
 * IIdentifierListener callback. Callers run initSdk, then check isInitFinished before reading
 * getOaid. The flag becomes true right after initSdk for most return codes, or later when
 * onSupport gets a non-null supplier. Fields are volatile so that writes made in the callback are
 * visible to readers on other threads.
 */
package app.helpers;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OaidHelper implements IIdentifierListener {
    /**
     * Double-checked locking; volatile ensures other threads see a fully constructed instance.
     */
    static volatile OaidHelper instance;
    /**
     * Stays empty until onSupport receives a supplier.
     */
    private volatile String oaid = "";
    private volatile boolean initFinished = false;

    private OaidHelper() {
    }


    public static OaidHelper getInstance() {
        if (instance == null) {
            synchronized (OaidHelper.class) {
                if (instance == null) {
                    instance = new OaidHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取OAID
     */
    public String getOaid() {
        return oaid;
    }

    /**
     * 初始化
     */
    public void initSdk(Context context, String cert) {
        Log.d("OAIDHelper", "initSDK");

        // The certificate is installed before InitSdk is called.
        MdidSdkHelper.InitCert(context, cert);

        int code = MdidSdkHelper.InitSdk(context, true, this);
        Log.e("OAIDHelper", "init ret: " + code);
        // 除这两个返回码外，立即视为初始化结束；否则等待onSupport回调
        if (code != 1008610 && code != 1008614) {
            initFinished = true;
        }
    }

    public boolean isInitFinished() {
        Log.d("OAIDHelper", "isInitFinish: " + initFinished);
        return this.initFinished;
    }


    @Override
    public void onSupport(IdSupplier idSupplier) {
        // A null supplier leaves initFinished unchanged, so after one of the two waiting return
        // codes the flag can stay false.
        if (idSupplier == null) {
            return;
        }
        oaid = idSupplier.getOAID();
        Log.d("OAIDHelper", "onSupport: " + oaid);
        initFinished = true;
    }


}
