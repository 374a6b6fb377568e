/*
 * Runs the home screen: a collapsing app bar with a tab list of template categories and a
 * ViewPager of category pages, all filled from title data loaded through AEManager. Two
 * RecyclerViews show the tabs and share one adapter, so a tap, a swipe or a reload updates both at
 * once. Tab taps and page swipes keep the adapter selection, the scroll of both lists, the pager
 * and AEManager.currentTitlePosition in step. The quick-open button picks a random hot-list
 * template, asks for storage permission and, once it is granted, opens the template detail screen.
 * The edited video comes back through onActivityResult, which may spend a diamond, opens playback
 * and records an export statistic.
 */
package com.solnero.oneclickvideo.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.BaseAEManager
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.manager.PayManager
import com.solnero.baselibrary.model.webbean.StatisticsData
import com.solnero.baselibrary.model.webbean.aedata.CustomDiamondData
import com.solnero.baselibrary.model.webbean.aedata.Data
import com.solnero.baselibrary.model.webbean.aedata.TitleData
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.AppApplication
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.personcenter.PersonCenterActivity
import com.solnero.oneclickvideo.activity.personcenter.ProductPlayActivity
import com.solnero.oneclickvideo.activity.search.SearchActivity
import com.solnero.oneclickvideo.activity.webactivity.VipActivity
import com.solnero.oneclickvideo.adapter.AePageAdapter
import com.solnero.oneclickvideo.adapter.MainTitleAdapter
import com.solnero.oneclickvideo.listener.OnRecycleViewClickListener
import com.solnero.oneclickvideo.manager.AEManager
import com.solnero.oneclickvideo.util.RDUtil
import com.solnero.oneclickvideo.widget.PrivateRulesDialog
import com.solnero.permissionmanager.PermissionListener
import com.solnero.permissionmanager.PermissionUtil
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdClick
import com.solnero.sensors.bean.HdClickType
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdTaskResult
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.dordavia.AEDetailActivity
import com.dordavia.ae.model.AETemplateInfo
import com.dordavia.api.SdkEntry

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Random

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() , OnRecycleViewClickListener, AppBarLayout.OnOffsetChangedListener,
    PermissionListener,PrivateRulesDialog.PrivateRulesDialogListener {

    // Time in milliseconds of the last refusal in the privacy dialog. Starting at 0 means the
    // first refusal always just shows the toast, because the current time minus 0 is far above
    // 2000.
    private var mExitTime:Long = 0

    // initData runs first and starts the first title load itself, so the pull-to-refresh listener
    // is attached only after that request is already under way.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initData()
        initListener()
    }

    // One adapter serves both title lists, so its selectPosition is the single record of which tab
    // is selected.
    var titleAdapter: MainTitleAdapter? = null
    var aePageAdapter: AePageAdapter? = null


    // Threshold in pixels for fading in the compact title row in onOffsetChanged. initData
    // replaces the 100 with the dp_35 dimension before any offset arrives.
    var height = 100
    // Empty list the adapter starts with. Loaded titles replace the adapter's titleArraylist, not
    // this field.
    var titleArrayList:List<Data> = ArrayList()

    fun initData() {

        // The channel meta-data decides the header. For any channel other than the checked one,
        // the left icon opens the customer center, the right header part is shown, and the privacy
        // dialog appears while the "isfirstttt" flag still reads as first load. onConfirmClick
        // sets that flag to false only when the user agrees.
        if (!TextUtils.equals(ProjectUtil.readMetaDataFromApplication("UMENG_CHANNEL"),"google")){
            left_imageview.setImageResource(R.drawable.icon_72_customcenter)
            head_right.visibility = View.VISIBLE

            var firstLoad = SharedPreferencesUtil.getInstance().isFirstLoad("isfirstttt")
            if (firstLoad){
                PrivateRulesDialog(this, R.style.rules_dialog,this).show()
            }
        }else{
            head_right.visibility = View.GONE
            left_imageview.setImageResource(R.drawable.icon_72_products)
        }

        // Converts the dp_35 dimension to whole pixels for the fade thresholds.
        height = resources.getDimensionPixelOffset(R.dimen.dp_35)

        appbar.addOnOffsetChangedListener(this)


        //RecycleView
        title_recycleview.itemAnimator = null
        // A staggered grid with two horizontal rows lays the tabs out in two lines in the expanded
        // header. title_recycleview2 below is a single-line strip for the collapsed state.
        val layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
        title_recycleview.layoutManager = layoutManager
        titleAdapter =
            MainTitleAdapter(titleArrayList, this@MainActivity)
        titleAdapter!!.setOnClickListener(this)
        // Starts on the first tab. refreshTitleAndAEData lowers this when fewer titles arrive than
        // the selected index.
        titleAdapter!!.selectPosition = 0
        title_recycleview.adapter = titleAdapter

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        title_recycleview2.layoutManager = linearLayoutManager
        title_recycleview2.adapter = titleAdapter



        //ViewPage
        aePageAdapter = AePageAdapter(
            supportFragmentManager
        )
        // The pager stays empty until refreshTitleAndAEData passes it the title list.
        viewpage.setAdapter(aePageAdapter)


        //首次启动蒙版弹窗
        first_tip.setOnClickListener(object : View.OnClickListener{
            // Hides the save hint overlay for good. onActivityResult shows it only while
            // "isfirsttip" still reads as first load.
            override fun onClick(p0: View?) {
                first_tip.visibility = View.GONE
                SharedPreferencesUtil.getInstance().setBoolean("isfirsttip",false)
            }

        })

        quick_open.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {

                // Without a loaded hot list there is nothing to pick, so the tap only shows the
                // refresh toast.
                if (AEManager.getHotListData().isNullOrEmpty()) {
                    Toast.makeText(this, getString(R.string.string_refresh5), Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }

                //进入推荐列表
                AEManager.currentTitlePosition = 0
                //进入随机
                position = Random().nextInt(AEManager.getHotListData()!!.size)
                // The random index is in 0 until size, for example 0 to 4 for five templates. It
                // is stored in position before the permission request because onGranted reads it
                // from the callback.
                val mPermissionUtil = PermissionUtil(this)
                mPermissionUtil.requestMultiPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), this)


            }
        }

        //主页搜索入口
        head_title_textview.setOnClickListener(View.OnClickListener {
            if (ProjectUtil.isNotFastClick()) {

                // AETitleData is set only after a successful title load, so search waits for that
                // first success.
                if (AEManager.AETitleData == null) {
                    Toast.makeText(this, getString(R.string.string_refresh5), Toast.LENGTH_LONG).show()
                    return@OnClickListener
                }

                // Tracking is wrapped so that a failure in it never stops the search screen from
                // opening.
                try {
                    val click = HdClick()
                    click.setHd_module("首页")
                    click.setHd_aname("搜索")
                    click.setHd_title("首页")
                    click.setHd_click_type(HdClickType.Others)
                    click.setHd_name("搜索框")
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(click, HdContextProperties())
                } catch (e: Exception) {
                }

                val intent = Intent(
                    this,
                    SearchActivity::class.java
                )
                startActivity(intent)
            }
        })

        //会员头像点击
        left_imageview.setOnClickListener {

            if (ProjectUtil.isNotFastClick()) {
                val intent = Intent(
                    this,
                    PersonCenterActivity::class.java
                )
                startActivity(intent)
            }
        }

        //VIP点击
        right_imageview.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                // The login flag is cleared before the VIP page opens, with Constant.vip_url as
                // its "url" extra.
                LoginManager.setFromLoginActivity(false)
                var intent =
                    Intent(this@MainActivity, VipActivity::class.java)
                intent.putExtra("url", Constant.vip_url)
                startActivity(intent)
                // Two task events follow the start of the VIP page: one for the tap and one for
                // viewing the checkout page.
                SensorsTrackerFactory.getSensorsTracker().trackTask("点击_首页_升级vip",-1f,HdTaskResult.Success, HdContextProperties().apply {
                })
                SensorsTrackerFactory.getSensorsTracker().trackTask("浏览_收银台页面",-1f,HdTaskResult.Success, HdContextProperties().apply {
                })
            }
        }




        viewpage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {}

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
            // Swiping the pager moves the selection the other way from onItemClick. Both title
            // lists scroll to the new tab, and the current title position is stored for later
            // template flows.
            override fun onPageSelected(p0: Int) {

                titleAdapter?.selectPosition = p0
                titleAdapter?.notifyDataSetChanged()
                title_recycleview2.smoothScrollToPosition(p0)
                title_recycleview.smoothScrollToPosition(p0)
                AEManager.currentTitlePosition = p0
            }
        })


        // The first load runs last, after both adapters exist, because onNext writes into them.
        refreshTitleAndAEData()
    }

    // Also used by pull-to-refresh. On success it replaces the titles in both adapters. Every
    // outcome ends the refresh animation as success or failure.
    fun refreshTitleAndAEData() {
        AEManager.getTitleData(object : Observer<TitleData> {
            override fun onComplete() {
                Log.e("yang", "")
            }

            override fun onSubscribe(d: Disposable) {
                Log.e("yang", "")
            }

            override fun onNext(baseData: TitleData) {

                // 10000 is the only code taken as success. Any other code ends the refresh as
                // failed and keeps the current titles and pages.
                if (baseData.code == 10000) {
                    // Clamps the selection to the new list. For example, a selected index of 7
                    // with 5 titles returns becomes 4.
                    val selectPosition = titleAdapter?.selectPosition!!

                    if(selectPosition>=baseData.data.size){
                        titleAdapter?.selectPosition = baseData.data.size-1
                    }

                    // Stored before the adapters are updated. The search entry checks it.
                    AEManager.AETitleData = baseData

                    titleAdapter?.titleArraylist = baseData.data
                    titleAdapter?.notifyDataSetChanged()
                    // The pager gets the same list, so page index and tab index refer to the same
                    // title.
                    aePageAdapter?.setTitleDataList(baseData.data)
                    aePageAdapter?.notifyDataSetChanged()
                    // Also called after the first load, when no refresh is running.
                    swipe_Refreshlayout.finishRefresh(true)//传入false表示刷新失败

                } else {
                    swipe_Refreshlayout.finishRefresh(false)//传入false表示刷新失败
                }

            }

            override fun onError(e: Throwable) {
                swipe_Refreshlayout.finishRefresh(false)//传入false表示刷新失败
                Log.e("yang", "")

            }
        })

    }

    override fun whenNoInternet() {

    }

    fun initListener() {
        // Pull-to-refresh repeats the same load as start-up.
        swipe_Refreshlayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {

                refreshTitleAndAEData()

            }
        })
    }


    override fun when_status_translation() {


    }

    override fun whenhaveInternet() {

    }

    // Tapping a tab jumps to its page without animation. When the page actually changes, ViewPager
    // also calls onPageSelected, which scrolls both title lists to the tab.
    override fun onItemClick(position: Int, view: View) {
        titleAdapter?.selectPosition = position
        titleAdapter?.notifyDataSetChanged()
        viewpage.setCurrentItem(position,false)
        AEManager.currentTitlePosition = position
        // The event name is built by appending the tapped tab's name from the adapter's current
        // list.
        SensorsTrackerFactory.getSensorsTracker().trackTask("点击_首页_tab_"+titleAdapter?.titleArraylist?.get(position)?.name,-1f,HdTaskResult.Success, HdContextProperties().apply {
        })
    }

    // Handles any OK result that carries data, such as the edit result from the detail screen
    // started in onGranted.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // An exception at any later step is logged and skips every step after it, including
            // playback and the export statistic.
            try {

                // A diamond is spent only when the user is not a valid VIP (no login data, no
                // userinfo, or vip_valid other than 1) and isFromSerice is false. For such a user,
                // a VIP template always costs one diamond. A free template costs one only when
                // RDUtil.haveWater is false, so a free export with a watermark costs nothing.
                val isFromSerice = BaseAEManager.getInstance()!!.isFromSerice
                val loginData = LoginManager.getLoginData()

                if ((loginData == null || loginData?.userinfo == null || loginData?.userinfo?.vip_valid != 1 ) && !isFromSerice) {
                    if (RDUtil.isViptemplate) {    //如果是vip模板，使用钻石
                        // The charge runs on its own. The steps after it do not wait for its
                        // answer, and a failed charge is not reported.
                        PayManager.customDiamond(RDUtil.exportAEId,"1",
                            MainActivity.CustomDiamondListener()
                        )
                    }else{
                        if (!RDUtil.haveWater) {
                            PayManager.customDiamond(RDUtil.exportAEId,"1",
                                MainActivity.CustomDiamondListener()
                            )
                        }
                    }

                }


                //提示保存到本地
                val firstLoad = SharedPreferencesUtil.getInstance().isFirstLoad("isfirsttip")
                // The save hint overlay appears after each export until it is dismissed.
                if (firstLoad){
                    first_tip.visibility = View.VISIBLE
                }
                Toast.makeText(this@MainActivity,getString(R.string.string_save_local),Toast.LENGTH_LONG).show()

                // The exported file path from SdkEntry.EDIT_RESULT goes to playback, with
                // fromPersonCenterWorks false for a fresh export.
                val intent = Intent(this@MainActivity, ProductPlayActivity::class.java)
                intent.putExtra("video_path", data.getStringExtra(SdkEntry.EDIT_RESULT))
                intent.putExtra("fromPersonCenterWorks",false)
                startActivity(intent)

                //视频处理
                RDUtil.onVideoExport(this@MainActivity,data.getStringExtra(SdkEntry.EDIT_RESULT))

                //增加导出统计
                AEManager.statisticTemplate(AEManager.currentAeId!!, "export", object : Observer<StatisticsData> {
                    override fun onComplete() {
                        Log.e("yang", "")

                    }

                    override fun onSubscribe(d: Disposable) {
                        Log.e("yang", "")
                    }

                    override fun onNext(baseData: StatisticsData) {
                        Log.e("yang", "")

                    }

                    override fun onError(e: Throwable) {
                        Log.e("yang", "")
                    }
                })


            } catch (e:Exception){
                Log.e("yang", e.toString())
            }

        }
    }

    // Nested rather than inner, so it holds no reference to the activity. It only logs when the
    // charge returns code 10000, and it ignores errors and other codes.
    class CustomDiamondListener: Observer<CustomDiamondData>{
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(baseData: CustomDiamondData) {
            if (baseData.code == 10000){

                Log.e("yang","已消耗")

            }
        }

        override fun onError(e: Throwable) {
        }

    }


    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // verticalOffset is 0 when the app bar is fully expanded and grows negative as it
        // collapses, so collapsed is the collapsed distance in pixels. With height = 100: up to 100
        // hides the second title row, 200 or more shows it fully, and 150 gives alpha (150 - 100) / 100
        // = 0.5.
        val collapsed = -verticalOffset
        if (collapsed >= height + height) {
            title_recycleview2.visibility = View.VISIBLE
            title_recycleview2.alpha = 1f
        } else if (collapsed <= height) {
            title_recycleview2.visibility = View.GONE
            title_recycleview2.alpha = 0f
        } else {
            title_recycleview2.visibility = View.VISIBLE
            title_recycleview2.alpha = (collapsed * 1f - height) / height
        }
    }

    // Index into the hot list used by the next onGranted. The 2 holds only until the first
    // quick-open tap sets a random index.
    var position = 2

    // Runs after storage permission is granted, also when the grant follows a retry from the
    // denied dialog, and reuses the same position. It needs a non-empty hot list, which quick-open
    // has checked. It sets the current template, starts the SDK if needed, and opens the detail
    // screen with request code 700. It then stores the template's aeId, which onActivityResult
    // later reads for the export statistic.
    override fun onGranted() {
        AEManager.isFromFavourite = false
        AEManager.currentAETemplateInfo = AEManager.getHotListData()?.get(position)
        if (!SdkEntry.isInitialized()) {
            RDUtil.initializeSdk(AppApplication.instance())
        }
        // The hot list is cast to ArrayList because the detail screen takes the whole list
        // together with the start index.
        AEDetailActivity.gotoAEDetail(this, AEManager.getHotListData() as ArrayList<AETemplateInfo?>?, position, 700)
        AEDetailActivity.setSameStyle(false)

        AEManager.currentAeId = AEManager.getHotListData()?.get(position)!!.aeId

        //加号打点
        try {
            // Logs the plus-button tap, then either the VIP or the free template event, depending
            // on the chosen template's isVip.
            SensorsTrackerFactory.getSensorsTracker().trackTask("点击_首页_加号",-1f,HdTaskResult.Success, HdContextProperties().apply {
            })

            if (AEManager.getHotListData()?.get(position)!!.isVip){
                SensorsTrackerFactory.getSensorsTracker().trackTask("点击_首页_vip模板",-1f,HdTaskResult.Success, HdContextProperties().apply {
                })
            }else{
                SensorsTrackerFactory.getSensorsTracker().trackTask("点击_首页_免费模板",-1f,HdTaskResult.Success, HdContextProperties().apply {
                })
            }
        } catch (e: Exception) {
        }



        //首页加号 浏览增加
        AEManager.statisticTemplate(AEManager.currentAeId!!, "views", object : Observer<StatisticsData> {
            override fun onComplete() {
                Log.e("yang", "")
            }

            override fun onSubscribe(d: Disposable) {
                Log.e("yang", "")
            }

            override fun onNext(baseData: StatisticsData) {

            }

            override fun onError(e: Throwable) {
                Log.e("yang", "")
            }
        })


    }

    // A plain denial gives a dialog whose button asks for the permission again.
    override fun onDenied(deniedPermission: MutableList<String>?) {
        showPermissionDeniedDialog(false, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    // The rationale callback passes true, so the dialog's button opens the system settings instead
    // of asking again.
    override fun onShouldShowRationale(deniedPermission: MutableList<String>?) {
        showPermissionDeniedDialog(true, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    // The text depends only on how many permissions are passed: exactly 2 picks the two-permission
    // message, and any other count picks the single one. Both callers here pass one.
    fun showPermissionDeniedDialog(shouldGoSetting: Boolean, permissions: Array<out String>) {
        val dialog = Dialog(this,R.style.rules_dialog)
        val inflater = LayoutInflater.from(this)
        val layout: View = inflater.inflate(R.layout.permission_denied_layout, null)
        val closeTv = layout.findViewById<TextView>(R.id.empty_close)
        val retryTv = layout.findViewById<TextView>(R.id.retry)
        val contentTv = layout.findViewById<TextView>(R.id.content_textview)
        var len = permissions.size
        if(len == 2){
            contentTv.setText(R.string.string_permission_content)
        }else{
            contentTv.setText(R.string.string_permission_content1)
        }
        if (shouldGoSetting) {
            retryTv.setText(R.string.string_go_set)
        } else {
            retryTv.setText(R.string.string_retry)
        }
        closeTv.setOnClickListener {
            dialog.dismiss()
        }
        retryTv.setOnClickListener {

            try {
                dialog.dismiss()
                // From rationale mode the user is sent to the system settings. Otherwise the
                // permission is asked for again.
                if (shouldGoSetting) {
                    PermissionUtil.toPermissionSetting(this)
                }else{
                    PermissionUtil(this).requestMultiPermissions(permissions, this)
                }
            } catch (e: Exception) {
            }
        }
        // The layout must be set before the window attributes are changed, so that the dialog is
        // centered and sized to its content when it is shown.
        dialog.setContentView(layout)
        val window = dialog.window
        window?.setGravity(Gravity.CENTER)
        val lp = window?.getAttributes()
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        dialog.show()
    }

    // Agreeing closes the dialog, records the choice and clears "isfirstttt", so the dialog is not
    // shown on later launches. Refusing is also tracked, and a second refusal within 2000 ms
    // closes the activity. For example, with mExitTime at 0, a refusal at t=10000 shows the toast
    // and stores 10000. Another refusal at 11500 (gap 1500) closes the dialog and the activity. At
    // 12500 (gap 2500), it shows the toast again instead.
    override fun onConfirmClick(dialog: Dialog?, agreed: Boolean) {
        if (agreed){//同意隐私协议
            //关闭弹框
            dialog!!.dismiss()
            SharedPreferencesUtil.getInstance().setBoolean("isfirstttt",false)

            try {
                val click = HdClick()
                click.setHd_module("首页")
                click.setHd_aname("按钮")
                click.setHd_title("隐私协议弹窗")
                click.setHd_click_type(HdClickType.Button)
                click.setHd_name("同意")
                SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(click, HdContextProperties())

            } catch (e: Exception) {
            }


        }else{//不同意隐私协议
            try {
                val click = HdClick()
                click.setHd_module("首页")
                click.setHd_aname("按钮")
                click.setHd_title("隐私协议弹窗")
                click.setHd_click_type(HdClickType.Button)
                click.setHd_name("不同意")
                SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(click, HdContextProperties())
            } catch (e: Exception) {
            }

            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this@MainActivity, getString(R.string.string_onemore_quite)+ getString(R.string.app_name), Toast.LENGTH_SHORT).show()
                mExitTime = System.currentTimeMillis()
            } else {
                dialog!!.dismiss()
                finish()
            }

        }

    }




}
