/*
 * Loads one video's details and a list of recommended videos, and toggles the viewer's collect,
 * follow, like and dislike state for that video through RxHttp requests. Every request is tied to
 * this view model with lifeOnMain, so results arrive on the main thread and LiveData values can be
 * assigned directly. The toggle methods read videoDetail.value with !!, so videoDetail() must have
 * delivered a result before any of them is called. On success a toggle flips a flag on the same
 * VideoDetail object and reassigns it to notify observers. On failure ErrorInfo shows the error
 * and the state stays as it was.
 */
package com.bratanor.yingxue.ui.video

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.ToastUtils
import com.bratanor.yingxue.R
import com.bratanor.yingxue.base.BaseViewModel
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.rxjava.rxlife.lifeOnMain

import rxhttp.wrapper.param.RxHttp

class VideoDetailViewModel(app: Application) : BaseViewModel(app) {
    /**
     * Holds the one VideoDetail object that every toggle mutates in place and then reassigns.
     */
    val videoDetail = MutableLiveData<VideoDetail>()
    var videoDetailTemp: VideoDetail? = null
    val recommendList = MutableLiveData<List<VideoDetail>>()

    /**
     * 获取视频详情
     */
    fun videoDetail(usercode: String?, homeid: Int) {
        RxHttp.get(Url.videoDetail)
            .add("usercode", usercode)
            .add("homeid", homeid)
            .asResponse(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({
                // Replaces the whole detail, so flags flipped earlier on the old object no longer
                // apply.
                videoDetail.value = it
            }) {
                ErrorInfo(it).show()
            }
    }

    /**
     * 收藏
     */
    fun collectOrUncollect(usercode: String, videoId: Int) {
        // Throws NullPointerException if called before videoDetail() has set a value.
        val detail = videoDetail.value!!
        val url =
            if (detail.isCollect) Url.uncollect else Url.collect
        RxHttp.postForm(url)
            .add("usercode", usercode)
            .add("homeid", videoId)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                // apply flips the flag on the shared object, and reassigning it makes observers
                // see the change even though it is the same instance.
                videoDetail.value = detail.apply { isCollect = !detail.isCollect }
                // The flag is read after the flip, so collecting (false to true) shows the
                // collected message.
                ToastUtils.showShort(if (detail.isCollect) R.string.collected else R.string.canceled)
            }) {
                ErrorInfo(it).show()
            }
    }

    /**
     * 关注
     */
    fun followOrUnfollow(folluser: String, usercode: String) {
        val detail = videoDetail.value!!
        val isFollow = detail.isFollow
        // The endpoint is chosen from the state before the request, so a follow request is sent
        // when isFollow is false.
        val url = if (isFollow) Url.unfollow else Url.follow
        RxHttp.postForm(url)
            .add("folluser", folluser)
            .add("usercode", usercode)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                videoDetail.value = detail.apply { this.isFollow = !detail.isFollow }
                ToastUtils.showShort(if (detail.isFollow) R.string.followed else R.string.unfollowed)
            }) {
                ErrorInfo(it).show()
            }
    }

    /**
     * 点赞
     */
    fun likeOrUnlike(folluser: String, videoId: Int) {
        val detail = videoDetail.value!!
        // A disliked video is first un-disliked. That request is not awaited, and the like request
        // below is sent right after it.
        if (!detail.isLike && detail.isDislike) {
            //踩时不可点赞,先取消踩
            RxHttp.postForm(Url.undislike)
                .add("userid", folluser)
                .add("homeid", videoId)
                .asResponse(Empty::class.java)
                .lifeOnMain(this)
                .subscribe({
                    videoDetail.value = detail.apply { isDislike = !detail.isDislike }
                }) {
                    ErrorInfo(it).show()
                }
        }
        // The URL is chosen from isLike as read before either response arrives.
        RxHttp.postForm(if (detail.isLike) Url.unlike else Url.like)
            .add("userid", folluser)
            .add("homeid", videoId)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                videoDetail.value = detail.apply {
                    isLike = !detail.isLike
                    // isLike has already been flipped here, so with dzsl at 10, liking gives
                    // isLike true and dzsl 11, while unliking gives dzsl 9.
                    if (detail.isLike)
                        dzsl += 1
                    else
                        dzsl -= 1
                }
            }) {
                ErrorInfo(it).show()
            }
    }

    /**
     * 踩
     */
    fun dislikeOrUndislike(folluser: String, videoId: Int) {
        val detail = videoDetail.value!!
        // A liked video is first unliked, which lowers dzsl by one, before the dislike request
        // goes out without waiting for it.
        if (!detail.isDislike && detail.isLike) {
            //点赞时不可踩，所以先取消点赞
            RxHttp.postForm(Url.unlike)
                .add("userid", folluser)
                .add("homeid", videoId)
                .asResponse(Empty::class.java)
                .lifeOnMain(this)
                .subscribe({
                    videoDetail.value = detail.apply {
                        isLike = !detail.isLike
                        if (detail.isLike)
                            dzsl += 1
                        else
                            dzsl -= 1
                    }
                }) {
                    ErrorInfo(it).show()
                }
        }
        // dzsl is left unchanged because it changes only with the like state.
        RxHttp.postForm(if (detail.isDislike) Url.undislike else Url.dislike)
            .add("userid", folluser)
            .add("homeid", videoId)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                videoDetail.value = detail.apply { isDislike = !detail.isDislike }
            }) {
                ErrorInfo(it).show()
            }
    }

    /**
     * 添加历史记录
     */
    fun addHistory(usercode: String, videoId: Int) {
        RxHttp.postForm(Url.addHistory)
            .add("usercode", usercode)
            .add("homeid", videoId)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                // Success only writes a log line and does not change any LiveData.
                log("添加历史记录===$videoId")
            }) {
                ErrorInfo(it).show()
            }
    }

    /**
     * 获取推荐列表
     */
    fun recommendList(usercode: String?, classcode: String, videoId: Int) {
        // A null usercode is sent as an empty string here, while videoDetail() passes its nullable
        // usercode straight through.
        RxHttp.get(Url.recommendList)
            .add("usercode", usercode ?: "")
            .add("classcode", classcode)
            .add("homeid", videoId)
            .asResponseList(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({
                recommendList.value = it
            }) {
                ErrorInfo(it).show()
            }
    }
}
