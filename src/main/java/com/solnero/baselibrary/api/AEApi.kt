/*
 * Wraps the AE template backend: AEApiService declares the Retrofit endpoints, and each public
 * method of AEApi builds a JSON request body and returns the endpoint's RxJava Observable without
 * subscribing, so no request goes out until the caller subscribes. Most methods fill a map with
 * the stored account and usertoken plus call-specific fields, pass it through
 * ProjectUtil.initParam, and wrap the JSON text in a UTF-8 RequestBody. Endpoints typed with data
 * classes go through getNowServer, which uses Gson conversion. Endpoints returning
 * Observable<String> go through getNowServerNoGson, so the raw body text reaches the caller.
 * Setting server makes both lookups return that one service.
 */
package com.solnero.baselibrary.api

import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.model.webbean.BaseData
import com.solnero.baselibrary.model.webbean.StatisticsData
import com.solnero.baselibrary.model.webbean.aedata.AEPaidData
import com.solnero.baselibrary.model.webbean.aedata.CheckPaidData
import com.solnero.baselibrary.model.webbean.aedata.CheckResultData
import com.solnero.baselibrary.model.webbean.aedata.Data
import com.solnero.baselibrary.model.webbean.aedata.ServerCreateTask
import com.solnero.baselibrary.model.webbean.aedata.ShareData
import com.solnero.baselibrary.model.webbean.aedata.TitleData
import com.solnero.baselibrary.util.ImageUtils
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.baselibrary.util.SharedPreferencesUtil

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

class AEApi : BaseApi() {


    /**
     * When non-null, this one instance is returned by both getNowServer and getNowServerNoGson, so
     * it has to serve both the typed and the String endpoints; when null, each lookup builds a
     * fresh service.
     */
    var server: AEApiService? = null

    /**
     * Relative paths here resolve against BaseApi.getBaseUrl; every POST carries a JSON body and
     * declares the same JSON Content-Type header.
     */
    interface AEApiService {

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/type-data")
        fun getTypeData(@Body requestBody: RequestBody): Observable<TitleData>

        /**
         * Declared as String so the scalars converter hands back the raw response text; parsing it
         * is left to the caller, as for the other String endpoints.
         */
        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/app-page-data")
        fun getEveryNewData(@Body requestBody: RequestBody): Observable<String>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/app-data")
        fun getEveryTypeData(@Body requestBody: RequestBody): Observable<String>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/favourite")
        fun favourite(@Body requestBody: RequestBody): Observable<BaseData>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/user-favourite")
        fun getFavouriteList(@Body requestBody: RequestBody): Observable<String>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/statistic")
        fun statisticTemplate(@Body requestBody: RequestBody): Observable<StatisticsData>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/user-paid")
        fun getPaidAE(@Body requestBody: RequestBody): Observable<AEPaidData>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/ae-server/handle")
        fun createTask(@Body requestBody: RequestBody): Observable<ServerCreateTask>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/ae-server/result")
        fun checkResult(@Body requestBody: RequestBody): Observable<CheckResultData>

        @GET
        fun downloadFile(@Url fileUrl: String): Observable<ResponseBody>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/image-upload")
        fun updatePicAndEffects(@Body requestBody: RequestBody): Observable<String>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/check-paid")
        fun checkpaid(@Body requestBody: RequestBody): Observable<CheckPaidData>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/h5-share")
        fun share(@Body requestBody: RequestBody): Observable<ShareData>


        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/one-data")
        fun getCurrentItem(@Body requestBody: RequestBody): Observable<String>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/search")
        fun searchAETemplate(@Body requestBody: RequestBody): Observable<String>

    }

    /**
     * Sent as appver by getAETitleData, getAEEveryNewTitleData, getAEEveryTitleData, checkpaid and
     * getCurrentItem.
     */
    var appver = "3.1.0"

    /**
     * 获取 AE 模板分类列表
     */
    fun getAETitleData(): Observable<TitleData> {
        // TitleData is a typed response, so the Gson-backed service is used; it is either the
        // fixed server or a newly created proxy.
        var nowServer = getNowServer()
        var map = mutableMapOf<String, Any>().apply {
            // Credentials are read from preferences at call time, so a new login token is picked
            // up by the next request without rebuilding any service.
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            put("type", "videoae")
            put("os", "android")
            put("appver", appver)
        }
        // The result of ProjectUtil.initParam, not the raw map, becomes the JSON body, so any
        // field it adds or changes is what the server receives.
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        val requestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.getTypeData(requestBody)
    }


    /**
     * 分页获取最新的 AE 模板列表
     */
    fun getAEEveryNewTitleData(data: Data): Observable<String> {
        var nowServer = getNowServerNoGson()
        var map = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            put("type", "videoae")
            put("os", "android")
            put("appver", appver)
            // page_limit is sent as the string "30", not a number; type is fixed to videoae.
            put("page_limit", "30")
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        val requestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.getEveryNewData(requestBody)
    }


    /**
     * 按分类获取 AE 模板列表
     */
    fun getAEEveryTitleData(data: Data): Observable<String> {
        var nowServer = getNowServerNoGson()
        var map = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            // Unlike the other list calls, type comes from the Data argument instead of the fixed
            // videoae, and category carries data.id.
            put("type", data.type)
            put("os", "android")
            put("appver", appver)
            put("category", data.id)
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        val requestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.getEveryTypeData(requestBody)
    }


    /**
     * 设置收藏状态
     */
    fun favourite(id: String, favourite: String): Observable<BaseData> {
        // id and favourite are forwarded as the strings given, with no type field; the reply is
        // decoded into BaseData.
        var nowServer = getNowServer()
        var map = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            put("id", id)
            put("favourite", favourite)
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        val requestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.favourite(requestBody)
    }

    /**
     * 获取收藏列表
     */
    fun getFavouriteList(): Observable<String> {
        // Raw String response; unlike getAETitleData, this request sends no os or appver, only the
        // credentials and type videoae.
        var nowServer = getNowServerNoGson()
        var map = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            put("type", "videoae")
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        val requestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.getFavouriteList(requestBody)
    }

    /**
     *  根据关键字搜索模板
     */
    fun searchAETemplate(data: String): Observable<String> {
        // Sends only the credentials and keywords, with no type, os or appver field; the result
        // text is returned unparsed.
        var nowServer = getNowServerNoGson()
        var map = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            put("keywords", data)
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        val requestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.searchAETemplate(requestBody)
    }


    /**
     * 获取已购买的模板
     */
    fun getPaidAE(data: Data): Observable<AEPaidData> {
        // Only the credentials go into the map, so every call sends the same request body for the
        // same logged-in user; the reply is decoded into AEPaidData.
        var nowServer = getNowServer()
        var map = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        val requestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.getPaidAE(requestBody)
    }

    /**
     * 请求模板统计接口
     */
    fun statisticTemplate(id: String, tag: String): Observable<StatisticsData> {
        // Skips ProjectUtil.initParam and sends no account or usertoken, so the body holds exactly
        // these four fields; appid is the fixed string "2".
        var nowServer = getNowServer()
        var map: LinkedHashMap<String, Any> = linkedMapOf<String, Any>().apply {
            put("type","videoae")
            put("id",id)
            put("tag", tag)
            put("appid", "2")
        }
        var jsonObject = JSONObject(map)
        var body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.statisticTemplate(body)
    }


    /**
     * 服务器创建 AE 任务
     */
    fun createTask(server_guid: String, images: ArrayList<String>,water:Boolean): Observable<ServerCreateTask> {
        // Starts a server-side job for server_guid with the given image list. checkResult later
        // queries a job by task_id. This class does not poll, so any repeated checking is driven
        // by the caller.
        var nowServer = getNowServer()
        var map: MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            put("server_guid", server_guid)
            put("images", images)
            // The Boolean becomes an int flag, so water = true sends 1 and false sends 0.
            if (water)put("water", 1)  /*water: 0 无水印 / 1 有水印*/
            else put("water", 0)
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        var body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.createTask(body)
    }


    /**
     * 查询 AE 任务结果
     */
    fun checkResult(task_id: String): Observable<CheckResultData> {
        // Each call is one query; repeating it until the task completes is up to the caller.
        var nowServer = getNowServer()
        var map: MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            put("task_id", task_id)
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        var body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.checkResult(body)
    }


    /**
     * 上传图片及特效参数
     */
    fun updatePicAndEffects(path: String, server_effects: JSONArray): Observable<String> {
        // Raw String response through the scalars-backed service.
        var nowServer = getNowServerNoGson()
        var map: MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            // ImageUtils.imageToBase64 runs while the map is being built, so the file is read on
            // the calling thread when this method is called, before any subscription.
            put("image", ImageUtils.imageToBase64(path))
            put("server_effects", server_effects)
            // server_effects goes in as the JSONArray given, and need_origin is always 1.
            put("need_origin", 1)
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        var body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.updatePicAndEffects(body)
    }


    /**
     * 下载
     */
    fun downLoadFile(url: String): Observable<ResponseBody> {
        // The Gson-backed service is used here, but Retrofit returns ResponseBody without running
        // a converter, so the converter choice does not affect this download.
        var nowServer = getNowServer()
        return nowServer!!.downloadFile(url)

    }


    /**
     * 查询模板是否已付费
     */

    fun checkpaid(id: String): Observable<CheckPaidData> {
        // type is fixed to videoae and action_type to vip_tpl; only id and the credentials change
        // between calls.
        var nowServer = getNowServer()
        var map: MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            put("type", "videoae")
            put("id", id)
            put("appver", appver)
            put("action_type", "vip_tpl")
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        var body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.checkpaid(body)
    }



    /**
     * 获取分享 AE 模板的 url
     */
    fun share(id : String): Observable<ShareData> {
        // Only the template id goes into the map, with no credentials, before
        // ProjectUtil.initParam.
        var nowServer = getNowServer()
        var map: MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
            put("id", id)

        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        var body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.share(body)
    }



    /**
     * 获取模版当前数据
     */
    fun getCurrentItem(id:String): Observable<String> {
            // Same fields as getAETitleData plus the single template id; the raw String reply is
            // returned.
            var nowServer = getNowServerNoGson()
        var map: MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
            put("account", SharedPreferencesUtil.getInstance().getString(Constant.phoneNum))
            put("usertoken", SharedPreferencesUtil.getInstance().getString(Constant.token))
            put("type", "videoae")
            put("id", id)
            put("os", "android")
            put("appver", appver)
        }
        var jsonObject = JSONObject(ProjectUtil.initParam(map))
        var body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.getCurrentItem(body)
    }








    /**
     * If server is unset, every call builds a new Retrofit and a new service proxy; only the
     * OkHttpClient underneath is shared, through BaseApi's companion object.
     */
    fun getNowServer(): AEApiService? {
        return if (server != null) {
            server!!
        } else {
            getRetrofit().create(AEApiService::class.java)
        }
    }

    /**
     * Same fallback, but with the scalars converter; when server is set, it is returned here too,
     * whatever converter it was built with.
     */
    fun getNowServerNoGson(): AEApiService? {
        return if (server != null) {
            server!!
        } else {
            getRetrofitNoGson().create(AEApiService::class.java)
        }
    }


}
