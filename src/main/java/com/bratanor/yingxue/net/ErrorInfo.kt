/*
 * Turns a failed request's throwable into a user-facing message, picked once in the constructor by
 * exception type, and shows it as a toast on demand. Network failures map to fixed string
 * resources, HTTP status exceptions are matched on their message text as a status code, and parse
 * exceptions carry a numeric code plus the text to show. Code 99999 also clears the stored user
 * and posts the result to App.user. The show overloads use a fallback text only when the chosen
 * message is empty.
 */
package com.bratanor.yingxue.net

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonSyntaxException
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.util.SPUtil
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

class ErrorInfo(private val throwable: Throwable) {
    /**
     * Kept for any throwable not matched below and for status codes not listed, such as 502.
     */
    private var errorMsg = getString(R.string.unknown_error)
    private var errorCode: Int? = null

    init {
        when (throwable) {
            is UnknownHostException -> errorMsg =
                if (NetworkUtils.isConnected()) getString(R.string.network_unavailable) else getString(
                    R.string.network_none
                )
            is SocketTimeoutException -> errorMsg = getString(R.string.network_time_out)
            is ConnectException -> errorMsg = getString(R.string.network_doesnt_work)
            is HttpStatusCodeException -> {
                // Compared as exact strings, so only these seven codes change the message; 504
                // reuses the timeout text.
                when (throwable.localizedMessage) {
                    "400" -> errorMsg = getString(R.string.server_dont_understand_request)
                    "403" -> errorMsg = getString(R.string.request_forbidden)
                    "404" -> errorMsg = getString(R.string.http_not_found)
                    "405" -> errorMsg = getString(R.string.method_not_allowed)
                    "416" -> errorMsg = getString(R.string.request_out_of_range)
                    "500" -> errorMsg = getString(R.string.internal_server_error)
                    "504" -> errorMsg = getString(R.string.network_time_out)
                }
            }
            is JsonSyntaxException -> errorMsg = getString(R.string.parse_fail)
            is ParseException -> {
                // The localized message is read as the numeric code; text that is not a number
                // makes toInt throw from this constructor.
                errorCode = throwable.localizedMessage?.toInt()
                // 99999: the stored user is cleared
                errorCode?.takeIf { 99999 == it }?.run { App.user.postValue(SPUtil.setUser(null)) }
                // The exception's message replaces the default; the localized message is used only
                // when that leaves an empty string.
                throwable.message?.let { errorMsg = it }
                if (errorMsg.isEmpty()) throwable.localizedMessage?.let { errorMsg = it }
            }
        }
    }

    fun show() {
        // With no caller fallback, an empty message falls back to the throwable's own message.
        ToastUtils.showShort(if (errorMsg.isEmpty()) throwable.message else errorMsg)
    }

    fun show(standbyMsg: String) {
        ToastUtils.showShort(if (errorMsg.isEmpty()) standbyMsg else errorMsg)
    }

    fun show(standbyMsg: Int) {
        ToastUtils.showShort(if (errorMsg.isEmpty()) getString(standbyMsg) else errorMsg)
    }

    /**
     * Resolves through App.context, so no Activity is needed to build or show the message.
     */
    fun getString(id: Int): String = App.context.getString(id)
}
