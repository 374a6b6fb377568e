// Stand-in for the device-id (OAID) SDK's id holder (SDK not served).
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
