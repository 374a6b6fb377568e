// Stand-in for the Alipay SDK's payment call (SDK not served): there is no Alipay here, so every
// payment ends unpaid, as when the user backs out ("6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available; the order stays unpaid");
        return result;
    }
}
