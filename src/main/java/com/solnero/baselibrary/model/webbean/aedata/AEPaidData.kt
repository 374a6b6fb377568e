/*
 * Carries a numeric code, a message and a list of integers in user_paid.
 */
package com.solnero.baselibrary.model.webbean.aedata

data class AEPaidData(
        val code: Int,
        val message: String,
        val user_paid: List<Int>
)
