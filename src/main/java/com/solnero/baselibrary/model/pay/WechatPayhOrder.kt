/*
 * Order answer for WeChat Pay. payappurl carries the app-pay parameters, and package is backquoted
 * because it is a Kotlin keyword.
 */
package com.solnero.baselibrary.model.pay

data class WechatPayhOrder(val code: Int = 0, val message: String = "", val orderno: String = "", val payappurl: PayAppUrl) {
    data class PayAppUrl(
        val appid: String?,
        val partnerid: String?,
        val prepayid: String?,
        val `package`: String?,
        val noncestr: String?,
        val timestamp: String?,
        val sign: String?
    )
}
