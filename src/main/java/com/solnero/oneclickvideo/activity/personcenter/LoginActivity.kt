/*
 * Runs a login screen that offers phone, WeChat and QQ sign-in. The phone path goes like this:
 * initData sets up the screen, loadImage fetches an image code, getSmsCode requests an SMS code
 * and starts a 60-second countdown, and login sends all three values to LoginManager. The WeChat
 * path fetches an app id before sending an auth request. The QQ path gets its results back through
 * onActivityResult into this activity's IUiListener methods, which then call LoginManager.loginQQ.
 * Both the phone and QQ logins save the returned user fields in SharedPreferencesUtil, report the
 * outcome to the Sensors tracker, and close the screen on success.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.model.webbean.BaseData
import com.solnero.baselibrary.model.webbean.login.DataAppid
import com.solnero.baselibrary.model.webbean.login.ImageCodeData
import com.solnero.baselibrary.model.webbean.login.LoginData
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.webactivity.WebActivity
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdLoginResult
import com.solnero.sensors.bean.HdLoginType
import com.solnero.sensors.bean.SensorsUserProfile
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity:BaseActivity(), View.OnClickListener,
    IUiListener {

    /**
     * Created lazily by showLoadingDialog and then reused. It stays null until the WeChat button
     * first shows it, so hideLoadingDialog must tolerate null.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Counts down 60000 ms in 1000 ms steps. getSmsCode starts it, and it keeps the SMS button
     * locked while it runs. The same object is restarted for each request, so at most one
     * countdown exists.
     */
    private val countDownTimer = object : CountDownTimer(1 * 60 * 1000.toLong(), 1000) {
        override fun onTick(millisUntilFinished: Long) {
            //每1s会回调一次改方法,在该方法中更新文案
            val time = (millisUntilFinished / 1000).toInt().toString()
            onTimerCounting(time)
        }

        // getSmsCode's failure handlers also call this directly, not only the timer. Cancelling
        // first is what stops the remaining ticks in that case, before the button is restored.
        override fun onFinish() {
            cancel()
            this@LoginActivity.onTimerFinished()
        }
    }

    /**
     * Marks the SMS button as selected and unclickable while the countdown shows. This keeps a
     * second request from being sent before the timer ends.
     */
    fun onTimerCounting(time: String) {
        get_verification_code.setSelected(true)
        get_verification_code.setClickable(false)
        get_verification_code.setText(time + "s")
    }


    /**
     * Undoes onTimerCounting: the label goes back to the string resource and the button becomes
     * clickable again.
     */
    fun onTimerFinished() {
        get_verification_code.setSelected(false)
        get_verification_code.setText(R.string.string_code)
        get_verification_code.setClickable(true)
    }


    /**
     * setContentView must come before initData and initListener, because both reach the layout's
     * views through the synthetic properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)
        initData()
        initListener()
    }

    // A countdown still running when the screen closes would keep it and update its views.
    override fun onDestroy() {
        countDownTimer.cancel()
        super.onDestroy()
    }


    /**
     * Sets the delete button and the SMS button from whatever the phone field holds when the
     * screen opens. The SMS button is clickable only when the text is exactly 11 characters long.
     */
    fun initData() {
        initxieyi()
        loadImage()
        if (phone_edittext.getText().toString().length > 0) {
            delete_btn.setVisibility(View.VISIBLE)
        } else {
            delete_btn.setVisibility(View.INVISIBLE)
        }

        if (phone_edittext.getText().toString().length == 11) {
            get_verification_code.setClickable(true)
        } else {
            get_verification_code.setClickable(false)
        }
    }

    /**
     * Turns the agreement string into text with two tappable, coloured ranges. Each range opens
     * WebActivity with a title and a URL taken from Constant.
     */
    fun initxieyi() {
        val  string=getString(R.string.string_login_description1)
        var  ssb= SpannableStringBuilder(string);
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // ProjectUtil.isNotFastClick gates the tap, so a quick double tap does not open
                // two web pages.
                if (ProjectUtil.isNotFastClick()) {
                    //调整到协议界面
                    val intent = Intent(this@LoginActivity, WebActivity::class.java)
                    intent.putExtra("web_title", getString(R.string.string_fuwu))  //用户服务协议
                    intent.putExtra("url", Constant.userRulesURL)
                    startActivity(intent)
                }
            }
        }
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (ProjectUtil.isNotFastClick()) {
                    //调整到协议界面
                    val intent = Intent(this@LoginActivity, WebActivity::class.java)
                    intent.putExtra("web_title", getString(R.string.string_yinsi)) //隐私协议
                    intent.putExtra("url", Constant.privateURL)
                    startActivity(intent)
                }
            }
        }
        // The span offsets are fixed character positions in the string resource, and end offsets
        // are exclusive. Under "zh" the first link covers characters 12 to 17 and the second runs
        // from 19 to the end. Other languages use 38 to 55 and 61 to the end. Editing the text of
        // either translation moves these ranges.
        if (TextUtils.equals(ProjectUtil.getCurrentLanguage(), "zh")) {
            ssb.setSpan(clickableSpan1, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(clickableSpan2, 19, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(
                ForegroundColorSpan(getResources().getColor(R.color.color_23C3FF)),
                12,
                18,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            ssb.setSpan(
                ForegroundColorSpan(getResources().getColor(R.color.color_23C3FF)),
                19,
                string.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {
            ssb.setSpan(clickableSpan1, 38, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(clickableSpan2, 61, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(
                ForegroundColorSpan(getResources().getColor(R.color.color_23C3FF)),
                38,
                56,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            ssb.setSpan(
                ForegroundColorSpan(getResources().getColor(R.color.color_23C3FF)),
                61,
                string.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, and the
        // links would not respond.
        xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        xieyi.setText(ssb);
    }

    fun initListener() {

        // The login type is saved before the network call, so it is recorded even if the attempt
        // fails. The loading dialog stays visible until the app id request fails or weiXinLogin
        // hands off the request.
        wechat_imageview.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                SharedPreferencesUtil.getInstance().setString(Constant.loginType, Constant.LoginType.Wechat.type)
                showLoadingDialog("努力加载中……")
                LoginManager.getWechatAppid(object:Observer<DataAppid>{
                    override fun onSubscribe(d: Disposable) {
                        Log.e("","")
                    }

                    override fun onNext(dataAppid:DataAppid) {
                        // Only code 10000 stores the app id and continues. Any other code just
                        // hides the dialog, with no message to the user.
                        if(dataAppid.code==10000){
                            LoginManager.appid = dataAppid.appid
                            weiXinLogin()
                        }else{
                            hideLoadingDialog()
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e("yang","yang")
                        hideLoadingDialog()
                    }

                    override fun onComplete() {
                        Log.e("yang","yang")
                    }

                })
            }
        })

        // If LoginManager.mTencent is null, the safe call does nothing and the tap has no effect.
        // This activity is passed as the IUiListener, so the outcome comes back through
        // onActivityResult and then onComplete, onError or onCancel below.
        qq_imageview.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                SharedPreferencesUtil.getInstance().setString(Constant.loginType, Constant.LoginType.QQ.type)
                LoginManager.mTencent?.login(this@LoginActivity,"all",this@LoginActivity)
            }
        })

        // Tapping the image fetches a new image code, replacing the old one.
        get_image_code.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                loadImage()
            }
        })

        delete_btn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                phone_edittext.setText("")
            }
        })

        back_imageview.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // Three conditions must hold before an SMS code is requested. The phone text must be 11
        // characters, the format error must be hidden, and the image code must not be empty. An
        // empty image code shows error_textview3, and any phone problem shows error_textview1.
        get_verification_code.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                if (phone_edittext.getText().toString().length == 11) {
                    //请求网络，获取验证码
                    if (error_textview1.getVisibility() != View.VISIBLE) {
                        //请求验证码
                        if (!TextUtils.isEmpty(imagecode_edittext.getText().toString())) {
                            getSmsCode();
                        } else {
                            error_textview3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        error_textview1.setVisibility(View.VISIBLE);
                    }
                }  else {
                    error_textview1.setVisibility(View.VISIBLE);
                }
            }

        })

        // Logs in only when all of these hold: the phone is 11 characters, the SMS code is 4
        // characters, and none of the three error labels is visible. The return skips the error
        // marking below.
        login_textview.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                if (phone_edittext.getText().toString().length == 11) {
                    if (error_textview1.visibility != View.VISIBLE) {
                        //进行下一步，登录
                        // 手机号是11位，验证码是4位，而且没有格式错误
                        if (verificationcode_edittext.getText().toString().length == 4 && error_textview2.visibility != View.VISIBLE && error_textview3.visibility != View.VISIBLE) {
                            SharedPreferencesUtil.getInstance().setString(Constant.loginType, Constant.LoginType.Phone.type)
                            login()
                            return
                        }
                    }
                }
                //手机格式不正确
                if(phone_edittext.getText().toString().length == 11){
                    if(error_textview1.visibility == View.VISIBLE){
                        error_textview1.visibility = View.VISIBLE
                    }
                }else{
                    error_textview1.visibility = View.VISIBLE
                }


                // The SMS code field is handled the same way. Any length other than 4 shows
                // error_textview2, and 4 characters leaves it unchanged.
                if(verificationcode_edittext.getText().toString().length == 4){
                    if(error_textview2.visibility == View.VISIBLE){
                        error_textview2.visibility = View.VISIBLE
                    }
                }else{
                    error_textview2.visibility = View.VISIBLE
                }
            }

        })

        // Any edit to the image code hides its error, so the user gets a fresh check on the next
        // tap.
        imagecode_edittext.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                error_textview3.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // Any edit to the SMS code field hides its error label in the same way.
        verificationcode_edittext.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                error_textview2.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // Keeps the delete button in step with the text. The format is checked only when the
        // length is exactly 11. For example, typing the 11th digit runs ProjectUtil.isMobileNO,
        // but deleting back to 10 digits leaves error_textview1 as it was. The two tap handlers
        // then catch the wrong length.
        phone_edittext.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                var text = s.toString()
                if (text.length > 0) {
                    delete_btn.setVisibility(View.VISIBLE)
                } else if (TextUtils.isEmpty(text)) {
                    delete_btn.setVisibility(View.INVISIBLE)
                }
                if (text.length == 11) {
                    if (!ProjectUtil.isMobileNO(text)) {
                        //手机格式不正确
                        error_textview1.setVisibility(View.VISIBLE)
                    } else {
                        error_textview1.setVisibility(View.INVISIBLE)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }




    /**
     * Starts the WeChat API if it is not yet set up, then checks that WeChat is available. Next it
     * sends a SendAuth request with the "snsapi_userinfo" scope. The dialog is hidden as soon as
     * the request is handed off, without waiting for any reply.
     */
    private fun weiXinLogin() {
        if (LoginManager.mWxApi == null) {
            LoginManager.initWxApi()
        }
        // When WeChat is unavailable, the user gets a toast, the dialog closes, and no request is
        // sent.
        if (!ProjectUtil.isWeixinAvailable(this)) {
            toast(R.string.wechat_not_install)
            hideLoadingDialog()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "diandi_wx_login"
        LoginManager.mWxApi?.sendReq(req)
        hideLoadingDialog()
    }


    /**
     * Fetches the image code and shows it in get_image_code. Errors are only logged, so the
     * previous image stays on screen.
     */
    private fun loadImage() {
        LoginManager.getImageCode(this, object : Observer<ImageCodeData> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
                Log.e("yang","")
            }

            override fun onNext(imageCodeData:com.solnero.baselibrary.model.webbean.login.ImageCodeData) {
                var message : String  = imageCodeData.message
                // The message is split on commas, trailing empty pieces are dropped, and piece 1
                // is decoded as Base64. For example, "header,payload" gives ["header", "payload"],
                // and only "payload" is decoded. A message with no comma has no piece 1, so
                // indexing it throws.
                var imageBytes : ByteArray = Base64.decode(message.split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()[1], Base64.DEFAULT)
                var bitmap  : Bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                // Sets the bitmap only if the view lookup does not return null.
                if (get_image_code != null) {
                    get_image_code!!.setImageBitmap(bitmap)
                }
            }

            override fun onError(e: Throwable) {
                Log.e("yang","")
            }
        })
    }


    /**
     * The countdown starts before the request so the button locks at once. On a non-10000 code or
     * a network error, calling onFinish shows a toast, stops the timer and re-enables the button.
     */
    private fun getSmsCode() {
        countDownTimer.start()
        LoginManager.getSMSCode(this,phone_edittext.getText().toString(),imagecode_edittext.getText().toString(),object :Observer<BaseData>{
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(baseData: BaseData) {
                if(baseData.code == 10000){
                    toast(resources.getString(R.string.login_tip8))
                }else{
                    toast(R.string.login_tip7)
                    countDownTimer.onFinish()
                }
            }

            override fun onError(e: Throwable) {
                Log.e("","")
                toast(R.string.login_tip7)
                countDownTimer.onFinish()
            }
        })
    }


    /**
     * Sends the phone number, the image code and the SMS code. A 10000 reply saves the user
     * fields, reports success to Sensors and closes the screen. Any other reply, or an error,
     * shows a failure toast and reports a failed login with an empty profile.
     */
    private fun login() {
        LoginManager.getLogin(this,phone_edittext.getText().toString(), imagecode_edittext.getText().toString(), verificationcode_edittext.getText().toString(),
            object : Observer<LoginData> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(loginData:com.solnero.baselibrary.model.webbean.login.LoginData) {
                    if (loginData.code== 10000) {
                        //登陆成功
                        toast(resources.getString(R.string.login_success))
                        //登陆成功之后
                        LoginManager.setLoginData(loginData)
                        SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
                        SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, loginData.userinfo.username)
                        SharedPreferencesUtil.getInstance().setString(Constant.token, loginData.userinfo.usertoken)
                        SharedPreferencesUtil.getInstance().setString(Constant.uid, loginData.userinfo.uid)

                        // Nickname and head portrait are saved only when they are not empty, so an
                        // earlier saved value is kept otherwise.
                        if (!TextUtils.isEmpty(loginData.userinfo.nickname)) {
                            SharedPreferencesUtil.getInstance().setString(Constant.nicename, loginData.userinfo.nickname)
                        }
                        if (!TextUtils.isEmpty(loginData.userinfo.head_portrait)) {
                            SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, loginData.userinfo?.head_portrait)
                        }
                        // Only the first entry of the vip list is stored. An empty list stores "0"
                        // for both isAuth and authValue.
                        if ( loginData.userinfo.vip!!.size> 0) {
                            SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "" + loginData.userinfo.vip!![0].auth_type)
                            SharedPreferencesUtil.getInstance().setString(Constant.authValue, "" + loginData.userinfo.vip!![0].auth_value)
                        } else {
                            SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                            SharedPreferencesUtil.getInstance().setString(Constant.authValue, "0")
                        }
                        // Records that this login came from this screen, for LoginManager to read
                        // later.
                        LoginManager.setFromLoginActivity(true)

                        // The tracking is in a try block that swallows any exception, so a Sensors
                        // failure cannot keep finish() from running.
                        try {
                            var userinfo =loginData.userinfo
                            var sensorsUserProfile = SensorsUserProfile()
                            sensorsUserProfile.bindEmail = userinfo.bindemail
                            sensorsUserProfile.bindMobile = userinfo.bindmobile
                            sensorsUserProfile.createTime = userinfo.createtime
                            sensorsUserProfile.head_portrait = userinfo.head_portrait
                            sensorsUserProfile.lastLoginIp = userinfo.lastloginip
                            sensorsUserProfile.nickname = userinfo.nickname
                            sensorsUserProfile.nowTime = userinfo.nowtime
                            sensorsUserProfile.uid = userinfo.uid
                            sensorsUserProfile.user_type = userinfo.accounttype
                            sensorsUserProfile.username = userinfo.username
                            sensorsUserProfile.lastLoginTime = userinfo.lastlogintime
                            // Only vip_valid equal to 1 counts as VIP. Any other value reports
                            // false.
                            if(userinfo.vip_valid == 1){
                                sensorsUserProfile.vip = true
                            }else{
                                sensorsUserProfile.vip = false
                            }
                            SensorsTrackerFactory.getSensorsTracker().trackLogin(sensorsUserProfile, HdLoginType.Mobilephone,phone_edittext.getText().toString(),"", HdLoginResult.Success, HdContextProperties())
                        }catch (e : Exception){}

                        finish()
                    } else {
                        //登陆失败
                        toast(R.string.login_fail)
                        try {
                            var sensorsUserProfile = SensorsUserProfile()
                            SensorsTrackerFactory.getSensorsTracker().trackLogin(sensorsUserProfile, HdLoginType.Mobilephone,phone_edittext.getText().toString(),"", HdLoginResult.Fail, HdContextProperties())
                        }catch (e : Exception){}

                    }
                }

                override fun onError(e: Throwable) {
                    Log.e("","")
                    toast(R.string.login_fail)
                    try {
                        var sensorsUserProfile = SensorsUserProfile()
                        SensorsTrackerFactory.getSensorsTracker().trackLogin(sensorsUserProfile, HdLoginType.Mobilephone,phone_edittext.getText().toString(),"", HdLoginResult.Fail, HdContextProperties())
                    }catch (e : Exception){}


                }

                override fun onComplete() {
                }

            })
    }

    /**
     * This handles only the back image. initListener attaches its own listener to that view, so
     * this method is reached only if the activity is registered as a click listener somewhere.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.back_imageview -> onBackPressed()
        }
    }

    /**
     * These base-class hooks are left empty, so status-bar, lost-network and restored-network
     * events change nothing on this screen.
     */
    override fun when_status_translation() {

    }

    override fun whenNoInternet() {

    }

    override fun whenhaveInternet() {

    }


    /**
     * Passes the result to the Tencent SDK. The SDK parses the QQ login result and calls this
     * activity's IUiListener methods.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * On QQ authorization, this takes openid, access_token and expires_in from the JSON and sets
     * them on mTencent. Next it fetches the QQ profile, and only then logs in to the server with
     * the openid. A reply that is not a JSONObject, or that lacks a key, throws here.
     */
    override fun onComplete(response: Any?) {
        val json = response as JSONObject
        val openId = json.getString("openid")
        LoginManager.mTencent?.openId = openId
        LoginManager.mTencent?.setAccessToken(json.getString("access_token"), json.getString("expires_in"))
        val userInfo = UserInfo(this, LoginManager.mTencent?.qqToken)
        userInfo.getUserInfo(object : IUiListener {
            override fun onComplete(jsonObject: Any) {
                val obj = jsonObject as JSONObject
                val nickname = obj.getString("nickname")
                val headimgurl = obj.getString("figureurl_qq_2")
                // The QQ nickname and avatar URL are saved before the server login, so they stay
                // saved even if that login fails.
                SharedPreferencesUtil.getInstance().setString(Constant.nicename, nickname)
                SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, headimgurl)
                LoginManager.loginQQ(this@LoginActivity,openId,object:Observer<LoginData>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(loginData:com.solnero.baselibrary.model.webbean.login.LoginData) {
                        var  code :Int =loginData.code
                        if(code == 10000){
                            toast(resources.getString(R.string.login_success))
                            // The QQ profile values replace the server's nickname and head
                            // portrait before saving. What QQ returns wins over the account data.
                            loginData.userinfo.nickname = nickname
                            loginData.userinfo.head_portrait = headimgurl
                            LoginManager.setLoginData(loginData)
                            SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
                            SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, loginData.userinfo?.username)
                            SharedPreferencesUtil.getInstance().setString(Constant.token, loginData.userinfo?.usertoken)
                            SharedPreferencesUtil.getInstance().setString(Constant.uid, loginData.userinfo?.uid)
                            if (!TextUtils.isEmpty(loginData.userinfo?.nickname)) {
                                SharedPreferencesUtil.getInstance().setString(Constant.nicename, loginData.userinfo?.nickname)
                            }
                            if (!TextUtils.isEmpty(loginData.userinfo?.head_portrait)) {
                                SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, loginData.userinfo?.head_portrait)
                            }
                            if ( loginData.userinfo.vip!!.size > 0) {
                                SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "" + loginData.userinfo.vip!![0].auth_type)
                                SharedPreferencesUtil.getInstance().setString(Constant.authValue, "" + loginData.userinfo.vip!![0].auth_value)
                            } else {
                                SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                                SharedPreferencesUtil.getInstance().setString(Constant.authValue, "0")
                            }
                            LoginManager.setFromLoginActivity(true)
                            try {
                                var userinfo = loginData.userinfo
                                var sensorsUserProfile = SensorsUserProfile()
                                sensorsUserProfile.bindEmail = userinfo?.bindemail
                                sensorsUserProfile.bindMobile = userinfo?.bindmobile
                                sensorsUserProfile.createTime = userinfo?.createtime
                                sensorsUserProfile.head_portrait = userinfo?.head_portrait
                                sensorsUserProfile.lastLoginIp = userinfo?.lastloginip
                                sensorsUserProfile.nickname = userinfo?.nickname
                                sensorsUserProfile.nowTime = userinfo?.nowtime
                                sensorsUserProfile.uid = userinfo?.uid
                                sensorsUserProfile.user_type = userinfo?.accounttype
                                sensorsUserProfile.username = userinfo?.username
                                sensorsUserProfile.lastLoginTime = userinfo?.lastlogintime

                                if(userinfo?.vip_valid == 1){
                                    sensorsUserProfile.vip = true
                                }else{
                                    sensorsUserProfile.vip = false
                                }

                                // The QQ openid stands in for the account value that the phone
                                // login reports as the phone number.
                                SensorsTrackerFactory.getSensorsTracker().trackLogin(sensorsUserProfile, HdLoginType.QQ,LoginManager.mTencent?.openId,"", HdLoginResult.Success, HdContextProperties())
                            }catch (e : Exception){}

                            finish()
                        }else{
                            toast(R.string.login_fail)
                            try {
                                var sensorsUserProfile = SensorsUserProfile()
                                SensorsTrackerFactory.getSensorsTracker().trackLogin(sensorsUserProfile, HdLoginType.QQ,LoginManager.mTencent?.openId,"", HdLoginResult.Fail, HdContextProperties())
                            }catch (e : Exception){}

                        }
                    }


                    override fun onError(e: Throwable) {
                        Log.e("","")
                        // A network error shows login_fail3, while a rejected reply above shows
                        // login_fail.
                        toast(R.string.login_fail3)
                        try {
                            var sensorsUserProfile = SensorsUserProfile()
                            SensorsTrackerFactory.getSensorsTracker().trackLogin(sensorsUserProfile, HdLoginType.QQ,LoginManager.mTencent?.openId,"", HdLoginResult.Fail, HdContextProperties())
                        }catch (e : Exception){}

                    }
                })

            }

            // A failed or cancelled profile fetch never reaches loginQQ. It only hides the dialog
            // and records a failed QQ login with empty values.
            override fun onError(uiError: UiError) {
                hideLoadingDialog()
                try {
                    var sensorsUserProfile = SensorsUserProfile()
                    SensorsTrackerFactory.getSensorsTracker().trackLogin(sensorsUserProfile, HdLoginType.QQ,"","", HdLoginResult.Fail, HdContextProperties())
                }catch (e : Exception){}
            }

            override fun onCancel() {
                hideLoadingDialog()
                try {
                    var sensorsUserProfile = SensorsUserProfile()
                    SensorsTrackerFactory.getSensorsTracker().trackLogin(sensorsUserProfile, HdLoginType.QQ,"","", HdLoginResult.Fail, HdContextProperties())
                }catch (e : Exception){}
            }
        })
    }

    /**
     * Called by the Tencent SDK when the user cancels QQ authorization. It has the same effect as
     * the error case below.
     */
    override fun onCancel() {
        hideLoadingDialog()
        try {
            var sensorsUserProfile = SensorsUserProfile()
            SensorsTrackerFactory.getSensorsTracker().trackLogin(sensorsUserProfile, HdLoginType.QQ,"","", HdLoginResult.Fail, HdContextProperties())
        }catch (e : Exception){}
    }

    override fun onError(uiError: UiError?) {
        hideLoadingDialog()
        try {
            var sensorsUserProfile = SensorsUserProfile()
            SensorsTrackerFactory.getSensorsTracker().trackLogin(sensorsUserProfile, HdLoginType.QQ,"","", HdLoginResult.Fail, HdContextProperties())
        }catch (e : Exception){}
    }




    /**
     * Dismisses the dialog if it exists and keeps it for reuse. Calling it when nothing is showing
     * is harmless.
     */
    fun hideLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * Creates the dialog only on the first call, and every later call reuses it with the new
     * message. It is cancelable, so the back key can close it while a request is still running.
     */
    fun showLoadingDialog(hint: String?) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            if (mProgressDialog != null) {
                mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            }
        }
        if (mProgressDialog != null) {
            mProgressDialog!!.setMessage(hint)
        }
        if (mProgressDialog != null) {
            mProgressDialog!!.setCancelable(true)
        }
        if (mProgressDialog != null) {
            mProgressDialog!!.show()
        }
    }


}
