/*
 * Robolectric test of the generic web page activity, opened with a title and the logout page URL.
 * It checks the header title, the loaded URL on the mock server, that JavaScript is on and that
 * mixed content is refused. It then calls the activity's "android" script interface for the
 * account logout-out call, which must start ServiceChatActivity, and checks that the header back
 * button finishes the activity.
 */
package com.solnero.oneclickvideo.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnero.oneclickvideo.AppTestSupport;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.webactivity.WebActivity;
import com.solnero.servicechat.ServiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page with its title; the page's customer-service call opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTestSupport {

    @Test
    public void thePageShowsWithItsTitleAndItsServiceCallOpensTheChat() {
        Intent open = new Intent(app(), WebActivity.class).putExtra("web_title", "注销账号").putExtra("url", keys.getLogout());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals("注销账号", ((TextView) web.findViewById(R.id.head_title_textview)).getText().toString());
        WebView view = web.findViewById(R.id.webView);
        // The logout key must resolve to /web/logout.html on the mock server.
        assertEquals(server.url("/web/logout.html").toString(), shadowOf(view).getLastLoadedUrl());
        assertEquals(true, view.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        ((WebActivity) shadowOf(view).getJavascriptInterface("android")).fdUserAccountLoginOut();
        // Runs pending main-looper work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceChatActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        web.findViewById(R.id.head_back).performClick();
        assertEquals(true, web.isFinishing());
    }
}
