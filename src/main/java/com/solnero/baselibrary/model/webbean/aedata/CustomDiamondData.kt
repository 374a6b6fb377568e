/*
 * Holds a numeric code, a message and an integer amount of remaining virtual money.
 */
package com.solnero.baselibrary.model.webbean.aedata

data class CustomDiamondData(
        val code: Int,
        val remain_virtual_money: Int,
        val message: String
)
