// Stand-in for the Matisse media picker: the media kinds the picker can be asked for.
package com.zhihu.matisse

import java.util.EnumSet

enum class MimeType(val mimeType: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), WEBP("image/webp"),
    MP4("video/mp4"), THREEGPP("video/3gpp"), MKV("video/x-matroska"), WEBM("video/webm");

    companion object {
        fun ofImage(): Set<MimeType> = EnumSet.of(JPEG, PNG, GIF, WEBP)
        fun ofVideo(): Set<MimeType> = EnumSet.of(MP4, THREEGPP, MKV, WEBM)
    }
}
