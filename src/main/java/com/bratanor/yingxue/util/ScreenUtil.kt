package com.bratanor.yingxue.util

import com.bratanor.yingxue.app.App

object ScreenUtil {
    fun getScreenHeight() = App.context.resources.displayMetrics.heightPixels
}
