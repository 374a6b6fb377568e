/*
 * Holds a code, an integer favourite flag and a message; as a plain class, its instances compare
 * by identity.
 */
package com.solnero.baselibrary.model.webbean.aedata

class CheckFavouriteData(
        val code: Int,
        val is_favourite: Int,
        val message: String
)
