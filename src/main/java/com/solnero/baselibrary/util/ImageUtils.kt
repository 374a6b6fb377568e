package com.solnero.baselibrary.util

import android.util.Base64
import java.io.File

object ImageUtils {
    /** The whole file's bytes in Base64, without line breaks. */
    fun imageToBase64(path: String): String {
        return Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
    }
}
