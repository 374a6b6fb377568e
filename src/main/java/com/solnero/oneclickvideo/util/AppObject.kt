/*
 * Connects the video editor's callbacks to the app's account state and its login, VIP, diamond and
 * export dialogs. Login and VIP checks read the cached LoginManager.loginData, and the login check
 * also needs the saved login flag. The diamond dialog first checks the cached balance, then asks
 * PayManager to charge, and on success writes the server's remaining balance back into the cache
 * before telling the DiamondCallBack. The export dialog records the watermark choice in
 * RDUtil.haveWater just before it asks the editor activity to export, and showVipDialog stores the
 * template flag in AEManager before showing its dialog.
 */
package com.solnero.oneclickvideo.util

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.dordavia.AEDetailActivity
import com.dordavia.solnero.mycallback.AppCallBack
import com.dordavia.solnero.mycallback.DiamondCallBack
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.manager.PayManager
import com.solnero.baselibrary.model.webbean.aedata.CustomDiamondData
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.personcenter.LoginActivity
import com.solnero.oneclickvideo.activity.webactivity.VipActivity
import com.solnero.oneclickvideo.manager.AEManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** The app's side of the editor: account state, and the login, VIP, diamond and free-export dialogs. */
object AppObject : AppCallBack {
    /** Diamonds one template (or one watermark-free export) costs on the server. */
    const val DIAMOND_COST = 50

    /**
     * Only vip_valid equal to 1 counts, and missing login data or user info gives false.
     */
    override fun isVip() = LoginManager.loginData?.userinfo?.vip_valid == 1

    /**
     * The saved flag and the in-memory login data must agree, so a stored flag with no loaded data
     * still reads as logged out.
     */
    override fun isLogin() =
        SharedPreferencesUtil.getInstance().getBoolean(Constant.isLogin) && LoginManager.loginData != null

    override fun showLoginDialog(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(R.string.app_dialog_login)
            .setNegativeButton(R.string.app_dialog_cancel, null)
            .setPositiveButton(R.string.app_dialog_go_login) { _, _ ->
                context.startActivity(Intent(context, LoginActivity::class.java))
            }.show()
    }

    override fun showVipDialog(context: Context, isVipTemplate: Boolean) {
        // The flag is stored before the dialog appears, so it stays set even if the user cancels.
        AEManager.CuttentAeIsVipTemplate = isVipTemplate
        AlertDialog.Builder(context)
            .setMessage(if (isVipTemplate) R.string.app_dialog_vip_template else R.string.app_dialog_buy)
            .setNegativeButton(R.string.app_dialog_cancel, null)
            .setPositiveButton(R.string.app_dialog_open_vip) { _, _ ->
                LoginManager.setFromLoginActivity(false)
                context.startActivity(Intent(context, VipActivity::class.java).putExtra("url", Constant.vip_url))
            }.show()
    }

    override fun showDiamondDialog(context: Context, isVip: Boolean, aeId: String, callBack: DiamondCallBack) {
        // Missing login data counts as zero diamonds; for example a null userinfo gives 0 < 50 and
        // takes the shortage path.
        val money = LoginManager.loginData?.userinfo?.virtual_money ?: 0
        if (money < DIAMOND_COST) {
            Toast.makeText(context, R.string.string_diamond_lack, Toast.LENGTH_SHORT).show()
            // With a balance of 30, the user sees the shortage toast, the callback gets false, and
            // then the VIP dialog opens with the caller's isVip as its template flag.
            callBack.callback(false)
            return showVipDialog(context, isVip)
        }
        // The dialog cannot be cancelled, so a back press or an outside touch cannot close it
        // without a button reporting to the callback.
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.app_dialog_spend, DIAMOND_COST) + "\n" +
                    context.getString(R.string.string_diamond_value, "" + money))
            .setCancelable(false)
            .setNegativeButton(R.string.app_dialog_cancel) { _, _ -> callBack.callback(false) }
            .setPositiveButton(R.string.app_dialog_spend_ok) { _, _ ->
                PayManager.customDiamond(aeId, "0", object : Observer<CustomDiamondData> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {}
                    // A network or parsing failure shows the payment-failure toast and reports
                    // false.
                    override fun onError(e: Throwable) {
                        Toast.makeText(context, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                        callBack.callback(false)
                    }
                    override fun onNext(data: CustomDiamondData) {
                        // On code 10000 the cached balance becomes the server's remaining amount,
                        // so the next balance check uses it without reloading the account.
                        if (data.code == 10000) {
                            LoginManager.loginData?.userinfo?.virtual_money = data.remain_virtual_money
                            callBack.callback(true)
                        } else {
                            // Codes 64001 and 64002 show the local shortage text, and any other
                            // code shows the server's own message.
                            Toast.makeText(context, if (data.code == 64001 || data.code == 64002)
                                context.getString(R.string.string_diamond_lack) else data.message, Toast.LENGTH_SHORT).show()
                            callBack.callback(false)
                        }
                    }
                })
            }.show()
    }

    /** Free with the watermark, or without it for diamonds (charged once the video is made). */
    override fun showFreeExportDialog(context: Context, aeId: String, isVipTemplate: Boolean) {
        // The cast throws ClassCastException unless the dialog is opened from the editor activity
        // itself.
        val editor = context as AEDetailActivity
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.app_dialog_free_export, DIAMOND_COST))
            .setNeutralButton(R.string.app_dialog_cancel, null)
            .setNegativeButton(R.string.app_dialog_with_watermark) { _, _ ->
                RDUtil.haveWater = true
                // haveWater is set just before the export call, so it always matches the argument
                // passed.
                editor.exportRdVideo(true)
            }
            .setPositiveButton(R.string.app_dialog_no_watermark) { _, _ ->
                when {
                    // Without login the user only gets the login dialog, and nothing is exported.
                    !isLogin() -> showLoginDialog(context)
                    (LoginManager.loginData?.userinfo?.virtual_money ?: 0) < DIAMOND_COST -> {
                        Toast.makeText(context, R.string.string_diamond_lack, Toast.LENGTH_SHORT).show()
                        showVipDialog(context, isVipTemplate)
                    }
                    else -> {
                        RDUtil.haveWater = false
                        editor.exportRdVideo(false)
                    }
                }
            }.show()
    }
}
