// Stand-in for SmartRefreshLayout version 1's header package: MaterialHeader is handed on to the
// served version 2; version 2 has no PhoenixHeader, so it is a material header with a wave.
package com.scwang.smartrefresh.header

import android.content.Context
import android.graphics.Color

typealias MaterialHeader = com.scwang.smart.refresh.header.MaterialHeader

class PhoenixHeader(context: Context) : com.scwang.smart.refresh.header.MaterialHeader(context) {
    init {
        setShowBezierWave(true)
        setColorSchemeColors(Color.parseColor("#FF8A00"), Color.parseColor("#E53935"))
    }
}
