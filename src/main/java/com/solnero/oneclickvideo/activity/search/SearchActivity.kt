/*
 * Runs a search screen for video templates. On open it shows the saved search history and the
 * template categories in a flexbox list. A typed query, a history term or a category then fetches
 * templates through AEManager, and the same RecyclerView switches to a two-column grid of results.
 * HotRecycleViewAdapter holds the default list and SearchContentAdapter holds the results; the raw
 * response kept in currentSearchResultString is parsed again on each tap to find the template that
 * was hit. A tap stores that choice in AEManager and in the position field, then asks for storage
 * permission; only onGranted opens the template detail screen, and a RESULT_OK return from it
 * leads to payment, playback and statistics calls.
 */
package com.solnero.oneclickvideo.activity.search

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.flexbox.FlexboxLayoutManager
import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.BaseAEManager
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.manager.PayManager
import com.solnero.baselibrary.model.webbean.StatisticsData
import com.solnero.baselibrary.model.webbean.aedata.Data
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.baselibrary.util.SoftKeyboardUtil
import com.solnero.oneclickvideo.AppApplication
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.MainActivity
import com.solnero.oneclickvideo.activity.personcenter.ProductPlayActivity
import com.solnero.oneclickvideo.adapter.HotRecycleViewAdapter
import com.solnero.oneclickvideo.adapter.SearchContentAdapter
import com.solnero.oneclickvideo.listener.OnRecycleViewClickListener
import com.solnero.oneclickvideo.manager.AEManager
import com.solnero.oneclickvideo.util.RDUtil
import com.solnero.permissionmanager.PermissionListener
import com.solnero.permissionmanager.PermissionUtil
import com.dordavia.AEDetailActivity
import com.dordavia.ae.model.AETemplateInfo
import com.dordavia.api.SdkEntry

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), OnRecycleViewClickListener, PermissionListener {
    // Connectivity and status callbacks required by BaseActivity; this screen takes no action on
    // them.
    override fun whenNoInternet() {

    }

    // initData must run before setListener, because the listeners and the search flow use the
    // adapters that initData creates.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initData()
        setListener()
    }

    override fun when_status_translation() {

    }

    override fun whenhaveInternet() {

    }

    // Builds the default screen: focuses the search field, wires the result adapter's taps, tints
    // the spinner and fills the title list. With saved history the list is an Int 1, the history
    // terms, an Int 2 and then every category except the hot, new and all tabs in Chinese and
    // English; without history only the Int 2 and the categories go in. AEManager.AETitleData must
    // already hold its data, because the !! on it is not guarded here.
    fun initData() {
        search_edittext.setFocusable(true)
        search_edittext.setFocusableInTouchMode(true)
        search_edittext.requestFocus()
        // Keeps the soft keyboard shown when the window opens, so the user can type straight away.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        contentAdapter = SearchContentAdapter(this)
        contentAdapter?.setOnClickListener(object : OnRecycleViewClickListener {
            override fun onItemClick(position: Int, view: View) {
                try {
                    // The last raw response is parsed again on every tap. An empty or null parse
                    // means the grid is showing the no-result layout with the hot list appended.
                    val list = RDUtil.parseTemplateList(currentSearchResultString)
                    if(list == null || list.size == 0){
                        // In that layout the list is [empty marker, title marker, hot items...,
                        // foot], so hot items start at adapter position 2; tapping position 4
                        // selects hot item 2.
                        this@SearchActivity.position = position -2
                        // The current list and the chosen template are set before the permission
                        // request, because onGranted reads them, together with position, to open
                        // the detail screen.
                        AEManager.setCurrentListData(AEManager.getHotListData())
                        AEManager.currentAETemplateInfo = AEManager.getHotListData()?.get(this@SearchActivity.position)
                        PermissionUtil(this@SearchActivity).requestMultiPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), this@SearchActivity)
                    }else{
                        // With real results, templates fill the list from index 0 and only a foot
                        // follows, so the adapter position is the template index.
                        this@SearchActivity.position = position
                        AEManager.setCurrentListData(list)
                        AEManager.currentAETemplateInfo = AEManager.getCurrentListData()?.get(position)
                        PermissionUtil(this@SearchActivity).requestMultiPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), this@SearchActivity)
                    }
                }catch (exception:Exception){

                }
            }
        })
        /** ProgressBar的颜色*/
        val progressCircular = findViewById<ProgressBar>(R.id.progress_circular)
        // The indeterminate drawable is recoloured with SRC_IN, so the spinner keeps its shape and
        // only its colour changes.
        if (progressCircular != null) {
            val drawable = progressCircular.getIndeterminateDrawable()
            if (drawable != null) drawable.setColorFilter(
                resources.getColor(R.color.color_EB48FE),
                PorterDuff.Mode.SRC_IN)
        }
        recyclerView.setLayoutManager(FlexboxLayoutManager(this))
        adapter = HotRecycleViewAdapter(this)
        adapter?.listener = this
        /** 读取历史记录 */
        val recordString = SharedPreferencesUtil.getInstance().getString(Constant.historyKey)

        if (!TextUtils.isEmpty(recordString)) {
            // Int 1 is placed ahead of the history terms and Int 2 ahead of the categories, which
            // splits the mixed list into its two blocks.
            adapter?.getTitleArraylist()?.add(1)
            // Terms are split on the commas written by historyDataRecord. Unlike
            // changeDefaultStatue, this path does not skip empty pieces.
            adapter?.getTitleArraylist()?.addAll(recordString.split(","))
            adapter?.getTitleArraylist()?.add(2)
            // Only the named tabs are dropped. Every other category is added as a Data entry,
            // which onItemClick treats as a category fetch.
            for (everyData in AEManager.AETitleData?.data!!) {
                //处理过滤热门，上新,全部数据
                if (TextUtils.equals(everyData.name, "热门") || TextUtils.equals(
                        everyData.name,
                        "上新"
                    ) ||
                    TextUtils.equals(everyData.name, "全部") || TextUtils.equals(everyData.name, "New") || TextUtils.equals(everyData.name, "Hot") ||
                    TextUtils.equals(everyData.name, "All")) {
                    continue
                }
                adapter?.getTitleArraylist()?.add(everyData)
            }
            // The adapter is attached only after the list is filled, and notifyDataSetChanged then
            // draws all the entries.
            recyclerView.setAdapter(adapter)
            adapter?.notifyDataSetChanged()
        }else{
            adapter?.getTitleArraylist()?.add(2)
            for (everyData in AEManager.AETitleData?.data!!) {
                //处理过滤热门，上新,全部数据
                if (TextUtils.equals(everyData.name, "热门") || TextUtils.equals(
                        everyData.name,
                        "上新"
                    ) ||
                    TextUtils.equals(everyData.name, "全部") || TextUtils.equals(everyData.name, "New") || TextUtils.equals(everyData.name, "Hot") ||
                    TextUtils.equals(everyData.name, "All")) {
                    continue
                }
                adapter?.getTitleArraylist()?.add(everyData)
            }
            recyclerView.setAdapter(adapter)
            adapter?.notifyDataSetChanged()
        }
    }

    // Restores the default history-and-category list after a search; the clear button and a
    // position -1 tap both call it. The list is cleared first so repeated calls don't stack
    // entries. The FlexboxLayoutManager is set again because a search swaps in a two-column
    // GridLayoutManager.
    fun changeDefaultStatue(){
        adapter?.getTitleArraylist()?.clear()
        recyclerView.setLayoutManager(FlexboxLayoutManager(this))
        /** 读取历史记录 */
        val recordString = SharedPreferencesUtil.getInstance().getString(Constant.historyKey)

        if (TextUtils.isEmpty(recordString)) {
            adapter?.getTitleArraylist()?.add(2)
            for (everyData in AEManager.AETitleData?.data!!) {
                //处理过滤热门，上新,全部数据
                if (TextUtils.equals(everyData.name, "热门") || TextUtils.equals(
                        everyData.name,
                        "上新"
                    ) ||
                    TextUtils.equals(everyData.name, "全部") || TextUtils.equals(everyData.name, "New") || TextUtils.equals(everyData.name, "Hot") ||
                    TextUtils.equals(everyData.name, "All")) {
                    continue
                }
                adapter?.getTitleArraylist()?.add(everyData)
            }
            recyclerView.setAdapter(adapter)
            adapter?.notifyDataSetChanged()
        }else{
            adapter?.getTitleArraylist()?.add(1)
            val dataList = ArrayList<String>()
            // Empty pieces are skipped, so a stored value of "a,,b" shows only a and b.
            for (every in recordString.split(",")){
                if(TextUtils.isEmpty(every)){
                    continue
                }
                dataList.add(every)
            }
            adapter?.getTitleArraylist()?.addAll(dataList)
            adapter?.getTitleArraylist()?.add(2)
            for (everyData in AEManager.AETitleData?.data!!) {
                //处理过滤热门，上新,全部数据
                if (TextUtils.equals(everyData.name, "热门") || TextUtils.equals(
                        everyData.name,
                        "上新"
                    ) ||
                    TextUtils.equals(everyData.name, "全部") || TextUtils.equals(everyData.name, "New") || TextUtils.equals(everyData.name, "Hot") ||
                    TextUtils.equals(everyData.name, "All")) {
                    continue
                }
                adapter?.getTitleArraylist()?.add(everyData)
            }
            recyclerView.setAdapter(adapter)
            adapter?.notifyDataSetChanged()
        }
    }

    // Wires the cancel, clear, text-change and search-key listeners onto the views inflated in
    // onCreate.
    fun setListener() {
        cancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        delete_btn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Clearing the text also fires the TextWatcher below, which hides this button.
                search_edittext.setText("")
                changeDefaultStatue()
            }
        })
        search_edittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val content = p0.toString()
                // The clear button is visible only while the field holds text.
                if(content.length > 0){
                    delete_btn.setVisibility(View.VISIBLE)
                }else if(TextUtils.isEmpty(content)){
                    delete_btn.setVisibility(View.INVISIBLE)
                }
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

        })
        search_edittext.setOnEditorActionListener(object:TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // Only the IME search action runs a search. Other actions return false, so the
                // system handles them.
                if(p1 == EditorInfo.IME_ACTION_SEARCH){
                    var key = search_edittext.text.toString().trim()
                    // A blank or whitespace-only query still returns true, so the action is
                    // consumed and nothing is fetched.
                    if(!TextUtils.isEmpty(key)){
                        SoftKeyboardUtil.hideSoftKeyboard(this@SearchActivity)
                        // The list stays hidden and the spinner shown until onNext or onError
                        // restores them.
                        recyclerView.setVisibility(View.GONE)
                        progress_circular.setVisibility(View.VISIBLE)
                        AEManager.searchAETemplate(key,object :Observer<String>{
                            override fun onSubscribe(d: Disposable) {
                                Log.e("yang","")
                            }

                            override fun onNext(everyTitleData: String) {
                                // The term goes into history only when a response arrives, so a
                                // search that fails is not recorded.
                                try {
                                    /** 记录 */
                                    historyDataRecord(key)
                                    contentAdapter?.contentArraylist?.clear()
                                    // The raw response is kept so the content adapter's click
                                    // handler can parse it again and map a tapped position to a
                                    // template.
                                    currentSearchResultString = everyTitleData
                                    contentAdapter?.contentArraylist?.addAll(RDUtil.parseTemplateList(everyTitleData))
                                    // A new two-column grid replaces the flexbox list each time
                                    // results arrive; changeDefaultStatue switches back.
                                    var gridLayoutManager = GridLayoutManager(this@SearchActivity,2)
                                    recyclerView.setLayoutManager(gridLayoutManager)
                                    recyclerView.setAdapter(contentAdapter)
                                    // With no results, an empty marker goes first. If the hot list
                                    // is loaded, a title marker, the hot templates and a foot
                                    // follow, so 6 hot templates make a list of 9 entries.
                                    if(contentAdapter?.contentArraylist == null || contentAdapter?.contentArraylist?.isEmpty() == true){
                                        contentAdapter?.contentArraylist?.add(SearchContentAdapter.TYPE_Empty)
                                        if(AEManager.getHotListData()!=null){
                                            //加头
                                            contentAdapter?.contentArraylist?.add(SearchContentAdapter.TYPE_Title)
                                            //加入数据
                                            contentAdapter?.contentArraylist?.addAll(AEManager.getHotListData()!!)
                                            //加入尾部
                                            contentAdapter?.contentArraylist?.add(SearchContentAdapter.TYPE_Foot)
                                        }
                                    }else{
                                        // Real results are followed only by a foot marker.
                                        contentAdapter?.contentArraylist?.add(SearchContentAdapter.TYPE_Foot)
                                    }
                                    // Any Int entry spans both columns and each template takes
                                    // one; see setSpanSize.
                                    gridLayoutManager.setSpanSizeLookup(object :GridLayoutManager.SpanSizeLookup(){
                                        override fun getSpanSize(position: Int): Int {
                                            return setSpanSize(position,contentAdapter?.contentArraylist!!)
                                        }
                                    })
                                    contentAdapter?.notifyDataSetChanged()
                                    progress_circular?.setVisibility(View.GONE)
                                    recyclerView.setVisibility(View.VISIBLE)
                                }catch (e:Exception){

                                }
                            }

                            // On error the spinner is hidden and the list shows again as it was.
                            override fun onError(e: Throwable) {
                                Log.e("yang","")
                                progress_circular?.setVisibility(View.GONE)
                                recyclerView.setVisibility(View.VISIBLE)
                            }

                            override fun onComplete() {
                                Log.e("yang","")
                            }
                        })
                    }
                    return true
                }
                return false
            }
        })
    }

    // Returns 2 for an Int entry, so it fills a whole row of the two-column grid, and 1 for
    // anything else. For [template, template, foot] the spans are 1, 1 and 2, so the foot sits on
    // its own row.
    private fun setSpanSize(position:Int,listEntities:ArrayList<Any>):Int{
        if(listEntities.get(position) is Int){
            return 2
        }
        return 1
    }

    /** 搜索内容记录 */
    private fun historyDataRecord(content:String){
        /** 读取历史记录 */
        val recordString = SharedPreferencesUtil.getInstance().getString(Constant.historyKey)
        // Keeps up to ten comma-separated terms, newest first, with each term stored once. With no
        // saved value the term is stored on its own.
        if(TextUtils.isEmpty(recordString)){
            SharedPreferencesUtil.getInstance().setString(Constant.historyKey,content)
        }else{
            var newHistory  = ""
            // Under ten entries, the list is rebuilt without any copy of the term and the term is
            // put in front. For "a,b,c" and the term "b", the loop gives "a,c" and the stored
            // value becomes "b,a,c".
            if(recordString.split(",").toTypedArray().size < 10){
                for(indexOf in recordString.split(",").toTypedArray().indices){
                    if(!TextUtils.equals(recordString.split(",").toTypedArray().get(indexOf),content)){
                        newHistory = newHistory + (if(indexOf == recordString.split(",").toTypedArray().size-1){
                            recordString.split(",").toTypedArray().get(indexOf)
                        }else{
                            recordString.split(",").toTypedArray().get(indexOf)+","
                        })
                    }
                }
                // Removing the last entry leaves its predecessor's comma behind.
                newHistory = newHistory.removeSuffix(",")
                // If the term was the only entry, the rebuilt list is empty, so the term is stored
                // alone rather than with a trailing comma.
                newHistory = if(TextUtils.isEmpty(newHistory)) {
                    "$content"
                }else{
                    "$content,$newHistory"
                }
                SharedPreferencesUtil.getInstance().setString(Constant.historyKey, newHistory)
            }else if(recordString.split(",").toTypedArray().size >= 10){
                // At ten or more entries the same rebuild runs, then the term is put in front and
                // the result is cut to ten.
                for(indexOf in recordString.split(",").toTypedArray().indices){
                    if(!TextUtils.equals(recordString.split(",").toTypedArray().get(indexOf),content)){
                        newHistory = newHistory + (if(indexOf == recordString.split(",").toTypedArray().size-1){
                            recordString.split(",").toTypedArray().get(indexOf)
                        }else{
                            recordString.split(",").toTypedArray().get(indexOf)+","
                        })
                    }
                }
                newHistory = "$content,$newHistory"
                // A new term added to ten entries gives eleven. The loop keeps indices 0 to 9, so
                // the oldest term, which sits at the end, is dropped.
                if(newHistory.split(",").toTypedArray().size > 10){
                    val newRecord = newHistory.split(",").toTypedArray()
                    newHistory = ""
                    for(indexOf in 0..9){
                        newHistory = newHistory + (if(indexOf == 9){
                            newRecord.get(indexOf)
                        }else{
                            newRecord.get(indexOf)+","
                        })
                    }
                    SharedPreferencesUtil.getInstance().setString(Constant.historyKey, newHistory)
                }else{
                    // When the term was already stored, removing it and putting it in front keeps
                    // the count at ten, so the value is saved as it is.
                    SharedPreferencesUtil.getInstance().setString(Constant.historyKey, newHistory)
                }
            }
        }
    }

    // Handles taps on the default list. A position of -1 restores the default list, a String entry
    // is a history term searched like a typed query, and a Data entry is a category whose
    // templates are fetched.
    override fun onItemClick(position: Int,view: View) {
        try {
            if(position == -1){
                changeDefaultStatue()
            }else {
                SoftKeyboardUtil.hideSoftKeyboard(this)
                /** 获取点击的类型 String Category */
                val clickObject = adapter?.getTitleArraylist()?.get(position)
                recyclerView.setVisibility(View.GONE)
                progress_circular.setVisibility(View.VISIBLE)
                if (clickObject is String) {
                    //刷新UI
                    var key = clickObject
                    // The field shows the chosen term with the cursor placed at its end.
                    search_edittext.setText(key)
                    search_edittext.setSelection(search_edittext.getText().length)

                    AEManager.searchAETemplate(key, object : Observer<String> {
                        override fun onSubscribe(d: Disposable) {
                            Log.e("yang", "")
                        }

                        override fun onNext(everyTitleData: String) {
                            // Handles the response the same way as a typed search, including the
                            // history record and the fallback to the hot list when there are no
                            // results.
                            try {
                                /** 记录 */
                                historyDataRecord(key)
                                contentAdapter?.contentArraylist?.clear()
                                currentSearchResultString = everyTitleData
                                contentAdapter?.contentArraylist?.addAll(RDUtil.parseTemplateList(everyTitleData))
                                var gridLayoutManager = GridLayoutManager(this@SearchActivity, 2)
                                recyclerView.setLayoutManager(gridLayoutManager)
                                recyclerView.setAdapter(contentAdapter)
                                if (contentAdapter?.contentArraylist == null || contentAdapter?.contentArraylist?.isEmpty() == true) {
                                    contentAdapter?.contentArraylist?.add(SearchContentAdapter.TYPE_Empty)
                                    if (AEManager.getHotListData() != null) {
                                        //加头
                                        contentAdapter?.contentArraylist?.add(SearchContentAdapter.TYPE_Title)
                                        //加入数据
                                        contentAdapter?.contentArraylist?.addAll(AEManager.getHotListData()!!)
                                        //加入尾部
                                        contentAdapter?.contentArraylist?.add(SearchContentAdapter.TYPE_Foot)
                                    }
                                }else{
                                    contentAdapter?.contentArraylist?.add(SearchContentAdapter.TYPE_Foot)
                                }
                                gridLayoutManager.setSpanSizeLookup(object :
                                    GridLayoutManager.SpanSizeLookup() {
                                    override fun getSpanSize(position: Int): Int {
                                        return setSpanSize(
                                            position,
                                            contentAdapter?.contentArraylist!!
                                        )
                                    }
                                })
                                contentAdapter?.notifyDataSetChanged()
                                progress_circular?.setVisibility(View.GONE)
                                recyclerView.setVisibility(View.VISIBLE)
                            } catch (e: Exception) {

                            }
                        }

                        override fun onError(e: Throwable) {
                            Log.e("yang", "")
                            progress_circular?.setVisibility(View.GONE)
                            recyclerView.setVisibility(View.VISIBLE)
                        }

                        override fun onComplete() {
                            Log.e("yang", "")
                        }
                    })
                } else if (clickObject is Data) {
                    search_edittext.setText(clickObject.name)
                    search_edittext.setSelection(clickObject.name.length)

                    // Categories are fetched through getAEEveryTitleData rather than a text
                    // search, and the category name is not added to history.
                    AEManager.getAEEveryTitleData(clickObject!!, object :
                        Observer<String> {
                        override fun onSubscribe(d: Disposable) {
                            Log.e("yang", "")
                        }

                        override fun onNext(everyTitleData: String) {
                            currentSearchResultString = everyTitleData
                            // The raw response is also saved in preferences, keyed by the category
                            // name.
                            SharedPreferencesUtil.sharedPreferencesUtil
                                .setString(clickObject.name, everyTitleData)
                            var gridLayoutManager = GridLayoutManager(this@SearchActivity, 2)
                            recyclerView.setLayoutManager(gridLayoutManager)
                            recyclerView.setAdapter(contentAdapter)
                            // This path has no empty-result fallback: the parsed templates and a
                            // foot marker are shown as they are.
                            contentAdapter?.contentArraylist?.clear()
                            contentAdapter?.contentArraylist?.addAll(RDUtil.parseTemplateList(everyTitleData))
                            contentAdapter?.contentArraylist?.add(SearchContentAdapter.TYPE_Foot)
                            gridLayoutManager.setSpanSizeLookup(object :
                                GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int {
                                    return setSpanSize(position, contentAdapter?.contentArraylist!!)
                                }
                            })
                            contentAdapter?.notifyDataSetChanged()
                            progress_circular?.setVisibility(View.GONE)
                            recyclerView.setVisibility(View.VISIBLE)
                        }

                        override fun onError(e: Throwable) {
                            Log.e("yang", "")
                            progress_circular?.setVisibility(View.GONE)
                            recyclerView.setVisibility(View.VISIBLE)
                        }

                        override fun onComplete() {
                            Log.e("yang", "")
                        }
                    })
                }
            }
        }catch (exception:Exception){

        }
    }

    // Runs once storage permission is granted after a template tap. The SDK is initialised if
    // needed, the detail screen opens on the current list at position, and a views statistic is
    // sent for that template's aeId.
    override fun onGranted() {
        //点击进入预览
        AEManager.isFromFavourite = false
        if(!SdkEntry.isInitialized()){
            RDUtil.initializeSdk(AppApplication.instance())
        }
        // The cast expects the current list to be an ArrayList of AETemplateInfo, as set by the
        // result adapter's tap handler.
        AEDetailActivity.gotoAEDetail(this,AEManager.getCurrentListData() as java.util.ArrayList<AETemplateInfo>?,position, 700)
        AEDetailActivity.setSameStyle(false)
        val aeInfo = AEManager?.getCurrentListData()?.get(position)
        // currentAeId is stored here because onActivityResult later sends the export statistic for
        // it.
        AEManager.currentAeId = aeInfo!!.aeId
        //发送统计 点击模板
        AEManager.statisticTemplate(AEManager.currentAeId!!,"views",object : Observer<StatisticsData> {
            override fun onSubscribe(d: Disposable) {
                Log.e("yang","")
            }
            override fun onNext(statisticsData: StatisticsData) {
                Log.e("yang","")
            }

            override fun onError(e: Throwable) {
                Log.e("yang","")
            }

            override fun onComplete() {
                Log.e("yang","")
            }
        })
    }

    // onDenied passes false, so the dialog's button asks for the permission again;
    // onShouldShowRationale passes true, so the button opens the permission settings instead.
    override fun onDenied(deniedPermission: MutableList<String>?) {
        showPermissionDeniedDialog(false,arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    override fun onShouldShowRationale(deniedPermission: MutableList<String>?) {
        showPermissionDeniedDialog(true,arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    // Runs for any result that comes back as RESULT_OK, whatever the request code. A user counts
    // as non-VIP when there is no login data, no userinfo, or vip_valid is not 1. For such a user,
    // unless BaseAEManager marks the export as coming from the service, PayManager.customDiamond
    // runs for a VIP template, or for a free template exported without a watermark.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            try {
                if (!BaseAEManager.getInstance()!!.isFromSerice) {
                    if (LoginManager.getLoginData() == null ||
                        LoginManager.getLoginData()?.userinfo == null ||
                        LoginManager.getLoginData()?.userinfo?.vip_valid != 1) {
                        if (RDUtil.isViptemplate) {//收费 != 1 非会员
                            PayManager.customDiamond(RDUtil.exportAEId, "1", MainActivity.CustomDiamondListener())
                        } else {//免费
                            if (!RDUtil.haveWater) {//无水印
                                PayManager.customDiamond(RDUtil.exportAEId, "1", MainActivity.CustomDiamondListener())
                            }
                        }
                    }
                }

                // Then a toast confirms the save, the path from the edit_result extra opens in
                // ProductPlayActivity, RDUtil is told of the export and an export statistic is
                // sent.
                Toast.makeText(this, R.string.string_save_local, Toast.LENGTH_LONG).show()
                val intent = Intent(this, ProductPlayActivity::class.java)
                intent.putExtra("video_path", data?.getStringExtra("edit_result"))
                intent.putExtra("fromPersonCenterWorks", false)
                startActivity(intent)
                RDUtil.onVideoExport(this, data!!.getStringExtra("edit_result"))

                //发送统计 点击导出模板
                AEManager.statisticTemplate(AEManager.currentAeId!!,"export",object : Observer<StatisticsData> {
                    override fun onSubscribe(d: Disposable) {
                        Log.e("yang","")
                    }
                    override fun onNext(statisticsData: StatisticsData) {
                        Log.e("yang","")
                    }

                    override fun onError(e: Throwable) {
                        Log.e("yang","")
                    }

                    override fun onComplete() {
                        Log.e("yang","")
                    }
                })
            }catch (exception:Exception){

            }

        }
    }

    // Builds a centred, wrap-content dialog about the denied permission. Two requested permissions
    // select one message and any other count selects the other; every caller here passes one. The
    // retry button closes the dialog and then either opens the permission settings or requests
    // storage access again, which leads back to onGranted or to these handlers.
    fun showPermissionDeniedDialog(onShouldShowRationale: Boolean, permissions: Array<out String>) {
        var dialog = Dialog(this,R.style.rules_dialog)
        var inflate = LayoutInflater.from(this).inflate(R.layout.permission_denied_layout,null)
        var empty_close = inflate.findViewById<TextView>(R.id.empty_close)
        var retry = inflate.findViewById<TextView>(R.id.retry)
        var content_textview = inflate.findViewById<TextView>(R.id.content_textview)
        if(permissions.size == 2){
            content_textview.setText(R.string.string_permission_content)
        }else{
            content_textview.setText(R.string.string_permission_content1)
        }
        if(onShouldShowRationale){
            retry.setText(R.string.string_go_set)
        }else{
            retry.setText(R.string.string_retry)
        }
        empty_close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.dismiss()
            }
        })
        retry.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                try{
                    dialog.dismiss()
                    if(onShouldShowRationale){
                        PermissionUtil.toPermissionSetting(this@SearchActivity)
                    }else{
                        PermissionUtil(this@SearchActivity).requestMultiPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), this@SearchActivity)
                    }
                }catch (exception:Exception){

                }
            }
        })
        dialog.setContentView(inflate)
        val win = dialog.getWindow()
        win?.setGravity(Gravity.CENTER)
        var wl = win?.getAttributes()
        wl?.width = WindowManager.LayoutParams.WRAP_CONTENT
        wl?.height = WindowManager.LayoutParams.WRAP_CONTENT
        win?.setAttributes(wl)
        dialog.show()
    }

    // Adapter for the default list; its title list mixes Int markers, history Strings and category
    // Data entries.
    var adapter : HotRecycleViewAdapter?= null
    // Adapter for the result grid; its content list mixes templates with Int marker entries.
    var contentAdapter : SearchContentAdapter?= null
    // Raw body of the latest search or category response; it stays empty until the first response
    // arrives.
    var currentSearchResultString = ""
    // Index of the tapped template in AEManager's current list, set before the permission request
    // and read in onGranted. The click callbacks have position parameters of their own, so they
    // reach this field through this@SearchActivity.
    var position = 0
}
