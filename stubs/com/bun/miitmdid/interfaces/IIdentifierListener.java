// Stand-in for the device-ID (OAID) service's callback that hands over the identifiers (the service
// is not rebuilt here).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
