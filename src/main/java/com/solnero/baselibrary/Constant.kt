package com.solnero.baselibrary

import android.os.Environment
import com.solnero.baselibrary.api.BaseApi
import java.io.File

/**
 * Preference keys, the web pages the app opens and its save folders.
 */
object Constant {
    val isLogin = "isLogin"
    val loginType = "loginType"
    val phoneNum = "phoneNum"
    val token = "token"
    val uid = "uid"
    val nicename = "nicename"
    val headimgurl = "headimgurl"
    val isAuth = "isAuth"
    val authValue = "authValue"
    val timeDifferential = "timeDifferential"
    val historyKey = "historyKey"

    // The pages live on the API host, so the base-URL setting moves them too.
    private val web get() = BaseApi.apiHost() + "/web/"
    val vip_url get() = web + "vip.html"
    val vip_url_half get() = web + "vip_half.html"
    val userRulesURL get() = web + "terms.html"
    val privateURL get() = web + "privacy.html"
    val logout get() = web + "logout.html"
    val feedback get() = web + "feedback.html?soft_name="

    private val root get() = BaseApplication.instance()?.getExternalFilesDir(null) ?: Environment.getExternalStorageDirectory()
    val AEVideoSavePath: String get() = File(root, "OneClickVideo").path
    val RDCatch: String get() = File(root, "RDCatch").path

    enum class LoginType(val type: String) {
        QQ("qq"), Wechat("wechat"), Phone("phone")
    }
}
