/*
 * Selects WeChat as the payment method whenever its view is clicked. It clears the activity's
 * isAliPay flag and gives the WeChat row the selected background and check mark. The Alipay row
 * gets the unselected ones, and the click is then reported to Sensors auto-tracking.
 */
package com.solnero.oneclickvideo.activity.webactivity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.solnero.oneclickvideo.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class VipPayMethodClickListener(
    private val activity: VipActivity,
    private val wechatRelativelayout: RelativeLayout,
    private val alipayRelativelayout: RelativeLayout,
    private val wechatSelectImageview: ImageView,
    private val alipaySelectImageview: ImageView
) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        // VipActivityHandler passes this flag to PayManager when it checks the order state.
        activity.isAliPay = false
        wechatRelativelayout.setBackgroundResource(R.drawable.pay_selected)
        alipayRelativelayout.setBackgroundResource(R.drawable.pay_unselected)
        wechatSelectImageview.visibility = View.VISIBLE
        alipaySelectImageview.visibility = View.INVISIBLE
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
