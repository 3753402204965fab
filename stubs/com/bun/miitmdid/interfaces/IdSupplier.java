// Stand-in for the device-ID (OAID) service's supplier of identifiers (the service is not rebuilt
// here).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
