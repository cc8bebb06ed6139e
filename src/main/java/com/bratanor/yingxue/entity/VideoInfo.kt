/*
 * Bundles a video's cover Bitmap with its duration and portrait flag.
 */
package com.bratanor.yingxue.entity

import android.graphics.Bitmap

data class VideoInfo(
    // 视频封面
    var corver: Bitmap,
    // 视频时长
    var duration: Long,
    // 纵向视频
    var portrait: Int
)
