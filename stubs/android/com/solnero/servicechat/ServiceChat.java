// Stand-in for the customer-service chat SDK (not served): open() shows a plain screen saying
// that the chat is a stand-in; no messages are sent anywhere.
package com.solnero.servicechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class ServiceChat {
    private static Context appContext;

    private ServiceChat() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Log.d("ServiceChat", "stand-in chat initialised");
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, ServiceChatActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
