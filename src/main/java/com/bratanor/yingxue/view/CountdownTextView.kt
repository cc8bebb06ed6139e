package com.bratanor.yingxue.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 发送验证码按钮: startCountdown 后按秒倒数并禁用自己, 倒数结束才能再次发送
 */
class CountdownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var label: CharSequence = ""
    private var remaining = 0

    private val tick = object : Runnable {
        override fun run() {
            if (remaining > 0) {
                text = "${remaining--}s"
                postDelayed(this, 1000)
            } else {
                text = label
                isEnabled = true
            }
        }
    }

    fun startCountdown(seconds: Int = 60) {
        if (remaining == 0 && isEnabled) label = text
        removeCallbacks(tick)
        isEnabled = false
        remaining = seconds
        tick.run()
    }
}
