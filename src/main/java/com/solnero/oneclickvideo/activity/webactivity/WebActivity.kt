/*
 * Shows a web page inside this activity, with the header title and the URL taken from the
 * "web_title" and "url" intent extras. onCreate sets up the header so that only the text title and
 * the back button are shown, and then calls webInit to configure and load the WebView. Page
 * scripts can reach this activity through a JavaScript object named "android", whose one exposed
 * method opens the service window on the UI thread. Network-state callbacks show or hide a
 * no-internet label, and the status bar spacer is sized to the system status bar height.
 */
package com.solnero.oneclickvideo.activity.webactivity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.oneclickvideo.AppApplication
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.util.QiyuUtil
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        // Hide the image title and the right-hand area so the header shows only the text title and
        // the back button.
        val blackHead = findViewById<ImageView>(R.id.head_title_imageview)
        blackHead.visibility = View.GONE
        val rightHead = findViewById<LinearLayout>(R.id.head_right)
        rightHead.visibility = View.GONE

        val textHead = findViewById<TextView>(R.id.head_title_textview)
        textHead.visibility = View.VISIBLE
        val textTitle = findViewById<TextView>(R.id.head_title_textview)
        textTitle.text = intent.getStringExtra("web_title")
        val headBack = findViewById<LinearLayout>(R.id.head_back)
        headBack.setOnClickListener {
            finish()
        }

        //webInit
        webInit()

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun webInit() {
        // The JavaScript bridge is registered before loadUrl so that the first page loaded already
        // has the "android" object.
        webView.settings.blockNetworkImage = false
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true//设置适应Html5的一些方法
        webView.settings.useWideViewPort = true//将图片调整到适合webview的大小
        webView.settings.loadWithOverviewMode = true// 缩放至屏幕的大小
        // LOAD_NO_CACHE makes every load fetch from the network, so each open shows current
        // content.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE;
        // mixedContentMode only exists from API 21; with NEVER_ALLOW, an https page cannot load
        // http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView.addJavascriptInterface(this, "android")//设置js可以直接调用原生
        webView.loadUrl(intent.getStringExtra("url"))

        webView.webViewClient = MyWebViewClient()
    }

    override fun whenNoInternet() {
        // Returns early if the synthetic view lookup finds no label, so the callback does nothing
        // instead of failing.
        if (no_internet_textview == null) return
        no_internet_textview.visibility = View.VISIBLE
    }

    override fun whenhaveInternet() {
        if (no_internet_textview == null) return
        no_internet_textview.visibility = View.GONE
    }

    //状态栏透明和间距处理
    override fun when_status_translation() {
        // Sets the spacer's height to the status bar height and gives it a black background, so
        // content starts below the transparent status bar.
        var statusBarParams = status_bar?.layoutParams
        statusBarParams?.height = ProjectUtil.getStatusBarHeight(AppApplication.instance()!!)
        status_bar?.layoutParams = statusBarParams
        status_bar?.visibility = View.VISIBLE
        status_bar?.setBackgroundResource(R.color.color_000)
    }

    /**
     * 打开客服窗口
     */
    @JavascriptInterface
    fun fdUserAccountLoginOut() {
        // WebView calls JavaScript interface methods on a background thread, so the UI work is
        // posted to the UI thread.
        webView.post {
            QiyuUtil.openServiceWindow(this)
        }
    }

    // Returns the default result, so links open inside this WebView rather than in an external
    // browser.
    private inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

}
