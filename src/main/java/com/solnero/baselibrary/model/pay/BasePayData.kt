package com.solnero.baselibrary.model.pay

/**
 * paypack is opaque to the app: it is sent back as orderpackinfo when an order is made.
 */
data class BasePayData(val code: Int = 0, val message: String = "", val paypack: String = "")
