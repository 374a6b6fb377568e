/*
 * Drives VipActivity's cashier flow through the same BuyInJavaScript bridge object the web page
 * calls, with the mock server answering every pay endpoint. The @Before step logs in and routes
 * payapporder to an Alipay or WeChat order depending on the request's paymethod. It also makes
 * payorderstate always report the order as unpaid. payWith asks the page to pay for package 3 at
 * price 30, checks the pay sheet and submits it. The tests then follow each payment path to its
 * failure and check the page's login and close messages.
 */
package com.solnero.oneclickvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.baselibrary.manager.PayManager;
import com.solnero.baselibrary.webacitivty.BuyInJavaScript;
import com.solnero.oneclickvideo.activity.personcenter.LoginActivity;
import com.solnero.oneclickvideo.activity.webactivity.VipActivity;
import com.solnero.oneclickvideo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cashier page: its pay, login and close messages; orders are made on the server and stay unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest extends AppTestSupport {
    private ActivityController<VipActivity> controller;
    private VipActivity vip;
    private BuyInJavaScript page;

    @Before
    public void openCashier() {
        login(false, 100);
        json("/api/v4/payorderparm", "{\"code\":10000,\"paypack\":\"pack-1\"}");
        // The reply depends on the request body: alipay gets order A1 with a gateway string, and
        // anything else gets order W1 with WeChat pay parameters.
        routes.put("/api/v4/payapporder", b -> new okhttp3.mockwebserver.MockResponse().setBody("alipay".equals(b.optString("paymethod"))
                ? "{\"code\":10000,\"orderno\":\"A1\",\"paygateway\":\"alipay_sdk=stand-in&orderno=A1\"}"
                : "{\"code\":10000,\"orderno\":\"W1\",\"payappurl\":{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1714000000\",\"sign\":\"s1\"}}"));
        // Every order-state check gets this code 20000 not-paid answer.
        json("/api/v4/payorderstate", "{\"code\":20000,\"message\":\"order not paid yet\"}");
        // A VIP profile is ready, yet the tests assert it is never fetched, so vip_valid stays 0.
        json("/api/v4/memprofile", loginData(10000, "ok", true, 100, "Nick"));
        Intent intent = new Intent(app(), VipActivity.class).putExtra("url", keys.getVip_url());
        controller = Robolectric.buildActivity(VipActivity.class, intent).setup();
        vip = controller.get();
        // The page's calls through the "android" bridge, as the web page makes them.
        page = new BuyInJavaScript(vip, vip.getMHandler(), vip.findViewById(R.id.webView));
    }

    private TextView payWith(boolean alipay) {
        allowClick();
        // The page's packageId becomes packageid in payorderparm, and its vipPrice is the 30 shown
        // on the sheet.
        page.fdAppNativePay("{\"packageId\":3,\"vipPrice\":30}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView price = sheet.findViewById(R.id.price_textview);
        assertEquals(vip.getString(R.string.string_pay_value, "30"), price.getText().toString());
        // Without this click the sheet keeps its default method, which the WeChat test sees sent
        // as weixinpay.
        if (alipay) sheet.findViewById(R.id.alipay_relativelayout).performClick();
        allowClick();
        // Clicking the price view submits the sheet with the chosen method.
        price.performClick();
        return price;
    }

    @Test
    public void alipayAnswersUnpaidTheUserIsToldAndTheOrderStateIsAskedAtMostThreeTimes() {
        payWith(true);
        waitFor(() -> vip.isFinishing());
        assertEquals(vip.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(30f, PayManager.INSTANCE.getOrderprice(), 0f);
        assertEquals(3, requested("/api/v4/payorderparm").get(0).optInt("packageid"));
        // The pack returned by payorderparm is sent on as orderpackinfo in payapporder, so the two
        // calls run in that order.
        assertEquals("pack-1", requested("/api/v4/payapporder").get(0).optString("orderpackinfo"));
        assertEquals("A1", PayManager.INSTANCE.getPayhOrder().getOrderno());
        // Order state is checked until three unpaid answers have come back; a further 3.5 s must
        // bring no fourth request.
        waitFor(() -> requested("/api/v4/payorderstate").size() == 3);
        settle(3500);
        assertEquals(3, requested("/api/v4/payorderstate").size());
        assertEquals("A1", requested("/api/v4/payorderstate").get(2).optString("orderno"));
        assertTrue(requested("/api/v4/memprofile").isEmpty());
        assertEquals(0, LoginManager.loginData.getUserinfo().getVip_valid());
    }

    @Test
    public void weChatPayMakesTheOrderAndAnUnpaidAnswerIsToldAsAFailure() {
        payWith(false);
        waitFor(() -> PayManager.INSTANCE.getWechatPayhOrder() != null && "W1".equals(PayManager.INSTANCE.getWechatPayhOrder().getOrderno()));
        assertEquals("weixinpay", requested("/api/v4/payapporder").get(0).optString("paymethod"));

        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        PayResp resp = new PayResp();
        // An error code of -2 handed to the WeChat entry activity produces the open-VIP failure
        // toast and finishes that activity.
        resp.errCode = -2;
        entry.get().onResp(resp);
        assertEquals(vip.getString(R.string.string_openvip_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.get().isFinishing());
        assertEquals(0, LoginManager.loginData.getUserinfo().getVip_valid());
    }

    @Test
    public void thePagesLoginMessageOpensLoginAndItsCloseMessageClosesThePage() {
        page.fdAppLogin();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // With this flag set, resuming the page pushes the user data into the web view as a
        // getUserInfo JavaScript call that contains the account number.
        LoginManager.fromLoginActivity = true;
        controller.pause().resume();
        String pushed = shadowOf((WebView) vip.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(pushed, pushed.startsWith("javascript:getUserInfo(") && pushed.contains("13800000000"));

        allowClick();
        // The page's close message finishes the cashier.
        page.onActivityClose();
        waitFor(() -> vip.isFinishing());
    }
}
