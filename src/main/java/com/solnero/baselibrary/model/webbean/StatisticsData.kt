/*
 * Pairs a numeric code and a message with an untyped list of data items.
 */
package com.solnero.baselibrary.model.webbean

data class StatisticsData(
        val code: Int,
        val data: List<Any>,
        val msg: String
)
