/*
 * Holds a numeric code, a message and a paid flag kept as a String.
 */
package com.solnero.baselibrary.model.webbean.aedata

data class CheckPaidData(
        val code: Int,
        val is_paid: String,
        val message: String
)
