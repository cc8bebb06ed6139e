// Stand-in for the SuperPlayer video view's shared settings.
package com.tencent.liteav.demo.play

class SuperPlayerGlobalConfig private constructor() {
    var enableFloatWindow = true

    /** 0 = landscape video, 1 = portrait video. */
    var portrait = 0

    companion object {
        private val instance = SuperPlayerGlobalConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
