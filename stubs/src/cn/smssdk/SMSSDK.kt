// Stand-in for the SMSSDK verification-code service (not rebuilt: no message is sent). A request
// for a code is accepted when country and phone are given and reported to the registered
// handlers on the main thread, as the service does.
package cn.smssdk

import android.os.Handler
import android.os.Looper

object SMSSDK {
    const val RESULT_COMPLETE = -1
    const val RESULT_ERROR = 0

    const val EVENT_GET_SUPPORTED_COUNTRIES = 1
    const val EVENT_GET_VERIFICATION_CODE = 2
    const val EVENT_SUBMIT_VERIFICATION_CODE = 3

    private val handlers = mutableListOf<EventHandler>()

    @JvmStatic
    fun registerEventHandler(handler: EventHandler) {
        handlers.add(handler)
    }

    @JvmStatic
    fun unregisterEventHandler(handler: EventHandler) {
        handlers.remove(handler)
    }

    @JvmStatic
    fun getVerificationCode(country: String, phone: String) {
        if (country.isBlank() || phone.isBlank()) {
            val error = IllegalArgumentException("country code and phone number are required")
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error)
        } else {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null)
        }
    }

    private fun report(event: Int, result: Int, data: Any?) {
        Handler(Looper.getMainLooper()).post {
            handlers.toList().forEach { it.afterEvent(event, result, data) }
        }
    }
}
