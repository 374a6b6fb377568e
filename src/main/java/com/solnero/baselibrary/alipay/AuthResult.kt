package com.solnero.baselibrary.alipay

/**
 * An auth answer: resultStatus and memo, and inside result the '&'-separated result_code and
 * auth_code (removeBrackets drops the quotes around each value).
 */
class AuthResult(rawResult: Map<String, String>?, removeBrackets: Boolean) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val memo: String? = rawResult?.get("memo")
    val result: String? = rawResult?.get("result")
    val resultCode: String?
    val authCode: String?

    init {
        val parts = result?.split("&").orEmpty().map { it.substringBefore("=") to it.substringAfter("=", "") }.toMap()
        fun value(key: String) = parts[key]?.let { if (removeBrackets) it.removeSurrounding("\"") else it }
        resultCode = value("result_code")
        authCode = value("auth_code")
    }
}
