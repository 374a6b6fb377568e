/*
 * Besides payment, the screen hosts login. initAliLogin prepares the phone-number one-key login
 * page, and configLoginTokenPort adds WeChat and QQ buttons that hand off to those SDKs. The
 * fields packageid, orderprice, diamondNum and isAliPay hold the chosen offer, and buy() reads
 * them when it asks PayManager for a paypack and then an order. A confirmed payment reaches the
 * page in two hops. PayorderstateListener reloads LoginData and posts PayLoginResult.VipPaySucess
 * on EventBus, then onPayLoginResult pushes the account into the page through sendUserInfo.
 */
package com.solnero.oneclickvideo.activity.webactivity

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.manager.PayManager
import com.solnero.baselibrary.model.pay.BasePayData
import com.solnero.baselibrary.model.pay.PayhOrder
import com.solnero.baselibrary.model.pay.WechatPayhOrder
import com.solnero.baselibrary.model.webbean.BaseData
import com.solnero.baselibrary.model.webbean.login.DataAppid
import com.solnero.baselibrary.model.webbean.login.LoginData
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.baselibrary.webacitivty.BuyInJavaScript
import com.solnero.oneclickvideo.R
import com.solnero.sensors.bean.HdContextProperties
import com.dordavia.solnero.mycallback.PayLoginResult
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The cashier page: a web page (extra "url") talking to the app through the "android" bridge. Its
 * messages reach mHandler: pay opens the pay-method sheet, login and close are handled there too.
 * An order is made on the server, paid through WeChat Pay or Alipay, and its state is then asked
 * of the server; only the server's answer refreshes the account.
 */
class VipActivity : BaseActivity(), IUiListener {
    /**
     * These are copied from BuyInJavaScript.EnBuyMsg so that the bridge, the payment threads and
     * mHandler agree on message codes.
     */
    val SDK_PAY_FLAG = BuyInJavaScript.EnBuyMsg.SDK_PAY_FLAG
    val SDK_AUTH_FLAG = BuyInJavaScript.EnBuyMsg.SDK_AUTH_FLAG
    val mHandler: Handler = VipActivityHandler(this)

    /**
     * This is null until initAliLogin runs. configLoginTokenPort dereferences it with !!, so it
     * must only be called after initAliLogin.
     */
    var mAlicomAuthHelper: PhoneNumberAuthHelper? = null
    var isSupportOneKeyLogin = false
    var token: String? = null

    /**
     * packageid and orderprice go to getPaypack, with the price as a Float. diamondNum goes with
     * the order call.
     */
    var packageid = 0
    var orderprice = 0
    var diamondNum = 0
    /**
     * showPayMethodDialog resets this to false, so WeChat is preselected each time the sheet
     * opens. Tapping the Alipay row sets it to true.
     */
    var isAliPay = false
    // Order-state queries made so far; the state is asked at most three times.
    var count = 1
    /**
     * Replaced with a fresh instance before each Alipay payment.
     */
    var hdContextProperties = HdContextProperties()
    /**
     * A single observer instance is shared by every order-state query, and the retry limit is read
     * from vipActivity.count.
     */
    val payorderstateListener: Observer<BaseData> = PayorderstateListener(this)

    /**
     * Created on first use and then reused, so repeated showDialog calls show the same dialog.
     */
    private var mProgressDialog: ProgressDialog? = null
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        webView = findViewById(R.id.webView)
        // JavaScript is needed for the "android" bridge.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The page is fetched from the network on every load instead of from the cache.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from API 21. On this page, http resources are
            // refused.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // The page calls methods on window.android. BuyInJavaScript receives the handler and the
        // WebView so it can post messages and call back into the page.
        webView.addJavascriptInterface(BuyInJavaScript(this, mHandler, webView), "android")
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        // If the caller passes no "url" extra, the default cashier page is loaded.
        webView.loadUrl(intent.getStringExtra("url") ?: Constant.vip_url)
        initAliLogin()
        // Registration happens after webView is assigned, because onPayLoginResult uses it.
        // onDestroy unregisters.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Back from a login elsewhere (LoginActivity, WeChat): the page learns the account.
        if (LoginManager.fromLoginActivity) sendUserInfo()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayLoginResult(result: PayLoginResult) {
        // Every other PayLoginResult value is ignored.
        if (result == PayLoginResult.VipPaySucess) sendUserInfo()
    }

    fun sendUserInfo() {
        // Example: with loginData present the page runs getUserInfo({...}) with the account as a
        // JSON object. When loginData is null, Gson writes null, so the page receives
        // getUserInfo(null).
        webView.loadUrl("javascript:getUserInfo(" + Gson().toJson(LoginManager.loginData) + ")")
    }

    private fun initAliLogin() {
        val listener = InitAliLoginListener(this)
        // The same listener object is passed to getInstance and set as the auth listener, so it
        // receives both kinds of callback.
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(this, listener)
        mAlicomAuthHelper?.setAuthListener(listener)
        mAlicomAuthHelper?.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
        mAlicomAuthHelper?.checkEnvAvailable(2)
        mAlicomAuthHelper?.setUIClickListener(InitAliLoginClickListener)
    }

    /** The one-key login page, with WeChat and QQ buttons at its foot. */
    fun configLoginTokenPort() {
        // The view is inflated without a parent, so its layout params are built by hand below.
        val custom = layoutInflater.inflate(R.layout.login_wechat_qq_login, null)
        custom.findViewById<View>(R.id.wxlogin).setOnClickListener {
            // The chosen login type is stored before the flow starts, so later handling can read
            // which path the user took.
            SharedPreferencesUtil.getInstance().setString(Constant.loginType, Constant.LoginType.Wechat.type)
            showDialog()
            // The progress dialog stays up until WechatAppidObserver answers, and both of its
            // outcomes hide it.
            LoginManager.getWechatAppid(WechatAppidObserver())
        }
        custom.findViewById<View>(R.id.qqlogin).setOnClickListener {
            SharedPreferencesUtil.getInstance().setString(Constant.loginType, Constant.LoginType.QQ.type)
            // The QQ answer comes back through onActivityResult and Tencent.onActivityResultData,
            // which call onComplete, onError or onCancel on this activity. The one-key page is
            // closed at once.
            LoginManager.mTencent?.login(this, "all", this)
            mAlicomAuthHelper?.quitLoginPage()
        }
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.setMargins(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dp_80))
        custom.layoutParams = params
        // Earlier custom views are removed first so that repeated calls do not stack duplicate
        // buttons.
        mAlicomAuthHelper!!.removeAuthRegisterXmlConfig()
        mAlicomAuthHelper!!.removeAuthRegisterViewConfig()
        mAlicomAuthHelper!!.addAuthRegistViewConfig("switch_acc_tv",
            AuthRegisterViewConfig.Builder().setView(custom).setRootViewId(0).setCustomInterface(ConfigLoginTokenPort).build())
        mAlicomAuthHelper!!.setAuthUIConfig(AuthUIConfig.Builder()
            .setAppPrivacyOne("《服务条款》", Constant.userRulesURL)
            .setAppPrivacyTwo("《隐私政策》", Constant.privateURL)
            .setLogBtnText("本机号码一键登录")
            .setSwitchAccText("短信验证码登录")
            .create())
    }

    fun showDialog() {
        if (mProgressDialog == null) mProgressDialog = ProgressDialog(this)
        mProgressDialog?.setMessage("努力加载中……")
        mProgressDialog?.show()
    }

    fun hideLoadingDialog() {
        mProgressDialog?.dismiss()
    }

    /** The pay-method sheet: WeChat (default) or Alipay; the price button makes the order. */
    fun showPayMethodDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_paymethod, null)
        val dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        val wechat = view.findViewById<RelativeLayout>(R.id.wechat_relativelayout)
        val alipay = view.findViewById<RelativeLayout>(R.id.alipay_relativelayout)
        val wechatSelect = view.findViewById<ImageView>(R.id.wechat_select_imageview)
        val alipaySelect = view.findViewById<ImageView>(R.id.alipay_select_imageview)
        isAliPay = false
        wechat.setOnClickListener(VipPayMethodClickListener(this, wechat, alipay, wechatSelect, alipaySelect))
        alipay.setOnClickListener {
            isAliPay = true
            wechat.setBackgroundResource(R.drawable.pay_unselected)
            alipay.setBackgroundResource(R.drawable.pay_selected)
            wechatSelect.visibility = View.INVISIBLE
            alipaySelect.visibility = View.VISIBLE
        }
        val price = view.findViewById<TextView>(R.id.price_textview)
        // Example: an orderprice of 30 becomes "30" and is formatted into string_pay_value.
        price.text = getString(R.string.string_pay_value, "" + orderprice)
        price.setOnClickListener {
            // The sheet closes and the progress dialog shows before buy() starts. payFailed or an
            // order listener hides the dialog again.
            dialog.dismiss()
            showDialog()
            buy()
        }
        view.findViewById<View>(R.id.close_imageview).setOnClickListener { dialog.dismiss() }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    /** The package is confirmed on the server first, then the order for the chosen method is made. */
    private fun buy() {
        // Code 10000 from getPaypack is kept in PayManager.basePayData before the order is made.
        // Any other code, or an error, ends in payFailed.
        PayManager.getPaypack(orderprice.toFloat(), packageid, object : Observer<BasePayData> {
            override fun onSubscribe(d: Disposable) {}
            override fun onComplete() {}
            override fun onNext(value: BasePayData) {
                if (value.code == 10000) {
                    PayManager.basePayData = value
                    // The strings "alipay" and "weixinpay" select the payment method on the server
                    // side.
                    if (isAliPay) PayManager.nativeAlipayPay("alipay", diamondNum, AlipayPayDataListenner(this@VipActivity))
                    else PayManager.nativeWechatPay("weixinpay", diamondNum, WechatPayDataListenner())
                } else payFailed()
            }
            override fun onError(e: Throwable) = payFailed()
        })
    }

    private fun payFailed() {
        hideLoadingDialog()
        toast(R.string.pay_fail)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This forwards the result to the QQ SDK, which answers through this class's IUiListener
        // methods.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
    }

    /** QQ authorisation: the user's QQ profile is fetched, then VipQqLoginListener logs in. */
    override fun onComplete(p0: Any?) {
        // The QQ answer must contain openid, access_token and expires_in. getString throws
        // JSONException if any of them is missing.
        val obj = p0 as JSONObject
        val openID = obj.getString("openid")
        LoginManager.mTencent?.openId = openID
        LoginManager.mTencent?.setAccessToken(obj.getString("access_token"), obj.getString("expires_in"))
        UserInfo(this, LoginManager.mTencent?.qqToken).getUserInfo(VipQqLoginListener(this, openID))
    }

    override fun onError(p0: UiError?) = hideLoadingDialog()
    override fun onCancel() = hideLoadingDialog()

    inner class WechatAppidObserver : Observer<DataAppid> {
        override fun onSubscribe(d: Disposable) {}
        override fun onComplete() {}
        override fun onError(e: Throwable) = hideLoadingDialog()
        override fun onNext(dataAppid: DataAppid) {
            hideLoadingDialog()
            // Any code other than 10000 ends the flow silently after the dialog is hidden.
            if (dataAppid.code != 10000) return
            LoginManager.appid = dataAppid.appid
            // The WeChat API is created only once an appid is stored, and only if it does not
            // exist yet.
            if (LoginManager.mWxApi == null) LoginManager.initWxApi()
            // If WeChat is missing, the user sees a toast and no request is sent.
            if (!ProjectUtil.isWeixinAvailable(this@VipActivity)) {
                toast(R.string.wechat_not_install)
                return
            }
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            // WeChat echoes state back in its answer, which lets that answer be matched to this
            // request.
            req.state = "diandi_wx_login"
            LoginManager.mWxApi?.sendReq(req)
            mAlicomAuthHelper?.quitLoginPage()
        }
    }

    /** Alipay order made: payV2 runs on its own thread and answers to mHandler. */
    class AlipayPayDataListenner(val vipActivity: VipActivity) : Observer<PayhOrder> {
        override fun onSubscribe(d: Disposable) {}
        override fun onComplete() {}
        override fun onError(e: Throwable) = vipActivity.payFailed()
        override fun onNext(payhOrder: PayhOrder) {
            vipActivity.hideLoadingDialog()
            // A non-10000 order code is treated like a failed payment.
            if (payhOrder.code != 10000) return vipActivity.payFailed()
            PayManager.payhOrder = payhOrder
            vipActivity.hdContextProperties = HdContextProperties()
            Thread(AlipayPayDataListennerOnNext(this, payhOrder)).start()
        }
    }

    /** WeChat order made: the PayReq goes to WeChat; its answer comes to WXPayEntryActivity. */
    inner class WechatPayDataListenner : Observer<WechatPayhOrder> {
        override fun onSubscribe(d: Disposable) {}
        override fun onComplete() {}
        override fun onError(e: Throwable) = payFailed()
        override fun onNext(order: WechatPayhOrder) {
            hideLoadingDialog()
            if (order.code != 10000) return payFailed()
            PayManager.wechatPayhOrder = order
            // The WeChat request is sent from a new thread rather than the main thread.
            Thread(VipWeiXinPayRunnable(order)).start()
        }
    }

    /** Order state: 10000 paid (the account is read again), 20000 not yet paid (asked again in 3 s). */
    class PayorderstateListener(val vipActivity: VipActivity) : Observer<BaseData> {
        override fun onSubscribe(d: Disposable) {}
        override fun onComplete() {}
        /**
         * An error stops the polling without telling the page.
         */
        override fun onError(e: Throwable) {}
        override fun onNext(value: BaseData) {
            // Only 10000 and 20000 are acted on. Any other code, or a count of 3 or more, ends the
            // polling.
            if (value.code == 10000) {
                LoginManager.getVipData(object : Observer<LoginData> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {}
                    override fun onError(e: Throwable) {}
                    override fun onNext(loginData: LoginData) {
                        // If reading the account fails, LoginManager.loginData keeps its old
                        // value.
                        if (loginData.code != 10000) return
                        LoginManager.loginData = loginData
                        SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
                        // The page is refreshed only when the reloaded account is a valid VIP,
                        // meaning vip_valid is 1.
                        if (loginData.userinfo.vip_valid == 1) EventBus.getDefault().post(PayLoginResult.VipPaySucess)
                    }
                })
            } else if (value.code == 20000 && vipActivity.count < 3) {
                Thread(PayorderstateListenerOnNext(this)).start()
            }
        }
    }

    /**
     * Network changes and the post-create status hook are deliberately ignored on this screen.
     */
    override fun when_status_translation() {}
    override fun whenNoInternet() {}
    override fun whenhaveInternet() {}
}
