// Stand-in for the SMSSDK verification-code service: receives its results.
package cn.smssdk

open class EventHandler {
    open fun afterEvent(event: Int, result: Int, data: Any?) {}
}
