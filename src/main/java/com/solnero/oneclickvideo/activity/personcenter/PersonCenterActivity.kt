/*
 * Runs the personal center page: a header shows the signed-in user's avatar, name, VIP state and
 * diamond balance, and two tabs switch one RecyclerView between local works and favourite
 * templates. Works are video files scanned from Constant.AEVideoSavePath on a worker thread and
 * handed back through mHandler into a 3-column grid; favourites come from
 * BaseAEManager.getFavouriteList into a 2-column grid. Opening a favourite runs through the
 * storage permission request: the tap stores position and AEManager.currentListData, and onGranted
 * launches the template detail with request code 700, whose result onActivityResult handles.
 * Signing in tries the one-key phone auth page first, with WeChat and QQ buttons added to it, and
 * otherwise opens LoginActivity; onResume re-reads the login state and refreshes both tabs.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hd.rectificationlib.config.RectificationConfig
import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.api.BaseApi
import com.solnero.baselibrary.manager.BaseAEManager
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.manager.PayManager
import com.solnero.baselibrary.model.webbean.login.DataAppid
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.AppApplication
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.MainActivity
import com.solnero.oneclickvideo.activity.webactivity.VipActivity
import com.solnero.oneclickvideo.adapter.PersonContentAdapter
import com.solnero.oneclickvideo.adapter.SearchContentAdapter
import com.solnero.oneclickvideo.listener.OnProductRecycleViewClickListener
import com.solnero.oneclickvideo.listener.OnRecycleViewClickListener
import com.solnero.oneclickvideo.manager.AEManager
import com.solnero.oneclickvideo.util.RDUtil
import com.solnero.permissionmanager.PermissionListener
import com.solnero.permissionmanager.PermissionUtil
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdClick
import com.solnero.sensors.bean.HdClickType
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdLoginResult
import com.solnero.sensors.bean.HdLoginType
import com.solnero.sensors.bean.SensorsUserProfile
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.dordavia.AEDetailActivity
import com.dordavia.ae.model.AETemplateInfo
import com.dordavia.api.SdkEntry
import com.dordavia.solnero.util.LoadImageUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_personcenter.*

import org.json.JSONObject

/**
 * Implements PermissionListener so storage permission results come back to onGranted, onDenied and
 * onShouldShowRationale. Implements IUiListener because the QQ login call and
 * Tencent.onActivityResultData both pass this activity as the listener, so onComplete, onCancel
 * and onError receive the QQ login result.
 */
class PersonCenterActivity : BaseActivity(), PermissionListener,IUiListener {



    private val SERVICE_TYPE_AUTH: Int = 1
    /**
     * This is the service type initAliLogin passes to checkEnvAvailable when it probes whether
     * one-key login works on the current network.
     */
    private val SERVICE_TYPE_LOGIN: Int = 2

    private var customLoginView: View? = null
    private var mTokenListener: TokenResultListener? = null
    var isSupportOneKeyLogin: Boolean = false

    /**
     * Created lazily by the first showLoadingDialog call and reused after that, so every loading
     * message on this page shares one dialog and hideLoadingDialog closes whichever message is
     * showing.
     */
    private var mProgressDialog: ProgressDialog? = null
    private var switchTV: TextView? = null

    /**
     * Built in initAliLogin with mTokenListener as its token listener. The login clicks use it
     * only when it is non-null and checkEnvAvailable() returns true; otherwise they open
     * LoginActivity.
     */
    var mAlicomAuthHelper: PhoneNumberAuthHelper? = null
    var token: String?=null

    /**
     * Adapter for the favourites grid. It is constructed with the activity while the activity
     * object is being built, before onCreate, and its contentArraylist is refilled from
     * favouriteListData.
     */
    var contentAdapter: SearchContentAdapter = SearchContentAdapter(this)
    /**
     * Holds the last parsed favourites. Each successful fetch replaces it with a new list. A
     * favourite tap hands this same list to AEManager.currentListData, and onGranted later indexes
     * that list with position.
     */
    var favouriteListData: ArrayList<AETemplateInfo> = ArrayList()

    /**
     * Both connectivity hooks are left empty, so the page does nothing extra when either one is
     * called.
     */
    override fun whenhaveInternet() {

    }

    override fun whenNoInternet() {

    }

    /**
     * The order matters: initData must wire the views and select the works tab before the
     * permission request, because onGranted branches on which tab is selected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personcenter)

        setStatusBar(resources.getColor(R.color.color_000))

        initData()

        initAliLogin()

        // At startup the works tab is the selected one, so a grant here makes onGranted redraw the
        // works grid rather than open a template.
        var permissionRequest = PermissionUtil(this)
        permissionRequest.requestMultiPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), this
        );

    }

    /**
     * init data
     */
    fun initData() {

        // On the "google" value of the UMENG_CHANNEL meta-data, the login area and the favourites
        // tab are hidden. Any other value, including a missing one, shows both.
        if (TextUtils.equals(ProjectUtil.readMetaDataFromApplication("UMENG_CHANNEL"), "google")) {
            login_contain?.visibility = View.GONE
            favourite_textview?.visibility = View.GONE
        } else {
            login_contain?.visibility = View.VISIBLE
            favourite_textview?.visibility = View.VISIBLE

        }

        head_title_imageview?.visibility = View.GONE
        head_contain?.setBackgroundColor(resources.getColor(R.color.color_000))


        // The works tab starts selected. onResume and onGranted read favourite_textview.isSelected
        // to decide which tab they refresh, so these two flags must always be set as a pair.
        product_num?.isSelected = true
        favourite_textview?.isSelected = false

        product_num?.text = String.format(resources.getString(R.string.string_production_value), 0)
        favourite_textview?.text = String.format(resources.getString(R.string.string_favourite_value), 0)

        // The red dot tishi is shown only while isFirstLoad("isfirstip") reports true. onResume
        // repeats this check and also forces it hidden for the "google" channel.
        var isshow = SharedPreferencesUtil.getInstance().isFirstLoad("isfirstip")
        if (isshow) {

            tishi?.visibility = View.VISIBLE
        } else {
            tishi?.visibility = View.INVISIBLE
        }
        val aeManager = BaseAEManager.getInstance()
        // This first fetch only updates the favourites count on the tab label. The grid itself is
        // filled when the favourites tab is tapped or when onResume calls initFavouriteList.
        aeManager?.getFavouriteList(object : Observer<String> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {

            }

            // If RDUtil.parseTemplateList throws, the exception is swallowed, and
            // favouriteListData and the label keep their previous values. For example, they stay
            // at the empty list and a count of 0 that were set at startup.
            override fun onNext(t: String) {


                try {
                    favouriteListData =
                        RDUtil.parseTemplateList(t)
                    favourite_textview?.text = String.format(
                        resources.getString(R.string.string_favourite_value),
                        favouriteListData.size
                    )

                } catch (err: Exception) {

                }
            }

            override fun onError(e: Throwable) {

            }

        })

        // Switches the highlight to the works tab. It does not rescan the folder; the permission
        // request below leads to onGranted, which redraws the grid from whatever fileList holds at
        // that moment.
        product_num?.setOnClickListener {
            try {
                var hdClick = HdClick()
                hdClick.let {
                    it.hd_module = "个人中心"
                    it.hd_aname = "按钮"
                    it.hd_title = "个人中心"
                    it.hd_click_type = HdClickType.Button
                    it.hd_name = "作品"
                }
                SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick, HdContextProperties())


                product_num?.isSelected = true
                favourite_textview?.isSelected = false
                product_num?.setBackgroundResource(R.drawable.white_18round_background)
                product_num?.setTextColor(resources.getColor(R.color.color_141414))
                favourite_textview?.setBackgroundResource(R.color.color_00000000)
                favourite_textview?.setTextColor(resources.getColor(R.color.white))
                var permissionRequest = PermissionUtil(this)
                permissionRequest.requestMultiPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), this
                );
            } catch (e: Exception) {

            }


        }
        // Fills the favourites grid from the cached favouriteListData without a network call. The
        // list shows what the last successful fetch returned, or nothing if no fetch has succeeded
        // yet.
        favourite_textview?.setOnClickListener {
            try {
                var hdClick = HdClick()
                hdClick.let {
                    it.hd_module = "个人中心"
                    it.hd_aname = "按钮"
                    it.hd_title = "个人中心"
                    it.hd_click_type = HdClickType.Button
                    it.hd_name = "收藏"
                }
                SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick, HdContextProperties())

                product_num?.isSelected = false
                favourite_textview?.isSelected = true
                favourite_textview?.setBackgroundResource(R.drawable.white_18round_background)
                favourite_textview?.setTextColor(resources.getColor(R.color.color_141414))
                product_num?.setBackgroundResource(R.color.color_00000000)
                product_num?.setTextColor(resources.getColor(R.color.white))


                content_recycleview?.adapter = contentAdapter

                // Clearing before adding keeps the grid equal to favouriteListData. Without the
                // clear, each tap would append another copy: two taps on a 3-item list would show
                // 6 items.
                contentAdapter?.contentArraylist?.clear()
                contentAdapter?.contentArraylist?.addAll(favouriteListData)

                favourite_textview?.text = String.format(
                    resources.getString(R.string.string_favourite_value),
                    favouriteListData?.size
                )


                //布局管理器
                var gridlayoutmanager = GridLayoutManager(this, 2)
                content_recycleview?.layoutManager = gridlayoutmanager

                content_recycleview?.adapter = contentAdapter

                // An empty list swaps the RecyclerView for empty_linearlayout.
                // notifyDataSetChanged is called only in the non-empty branch, because the hidden
                // grid is not drawn anyway.
                if (contentAdapter?.contentArraylist == null || contentAdapter?.contentArraylist?.isEmpty()!!) {
                    empty_linearlayout?.visibility = View.VISIBLE
                    content_recycleview?.visibility = View.GONE
                } else {
                    empty_linearlayout?.visibility = View.GONE
                    content_recycleview?.visibility = View.VISIBLE

                    //adapter数据刷新
                    contentAdapter?.notifyDataSetChanged()
                }


            } catch (e: Exception) {

            }


        }
        // Callbacks from the works grid. updateProduct triggers a full folder rescan through
        // initWorkLibrary, and an item tap opens the player for that file.
        adapter?.setOnClickListener(object : OnProductRecycleViewClickListener {
            override fun updateProduct() {
                initWorkLibrary()
            }

            override fun onItemClick(position: Int, view: View) {
                if (ProjectUtil.isNotFastClick()) {
                    try {
                        var hdClick = HdClick()
                        hdClick.let {
                            it.hd_module = "个人中心"
                            it.hd_aname = "模板"
                            it.hd_title = "个人中心"
                            it.hd_tab_name = "作品"
                            it.hd_name = "作品"
                            it.hd_click_type = HdClickType.Others
                        }
                        SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick, HdContextProperties())
                    } catch (e: Exception) {
                    }

                    var intent: Intent = Intent(this@PersonCenterActivity, ProductPlayActivity::class.java)
                    // position indexes fileList directly. This holds because the works adapter was
                    // given this same list through setContentArraylist, and mHandler refills it in
                    // place instead of replacing it.
                    var workFile = fileList.get(position)
                    intent.putExtra("video_path",workFile.absolutePath)
                    // The true flag tells ProductPlayActivity that the video is an existing work.
                    // The export path in onActivityResult passes false for a freshly exported
                    // video.
                    intent.putExtra("fromPersonCenterWorks",true)
                    startActivity(intent)
                }

            }

        })
        // A favourite tap does not open the template directly. It records the tapped position and
        // the list, then requests the storage permission; onGranted does the launch, because the
        // favourites tab is the selected one at that point.
        contentAdapter?.setOnClickListener(object : OnRecycleViewClickListener {
            override fun onItemClick(position: Int, view: View) {
                try {
                    var hdClick = HdClick()
                    hdClick.let {
                        it.hd_module = "个人中心"
                        it.hd_aname = "模板"
                        it.hd_title = "个人中心"
                        it.hd_tab_name = "收藏"
                        // The name lookup sits inside the try, so an out-of-range position only
                        // skips the tracking event; the steps below still run.
                        it.hd_name = favouriteListData.get(position)?.name
                        it.hd_click_type = HdClickType.Others
                    }
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick, HdContextProperties())
                } catch (e: Exception) {

                }
                // These three assignments are the state onGranted reads: AEManager.currentListData
                // and this position pick the template to open, and isFromFavourite marks where the
                // launch came from.
                AEManager.isFromFavourite = true

                this@PersonCenterActivity.position = position
                AEManager.currentListData = favouriteListData
                var permissionRequest = PermissionUtil(this@PersonCenterActivity)
                permissionRequest.requestMultiPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), this@PersonCenterActivity
                );


            }

        })




        // Resets LoginManager.fromLoginActivity to false before opening VipActivity on
        // Constant.vip_url, so the VIP page knows this launch did not come from the login screen.
        openvip_imageview?.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                LoginManager.fromLoginActivity = false
                val intent = Intent()
                intent.setClass(this@PersonCenterActivity, VipActivity::class.java)
                intent.putExtra("url", Constant.vip_url)
                startActivity(intent)
            }
        }
        /**
         * 登录账号
         */
        login_linearlayout?.setOnClickListener(View.OnClickListener {
            // Signed-in users go to the profile editor in setPersonInfo. Otherwise, the one-key
            // auth page is tried when the helper exists and reports a usable environment, and
            // LoginActivity is the fallback.
            if (ProjectUtil.isNotFastClick()) {
                if (SharedPreferencesUtil.sharedPreferencesUtil
                        .getBoolean(Constant.isLogin)
                ) {//已登录
                    setPersonInfo()
                } else {
                    if (mAlicomAuthHelper != null && mAlicomAuthHelper?.checkEnvAvailable() == true) {
                        // configLoginTokenPort must run before getLoginToken, because it rebuilds
                        // the custom WeChat/QQ view and the UI config the auth page is drawn with.
                        // The loading dialog stays up until something calls hideLoadingDialog,
                        // such as the WeChat or QQ paths.
                        configLoginTokenPort()

                        showLoadingDialog("努力加载中……")
                        mAlicomAuthHelper?.getLoginToken(this@PersonCenterActivity, 5000)
                    }else{
                        var intent = Intent(this@PersonCenterActivity, LoginActivity::class.java)
                        startActivity(intent)
                    }
                }

            }
        })
        // Tapping the avatar follows exactly the same login-or-edit steps as tapping
        // login_linearlayout.
        head_imageview?.setOnClickListener(View.OnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                if (SharedPreferencesUtil.sharedPreferencesUtil
                        .getBoolean(Constant.isLogin)
                ) {//已登录
                    setPersonInfo()
                } else {
                    if (mAlicomAuthHelper != null && mAlicomAuthHelper?.checkEnvAvailable() == true) {
                        configLoginTokenPort()

                        showLoadingDialog("努力加载中……")
                        mAlicomAuthHelper?.getLoginToken(this@PersonCenterActivity, 5000)
                    }else{
                        var intent = Intent(this@PersonCenterActivity, LoginActivity::class.java)
                        startActivity(intent)
                    }
                }

            }
        })

        left_imageview.setImageResource(R.drawable.icon_48_back)
        head_right?.visibility = View.VISIBLE
        right_imageview.setImageResource(R.drawable.icon_48_set)
        // The back arrow in the header uses the normal back handling, so leaving the page behaves
        // the same as the system back key.
        head_back.setOnClickListener {
            onBackPressed()
        }
        // The gear icon opens SetActivity. isNotFastClick filters rapid repeat taps, so a double
        // tap does not open two settings pages.
        head_right?.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                var intent = Intent(this, SetActivity::class.java)
                startActivity(intent)
            }
        }
    }


    /**
     * Wires the one-key auth helper once per activity. The same mTokenListener instance is both
     * the constructor listener and the auth listener, so token results reach AliLoginTokenListener
     * built on this activity.
     */
    private fun initAliLogin() {
        mTokenListener = AliLoginTokenListener(this)
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenListener)
        mAlicomAuthHelper?.setAuthListener(mTokenListener);
        mAlicomAuthHelper?.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
        //检测当前网络网络环境是否支持一键登录
        mAlicomAuthHelper?.checkEnvAvailable(SERVICE_TYPE_LOGIN)
        mAlicomAuthHelper?.setUIClickListener(AuthUiClickListener)
    }

    /**
     * Opens the profile editor configured for the current account. The stored loginType picks the
     * mode: the QQ string maps to QQ, the Wechat string maps to WE_CHAT, and any other value,
     * including none, stays PHONE_NUMBER.
     */
    fun setPersonInfo() {
        var urlhttp = BaseApi().getBaseUrl()
        var type = RectificationConfig.LoginType.PHONE_NUMBER
        var str =
            SharedPreferencesUtil.getInstance()
                .getString(Constant.loginType)
        if (TextUtils.equals(
                Constant.LoginType.QQ.type,
                str
            )
        ) {
            type = RectificationConfig.LoginType.QQ
        } else if (TextUtils.equals(
                Constant.LoginType.Wechat.type,
                str
            )
        ) {
            type = RectificationConfig.LoginType.WE_CHAT

        }
        // The editor receives the device IMEI, a fixed app key, and the current user's token and
        // username. If login data is missing, the last two values are null.
        RectificationConfig.from(this)
            .setThemeColor(resources.getColor(R.color.black))
            .setLoginType(type)
            .setUrlHttpBase(urlhttp)
            .setParam(
                ProjectUtil.getIMEI(this),
                "YOUR_APP_KEY",
                LoginManager.getLoginData()?.userinfo?.usertoken,
                LoginManager.getLoginData()?.userinfo?.username
            )
            .start()
        // The listener is a static field on RectificationConfig, so assigning it here replaces any
        // listener set earlier. Every success callback calls initLoginData, which redraws the
        // header from LoginManager's login data.
        RectificationConfig.rectificationListener =
            object : RectificationConfig.RectificationListener {
                override fun avatarCodeSuccess(
                    urlPath: String,
                    code: String,
                    msg: String
                ) {
                    initLoginData()
                }

                // A failure shows the generic rectification_error text to the user, while the
                // editor's own message goes only to the log.
                override fun avatarCodeError(code: String, msg: String) {
                    Toast.makeText(
                        this@PersonCenterActivity,
                        R.string.rectification_error,
                        Toast.LENGTH_SHORT
                    )
                        .show()

                    Log.e("yang", msg)
                }

                override fun avatarCodeShowMessage(code: String, msg: String) {
                    Toast.makeText(
                        this@PersonCenterActivity,
                        msg,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    Log.e("yang", msg)
                }

                override fun nickNameCodeSuccess(
                    nickName: String,
                    code: String,
                    message: String
                ) {
                    initLoginData()
                }

                override fun modifyCodeSuccess(code: String, message: String) {
                    initLoginData()
                }

                // Finishing is delegated to RectificationFinishListener, built on this activity,
                // so this page supplies no finish logic of its own.
                override fun finishListener() = RectificationFinishListener(this@PersonCenterActivity).finishListener()

            }
    }


    /**
     * 初始化收藏
     */
    fun initFavouriteList() {

        // Unlike the count-only fetches, this one also rebinds the favourites grid. It is used by
        // onResume when the favourites tab is selected, so returning from another screen shows the
        // server's current favourites.
        val aeManager = BaseAEManager.getInstance()
        aeManager?.getFavouriteList(object : Observer<String> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: String) {


                try {
                    content_recycleview?.adapter = contentAdapter
                    // The adapter list is cleared before parsing. If parseTemplateList throws, the
                    // grid's list is left empty, notifyDataSetChanged is never called, and
                    // favouriteListData keeps its previous contents.
                    contentAdapter?.contentArraylist?.clear()


                    favouriteListData =
                        RDUtil.parseTemplateList(t)
                    favourite_textview?.text = String.format(
                        resources.getString(R.string.string_favourite_value),
                        favouriteListData.size
                    )

                    contentAdapter?.contentArraylist?.addAll(favouriteListData)

                    //布局管理器
                    var gridlayoutmanager = GridLayoutManager(this@PersonCenterActivity, 2)
                    // A new 2-column GridLayoutManager is set on each fetch, because the same
                    // RecyclerView may have been left on the works tab's 3-column layout.
                    content_recycleview?.layoutManager = gridlayoutmanager

                    content_recycleview?.adapter = contentAdapter

                    if (contentAdapter?.contentArraylist == null || contentAdapter?.contentArraylist?.isEmpty()!!) {
                        empty_linearlayout?.visibility = View.VISIBLE
                        content_recycleview?.visibility = View.GONE
                    } else {
                        empty_linearlayout?.visibility = View.GONE
                        content_recycleview?.visibility = View.VISIBLE

                        //adapter数据刷新
                        contentAdapter?.notifyDataSetChanged()
                    }


                } catch (err: Exception) {

                }
            }

            override fun onError(e: Throwable) {

            }

        })
    }

    /**
     * 初始化作品
     */
    var fileList: ArrayList<File> = ArrayList()
    /**
     * Draws the works grid from fileList. fileList is refilled only by mHandler on the main thread
     * and is shown with three columns.
     */
    var adapter: PersonContentAdapter = PersonContentAdapter(this)
    /**
     * Works in two phases. First it redraws the grid, count and empty state right away from the
     * current fileList, which may be stale or empty. Then it rescans the folder in the background
     * and lets mHandler redraw from the new list.
     */
    fun initWorkLibrary() {
        try {

            //布局管理器
            var gridlayoutmanager = GridLayoutManager(this, 3)
            // The layout manager and adapter are reset here because the favourites tab may have
            // left the shared RecyclerView with a 2-column layout and the other adapter.
            content_recycleview?.layoutManager = gridlayoutmanager

            content_recycleview?.adapter = adapter

            product_num?.text = String.format(
                resources.getString(R.string.string_production_value),
                fileList.size
            )


            adapter?.setContentArraylist(fileList)
            adapter?.notifyDataSetChanged()

            if (fileList == null || fileList.size == 0) {
                empty_linearlayout?.visibility = View.VISIBLE
                content_recycleview?.visibility = View.GONE
            } else {
                empty_linearlayout?.visibility = View.GONE

                content_recycleview?.visibility = View.VISIBLE
            }
            // The worker collects the works on its own list; mHandler swaps them into the fileList
            // the works adapter holds, on the main thread, so a layout never sees a half-filled list.
            Thread(Runnable {
                val works = ArrayList<File>()

                val saveFolder: File?
                var savePath = Constant.AEVideoSavePath

                // The folder is created if it is missing, so a first run lists an empty folder
                // instead of getting null. A failure here is only logged, and the listing below
                // still runs.
                try {
                    saveFolder = File(savePath)
                    if (!saveFolder.exists()) {
                        saveFolder.mkdirs()
                    }
                } catch (e: Exception) {
                    Log.e("yang", e.toString())
                }

                val savedFiles = File(savePath).listFiles()
                // Only plain files that LoadImageUtil.isVideo accepts count as works. Subfolders
                // are skipped, and a folder that cannot be listed holds none.
                for (file: File in savedFiles.orEmpty()) {
                    // 只收集视频文件
                    if (!file.isDirectory && LoadImageUtil.isVideo(file.absolutePath)
                    )
                        works.add(file)
                }
                // Uptime 0 is already in the past, so the message is handled as soon as the main
                // looper reaches it.
                mHandler.sendMessageAtTime(mHandler.obtainMessage(0, works), 0)
            }).start()

        } catch (err: Exception) {

        }

    }

    /**
     * The message id is ignored. A message carrying a rescanned list first swaps it into fileList;
     * any message redraws the works count, adapter and empty state from fileList.
     */
    private val mHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            (msg.obj as? List<*>)?.let { works -> fileList.clear(); works.forEach { fileList.add(it as File) } }
            product_num?.text = String.format(
                resources
                    .getString(R.string.string_production_value),
                fileList.size
            )
            adapter?.setContentArraylist(fileList)
            adapter?.notifyDataSetChanged()
            if (fileList.size > 0) {
                empty_linearlayout?.visibility = View.GONE
                content_recycleview?.visibility = View.VISIBLE
            } else {
                empty_linearlayout?.visibility = View.VISIBLE
                content_recycleview?.visibility = View.GONE
            }
        }
    }
    /**
     * Index of the last tapped favourite. The favourites item click writes it, and onGranted reads
     * it to pick the template and AEManager.currentAeId.
     */
    var position: Int = 0
    /**
     * initLoginData runs first so the header matches the login state on every return to this page.
     * The tab refresh below uses the same check: isLogin, non-null login data and code 10000.
     */
    override fun onResume() {
        super.onResume()
        initLoginData()

        /**
         * 登录
         */
        if (SharedPreferencesUtil.sharedPreferencesUtil
                .getBoolean(Constant.isLogin) && LoginManager.getLoginData() != null && LoginManager.getLoginData()?.code == 10000
        ) {//已登录

            // With the favourites tab showing, its grid is refetched. With the works tab showing,
            // only the favourites count is refetched, and the works folder is rescanned.
            if (favourite_textview?.isSelected!!) {
                initFavouriteList()
            } else {
                val aeManager = BaseAEManager.getInstance()
                aeManager?.getFavouriteList(object : Observer<String> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: String) {


                        try {
                            favouriteListData =
                                RDUtil.parseTemplateList(t)
                            favourite_textview?.text = String.format(
                                resources.getString(R.string.string_favourite_value),
                                favouriteListData.size
                            )

                        } catch (err: Exception) {

                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                })


                // The rescan runs only with the storage permission already granted. Without it,
                // the grid keeps its last contents until onGranted fires.
                if (ContextCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    initWorkLibrary()
                }

            }



        } else {
            // When signed out, the cached favourites are dropped and the count reads 0. The
            // adapter list is cleared only when its grid is the one on screen.
            try {

                if (favourite_textview?.isSelected!!) {
                    favouriteListData.clear()
                    contentAdapter?.contentArraylist?.clear()
                    contentAdapter?.notifyDataSetChanged()

                    favourite_textview?.text = String.format(
                        resources.getString(R.string.string_favourite_value),
                        favouriteListData.size
                    )
                } else {
                    favouriteListData.clear()
                    favourite_textview?.text = String.format(
                        resources.getString(R.string.string_favourite_value),
                        favouriteListData.size
                    )

                    if (ContextCompat.checkSelfPermission(
                            this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        initWorkLibrary()
                    }
                }


            } catch (e: Exception) {

            }
        }

        /**
         * google渠道不显示小红点
         */
        if (TextUtils.equals(ProjectUtil.readMetaDataFromApplication("UMENG_CHANNEL"), "google")) {
            tishi?.visibility = View.INVISIBLE
        } else {
            var isshow = SharedPreferencesUtil.getInstance().isFirstLoad("isfirstip")
            if (isshow) {

                tishi?.visibility = View.VISIBLE
            } else {
                tishi?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 初始化登录数据
     */

    fun initLoginData() {

        // The header shows account data only when all three checks pass: the isLogin flag,
        // non-null login data, and code 10000. In every other case it falls back to the signed-out
        // defaults in the else branch.
        if (SharedPreferencesUtil.sharedPreferencesUtil
                .getBoolean(Constant.isLogin) && LoginManager.getLoginData() != null && LoginManager.getLoginData()?.code == 10000
        ) {
            // An empty or null head_portrait shows the default avatar. Any other value is loaded
            // by Glide as a bitmap and cropped to a circle.
            if (TextUtils.isEmpty(LoginManager.getLoginData()?.userinfo?.head_portrait)) {
                head_imageview?.setImageResource(R.drawable.icon_72_customcenter_big)
            } else {
                //头像
                val options = RequestOptions.circleCropTransform()
                Glide.with(this).asBitmap().load(LoginManager.getLoginData()?.userinfo?.head_portrait)
                    .apply(options)
                    .into(head_imageview)
            }

            // The nickname is preferred. An empty or null nickname falls back to the username.
            if (TextUtils.isEmpty(LoginManager.getLoginData()?.userinfo?.nickname)) {
                username_textview?.text = LoginManager.getLoginData()?.userinfo?.username
            } else {
                username_textview?.text = LoginManager.getLoginData()?.userinfo?.nickname
            }



            // VIP users, meaning those with vip_valid == 1, get the expiry date and a hidden
            // open-VIP button. Everyone else gets the no-VIP text in a different color and the
            // button shown. The diamond balance is set in both cases.
            if (LoginManager.getLoginData() != null && LoginManager.getLoginData()?.userinfo != null && LoginManager.getLoginData()?.userinfo?.vip_valid == 1) {
                val formatter =
                    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                var longtime = 0L
                try {
                    // vip_deadline is multiplied by 1000 before formatting, since
                    // SimpleDateFormat.format treats the number as milliseconds. A deadline of
                    // 1000 becomes 1000000. A null deadline makes !! throw, the catch sets 0, and
                    // the text shows the epoch start day.
                    longtime = LoginManager.getLoginData()?.userinfo?.vip_deadline!! * 1000L
                } catch (e: Exception) {
                    longtime = 0L
                }
                viptime_textview?.text = String.format(
                    resources.getString(
                        R.string.string_vip_date
                    ), formatter.format(
                        longtime
                    )
                )
                viptime_textview?.setTextColor(resources.getColor(R.color.color_A8ffffff))
                // virtual_money is passed through toString() on a nullable value, so missing user
                // info shows the text "null" rather than 0.
                diamond_textview?.text = LoginManager.getLoginData()?.userinfo?.virtual_money.toString()
                openvip_imageview?.visibility = View.GONE
            } else {
                viptime_textview?.text = getString(R.string.string_novip)
                viptime_textview?.setTextColor(resources.getColor(R.color.color_EB48FE))
                diamond_textview?.text = LoginManager.getLoginData()?.userinfo?.virtual_money.toString()
                openvip_imageview?.visibility = View.VISIBLE
            }
        } else {
            // The signed-out header uses the default avatar, the click-to-login prompt, a balance
            // of "0" and a visible open-VIP button.
            head_imageview?.setImageResource(R.drawable.icon_72_customcenter_big)
            username_textview?.text = getString(R.string.string_clicklogin)
            viptime_textview?.text = getString(R.string.string_clicklogin_description1)
            viptime_textview?.setTextColor(resources.getColor(R.color.color_A8ffffff))
            diamond_textview?.text = "0"
            openvip_imageview?.visibility = View.VISIBLE
        }
    }

    /**
     * Sizes the status_bar placeholder view to the height ProjectUtil.getStatusBarHeight reports,
     * then makes it visible, so the header content sits below the system status bar.
     */
    override fun when_status_translation() {
        val statusBarParams = status_bar.layoutParams
        // 根据状态栏高度设置高度
        statusBarParams.height = ProjectUtil.getStatusBarHeight(this)
        status_bar?.layoutParams = statusBarParams
        status_bar?.visibility = View.VISIBLE
    }


    /**
     * 接收结果返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // 700 is the request code onGranted passes to AEDetailActivity.gotoAEDetail, so this
        // branch handles only template exports. Every other result goes to the QQ SDK.
        if (requestCode == 700) {

            when (resultCode) {
                Activity.RESULT_OK -> {
                    try {

                        val aeManager = BaseAEManager.getInstance()
                        // isFromSerice is read with !!. A null BaseAEManager instance throws into
                        // the catch below, which skips the whole export handling.
                        var fromserice = aeManager!!.isFromSerice


                        // The charge applies only to users without VIP who did not come from the
                        // service. Among those, it is charged when the template is a VIP one, or
                        // otherwise when RDUtil.haveWater is false; any other case skips the
                        // charge.
                        if ((LoginManager.getLoginData()?.userinfo == null
                                    || LoginManager.getLoginData()?.userinfo?.vip_valid != 1) && !fromserice
                        ) {
                            if (RDUtil.isViptemplate) {
                                PayManager.customDiamond(
                                    RDUtil.exportAEId,
                                    "1",
                                    MainActivity.CustomDiamondListener()
                                )
                            } else if (!RDUtil.haveWater) {
                                PayManager.customDiamond(
                                    RDUtil.exportAEId,
                                    "1",
                                    MainActivity.CustomDiamondListener()
                                )
                            }
                        }
                        Toast.makeText(
                            this,
                            R.string.string_save_local,
                            Toast.LENGTH_LONG
                        ).show()
                        // The export path comes from the SdkEntry.EDIT_RESULT extra, and the false
                        // flag marks this as a fresh export rather than an existing work.
                        val intentapp =
                            Intent(this@PersonCenterActivity, ProductPlayActivity::class.java)
                        intentapp.putExtra(
                            "video_path",
                            data?.getStringExtra(
                                SdkEntry.EDIT_RESULT
                            )
                        )
                        intentapp.putExtra(
                            "fromPersonCenterWorks",
                            false
                        )
                        startActivity(intentapp)
                        // The !! on data comes after startActivity. A null result Intent therefore
                        // still opens the player with a null path, then throws here and skips
                        // onVideoExport and the export statistic.
                        RDUtil.onVideoExport(this, data!!.getStringExtra(SdkEntry.EDIT_RESULT))
                        AEManager.statisticTemplate(
                            AEManager.currentAeId!!,
                            "export",
                            StatisticsObserver()
                        )
                    } catch (e: Exception) {

                    }
                }
            }
        } else {
            // QQ login returns through onActivityResult. Forwarding it with this activity as the
            // IUiListener is what delivers the result to onComplete, onCancel or onError.
            Tencent.onActivityResultData(requestCode, resultCode, data, this)

        }
        // super is called after both branches, so the base class sees every result, including the
        // template export results.
        super.onActivityResult(requestCode, resultCode, data)
    }



    /**
     * Every storage permission request on this page ends here, and the selected tab decides the
     * outcome. With favourites selected, the template at position opens. With works selected, the
     * works grid is redrawn from the current fileList without a rescan.
     */
    override fun onGranted() {
        if (favourite_textview?.isSelected!!) {
            // The editing SDK is initialised on the application instance only when it is not
            // already initialised. This happens before the detail page opens, since that page
            // relies on it.
            if (!SdkEntry.isInitialized()) {
                RDUtil.initializeSdk(
                    AppApplication.instance()
                )
            }
            // The list and index were stored by the favourites item click. Request code 700 routes
            // the detail page's result to the export branch of onActivityResult.
            AEDetailActivity.gotoAEDetail(this, AEManager.currentListData as ArrayList<AETemplateInfo>?, position, 700)
            AEDetailActivity.setSameStyle(false)
            // currentAeId is recorded so that onActivityResult can send the "export" statistic for
            // this template. If position is out of range, get throws here, after the detail page
            // has already been started.
            AEManager.currentAeId = AEManager.currentListData!!.get(position).aeId
        } else {
            //布局管理器
            var gridlayoutmanager = GridLayoutManager(this, 3)
            content_recycleview?.layoutManager = gridlayoutmanager

            content_recycleview?.adapter = adapter

            product_num?.text = String.format(
                resources.getString(R.string.string_production_value),
                fileList.size
            )

            adapter?.setContentArraylist(fileList)
            adapter?.notifyDataSetChanged()

            if (fileList == null || fileList.size == 0) {
                empty_linearlayout?.visibility = View.VISIBLE
                content_recycleview?.visibility = View.GONE
            } else {
                empty_linearlayout?.visibility = View.GONE
                content_recycleview?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A plain denial shows the dialog in retry mode, so tapping retry requests the storage
     * permission again.
     */
    override fun onDenied(deniedPermission: List<String>?) {
        showPermissionDeniedDialog(
            false, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )
    }

    /**
     * The rationale case shows the dialog in settings mode, so tapping retry opens the app's
     * permission settings instead of asking again.
     */
    override fun onShouldShowRationale(deniedPermission: List<String>?) {
        showPermissionDeniedDialog(
            true,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )

    }

    /**
     * A new dialog is built on every call. The retry button either opens settings or re-requests
     * the permission, and its result comes back through the same PermissionListener callbacks.
     */
    fun showPermissionDeniedDialog(onShouldShowRationale: Boolean, permissions: Array<String>) {
        var permissionDeniedDialog: Dialog =Dialog(this, R.style.rules_dialog);
        var inflater: LayoutInflater =LayoutInflater.from(this) ;
        var layout: View = inflater.inflate(R.layout.permission_denied_layout, null);
        var closeTextView: TextView  = layout.findViewById(R.id.empty_close) as TextView;
        var retryTextView: TextView  = layout.findViewById(R.id.retry) as TextView;
        var contentTextView: TextView  = layout.findViewById(R.id.content_textview) as TextView;
        // The message depends on how many permissions are listed. Both callers pass only
        // WRITE_EXTERNAL_STORAGE, a size of 1, so string_permission_content1 is the text shown.
        if (permissions.size == 2) {
            contentTextView.setText(R.string.string_permission_content)
        } else {
            contentTextView.setText(R.string.string_permission_content1)
        }
        // The retry button is labelled "go to settings" in rationale mode and "retry" otherwise,
        // matching the action the click handler takes.
        if (onShouldShowRationale) {
            retryTextView.setText(R.string.string_go_set)
        } else {
            retryTextView.setText(R.string.string_retry)
        }


        // The close button gets a DismissClickListener built on this dialog.
        closeTextView.setOnClickListener(DismissClickListener(permissionDeniedDialog));
        retryTextView.setOnClickListener(
            View.OnClickListener {
                kotlin.run {
                    try {

                        permissionDeniedDialog.dismiss()

                        // The dialog is dismissed before the next step, so a new denial can open a
                        // fresh dialog without this one still showing.
                        if (onShouldShowRationale) {
                            PermissionUtil.toPermissionSetting(this)
                        } else {
                            var permissionRequest = PermissionUtil(this)
                            permissionRequest.requestMultiPermissions(
                                arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ), this
                            );
                        }
                    } catch (e: Exception) {
                    }
                }

            }
        );
        // The inflated layout becomes the dialog content. The window is then centred and sized to
        // wrap its content.
        permissionDeniedDialog.setContentView(layout);
        permissionDeniedDialog.window?.setGravity(Gravity.CENTER);
        var dialogWindow: Window? = permissionDeniedDialog.getWindow();
        var lp: WindowManager.LayoutParams? = dialogWindow?.getAttributes();

        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow?.setAttributes(lp);
        permissionDeniedDialog.show();
    }





    /**
     * 隐藏正在加载进度条
     */
    fun hideLoadingDialog() {
        // Does nothing if no loading dialog was ever created, so it can be called on paths where
        // none was shown.
        if (mProgressDialog != null) {
            mProgressDialog?.dismiss()
        }
    }

    /**
     * 展示正在加载进度条
     */
    fun showLoadingDialog(message: String?) {
        // The dialog is created once with a spinner style. Later calls only change the message and
        // show it again, and a user can cancel it with back.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
        mProgressDialog?.setMessage(message)
        mProgressDialog?.setCancelable(true)
        mProgressDialog?.show()
    }




    /**
     * 配置一键登录授权页及自定义view
     */
    private fun configLoginTokenPort() {
        // The custom view is inflated anew on each call, and earlier custom registrations are
        // removed first, so repeated login taps do not stack extra WeChat/QQ views on the auth
        // page.
        initDynamicView()
        //移除之前的自定义view
        mAlicomAuthHelper!!.removeAuthRegisterXmlConfig()
        mAlicomAuthHelper!!.removeAuthRegisterViewConfig()
        //添加自定义view
        mAlicomAuthHelper!!.addAuthRegistViewConfig(
            "switch_acc_tv",
            AuthRegisterViewConfig.Builder()
                .setView(customLoginView)
                .setRootViewId(0)
                .setCustomInterface(ConfigLoginTokenPortListener).build()
        )

        // Portrait following the sensor is the default. Only when SDK_INT equals 26 is the auth
        // page's orientation set to follow the activity behind it.
        var orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        if (Build.VERSION.SDK_INT == 26) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        }
        // The privacy terms are shown with their checkbox hidden, and the agreement state starts
        // unchecked. The slogan is given transparent text, and a "switch account" entry labelled
        // as SMS code login is added.
        mAlicomAuthHelper!!.setAuthUIConfig(
            AuthUIConfig.Builder()
                //隐私条款一信息：名称和URL
                .setAppPrivacyOne("《服务条款》", Constant.userRulesURL)
                //隐私条款二信息：名称和URL
                .setAppPrivacyTwo("《隐私政策》", Constant.privateURL)
                //隐私条款名称颜色(非点击部分)，
                .setAppPrivacyColor(Color.parseColor("#66ffffff"), Color.parseColor("#23C3FF"))
                //设置隐私条款是否默认勾选
                .setPrivacyState(false)
                //隐藏checkbox
                .setCheckboxHidden(true)
                //授权页背景图
                .setPageBackgroundPath("card1")
                //设置状态栏为沉浸式
                .setStatusBarUIFlag(1)
                //设置statusBar颜色
                .setLightColor(false)
                //设置授权页面进入动画，退出动画
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                //设置隐私条款name前置符号及后置符号
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                //设置授权页面状态栏颜色
                .setStatusBarColor(Color.parseColor("#141414"))
                //设置导航栏返回图标
                .setNavReturnImgPath("icon_48_close")
                //设置导航栏背景颜色（设置透明代表整个背景透明）
                .setNavColor(Color.TRANSPARENT)
                //设置导航栏标题 文字颜色
                .setNavTextColor(Color.TRANSPARENT)
                //设置logo图片
                .setLogoImgPath("logo_144")
                //设置"输入"自定义的slogan文字
                .setSloganText("1111")
                //设置登录按钮text文字
                .setLogBtnText("本机号码一键登录")
                //设置登录按钮text文字大小
                .setLogBtnTextSize(18)
                //设置输入自定义slogan文字颜色
                .setSloganTextColor(Color.TRANSPARENT)
                //设置输入自定义号码颜色
                .setNumberColor(Color.parseColor("#E0ffffff"))
                //设置登录按钮背景图片
                .setLogBtnBackgroundPath("btn_20")
                //设置其他登录方式 如：短信验证登录
                .setSwitchAccText("短信验证码登录")
                //设置其他登录方式 如：短信验证登录 颜色
                .setSwitchAccTextColor(Color.parseColor("#A8ffffff"))
                //设置竖屏横屏
                .setScreenOrientation(orientation)
                .create()
        )
    }

    /**
     * 自定义view加载
     */
    private fun initDynamicView() {
        // Builds the WeChat and QQ buttons shown on the one-key auth page. Each click stores the
        // chosen loginType first, so setPersonInfo can later map it to the editor's login mode.
        val inflater = layoutInflater
        customLoginView = inflater.inflate(R.layout.login_wechat_qq_login, null)
        val wxLoginButton = customLoginView?.findViewById<ImageView>(R.id.wxlogin)
        val qqLoginButton = customLoginView?.findViewById<ImageView>(R.id.qqlogin)
        // WeChat login first fetches the app id from the server. WechatLoginObserver continues to
        // weiXinLogin only on code 10000, and every other outcome closes the loading dialog.
        wxLoginButton?.setOnClickListener(View.OnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                SharedPreferencesUtil.getInstance()
                    .setString(
                        Constant.loginType,
                        Constant.LoginType.Wechat.type
                    )

                showLoadingDialog("努力加载中……")
                LoginManager.getWechatAppid(WechatLoginObserver())
            }
        })
        // QQ login closes the one-key auth page right after starting the QQ login. The QQ result
        // comes back through onActivityResult into this activity's IUiListener methods.
        qqLoginButton?.setOnClickListener(View.OnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                SharedPreferencesUtil.getInstance()
                    .setString(
                        Constant.loginType,
                        Constant.LoginType.QQ.type
                    )

                //QQ登录
                LoginManager.mTencent?.login(this, "all", this)
                //结束授权页,及授权过程
                mAlicomAuthHelper?.quitLoginPage()

            }
        })
        //代码设置view位置
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The view is placed at the bottom centre of the auth page, lifted by a bottom margin of
        // dp_80.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        params.setMargins(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dp_80));
        customLoginView?.layoutParams = params
    }


    /**
     * 微信登录
     */
    private fun weiXinLogin() {


        // The WeChat API object is created on first use. If WeChat is not installed, the user sees
        // a toast, the loading dialog is closed, and no request is sent.
        if (LoginManager.mWxApi == null) {
            LoginManager.initWxApi()
        }
        if (!ProjectUtil.isWeixinAvailable(this)) {
            toast(R.string.wechat_not_install)
            hideLoadingDialog()
            return
        }
        // The auth request asks for the snsapi_userinfo scope and carries a fixed state string.
        // After sending it, the auth page and loading dialog are closed whatever the later WeChat
        // response turns out to be.
        val req: SendAuth.Req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "diandi_wx_login" //这里是一个自定义的字段
        LoginManager.mWxApi?.sendReq(req)



        //结束授权页,及授权过程
        mAlicomAuthHelper?.quitLoginPage()

        hideLoadingDialog()
    }

    /**
     * qq登录回调
     */
    override fun onComplete(p0: Any?) {
        // The QQ result is cast to a JSONObject and read for openid, access_token and expires_in.
        // A missing key makes getString throw. The token is stored on LoginManager.mTencent before
        // UserInfo is built from it, so the profile request carries it.
        val obj: JSONObject = p0 as JSONObject
        val openID = obj.getString("openid")
        LoginManager.mTencent?.openId = openID
        val accessToken = obj.getString("access_token")
        val expires = obj.getString("expires_in")
        LoginManager.mTencent?.setAccessToken(accessToken, expires)
        val info = UserInfo(this, LoginManager.mTencent?.qqToken)
        // The profile request is handed to QqLoginListener along with the openid, which continues
        // the sign-in once the QQ profile arrives.
        info.getUserInfo(
            QqLoginListener(
                this,
                openID
            )
        )
    }


    /**
     * A cancelled QQ login closes the loading dialog and records a failed QQ login with empty id
     * fields. Errors from the tracker are swallowed.
     */
    override fun onCancel() {
        hideLoadingDialog()
        try {
            val user_profile = SensorsUserProfile()
             SensorsTrackerFactory.getSensorsTracker()
                 .trackLogin(user_profile, HdLoginType.QQ, "",
                     "", HdLoginResult.Fail, HdContextProperties())
        }catch (e:Exception){
        }
    }

    /**
     * A QQ error is treated like a cancel: the loading dialog closes and a failed QQ login is
     * tracked.
     */
    override fun onError(p0: UiError?) {
        hideLoadingDialog()
        try {
            val user_profile = SensorsUserProfile()
            SensorsTrackerFactory.getSensorsTracker()
                .trackLogin(user_profile, HdLoginType.QQ, "",
                    "", HdLoginResult.Fail, HdContextProperties())
        }catch (e:Exception){
        }

    }

    /**
     * Receives the WeChat app id response. Only onNext and onError affect the flow; onComplete and
     * onSubscribe just log.
     */
    inner class WechatLoginObserver : Observer<DataAppid> {

        override fun onComplete() {
            Log.e("yang","yang")
        }

        override fun onSubscribe(d: Disposable) {
            Log.e("","")

        }

        override fun onNext(dataAppid: DataAppid) {
            // Code 10000 stores the returned appid on LoginManager before weiXinLogin runs, since
            // that method uses LoginManager for the WeChat request. Any other code just closes the
            // loading dialog.
            if (dataAppid.code == 10000) {
                LoginManager.appid = dataAppid.appid
                weiXinLogin()
            } else {
                hideLoadingDialog()
            }

        }

        override fun onError(e: Throwable) {
            Log.e("yang","yang")
            hideLoadingDialog()
        }


    }

}
