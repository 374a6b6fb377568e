// Stand-in for the carrier one-key login SDK's custom-view click callback (SDK not served).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
