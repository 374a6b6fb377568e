// Stand-in for the device-id (OAID) SDK's callback (SDK not served).
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier supplier);
}
