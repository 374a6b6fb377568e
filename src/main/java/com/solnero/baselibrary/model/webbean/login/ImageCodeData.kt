/*
 * Holds only a code and message, defaulting to 0 and empty, and is Serializable.
 */
package com.solnero.baselibrary.model.webbean.login

import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor for this
 * class.
 */
data class ImageCodeData(
    val code: Int = 0,
    val message: String = ""
) : Serializable
