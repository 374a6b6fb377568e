/*
 * Holds an image, link and title as three required strings; equality compares all three.
 */
package com.solnero.baselibrary.model.webbean.aedata

data class Share(
    val image: String,
    val link: String,
    val title: String
)
