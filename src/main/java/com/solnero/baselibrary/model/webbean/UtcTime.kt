/*
 * Holds a numeric code and a UTC time as a Long, both defaulting to zero.
 */
package com.solnero.baselibrary.model.webbean

data class UtcTime(val code: Int = 0, val utctime:Long = 0L)
