// Stand-in for the SuperPlayer video view's model: what to play.
package com.tencent.liteav.demo.play

class SuperPlayerModel {
    var url: String = ""
    var title: String = ""
}
