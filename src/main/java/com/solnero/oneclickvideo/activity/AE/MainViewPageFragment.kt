/*
 * Shows one category of templates in a two-column grid and opens the detail screen for a tapped
 * template once write-storage permission is granted. refreshData picks the request by the category
 * name: "上新" or "New" goes to AEManager.getAENewData, and every other name goes to
 * getAEEveryTitleData. A response cached in SharedPreferences under that name is shown first, and
 * a fresh request is sent every time; its result is stored and parsed again. A tap saves the
 * position, and the PermissionListener callbacks then either open the detail screen and record
 * statistics, or show a dialog that offers a retry or the settings screen. Every load path ends
 * with the progress bar hidden and either the grid or the empty layout visible.
 */
package com.solnero.oneclickvideo.activity.AE

import android.Manifest
import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.solnero.baselibrary.model.webbean.StatisticsData
import com.solnero.baselibrary.model.webbean.aedata.Data
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.AppApplication
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.BaseFragment
import com.solnero.oneclickvideo.activity.MainActivity
import com.solnero.oneclickvideo.adapter.MainContentAdapter
import com.solnero.oneclickvideo.listener.OnRecycleViewClickListener
import com.solnero.oneclickvideo.manager.AEManager
import com.solnero.oneclickvideo.util.RDUtil
import com.solnero.permissionmanager.PermissionListener
import com.solnero.permissionmanager.PermissionUtil
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdTaskResult
import com.dordavia.AEDetailActivity
import com.dordavia.ae.model.AETemplateInfo
import com.dordavia.api.SdkEntry

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Acts as its own adapter click listener and as the permission listener, so a tap, the permission
 * result and the retry dialog all return to this instance.
 */
class MainViewPageFragment : BaseFragment() , OnRecycleViewClickListener ,PermissionListener{

    /**
     * The category name serves as the request argument, the SharedPreferences cache key and the
     * selector for the "New" and "Hot" branches; refreshData does nothing while this is null.
     */
    var data:Data? = null

    var recyclerView: RecyclerView? = null
    var adapter: MainContentAdapter? = null
    /**
     * The same list instance is always cleared and refilled in place and never reassigned, so
     * every holder of this reference sees each reload.
     */
    var currentDataList: ArrayList<AETemplateInfo> = ArrayList()
    var progress_circular: ProgressBar? = null
    var empty_linearlayout: LinearLayout? = null
    var refresh_textview:TextView? = null

    companion object StaticParams {
        /* 根据一个data参数创建Fragment */
        fun getInstance(data: Data?): MainViewPageFragment? {
            // The return type is nullable, but this function always returns a new fragment.
            val fragment = MainViewPageFragment()
            fragment.data = data
            return fragment
        }
    }


    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mainviewpage, null)
        initView(view)
        return view
    }

    override fun initView(mRootView: View?) {
        recyclerView = mRootView?.findViewById(R.id.recyclerview)
        progress_circular = mRootView?.findViewById(R.id.progress_circular)
        empty_linearlayout = mRootView?.findViewById(R.id.empty_linearlayout)
        refresh_textview = mRootView?.findViewById(R.id.refresh_textview)
        // Tints the spinner's indeterminate drawable with the app colour; resources requires the
        // fragment to be attached at this point.
        progress_circular?.indeterminateDrawable?.setColorFilter(resources.getColor(R.color.color_EB48FE),PorterDuff.Mode.SRC_IN)
    }

    override fun initListener() {

        // Retry from the empty layout puts the view back into the loading state (spinner only)
        // before reloading.
        refresh_textview?.setOnClickListener {
            progress_circular?.visibility = View.VISIBLE
            empty_linearlayout?.visibility = View.GONE
            recyclerView?.visibility = View.GONE
            refreshData()
        }
    }

    override fun lazyLoad() {
        // The adapter and layout manager are created here rather than in initView, so recyclerView
        // must already be set by createView; if it is null the safe calls skip silently.
        adapter = MainContentAdapter(fragmentActivity!!)
        adapter?.setOnClickListener(this)
        // Two columns per row.
        recyclerView?.layoutManager = GridLayoutManager(fragmentActivity,2)
        recyclerView?.adapter = adapter

        refreshData()

    }

    /**
     * Kotlin names this property's setter setActivity on the JVM; the property is assigned in
     * refreshData and is the context for the denied-permission dialog.
     */
    @set:JvmName("setActivity")
    var mainActivity:MainActivity? = null

    fun refreshData() {
        // Cast before the null check on data, so any host that is not MainActivity throws here;
        // this also means the dialog has a context only after the first refresh.
        mainActivity = fragmentActivity as MainActivity

        if (data == null) return

        // Kotlin's or evaluates both comparisons; TextUtils.equals returns false when the name is
        // null, so a null name falls through to the generic branch.
        if (TextUtils.equals(data?.name, "上新") or TextUtils.equals(data?.name, "New")) {

            // An empty or missing cached string means there is nothing to show yet, so only the
            // network result fills the grid.
            if (TextUtils.isEmpty(SharedPreferencesUtil.sharedPreferencesUtil.getString(data?.name))){

                AEManager.getAENewData(data!!,object : Observer<String>{
                    override fun onComplete() {
                        Log.e("yang","")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Log.e("yang","")

                    }

                    override fun onNext(t: String) {
                        try {
                            currentDataList.clear()
                            // The raw response, not the parsed list, is cached, so the cached
                            // branch below parses it again with the same RDUtil.parseTemplateList.
                            SharedPreferencesUtil.sharedPreferencesUtil.setString(data?.name, t)
                            currentDataList.addAll(RDUtil.parseTemplateList(t))
                            adapter?.setContentArraylist(currentDataList)
                            adapter?.notifyDataSetChanged()
                            progress_circular?.visibility = View.GONE
                            empty_linearlayout?.visibility = View.GONE
                            recyclerView?.visibility = View.VISIBLE
                        } catch (e:Exception){
                            // A response that cannot be shown ends like a failed request.
                            progress_circular?.visibility = View.GONE
                            empty_linearlayout?.visibility = View.VISIBLE
                            recyclerView?.visibility = View.GONE
                        }
                    }

                    // A failed request always ends on the empty layout, whose refresh text calls
                    // refreshData again.
                    override fun onError(e: Throwable) {
                        Log.e("yang","")
                        progress_circular?.visibility = View.GONE
                        empty_linearlayout?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE

                    }

                })

            } else{
                // Cached content is shown immediately, then the request below replaces it; if that
                // request fails, onError hides the already-shown cached grid as well.
                currentDataList.clear()
                currentDataList.addAll(RDUtil.parseTemplateList(SharedPreferencesUtil.sharedPreferencesUtil.getString(data?.name)))
                adapter?.setContentArraylist(currentDataList)
                adapter?.notifyDataSetChanged()

                progress_circular?.visibility = View.GONE
                empty_linearlayout?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                // Same observer as the uncached branch: the new response overwrites the cache and
                // the list.
                AEManager.getAENewData(data!!,object : Observer<String>{
                    override fun onComplete() {
                        Log.e("yang","")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Log.e("yang","")

                    }

                    override fun onNext(t: String) {
                        try {
                            currentDataList.clear()
                            SharedPreferencesUtil.sharedPreferencesUtil.setString(data?.name, t)
                            currentDataList.addAll(RDUtil.parseTemplateList(t))
                            adapter?.setContentArraylist(currentDataList)
                            adapter?.notifyDataSetChanged()

                            progress_circular?.visibility = View.GONE
                            empty_linearlayout?.visibility = View.GONE
                            recyclerView?.visibility = View.VISIBLE
                        } catch (e:Exception){
                            // A response that cannot be shown ends like a failed request.
                            progress_circular?.visibility = View.GONE
                            empty_linearlayout?.visibility = View.VISIBLE
                            recyclerView?.visibility = View.GONE
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e("yang","")
                        progress_circular?.visibility = View.GONE
                        empty_linearlayout?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                    }

                })
            }

        } else{

            // The non-"New" categories also publish the list to AEManager, so the detail screen
            // and the hot list can read it without this fragment.
            if (TextUtils.isEmpty(SharedPreferencesUtil.sharedPreferencesUtil.getString(data?.name))){

                AEManager.getAEEveryTitleData(data!!,object : Observer<String>{
                    override fun onComplete() {
                        Log.e("yang","")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Log.e("yang","")

                    }

                    override fun onNext(t: String) {
                        currentDataList.clear()
                        SharedPreferencesUtil.sharedPreferencesUtil.setString(data?.name, t)
                        currentDataList.addAll(RDUtil.parseTemplateList(t))
                        // AEManager keeps its own reference to this list. onGranted publishes this
                        // fragment's list there again and reads it back from there.
                        AEManager.setCurrentListData(currentDataList)
                        // Only the "热门" or "Hot" category updates AEManager's hot list, both on a
                        // network response and on the cached path below.
                        if (TextUtils.equals(data?.name, "热门") or TextUtils.equals(data?.name, "Hot")){
                            AEManager.setHotListData(currentDataList)
                        }
                        adapter?.setContentArraylist(currentDataList)
                        adapter?.notifyDataSetChanged()

                        progress_circular?.visibility = View.GONE
                        empty_linearlayout?.visibility = View.GONE
                        recyclerView?.visibility = View.VISIBLE
                    }

                    override fun onError(e: Throwable) {
                        Log.e("yang","")
                        progress_circular?.visibility = View.GONE
                        empty_linearlayout?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                    }

                })

            } else{

                // The grid is made visible before its list is refilled; the visibility settings
                // after the adapter update give the same final state.
                recyclerView?.visibility = View.VISIBLE

                currentDataList.clear()
                currentDataList.addAll(RDUtil.parseTemplateList(SharedPreferencesUtil.sharedPreferencesUtil.getString(data?.name)))
                AEManager.setCurrentListData(currentDataList)

                if (TextUtils.equals(data?.name, "热门") or TextUtils.equals(data?.name, "Hot")){
                    AEManager.setHotListData(currentDataList)
                }
                adapter?.setContentArraylist(currentDataList)
                adapter?.notifyDataSetChanged()

                progress_circular?.visibility = View.GONE
                empty_linearlayout?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                // Runs after the cached list is published, so on success AEManager and the adapter
                // are updated a second time with the fresh response.
                AEManager.getAEEveryTitleData(data!!,object : Observer<String>{
                    override fun onComplete() {
                        Log.e("yang","")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Log.e("yang","")

                    }

                    override fun onNext(t: String) {
                        currentDataList.clear()
                        SharedPreferencesUtil.sharedPreferencesUtil.setString(data?.name, t)
                        currentDataList.addAll(RDUtil.parseTemplateList(t))
                        AEManager.setCurrentListData(currentDataList)
                        if (TextUtils.equals(data?.name, "热门") or TextUtils.equals(data?.name, "Hot")){
                            AEManager.setHotListData(currentDataList)
                        }
                        adapter?.setContentArraylist(currentDataList)
                        adapter?.notifyDataSetChanged()

                        progress_circular?.visibility = View.GONE
                        empty_linearlayout?.visibility = View.GONE
                        recyclerView?.visibility = View.VISIBLE                    }

                    override fun onError(e: Throwable) {
                        Log.e("yang","")
                        progress_circular?.visibility = View.GONE
                        empty_linearlayout?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                    }

                })
            }

        }
    }

    /**
     * Kept across the asynchronous permission request, because onGranted receives no arguments and
     * reads the tapped index from here.
     */
    var position: Int = 0
    override fun onItemClick(position: Int,view:View) {
        // Nothing happens unless ProjectUtil.isNotFastClick() returns true.
        if (ProjectUtil.isNotFastClick()){

            this.position = position
            // Publishes this fragment's list before reading it back, so the template selected
            // matches the grid that was tapped.
            AEManager.setCurrentListData(currentDataList)
            AEManager.currentAETemplateInfo = AEManager.getCurrentListData()?.get(position)

            // The permission result arrives later through onGranted, onDenied or
            // onShouldShowRationale on this fragment.
            val permissionUtil = PermissionUtil((fragmentActivity) as FragmentActivity)
            permissionUtil.requestMultiPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    this)
        }

    }

    override fun onGranted() {

        // Initializes the SDK through the application instance if it has not been initialized yet,
        // before the detail screen is opened.
        if (!SdkEntry.isInitialized()){
            RDUtil.initializeSdk(AppApplication.instance())
        }

        // Another tab may have published its own list while the permission prompt was open.
        AEManager.setCurrentListData(currentDataList)
        // Passes the whole list plus the saved index so the detail screen starts at the tapped
        // template; the list is cast back to ArrayList from AEManager's getter.
        AEDetailActivity.gotoAEDetail(fragmentActivity, AEManager.getCurrentListData() as ArrayList<AETemplateInfo>?, position, 700);
        AEDetailActivity.setSameStyle(false);
        // The id read here is used below as the key for the "views" statistic.
        AEManager.currentAeId = AEManager.getCurrentListData()!![position].aeId
        try {
            // A null isVip throws, which the empty catch swallows, so in that case neither
            // tracking event is sent while the rest of onGranted still runs.
            if (AEManager.getCurrentListData()!![position]?.isVip ?: throw NullPointerException()) {
                SensorsTrackerFactory.getSensorsTracker().trackTask("点击_首页_vip模板", -1f, HdTaskResult.Success, HdContextProperties())
            }else{
                SensorsTrackerFactory.getSensorsTracker().trackTask("点击_首页_免费模板", -1f, HdTaskResult.Success, HdContextProperties())
            }
        } catch (e:Exception){

        }

        // A null id throws out of onGranted at this point, after the detail screen has already
        // been started; the observer only logs, so the statistics result does not change the UI.
        AEManager.statisticTemplate(AEManager.currentAeId?:throw NullPointerException(),"views",object : Observer<StatisticsData>{
            override fun onComplete() {
                Log.e("yang","")
            }

            override fun onSubscribe(d: Disposable) {
                Log.e("yang","")
            }

            override fun onNext(t: StatisticsData) {
                Log.e("yang","")
            }

            override fun onError(e: Throwable) {
                Log.e("yang","")
            }

        })
    }

    /**
     * A plain denial offers a retry that asks for the permission again.
     */
    override fun onDenied(deniedPermission: MutableList<String>?) {
        showPermissionDeniedDialog(false, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    /**
     * When the system reports the permission as denied with the rationale case, the dialog's
     * button leads to the app's settings screen instead.
     */
    override fun onShouldShowRationale(deniedPermission: MutableList<String>?) {
        showPermissionDeniedDialog(true, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    /**

     * 无权限对话弹窗

     * @param onShouldShowRationale

     * [PermissionListener.onDenied]

     * [PermissionListener.onShouldShowRationale]

     * @param permissions 拒绝的权限集合

     */
    fun showPermissionDeniedDialog(onShouldShowRationale: Boolean, permissions: Array<String>) {

        // Without mainActivity there is no dialog, and every later deniedDialog call is skipped
        // through the safe calls.
        val deniedDialog = mainActivity?.let { Dialog(it, R.style.rules_dialog) }

        val contentView = LayoutInflater.from(mainActivity).inflate(R.layout.permission_denied_layout, null)

        val close_textview = contentView.findViewById<TextView>(R.id.empty_close)

        val retry_textview = contentView.findViewById<TextView>(R.id.retry)

        val content_textview = contentView.findViewById<TextView>(R.id.content_textview)

        // Both callers in this file pass a one-element array, so the second message
        // (string_permission_content1) is the one shown from here.
        if (permissions.size == 2) {

            content_textview.setText(R.string.string_permission_content)

        } else {

            content_textview.setText(R.string.string_permission_content1)

        }

        // The same flag picks both the button label here and the button's action below, so they
        // always match.
        if (onShouldShowRationale) {

            retry_textview.setText(R.string.string_go_set)

        } else {

            retry_textview.setText(R.string.string_retry)

        }


        close_textview.setOnClickListener {

            deniedDialog?.dismiss()

        }


        // The dialog is dismissed first in either case; any exception from dismissing, opening
        // settings or re-requesting is swallowed.
        retry_textview.setOnClickListener {

            try {

                deniedDialog?.dismiss()

                if (onShouldShowRationale) {

                    PermissionUtil.toPermissionSetting(mainActivity)

                } else {

                    // Re-requesting with this fragment as listener sends the outcome back through
                    // onGranted or onDenied, which can show this dialog again.
                    val permissionUtil = PermissionUtil((fragmentActivity) as FragmentActivity)
                    permissionUtil.requestMultiPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            this)
                }

            } catch (e: Exception) {

            }

        }


        deniedDialog?.setContentView(contentView)

        val window = deniedDialog?.getWindow()

        window?.setGravity(Gravity.CENTER)

        // The window attributes are changed and then set back, so the dialog sizes to its content
        // and stays centred.
        val params = window?.getAttributes()

        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT

        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.setAttributes(params)

        deniedDialog?.show()

    }
}
