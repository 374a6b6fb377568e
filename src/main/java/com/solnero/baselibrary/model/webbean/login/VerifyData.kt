/*
 * Serializable five-field record; every field has a default, so it can be built with no arguments.
 */
package com.solnero.baselibrary.model.webbean.login

import java.io.Serializable

data class VerifyData(
    val code: Int = 0,
    val tasktag: String = "",
    val tasktoken: String = "",
    val message: String = "",
    val timestamp: String = ""
) : Serializable
