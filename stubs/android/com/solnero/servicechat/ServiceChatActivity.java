// Stand-in screen of the customer-service chat SDK (not served): a single line of text.
package com.solnero.servicechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ServiceChatActivity extends Activity {
    public static final String TEXT = "Customer-service chat is not available here (stand-in).";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(TEXT);
        setContentView(text);
    }
}
