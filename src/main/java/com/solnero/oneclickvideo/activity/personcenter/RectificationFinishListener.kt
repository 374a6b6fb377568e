/*
 * When the verification flow finishes, re-fetches login and VIP data only if the stored flag says
 * the user is logged in, handing the result to a VipLoginObserver that updates the activity.
 */
package com.solnero.oneclickvideo.activity.personcenter

import com.hd.rectificationlib.config.RectificationConfig
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.util.SharedPreferencesUtil

class RectificationFinishListener(val activity: PersonCenterActivity) :
    RectificationConfig.RectificationListener {
    override fun finishListener() {
        //认证返回强制刷新登录状态
        val loggedIn = SharedPreferencesUtil.sharedPreferencesUtil.getBoolean(Constant.isLogin)
        if (loggedIn) {
            LoginManager.getVipData(VipLoginObserver(this))
        }

    }

}
