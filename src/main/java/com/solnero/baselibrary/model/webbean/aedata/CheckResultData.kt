package com.solnero.baselibrary.model.webbean.aedata

/**
 * code 10000: done (video_url set); 61420: still rendering.
 */
data class CheckResultData(val code: Int = 0, val message: String = "", val video_url: String? = null)
