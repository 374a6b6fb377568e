/*
 * Holds a numeric code and a message; the defaults allow construction with no arguments.
 */
package com.solnero.baselibrary.model.webbean

data class BaseData(val code: Int = 0, val message:String = "")
