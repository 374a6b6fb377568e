/*
 * Settings screen that decides, from the application's UMENG_CHANNEL metadata and a stored login
 * flag, which header and menu entries to show, then wires their click handlers. Most rows open
 * WebActivity with a "web_title" and a "url" extra. The QQ group row logs a tracking event, opens
 * the group and clears the first-time hint flag. The logout button wipes the stored login fields.
 * initData runs after setContentView because the synthetic view references resolve against the
 * inflated activity_set layout.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.webactivity.WebActivity
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdClick
import com.solnero.sensors.bean.HdClickType
import com.solnero.sensors.bean.HdContextProperties
import com.dordavia.utils.ShareUtil
import kotlinx.android.synthetic.main.activity_set.*

//设置界面
class SetActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set)
        // Must follow setContentView, or every synthetic view lookup in initData would fail.
        initData()
    }

    /**
     * 初始化数据
     */
    fun initData() {
        head_back.setOnClickListener {

            onBackPressed()

        }
        //google渠道不显示QQ群入口和注销入口
        if (!TextUtils.equals(ProjectUtil.readMetaDataFromApplication("UMENG_CHANNEL"), "google")) {
            // Any channel other than "google" shows the QQ group row and a text header action
            // labelled string_Logout2, replacing the right-side image.
            menu4_linearlayout.visibility = View.VISIBLE
            head_right.visibility = View.VISIBLE
            right_imageview.visibility = View.GONE
            head_right_textview.visibility = View.VISIBLE
            head_right_textview.text = resources.getString(R.string.string_Logout2)
        } else {
            head_right.visibility = View.GONE
            menu4_linearlayout.visibility = View.GONE
        }
        // The hint dot tishi1 shows while the "isfirstip" check returns true, and the QQ group
        // handler later stores false; INVISIBLE keeps its layout space, unlike GONE.
        var firstip = SharedPreferencesUtil.getInstance().isFirstLoad("isfirstip")
        if (firstip) {
            tishi1.visibility = View.VISIBLE
        } else {
            tishi1.visibility = View.INVISIBLE
        }
        head_title_imageview.visibility = View.GONE
        head_title_textview.visibility = View.VISIBLE
        head_title_textview.text = getString(R.string.string_set)
        // This second channel check overrides the header text visibility set earlier: on a
        // non-google channel with no login, it becomes VISIBLE and then GONE, so the account page
        // entry and the logout button only appear together when logged in.
        if (TextUtils.equals(ProjectUtil.readMetaDataFromApplication("UMENG_CHANNEL"), "google")) {
            logout_button.visibility = View.GONE
            head_right_textview.visibility = View.GONE
        } else {
            val isLogin = SharedPreferencesUtil.sharedPreferencesUtil.getBoolean(Constant.isLogin)
            if (isLogin) {
                //如果登录过，显示这个退出按钮
                logout_button.visibility = View.VISIBLE
                head_right_textview.visibility = View.VISIBLE
            } else {
                //没有登录过，隐藏这个退出按钮
                logout_button.visibility = View.GONE
                head_right_textview.visibility = View.GONE
            }
        }

        // Opens the string_Logout2 page at Constant.logout inside WebActivity.
        head_right_textview.setOnClickListener {
            // Each row checks isNotFastClick so that a quick double tap does not start two
            // WebActivity instances.
            if (ProjectUtil.isNotFastClick()) {
                var intent = Intent(this, WebActivity::class.java)
                intent.putExtra("web_title", getString(R.string.string_Logout2))
                intent.putExtra("url", Constant.logout)
                startActivity(intent)
            }
        }
        menu1_linearlayout.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                var intent = Intent(this, WebActivity::class.java)
                intent.putExtra("web_title", getString(R.string.string_tousu))
                // The URL is Constant.feedback followed by the app name and the version parameter.
                intent.putExtra("url", Constant.feedback + getString(R.string.app_name) + "&soft_version=1.5.0")
                startActivity(intent)
            }
        }
        menu2_linearlayout.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {

                var intent = Intent(this, WebActivity::class.java)
                intent.putExtra("web_title", getString(R.string.string_yinsi))
                intent.putExtra("url", Constant.privateURL)
                startActivity(intent)
            }
        }
        menu3_linearlayout.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                var intent = Intent(this, WebActivity::class.java)
                intent.putExtra("web_title", getString(R.string.string_fuwu))
                intent.putExtra("url", Constant.userRulesURL)
                startActivity(intent)
            }
        }

        // The click event is sent before the fast-click check, so it is logged on every tap,
        // including taps filtered out below. Any exception from the tracker is swallowed so the
        // group can still open.
        menu4_linearlayout.setOnClickListener {
            try {
                var event = HdClick()
                event.hd_aname = "按钮"
                event.hd_module = "设置页"
                event.hd_title = "设置页"
                event.hd_click_type = HdClickType.Button
                event.hd_name = "QQ交流群"

                SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(event, HdContextProperties())
            } catch (e: Exception) {

            }

            if (ProjectUtil.isNotFastClick()) {
                ShareUtil.AddQQGroup(this)
                // Clearing "isfirstip" keeps the hint dot hidden on later visits, since initData
                // reads the same key.
                SharedPreferencesUtil.getInstance().setBoolean("isfirstip", false)
                tishi1.visibility = View.INVISIBLE
            }
        }


        // Logout hides both account entries straight away and clears LoginManager, then resets the
        // stored fields: isLogin becomes false, isAuth becomes "0", and the other fields become
        // empty strings.
        logout_button.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                toast(R.string.string_logout)
                //隐藏退出按钮
                logout_button.visibility = View.GONE
                head_right_textview.visibility = View.GONE
                LoginManager.setLoginData(null)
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
            }
        }


    }

    // Resizes the status_bar view to the system status bar height and shows it, so the header is
    // drawn below the translucent status bar.
    override fun when_status_translation() {
        var  params = status_bar.layoutParams
        params.height = ProjectUtil.getStatusBarHeight(this)
        status_bar.layoutParams = params
        status_bar.visibility = View.VISIBLE
    }

    // Connectivity changes need no handling on this screen.
    override fun whenhaveInternet() {

    }

    override fun whenNoInternet() {

    }
}
