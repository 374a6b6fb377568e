/*
 * Fetches the device OAID through the mdid identifier SDK. getDeviceIds starts the SDK with this
 * object as its listener and logs a message for recognised result codes. OnSupport, which the SDK
 * calls as the listener, forwards the OAID to the callback given at construction.
 */
package com.solnero.baselibrary.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    private AppIdsUpdater listener;

    public MiitHelper(AppIdsUpdater callback) {
        listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        int code = 0;
        try {
            code = callFromReflect(cxt);

            String msg = "";
            // Any code other than these five leaves msg empty, so the log line then ends right
            // after its label.
            if (code == 1008612) {
                msg = "不支持的设备";
            } else if (code == 1008613) {
                msg = "加载配置文件出错";
            } else if (code == 1008611) {
                msg = "不支持的设备厂商";
            } else if (code == 1008614) {
                msg = "回调执行的回调可能在工作线程";
            } else if (code == 1008615) {
                msg = "反射调用出错";
            }
            Log.d(getClass().getSimpleName(), "return value: " + msg);

        } catch (Exception e) {
        }
    }

    /**
     * 反射调用
     */
    private int callFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int directCall(Context cxt) {
        return new MdidSdk().InitSdk(cxt, this);
    }

    /**
     * 获取接口是否可用, b为true可用，为false不可用
     */
    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {

        // A null supplier ends here without a callback. The b flag is not consulted, so the OAID
        // of any non-null supplier is forwarded.
        if (idSupplier == null) {
            return;
        }

        String oaid = idSupplier.getOAID();
        if (listener != null) {
            listener.onIdsValid(oaid);
        }
    }

    public interface AppIdsUpdater {
        void onIdsValid(@NonNull String ids);
    }
}
