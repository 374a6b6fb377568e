/*
 * Holds ten String fields, including an icon plus separate checked and unchecked icons; count, id
 * and updatetime are Strings too, so callers must convert them before doing arithmetic.
 */
package com.solnero.baselibrary.model.webbean.aedata

data class Data(
        val appkey: String,
        val count: String,
        val icon: String,
        val icon_checked: String,
        val icon_unchecked: String,
        val id: String,
        val name: String,
        val name_en: String,
        val type: String,
        val updatetime: String
)
