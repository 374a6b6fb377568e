package com.solnero.baselibrary.model.webbean.login

/**
 * 用户信息
 */
data class Userinfo(
    val accounttype: Int,
    val bindemail: String,
    val bindmobile: String,
    val createtime: Int,
    var head_portrait: String,
    val ispwd: Int,
    val lastloginip: String,
    val lastlogintime: Int,
    var nickname: String,
    val nowtime: Int,
    val uid: String,
    val username: String,
    val usertoken: String,
    val vip: List<VipItem>,


    val vip_deadline: Int,
    val vip_valid: Int,

    var virtual_money:Int
)
