/*
 * Robolectric tests of the VIP and diamond cashier page against a mock backend whose routes answer
 * the pay parameters, order creation, order-state queries and the profile. The WeChat API held by
 * PayManager is wrapped for each test in a proxy that records every request and then hands it to
 * the real API. Each test opens the cashier and calls the page's pay method through its JavaScript
 * interface, then picks a pay method and the price button on the sheet. Most tests then deliver a
 * WeChat answer to WXPayEntryActivity. The assertions cover toasts, the last "Payment" tracker
 * event, how many order-state queries were made and how far apart, and whether the account's
 * vip_valid changes. backend() saves the API before wrapping it, and restoreWechatApi() puts it
 * back so the proxy does not outlive its test.
 */
package com.solnero.oneclickvideo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solnero.baselibrary.manager.ActivityManager;
import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.baselibrary.manager.PayManager;
import com.solnero.baselibrary.webacitivty.BuyInJavaScript;
import com.solnero.oneclickvideo.AppTestSupport;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.webactivity.VipActivity;
import com.solnero.oneclickvideo.wxapi.WXPayEntryActivity;
import com.solnero.sensors.SensorsTracker;
import com.solnero.sensors.SensorsTrackerFactory;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import okhttp3.mockwebserver.MockResponse;

/** Buying VIP or diamonds on the cashier page; the order state decides, never the client. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest extends AppTestSupport {
    /**
     * Wall-clock time of each order-state query, in arrival order. Its size also picks the
     * scripted answer in orderState, and the gaps between entries are checked to be at least 3000
     * ms. It is a copy-on-write list so the test can read it while requests add to it.
     */
    private final List<Long> polls = new CopyOnWriteArrayList<>();
    /**
     * Every request passed to sendReq on the wrapped API, in order. The WeChat tests wait for it
     * to be non-empty before reading the PayReq.
     */
    private final List<BaseReq> sentToWechat = new CopyOnWriteArrayList<>();
    /**
     * The unwrapped API that PayManager held before this test; it is put back after the test.
     */
    private IWXAPI wechatApi;

    @Before
    public void backend() {
        login(false, 100);
        // Empties the app's activity stack so activities from an earlier test are not on it.
        ActivityManager.INSTANCE.getStack().clear();
        json("/api/v4/payorderparm", "{\"code\":10000,\"message\":\"ok\",\"paypack\":\"cGFjaw\"}");
        // Order creation answers by pay method. "alipay" gets order SO1 with a paygateway string;
        // any other method, such as "weixinpay", gets order SO2 with payappurl fields. The WeChat
        // tests then find those fields in the PayReq: appid as appId, prepayid as prepayId,
        // package as packageValue, and timestamp and sign.
        routes.put("/api/v4/payapporder", b -> new MockResponse().setBody(b.optString("paymethod").equals("alipay")
                ? "{\"code\":10000,\"message\":\"ok\",\"orderno\":\"SO1\",\"paygateway\":\"app_id=x&out_trade_no=SO1\"}"
                : "{\"code\":10000,\"message\":\"ok\",\"orderno\":\"SO2\",\"payappurl\":{\"appid\":\"wxid\",\"partnerid\":\"0000000000\","
                + "\"prepayid\":\"wxSO2\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n0nce\",\"timestamp\":\"1714000000\",\"sign\":\"S1GN\"}}"));
        // Default script: every query answers 20000 because the last code repeats. The tests show
        // that with this code the app keeps asking, up to three queries, and the account does not
        // turn VIP.
        orderState(20000, 20000, 20000);
        json("/api/v4/memprofile", loginData(10000, "ok", true, 100, "Nick"));
        // WeChat is not installed here: requests still go through the OpenSDK, and are seen on their way.
        IWXAPI real = wechatApi = PayManager.INSTANCE.getMWxApi();
        // The handler forwards every call to the real API, including Object methods. For sendReq
        // it first records the request.
        PayManager.INSTANCE.setMWxApi((IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) sentToWechat.add((BaseReq) args[0]);
            try {
                // InvocationTargetException is unwrapped so callers see the real API's own
                // exception, as they would without the proxy.
                return m.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    @After
    public void restoreWechatApi() {
        PayManager.INSTANCE.setMWxApi(wechatApi);
    }

    /** The server's answers to successive order-state queries (the last one repeats). */
    private void orderState(int... codes) {
        // The n-th query gets codes[min(n, codes.length) - 1], and polls already holds n entries
        // when the index is taken. With (20000, 10000): query 1 gives index 0 (20000), query 2
        // gives index 1 (10000), and query 3 gives min(3, 2) - 1 = 1 (10000 again). At least one
        // code is needed, or the index is -1.
        routes.put("/api/v4/payorderstate", b -> {
            polls.add(System.currentTimeMillis());
            return new MockResponse().setBody("{\"code\":" + codes[Math.min(polls.size(), codes.length) - 1] + ",\"message\":\"state\"}");
        });
    }

    private VipActivity openCashier() {
        // The cashier gets its URL from the "url" extra. The checks confirm the WebView loaded
        // exactly that URL and refuses mixed content.
        Intent open = new Intent(app(), VipActivity.class).putExtra("url", keys.getVip_url());
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, open).setup().get();
        assertEquals(keys.getVip_url(), shadowOf((WebView) vip.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) vip.findViewById(R.id.webView)).getSettings().getMixedContentMode());
        return vip;
    }

    private static BuyInJavaScript page(VipActivity vip) {
        allowClick();
        // Returns the object the page's script reaches as "android", as the activity's WebView
        // registered it.
        return (BuyInJavaScript) shadowOf((WebView) vip.findViewById(R.id.webView)).getJavascriptInterface("android");
    }

    /** The page's pay message, then the chosen method and the price button on the pay-method sheet. */
    private void pay(VipActivity vip, String data, int method) {
        page(vip).fdAppNativePay(data);
        // Runs pending main-looper work so the pay-method sheet exists before it is looked up as
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(method).performClick();
        allowClick();
        sheet.findViewById(R.id.price_textview).performClick();
    }

    private static String lastPaymentResult() {
        List<SensorsTracker.Event> events = SensorsTrackerFactory.getSensorsTracker().getEvents();
        // Walks back from the newest event, so the result of the last "Payment" event wins. It
        // returns null if there was none.
        for (int i = events.size() - 1; i >= 0; i--) if (events.get(i).name.equals("Payment")) return String.valueOf(events.get(i).properties.get("hd_result"));
        return null;
    }

    /** The answer WeChat sends back to the app's WXPayEntryActivity after a payment. */
    private WXPayEntryActivity wechatAnswers(int errCode) {
        // Builds the PayResp for order SO2 with the given errCode and stores it in a Bundle. The
        // extras that follow carry it to WXPayEntryActivity, which is started and set up. The
        // tests send -2 (the OpenSDK's user-cancel code) and 0 (its success code).
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wxSO2";
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        int sdk = 0x28000000;
        Intent answer = new Intent(app(), WXPayEntryActivity.class).putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, wechat));
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    @Test
    public void diamondsGoToWechatAsAPayReqAndACancelledAnswerTellsTheUserItFailed() throws Exception {
        VipActivity vip = openCashier();
        pay(vip, "{\"packageId\":9999,\"diamondPrice\":6,\"diamondNum\":60}", R.id.wechat_relativelayout);
        waitFor(() -> !sentToWechat.isEmpty());
        JSONObject order = requested("/api/v4/payapporder").get(0);
        assertEquals("weixinpay", order.getString("paymethod"));
        // The diamond message's diamondNum of 60 becomes the order's virtual_money, and its
        // diamondPrice of 6 becomes the orderprice sent for pay parameters.
        assertEquals(60, order.getInt("virtual_money"));
        assertEquals(6.0, requested("/api/v4/payorderparm").get(0).getDouble("orderprice"), 0);
        // Every PayReq field here comes from the SO2 payappurl answer of the order route.
        PayReq req = (PayReq) sentToWechat.get(0);
        assertEquals("wxid", req.appId);
        assertEquals("wxSO2", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("1714000000", req.timeStamp);
        assertEquals("S1GN", req.sign);

        // A cancelled answer closes the entry activity, shows the open-VIP failure toast and
        // records "Fail".
        WXPayEntryActivity entry = wechatAnswers(-2);
        assertTrue(entry.isFinishing());
        assertEquals(entry.getString(R.string.string_openvip_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("Fail", lastPaymentResult());
        // No order state is queried after a cancel, and the account stays non-VIP.
        settle(300);
        assertTrue(polls.isEmpty());
        assertEquals(0, LoginManager.loginData.getUserinfo().getVip_valid());
    }

    @Test
    public void aPaidAnswerFromWechatIsCheckedWithTheServerWhoseVipAloneTurnsTheAccountVip() throws Exception {
        // Not paid on the first query, paid from the second on.
        orderState(20000, 10000);
        VipActivity vip = openCashier();
        pay(vip, "{\"packageId\":2,\"vipPrice\":98}", R.id.wechat_relativelayout);
        waitFor(() -> !sentToWechat.isEmpty());
        WXPayEntryActivity entry = wechatAnswers(0);
        assertTrue(entry.isFinishing());
        // Both activities finish at once on the paid answer, but vip_valid stays 0 until the
        // server's state turns paid.
        assertTrue(vip.isFinishing());
        assertEquals(0, LoginManager.loginData.getUserinfo().getVip_valid());
        waitFor(() -> LoginManager.loginData.getUserinfo().getVip_valid() == 1);
        // Exactly two queries: the second, answering 10000, ends the polling. It came at least
        // 3000 ms after the first and named order SO2.
        assertEquals(2, polls.size());
        assertTrue(polls.get(1) - polls.get(0) >= 3000);
        assertEquals("SO2", requested("/api/v4/payorderstate").get(1).getString("orderno"));
    }

    @Test
    public void wechatsPaidAnswerAloneNeverTurnsTheAccountVipTheStateIsAskedAtMostThreeTimes() {
        VipActivity vip = openCashier();
        pay(vip, "{\"packageId\":1,\"vipPrice\":30}", R.id.wechat_relativelayout);
        waitFor(() -> !sentToWechat.isEmpty());
        wechatAnswers(0);
        // WeChat's paid answer shows the success toast, yet with 20000 on every query the app
        // stops after three queries at least 3000 ms apart. It never fetches the profile, and
        // vip_valid stays 0.
        assertEquals(app().getString(R.string.string_openvip_success), ShadowToast.getTextOfLatestToast());
        settle(7000);
        assertEquals(3, polls.size());
        assertTrue(polls.get(2) - polls.get(1) >= 3000);
        assertTrue(requested("/api/v4/memprofile").isEmpty());
        assertEquals(0, LoginManager.loginData.getUserinfo().getVip_valid());
    }

    @Test
    public void anOrderStateOtherThanNotPaidYetStopsTheQueries() {
        // 20000 and then 20001: the second answer must end the queries.
        orderState(20000, 20001);
        VipActivity vip = openCashier();
        pay(vip, "{\"packageId\":1,\"vipPrice\":30}", R.id.alipay_relativelayout);
        waitFor(() -> polls.size() == 2);
        assertTrue(polls.get(1) - polls.get(0) >= 3000);
        // A further 3500 ms, more than one query gap, must bring no third query.
        settle(3500);
        assertEquals(2, polls.size());
        assertEquals("SO1", requested("/api/v4/payorderstate").get(1).optString("orderno"));
        assertEquals(0, LoginManager.loginData.getUserinfo().getVip_valid());
    }

    @Test
    public void alipaysAnswerJustAfterATapOnThePageIsStillHandled() {
        // The latch holds the order request inside the route until the page's tab change has been
        // handled. Only then can the Alipay flow go on, so its answer arrives just after that tap.
        CountDownLatch tapped = new CountDownLatch(1);
        // Keeps backend()'s order route so the held request still gets the normal SO1 answer.
        Function<JSONObject, MockResponse> order = routes.get("/api/v4/payapporder");
        routes.put("/api/v4/payapporder", b -> {
            try {
                tapped.await();
            } catch (InterruptedException e) {
                // Function.apply cannot throw a checked exception, so the interruption is wrapped.
                throw new RuntimeException(e);
            }
            return order.apply(b);
        });
        VipActivity vip = openCashier();
        pay(vip, "{\"packageId\":1,\"vipPrice\":30}", R.id.alipay_relativelayout);
        waitFor(() -> !requested("/api/v4/payapporder").isEmpty());
        page(vip).fdChangeTab("{\"screenType\":\"full\",\"payType\":\"vip\"}");
        shadowOf(Looper.getMainLooper()).idle();
        tapped.countDown();
        // The first order-state query shows the Alipay answer was still processed after the tab
        // change. It ends with the pay-failure toast, a "Fail" event and the cashier closing.
        waitFor(() -> polls.size() == 1);
        assertEquals(app().getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("Fail", lastPaymentResult());
        assertTrue(vip.isFinishing());
    }
}
