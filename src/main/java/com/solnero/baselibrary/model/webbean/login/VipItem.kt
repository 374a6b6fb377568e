/*
 * Holds three zero-defaulted numbers; Userinfo keeps a list of these in vip.
 */
package com.solnero.baselibrary.model.webbean.login

data class VipItem(
    val auth_type: Int = 0,
    val auth_value: Long = 0,
    val id: Int = 0
)
