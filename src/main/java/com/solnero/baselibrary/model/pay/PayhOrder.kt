package com.solnero.baselibrary.model.pay

/**
 * paygateway is the order string handed to the Alipay client.
 */
data class PayhOrder(val code: Int = 0, val message: String = "", val orderno: String = "", val paygateway: String = "")
