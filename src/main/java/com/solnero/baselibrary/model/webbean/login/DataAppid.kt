/*
 * Holds a required appid string together with a numeric code and message.
 */
package com.solnero.baselibrary.model.webbean.login

data class DataAppid(
    val appid: String,
    val code: Int,
    val message: String
)
