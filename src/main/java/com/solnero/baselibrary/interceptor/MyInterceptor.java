/*
 * OkHttp interceptor that copies each outgoing request, adds a Client-Area header chosen from the
 * application's UMENG_CHANNEL metadata, and then passes the request on.
 */
package com.solnero.baselibrary.interceptor;

import android.text.TextUtils;

import com.solnero.baselibrary.util.ProjectUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String channel = ProjectUtil.INSTANCE.readMetaDataFromApplication("UMENG_CHANNEL");

        // TextUtils.equals tolerates null, so a missing channel gets the inland value.
        if (TextUtils.equals(channel, "google")) {
            builder.addHeader("Client-Area", "international");
        } else {
            builder.addHeader("Client-Area", "inland");
        }
        return chain.proceed(builder.build());
    }
}
