/*
 * Keeps one shared manager object that holds template-screen state and starts the template network
 * requests, each of which hands its result to an RxJava observer the caller supplies. getInstance
 * creates the object lazily, and construction itself registers the new object as the shared one.
 * Every request method takes the same path: a new AEApi builds the Observable, the work is
 * subscribed on a freshly created thread, and emissions and errors reach the observer on the
 * Android main thread. The state fields are only stored here, so a value written on one screen
 * stays readable from another for as long as the shared object lives.
 */
package com.solnero.baselibrary.manager

import com.solnero.baselibrary.api.AEApi
import com.solnero.baselibrary.model.webbean.BaseData
import com.solnero.baselibrary.model.webbean.StatisticsData
import com.solnero.baselibrary.model.webbean.aedata.CheckPaidData
import com.solnero.baselibrary.model.webbean.aedata.CheckResultData
import com.solnero.baselibrary.model.webbean.aedata.Data
import com.solnero.baselibrary.model.webbean.aedata.ServerCreateTask
import com.solnero.baselibrary.model.webbean.aedata.ShareData
import com.solnero.baselibrary.model.webbean.aedata.TitleData
import com.solnero.baselibrary.model.webbean.login.LoginData

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONArray

open class BaseAEManager {

    companion object {
        /**
         * Volatile makes a write done inside the lock visible to the unlocked first check in
         * getInstance on other threads.
         */
        @Volatile
        private var instance: BaseAEManager? = null

        /**
         * Double-checked locking: the outer check skips the lock once an object exists, and the
         * inner check stops two threads that both saw null from each building one.
         */
        fun getInstance(): BaseAEManager? {
            if (instance == null) {
                synchronized(BaseAEManager::class.java) {
                    if (instance == null) {
                        instance = BaseAEManager()
                    }
                }
            }
            // The return type is nullable, but every assignment stores a non-null instance.
            return instance
        }
    }

    // The app's AEManager object is a BaseAEManager too: once it exists it is the shared instance,
    // so flags written through either name are read through the other.
    init {
        // Runs on every construction, so the most recently built object replaces the stored one;
        // when getInstance builds the object, both this line and its own assignment store the same
        // reference.
        instance = this
    }

    var isFromSerice: Boolean = false//判断是否从模板转码，计算剩余时间
    var startTime:Long = 0 //做计时用
    var loginData: LoginData? = null //登录数据用

    /**
     * No method in this class reads or changes these fields, and no lock guards them, so callers
     * set and clear them themselves.
     */
    var AETitleData: TitleData? = null
    var currentTitlePosition: Int = 0
    var currentAeId: String? = null
    var CuttentAeIsVipTemplate: Boolean = false
    var isFromVipActivity: Boolean = false//判断是否从vip页过来的界面
    var isFromFavourite: Boolean = false//判断是否从收藏页过来的界面


    //获取统计模板
    fun statisticTemplate(id: String, tag: String, observer: Observer<StatisticsData>) {
        // Nothing is returned here, so a caller cancels through the Disposable handed to its
        // observer's onSubscribe; each call also starts its own new thread.
        AEApi().statisticTemplate(id, tag).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    //获取标题。
    fun getTitleData(observer: Observer<TitleData>) {
        AEApi().getAETitleData().subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    //根据标题，获取对应的数据。
    fun getAEEveryTitleData(data: Data, observer: Observer<String>) {
        // The response arrives as a String, and turning it into objects is left to the observer.
        AEApi().getAEEveryTitleData(data).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    //    根据标题，获取对应的数据。
    fun getAENewData(data: Data, observer: Observer<String>) {
        AEApi().getAEEveryNewTitleData(data).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    //    上传图片和模板参数
    fun updatePicAndEffects(path:String,server_effects:JSONArray, observer:Observer<String>){
        AEApi().updatePicAndEffects(path,server_effects).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }
//    创建编辑任务
fun createTask(server_guid:String,images:ArrayList<String>,water:Boolean,observer: Observer<ServerCreateTask>){
    AEApi().createTask(server_guid,images,water).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
}

//查询制作结果
    fun checkResult(task_id:String,observer: Observer<CheckResultData>){
        // Each call sends a single query, so checking again requires calling this again.
        AEApi().checkResult(task_id).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    fun downloadFile(url:String,observer: Observer<ResponseBody>){
        // The observer receives the ResponseBody on the main thread and owns it, so it must read
        // and close it.
        AEApi().downLoadFile(url).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    //搜索模板
    fun searchAETemplate(data:String, observer:Observer<String>) {
        AEApi().searchAETemplate(data).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    //检测此模板有没有支付
    fun checkpaid(id:String, observer: Observer<CheckPaidData>) {
        AEApi().checkpaid(id).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }


    //获取当前条目
    fun getCurrentItem(id:String, observer: Observer<String>) {
        AEApi().getCurrentItem(id).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }
//    收藏
    fun favourite(id:String,favourite:String, observer: Observer<BaseData>) {
        AEApi().favourite(id,favourite).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }
//    获取收藏列表
    fun getFavouriteList(observer: Observer<String>) {
        AEApi().getFavouriteList().subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }
//    分享统计
    fun share(id:String,observer: Observer<ShareData>){
        AEApi().share(id).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)

    }

}
