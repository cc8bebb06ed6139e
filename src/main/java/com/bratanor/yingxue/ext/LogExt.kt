/*
 * Logging shortcuts on any receiver that stringify the message and write it under one fixed tag.
 */
package com.bratanor.yingxue.ext

import android.util.Log

const val TAG = "LogExt"

/**
 * The plain form logs at info level.
 */
fun Any.log(msg: Any) { logi(msg) }
fun Any.logv(msg: Any) { Log.v(TAG, msg.toString()) }
fun Any.logd(msg: Any) { Log.d(TAG, msg.toString()) }
fun Any.logi(msg: Any) { Log.i(TAG, msg.toString()) }
fun Any.logw(msg: Any) { Log.w(TAG, msg.toString()) }
fun Any.loge(msg: Any) { Log.e(TAG, msg.toString()) }
