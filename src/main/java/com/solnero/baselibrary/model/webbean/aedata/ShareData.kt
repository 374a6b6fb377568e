/*
 * Wraps one Share with a code and message; as a plain class, equality is by identity.
 */
package com.solnero.baselibrary.model.webbean.aedata

class ShareData (
    val code: Int,
    val message: String,
    val share: Share
)
