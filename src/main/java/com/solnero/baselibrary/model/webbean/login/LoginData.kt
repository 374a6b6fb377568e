/*
 * Pairs a code and message with one required Userinfo, compared by value.
 */
package com.solnero.baselibrary.model.webbean.login

data class LoginData(
    val code: Int,
    val message: String,
    val userinfo: Userinfo
)
