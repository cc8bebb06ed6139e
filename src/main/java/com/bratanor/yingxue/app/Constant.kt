package com.bratanor.yingxue.app

/**
 * Holds the Bugly app id that App.onCreate passes to CrashReport, plus string keys whose values
 * equal their own names, so no two keys collide.
 */
object Constant {

    const val BUGLY_APPID = "YOUR_BUGLY_APP_ID"

    const val COMMENT_ID = "COMMENT_ID"
    const val PARENT_COMMENT_ID = "PARENT_COMMENT_ID"
    const val VIDEO_ID = "VIDEO_ID"
    const val USER_ID = "USER_ID"
    const val PATH = "PATH"
    const val CATEGORY = "CATEGORY"
    const val IMG = "IMG"

    const val USER = "USER"
    const val VIDEO_DETAIL = "VIDEO_DETAIL"
    const val VIDEO_DETAIL_TEMP = "VIDEO_DETAIL_TEMP"
}
