/*
 * Launch screen that schedules a move to MainActivity after 800 ms and meanwhile syncs the server
 * clock offset and, when a login is stored, refreshes the saved user profile. onCreate either
 * finishes at once when the app task already exists or calls initData, which runs
 * InitTimeAndToken. That method starts the timer and the UTC-time request side by side. The timer
 * never waits for the network, so the callbacks only write SharedPreferences values and may
 * complete after this screen has closed. MyHandler holds the activity weakly so the delayed
 * message cannot keep it alive.
 */
package com.solnero.oneclickvideo.activity

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast
import android.text.TextUtils
import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.model.webbean.UtcTime
import com.solnero.baselibrary.model.webbean.login.LoginData
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.AppApplication
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdContextProperties
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

class SplashActivity : BaseActivity() {
    /**
     * Created during field initialization on the main thread, so the handler's implicit no-looper
     * super constructor binds it to the main looper.
     */
    private val myHandler: MyHandler = MyHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher tap that reopens an already running task would stack a second splash;
        // finishing here skips the timer and both requests.
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN == action
            ) {
                // 应用程序已经启动,关闭该Activity
                finish()
                return
            }
        }
        // 初始化数据
        initData()
    }

    fun initData() {

        InitTimeAndToken()
        // Tracking failures are swallowed so they cannot stop startup.
        try {
            SensorsTrackerFactory.getSensorsTracker().trackActivity("HD_CHANNEL",HdContextProperties()
            )
        } catch (e: Exception) {
        }

    }

    fun InitTimeAndToken() {
        val wm = this.windowManager
        val outPoint = Point()
        wm.defaultDisplay.getSize(outPoint)
        // Overwrites the values AppApplication stored at startup; nothing is written while
        // instance() returns null.
        AppApplication.instance()?.screenWidth = outPoint.x
        AppApplication.instance()?.screenHeight = outPoint.y
        // Message 1 is the only one MyHandler acts on; navigation happens 800 ms later whatever
        // the requests below return.
        myHandler.sendEmptyMessageDelayed(1, 800)
        LoginManager.getutctime(this, object : Observer<UtcTime> {
            override fun onSubscribe(d: Disposable) {
                Log.e("yang", "")
            }

            override fun onError(e: Throwable) {
                Log.e("yang", "")
            }

            override fun onComplete() {
                Log.e("yang", "")
            }

            override fun onNext(serviceTime: UtcTime) {

                if (serviceTime.code == 10000) { // 保存服务器时间与本地时间的差值（毫秒）
                    // utctime is in seconds, so it is scaled to milliseconds first: a server value
                    // of 1000 s with a local clock of 999500 ms stores 500.
                    SharedPreferencesUtil.getInstance().setLong(Constant.timeDifferential, serviceTime.utctime * 1000 - System.currentTimeMillis())
                    // The profile refresh only runs when a login flag is already saved.
                    val isLogin = SharedPreferencesUtil.sharedPreferencesUtil.getBoolean(Constant.isLogin)
                    if (isLogin) {
                        LoginManager.getVipData(object : Observer<LoginData> {
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onNext(loginData: LoginData) {
                                if (loginData.code == 10000) {
                                    LoginManager.setLoginData(loginData)
                                    SharedPreferencesUtil.getInstance()
                                            .setBoolean(Constant.isLogin, true)
                                    SharedPreferencesUtil.getInstance()
                                            .setString(Constant.phoneNum, loginData.userinfo.username)
                                    SharedPreferencesUtil.getInstance()
                                            .setString(Constant.token, loginData.userinfo.usertoken)
                                    SharedPreferencesUtil.getInstance()
                                            .setString(Constant.uid, loginData.userinfo.uid)
                                    // An empty nickname or portrait leaves the previously saved
                                    // value in place rather than blanking it.
                                    if (!TextUtils.isEmpty(loginData.userinfo.nickname)) {
                                        SharedPreferencesUtil.getInstance()
                                                .setString(Constant.nicename, loginData.userinfo.nickname)
                                    }
                                    if (!TextUtils.isEmpty(loginData.userinfo.head_portrait)) {
                                        SharedPreferencesUtil.getInstance()
                                                .setString(Constant.headimgurl, loginData.userinfo.head_portrait)
                                    }
                                    // Only the first vip entry is stored; an empty list resets
                                    // both auth fields to "0".
                                    if (loginData.userinfo.vip!!.size > 0) {
                                        SharedPreferencesUtil.getInstance()
                                                .setString(Constant.isAuth, "" + loginData.userinfo.vip!![0].auth_type)
                                        SharedPreferencesUtil.getInstance()
                                                .setString(Constant.authValue, "" + loginData.userinfo.vip!![0].auth_value)
                                    } else {
                                        SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                                        SharedPreferencesUtil.getInstance().setString(Constant.authValue, "0")
                                    }
                                } else {
                                    // Any other code logs the user out locally by clearing every
                                    // saved account field; isAuth becomes "0" while authValue
                                    // becomes empty.
                                    SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, false)
                                    SharedPreferencesUtil.getInstance().setString(Constant.loginType, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                                    SharedPreferencesUtil.getInstance().setString(Constant.token, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.authValue, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.uid, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.nicename, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, "")
                                    // Codes 18018, 18019 and 19004 clear the data silently; all
                                    // other codes show the server message.
                                    if (loginData.code != 18018 && loginData.code != 18019 && loginData.code != 19004) {
                                        Toast.makeText(this@SplashActivity, loginData.message, Toast.LENGTH_LONG).show()
                                    }
                                }
                            }

                            override fun onError(e: Throwable) {
                                Log.e("yang", "")
                            }

                            override fun onComplete() {
                            }
                        })
                    }
                } else {
                    // Without the success code the offset falls back to 0, so local time is used
                    // as is.
                    SharedPreferencesUtil.getInstance().setLong(Constant.timeDifferential, 0)
                }
            }
        })
    }

    /**
     * Keeps only a WeakReference so a pending delayed message does not hold a finished activity;
     * if the activity has been collected, the message does nothing.
     */
    class MyHandler : Handler {
        var mActivity: WeakReference<SplashActivity>? = null

        constructor(activity: SplashActivity) {
            mActivity = WeakReference<SplashActivity>(activity)
        }

        /**
         * Leaves mActivity null, so handleMessage has nothing to start or finish.
         */
        constructor() {}

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // get() is read separately for each call, and both calls are skipped once the
                // reference is cleared.
                mActivity?.get()?.startActivity(Intent(mActivity?.get(), MainActivity::class.java))
                mActivity?.get()?.finish()
            }
        }
    }

    /**
     * The connectivity and status hooks from BaseActivity are left empty on this screen.
     */
    override fun whenNoInternet() {}
    override fun when_status_translation() {}
    override fun whenhaveInternet() {}
}
