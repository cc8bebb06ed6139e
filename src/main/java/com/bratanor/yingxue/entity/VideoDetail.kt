/*
 * Holds one video's details together with the current user's collect, follow, like and dislike
 * state, which is stored as Int flags. Boolean properties read and write those flags, so callers
 * can use true and false while the stored fields stay 0 or 1. The class implements Serializable.
 */
package com.bratanor.yingxue.entity

import java.io.Serializable

data class VideoDetail(
    var Id:Int,// 视频Id
    var title:String,// 视频标题
    var address:String,// 视频地址
    var size:String,// 视频大小
    var remake:String,// 视频备注
    var classcode:String,// 视频从属的分类id
    var classname:String,// 视频从属的分类名称
    var subuser:String,// 视频创作者id
    var subname:String,// 视频创作者名称
    var cover:String,// 视频封面图地址
    var headpir:String,// 视频创作者头像图片地址
    var portrait:Int,// 视频是否为竖屏的 0为横屏视频，1为竖屏视频
    var sc:Int,// 该视频是否被用户收藏
    var gz:Int,// 用户是否已关注视频创作者
    var dz:Int,// 用户是否已点赞该视频
    var bxh:Int,// 用户是否已将该视频设置为不喜欢
    var dzsl:Int,// 该视频点赞的总数
    var plsl:Int,//该视频评论的总数
    var play:Int,// 视频的播放总数
    var isSelect:Boolean,// 是否被选中（编辑模式使用)
    var scsj:String,// 收藏视频的当前时间
    var wattime:String// 视频名字后面小范围的观看时间
   ): Serializable {
    /**
     * Exposes Id under a lowercase name. JvmName makes the Java getter id(), so it does not clash
     * with the getId() generated for Id.
     */
    val id: Int @JvmName("id") get() = Id
    /**
     * Only exactly 1 reads as true, so dz = 2 reads as false. Setting it writes 0 or 1.
     */
    var isLike:Boolean
        get() {
            return dz == 1
        }
        set(value) {
            dz = if (value) {
                1
            } else {
                0
            }
        }
   /**
    * Uses the same 1-means-true mapping, on sc.
    */
   var isCollect:Boolean
       get() {
           return sc == 1
       }
       set(value) {
           sc = if (value) {
               1
           } else {
               0
           }
       }
    var isFollow:Boolean
        get() {
            return gz == 1
        }
        set(value) {
            gz = if (value) {
                1
            } else {
                0
            }
        }
    var isDislike:Boolean
        get() {
            return bxh == 1
        }
        set(value) {
            bxh = if (value) {
                1
            } else {
                0
            }
        }
}
