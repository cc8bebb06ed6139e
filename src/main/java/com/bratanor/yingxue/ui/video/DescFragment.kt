/*
 * Shows the description pane of a video screen. It fills the uploader, title, description, play
 * and like counts, and the like, collect, dislike and follow states, first from the cached
 * `videoDetailTemp`, then again whenever `videoDetail` emits. Each emission also requests a
 * recommendation list, which fills the list below. The view model is scoped to the host activity,
 * so other fragments of that activity get the same instance and state. Clicks go through
 * `onClick`: guests may only open the uploader's homepage, while the toggle and share actions need
 * a user.
 */
package com.bratanor.yingxue.ui.video

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import cn.sharesdk.onekeyshare.OnekeyShare
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.RecommendAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.ext.formatTime
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.loadCircle
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.ui.UserHomepageActivity
import kotlinx.android.synthetic.main.fragment_desc.*

class DescFragment : BaseFragment() {

    // Scoped to the activity through `requireActivity()`, so it may only be accessed after the
    // fragment is attached.
    private val vm by lazy {
        ViewModelProviders.of(requireActivity()).get(VideoDetailViewModel::class.java)
    }

    val mAdapter = RecommendAdapter(R.layout.item_recommend)

    override fun initData() {

    }

    override fun initView() {
        initListener(
            followTV, likeLL, dislikeLL,
            collectLL, shareLL, portraitIV, userTV, timeTV
        )

        recyclerRV.run {
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
            isNestedScrollingEnabled = false
            isFocusableInTouchMode = false

            // Shown whenever the adapter holds no items, including before the first recommendation
            // result arrives.
            mAdapter.setEmptyView(R.layout.layout_empty, recyclerRV)
            mAdapter.setOnItemClickListener { _, _, position ->
                val intent = Intent(context, VideoDetailActivity::class.java)
                // The tapped item is sent both as an id and whole, under the key for the temporary
                // detail, and the new screen is opened through `goto`.
                intent.putExtra(Constant.VIDEO_ID, mAdapter.getItem(position)?.id)
                intent.putExtra(Constant.VIDEO_DETAIL_TEMP, mAdapter.getItem(position))
                goto(intent)
            }
            adapter = mAdapter
        }

        // When no temporary detail exists, the views stay unset until `videoDetail` emits.
        vm.videoDetailTemp?.run {
            portraitIV.loadCircle(headpir, R.drawable.ic_portrait)

            userTV.text = subname
            timeTV.text = scsj.formatTime()
            titleTV.text = title
            descTV.text = remake
            playNumTV.text = String.format(getString(R.string.play_num), play)
            likeNumTV.text = String.format(getString(R.string.like_num), dzsl)

            likeIV.setImageResource(if (isLike) R.drawable.ic_liked else R.drawable.ic_like)
            collectIV.setImageResource(if (isCollect) R.drawable.ic_stared else R.drawable.ic_star)
            dislikeIV.setImageResource(if (isDislike) R.drawable.ic_disliked else R.drawable.ic_dislike)

            followTV.run {
                setBackgroundResource(
                    if (isFollow) R.drawable.shape_round_blackc else R.drawable.shape_round_button
                )
                text = getString(if (isFollow) R.string.followed else R.string.add_follow)
            }
        }
    }

    override fun initVM() {
        // Observes with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        vm.videoDetail.observe(this, Observer {
            with(it) {
                portraitIV.loadCircle(headpir, R.drawable.ic_portrait)

                userTV.text = subname
                timeTV.text = scsj.formatTime()
                titleTV.text = title
                descTV.text = remake
                playNumTV.text = String.format(getString(R.string.play_num), play)
                likeNumTV.text = String.format(getString(R.string.like_num), dzsl)

                likeIV.setImageResource(if (isLike) R.drawable.ic_liked else R.drawable.ic_like)
                collectIV.setImageResource(if (isCollect) R.drawable.ic_stared else R.drawable.ic_star)
                dislikeIV.setImageResource(if (isDislike) R.drawable.ic_disliked else R.drawable.ic_dislike)

                followTV.run {
                    setBackgroundResource(
                        if (isFollow) R.drawable.shape_round_blackc else R.drawable.shape_round_button
                    )
                    text = getString(if (isFollow) R.string.followed else R.string.add_follow)
                }

                // A guest passes a null user code. Every new detail emission issues another
                // recommendation request.
                vm.recommendList(App.user.value?.code, classcode, id)
            }
        })

        vm.recommendList.observe(this, Observer {
            mAdapter.setNewData(it)
        })
    }

    override fun initLayout() = R.layout.fragment_desc

    // Three passes run in order. The first ends the call for guests tapping a login-only view. The
    // second handles the profile navigation, which works for anyone. The third needs both a user
    // and a loaded detail.
    override fun onClick(v: View) {
        // these actions need a logged-in user
        when (v.id) {
            R.id.followTV, R.id.likeLL, R.id.dislikeLL, R.id.collectLL, R.id.shareLL -> {
                App.user.value ?: run {
                    toast(getString(R.string.login_first))
                    return
                }
            }
        }
        when (v.id) {
            R.id.portraitIV, R.id.userTV, R.id.timeTV -> {
                val intent = Intent(context, UserHomepageActivity::class.java)
                // If the detail has not loaded yet, the extra is null.
                intent.putExtra(Constant.USER_ID, vm.videoDetail.value?.subuser)
                goto(intent)
            }
        }

        // For example, a logged-in user tapping `likeLL` before `videoDetail` has a value gets no
        // request: the function returns on the next line.
        val user = App.user.value ?: return
        val videoDetail = vm.videoDetail.value ?: return

        when (v.id) {
            R.id.likeLL -> vm.likeOrUnlike(user.code, videoDetail.id)

            R.id.dislikeLL -> vm.dislikeOrUndislike(user.code, videoDetail.id)

            R.id.collectLL -> vm.collectOrUncollect(user.code, videoDetail.id)

            R.id.followTV -> vm.followOrUnfollow(user.code, videoDetail.subuser)

            R.id.shareLL -> showShare()
        }
    }

    // Every field is read null-safely from the current detail, so sharing before it loads passes
    // nulls to the share sheet.
    private fun showShare() {
        val share = OnekeyShare()
        share.setTitle(vm.videoDetail.value?.title)
        share.setTitleUrl(vm.videoDetail.value?.address)
        // The fixed message embeds the video address and names the app as the source.
        share.setText("我发现了这个有趣的视频, 一起来看看吧 ${vm.videoDetail.value?.address} \n内容来自: 应学App")
        share.setImageUrl(vm.videoDetail.value?.cover)
        share.setUrl(vm.videoDetail.value?.address)

        share.show(context)
    }
}
