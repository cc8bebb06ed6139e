// Stand-in for the SuperPlayer video view (not rebuilt: it plays nothing). It lets the app's code
// run: it shows as text what it was asked to play and keeps the play state and mode the screen reads.
package com.tencent.liteav.demo.play

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class SuperPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnSuperPlayerViewCallback {
        fun onStartFullScreenPlay()
        fun onStopFullScreenPlay()
        fun onClickFloatCloseBtn()
        fun onClickSmallReturnBtn()
        fun onStartFloatWindowPlay()
    }

    /** 0 = idle, 1 = playing, 2 = paused. */
    var playState = 0
        private set

    /** 1 = window, 2 = full screen, 3 = float window. */
    var playMode = 1
        private set

    private val textView = TextView(context).apply { gravity = Gravity.CENTER }
    private var model: SuperPlayerModel? = null
    private var callback: OnSuperPlayerViewCallback? = null

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPlayerViewCallback(callback: OnSuperPlayerViewCallback?) {
        this.callback = callback
    }

    fun playWithModel(model: SuperPlayerModel) {
        this.model = model
        playState = 1
        show()
    }

    fun requestPlayMode(mode: Int) {
        playMode = mode
    }

    fun onResume() {
        if (model != null) {
            playState = 1
            show()
        }
    }

    fun onPause() {
        if (playState == 1) {
            playState = 2
            show()
        }
    }

    fun resetPlayer() {
        model = null
        playState = 0
        show()
    }

    fun release() {
        callback = null
    }

    private fun show() {
        val m = model
        textView.text = when {
            m == null -> ""
            playState == 2 -> "Paused: ${m.title}\n${m.url}"
            else -> "Playing: ${m.title}\n${m.url}"
        }
    }
}
