/*
 * Gathers app-wide helpers for app metadata, device and network state, phone-number checks, MD5
 * hex digests, time formatting, click throttling and system share sheets. The three initParam
 * variants all build signed request parameters the same way. Each copies the caller's entries into
 * a key-sorted TreeMap and adds device and app fields plus a timestamp from getServerTime, which
 * is the device clock shifted by an offset kept in SharedPreferences. It then joins every entry as
 * key=value pairs with '&' and stores the MD5 of that text plus a suffix under "datasign". The two
 * click throttles keep their last-accepted times as state on this object, so each check both tests
 * and updates that time.
 */
package com.solnero.baselibrary.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.solnero.baselibrary.BaseApplication
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.R
import com.solnero.baselibrary.manager.LoginManager
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

object ProjectUtil {
    //手机号码
    val REGEX_MOBILE = "^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-8])|(17[0-8])|(18[0-9])|(19[0-9]))\\d{8}$"

    /**
     * Throttle windows in milliseconds, used by isNotFastClick and isNotFastClickSlow.
     */
    private val DELAY = 500
    private val DELAYSlow = 1000

    //判断是否为debug 版本
    fun isApkDebug(context: Context): Boolean {
        try {
            val info = context.applicationInfo
            // Tests the debuggable bit in the manifest-derived flags; any exception falls through
            // to false.
            return info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * 功能描述    : 获取应用程序名称
     * 函数名      : getAppName
     * @param context
     * @return 应用程序名称，失败时为null
     */
    @Synchronized
    fun getAppName(context: Context): String? {
        try {
            // Reads the name from a string resource rather than the package label; on failure the
            // trace is printed and null is returned.
            return context.resources.getString(R.string.app_name_en)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 功能描述    : 获取应用程序版本号码
     * 函数名      : getVersionName
     * @param context
     * @return 版本名称，失败时为null
     */
    @Synchronized
    fun getVersionName(context: Context): String? {
        try {
            // versionName comes from the installed package's PackageInfo and may itself be null.
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 功能描述    : MD5加密
     * 函数名      : getMD5
     * @param str 待加密的明码
     * @return 加密后的md5密码
     */
    fun getMD5(str: String): String {
        try {
            // 1. MessageDigest对象
            val md = MessageDigest.getInstance("MD5")
            // 2. 输入内容
            md.update(str.toByteArray())
            // 3. 获取加密后的字节数组
            val md5Bytes = md.digest()
            // 4. 将字节数组变成16进制的字符串形式
            val number = BigInteger(1, md5Bytes)
            // BigInteger(1, ...) reads the digest as a positive number, but toString(16) drops
            // leading zero nibbles, so a digest starting with byte 0x0A yields 31 characters;
            // fillMD5 restores them.
            val result = number.toString(16)
            // 5. 补齐前导0
            return fillMD5(result)
        } catch (e: Exception) {
            // Checked failures such as a missing algorithm are wrapped unchecked, so callers need
            // no try block.
            throw RuntimeException("MD5加密错误:" + e.message, e)
        }

    }

    /**
     * 功能描述    : 在md5字符串前补0，直到长度为32位
     * 函数名      : fillMD5
     * @param md5 十六进制的md5字符串
     * @return 32位的md5字符串
     */
    fun fillMD5(md5: String): String {
        // Prepends one '0' per recursive call, e.g. a 30-character input takes two calls to reach
        // 32.
        return if (md5.length == 32) md5 else fillMD5("0$md5")

    }

    /**
     * 获取手机的IMEI，一般用于代表软件使用者的身份
     *
     * @param context Context
     * @return IMEI
     */
    @SuppressLint("MissingPermission")
    fun getIMEI(context: Context?): String {
        var imei: String
        try {
            val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // Falls back to ANDROID_ID when deviceId is null; any exception in this block, such as
            // a SecurityException from deviceId, takes the same fallback in the catch.
            if (tm.deviceId != null) {
                imei = tm.deviceId // 获取唯一标识
            } else {
                imei = Settings.Secure.getString(
                        context!!.applicationContext.contentResolver,
                        Settings.Secure.ANDROID_ID)
            }
        } catch (e: Exception) {
            imei = Settings.Secure.getString(context?.applicationContext?.contentResolver,
                    Settings.Secure.ANDROID_ID)
        }

        // The initParam methods never put this raw value into their maps; they store its MD5 as
        // "deviceid".
        return imei
    }


    /**
     * 功能描述    : 获取Android手机的系统版本
     * 函数名      : getSystemVersion
     */
    @Synchronized
    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * @param phone
     * @return boolean
     * @throws
     * @Title: isPhoneLegal
     * @Description 验证手机号码
     */
    @Throws(PatternSyntaxException::class)
    fun isPhoneLegal(phone: String): Boolean {
        // Accepts either an 11-digit mainland number or an 8-digit Hong Kong number.
        return isChinaPhoneLegal(phone) || isHKPhoneLegal(phone)
    }

    /**
     * @param phone
     * @return boolean
     * @throws
     * @Title: isChinaPhoneLegal
     * @Description 验证中国大陆的手机号
     */
    @Throws(PatternSyntaxException::class)
    fun isChinaPhoneLegal(phone: String): Boolean {
        // The pattern is compiled anew on every call.
        val p = Pattern.compile(REGEX_MOBILE)
        val m = p.matcher(phone)
        return m.matches()
    }

    /**
     * @param phone
     * @return boolean
     * @throws
     * @Title: isHKPhoneLegal
     * @Description 验证香港的手机号
     */
    @Throws(PatternSyntaxException::class)
    fun isHKPhoneLegal(phone: String): Boolean {
        // Eight digits starting with 5, 6, 8 or 9, e.g. "91234567" passes and "41234567" fails.
        val p = Pattern.compile("^(5|6|8|9)\\d{7}$")
        val m = p.matcher(phone)
        return m.matches()
    }

    /**
     * 判断网络是否可用
     */
    fun isNetworkAvailable(context: Context): Boolean {
        // 得到网络连接信息
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when there is no active default network; otherwise the result reflects isAvailable,
        // not isConnected.
        val info = manager.activeNetworkInfo
        // 去进行判断网络是否连接
        return if (info == null) {
            false
        } else {
            info.isAvailable
        }
    }


    /**
     * 公共参数
     *
     * @param param
     * @return
     */
    fun initParamWithProductInfo(param: Map<*, *>): Map<String, Any> {

        // Sorting keys in ascending String order fixes the order of the signed text, e.g. deviceid
        // before productinfo before timestamp.
        val params = TreeMap<String, Any>(
                object : Comparator<String> {
                    override fun compare(s1: String, s2: String): Int {
                        return s1.compareTo(s2)
                    }
                })
        // The caller's map must have String keys and non-null values for this cast and the
        // comparator to hold.
        params.putAll(param as MutableMap<out String, out Any>)

        // The product info string is picked by the default locale's language code.
        if (TextUtils.equals(getCurrentLanguage(), "zh")) {
            params["productinfo"] = "YOUR_PRODUCT_INFO_ZH"
        } else {
            params["productinfo"] = "YOUR_PRODUCT_INFO_EN"
        }
        //手机IMEI
        params.put("deviceid", getMD5(getIMEI(BaseApplication.instance())))
        //时间戳
        params.put("timestamp", getServerTime().toString())

        //参数签名
        var temp = ""
        // Builds "k1=v1&k2=v2&" in key order; for {a=1, b=2} this gives "a=1&b=2&". datasign is
        // not yet in the map, so it is not part of its own input.
        for ((key, value) in params) {
            temp = temp + key + "=" + value + "&"
        }
        // Strips the trailing '&'; the map always holds the added fields here, so temp is never
        // empty.
        temp = temp.substring(0, temp.lastIndex)
        // The suffix is appended after the joined pairs before hashing, and the signature is
        // stored last so it stays out of the signed text.
        params.put("datasign", getMD5(temp + "YOUR_SIGN_SALT"))

        return params
    }

    /**
     * 公共参数
     *
     * @param param
     * @return
     */

    fun initParam(param: Map<*, *>): Map<String, Any> {
        val params = TreeMap<String, Any>(
                object : Comparator<String> {
                    override fun compare(s1: String, s2: String): Int {
                        return s1.compareTo(s2)
                    }
                })
        params.putAll(param as MutableMap<out String, out Any>)

        //产品编号
        params["productid"] = "YOUR_PRODUCT_ID"

        //手机IMEI
        params["deviceid"] = getMD5(getIMEI(BaseApplication.instance()))
        //设备类型，ios或者android
        params["devicetype"] = "android"
        //设备系统版本，（例如：Android4.0，IOS5.0）
        params.put("deviceos", "android" + Build.VERSION.RELEASE)
        //软件名称
        params.put("softname", BaseApplication.instance()!!.getString(R.string.app_name_en))
        //软件版本
        params.put("softversion", getVersionName(BaseApplication.instance()!!)!!)
        //语言
        if (TextUtils.equals(getCurrentLanguage(), "zh")) {
            params.put("language", "zh-cn")
        } else {
            params.put("language", "en")
        }
        //时间戳
        params.put("timestamp", getServerTime().toString())
        var temp = ""
        for ((key, value) in params) {
            temp = temp + key + "=" + value + "&"
        }
        // Same signing steps as initParamWithProductInfo, over this method's field set.
        temp = temp.substring(0, temp.lastIndex)
        params.put("datasign", getMD5(temp + "YOUR_SIGN_SALT"))

        return params
    }


    /**
     * 公共参数  -没有产品编号
     *
     * @param param
     * @return
     */

    fun initParamNoProductId(param: Map<*, *>): Map<String, Any> {
        // Same as initParam but without productid, and language is always "zh-cn" whatever the
        // locale.
        val params = TreeMap<String, Any>(
                object : Comparator<String> {
                    override fun compare(s1: String, s2: String): Int {
                        return s1.compareTo(s2)
                    }
                })
        params.putAll(param as MutableMap<out String, out Any>)

        //手机IMEI
        params.put("deviceid", getMD5(ProjectUtil.getIMEI(BaseApplication.instance())))
        //设备类型，ios或者android
        params.put("devicetype", "android")
        //设备系统版本，（例如：Android4.0，IOS5.0）
        params.put("deviceos", "android" + android.os.Build.VERSION.RELEASE)
        //软件名称
        params.put("softname", BaseApplication.instance()!!.getString(R.string.app_name_en))
        //软件版本
        params.put("softversion", getVersionName(BaseApplication.instance()!!)!!)
        //语言
        params.put("language", "zh-cn")
        //时间戳
        params.put("timestamp", getServerTime().toString())
        var temp = ""
        for ((key, value) in params) {
            temp = temp + key + "=" + value + "&"
        }
        temp = temp.substring(0, temp.lastIndex)
        params.put("datasign", ProjectUtil.getMD5(temp + "YOUR_SIGN_SALT"))

        return params
    }

    //判断是否安装微信
    fun isWeixinAvailable(context: Context): Boolean {
        // Initializes the shared WeChat API handle on first use; the !! below throws if it is
        // still null afterwards.
        if (LoginManager.mWxApi == null) {
            LoginManager.initWxApi()
        }
        val api = LoginManager.mWxApi
        return api!!.isWXAppInstalled
    }

    /*将秒转为日期格式*/
    fun timeStamp2Date(seconds: String?, format: String?): String {
        var format = format
        // Null, empty, or the literal text "null" all yield an empty string.
        if (seconds == null || seconds.isEmpty() || seconds == "null") {
            return ""
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss"
        }
        val sdf = SimpleDateFormat(format)
        // Appending "000" turns seconds into milliseconds, e.g. "1" becomes 1000 ms; non-numeric
        // input throws NumberFormatException, and formatting uses the default locale and time
        // zone.
        return sdf.format(Date(java.lang.Long.valueOf(seconds + "000")!!))
    }

    fun isWifiAvailable(): Boolean {
        val connectivityManager = BaseApplication.instance()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        // True only when the active network is connected and of Wi-Fi type.
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform dimension by name; a result of 0 means it was not found, and the
        // method then returns 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    fun getServerTime(): Long {
        // The stored offset in milliseconds is added to the device clock before dividing, e.g. an
        // offset of 3000 and a clock of 10000 give 13 seconds.
        return (SharedPreferencesUtil.getInstance().getLong(Constant.timeDifferential) + System.currentTimeMillis()) / 1000
    }

    fun getDELAY(): Int {
        return DELAY
    }

    /**
     * One timestamp shared by every caller, so a click anywhere in the app starts the window for
     * all of them.
     */
    private var lastClickTime: Long = 0

    fun isNotFastClick(): Boolean {
        var isOk = false
        val currentTime = System.currentTimeMillis()
        // Strictly greater, so a call exactly 500 ms later is rejected; only accepted calls move
        // the window, and rejected calls leave it in place.
        if (currentTime - lastClickTime > DELAY) {
            lastClickTime = currentTime
            isOk = true
        }
        return isOk
    }

    fun getDELAYSlow(): Int {
        return DELAYSlow
    }

    private var lastClickTimeSlow: Long = 0
    fun isNotFastClickSlow(): Boolean {
        var isOk = false
        val currentTime = System.currentTimeMillis()
        // Same rule as isNotFastClick, with a 1000 ms window and its own timestamp.
        if (currentTime - lastClickTimeSlow > DELAYSlow) {
            lastClickTimeSlow = currentTime
            isOk = true
        }
        return isOk
    }

    fun isMobileNO(mobiles: String?): Boolean {
        // Looser than REGEX_MOBILE: any 11 digits starting with 1 and then a digit from 3 to 9.
        val p = Pattern.compile("^1[3-9]\\d{9}$")
        val m = p.matcher(mobiles)
        return m.matches()

    }

    /*系统分享文本*/
    fun shareHtml(activity: Context, path: String) {
        var share_intent = Intent(Intent.ACTION_SEND)
        share_intent.type = "text/html"//设置分享内容的类型
        share_intent.putExtra(Intent.EXTRA_TEXT, path)//添加分享内容
        //创建分享的Dialog
        share_intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The text is sent as an EXTRA_TEXT extra under a text/html type and wrapped in a chooser
        // with the given title.
        share_intent = Intent.createChooser(share_intent, "分享到:")
        activity.startActivity(share_intent)
    }

    //调用系统分享文件
    fun systemShareFile(context: Context, path: String) {
        val file = File(path)
        if (Build.VERSION.SDK_INT >= 24) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        // Video is checked before image; anything else is shared with a wildcard type.
        when {
            FileUtils.isVideo(file) -> intent.type = "video/*"
            FileUtils.isImage(file) -> intent.type = "image/*"
            else -> intent.type = "*/*"
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }


    /**
     * 读取 ApplicationManifest.xml 中的中的meta-data 信息
     */
    fun readMetaDataFromApplication(key: String): String {
        var appKey = ""
        try {

            val appInfo = BaseApplication.instance!!.packageManager.getApplicationInfo(BaseApplication.instance!!.packageName, PackageManager.GET_META_DATA)
            // A key that is absent from the meta-data bundle yields an empty string; only
            // NameNotFoundException is caught.
            appKey = appInfo.metaData.getString(key) ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return appKey
    }

    fun getCurrentLanguage(): String? {
        // The ISO language code, e.g. "zh", which the initParam methods compare against.
        return Locale.getDefault().language
    }
}
