/*
 * Carries a code, a message and a mutable ArrayList of Data, compared by value.
 */
package com.solnero.baselibrary.model.webbean.aedata

import java.util.ArrayList

data class TitleData(
    val code: Int,
    val data: ArrayList<Data>,
    val message: String
)
