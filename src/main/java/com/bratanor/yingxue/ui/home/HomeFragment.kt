/*
 * Shows the home video feed in a pull-to-refresh list and starts the upload flows. Refresh and
 * load-more ask HomeViewModel for a page. Each page either replaces the adapter data (when the
 * refresh layout is Refreshing) or is appended to it, and the refreshed signal closes both
 * indicators. The add button opens a drop-down whose entries ask for storage or camera permission
 * before picking or recording a video. A picked file goes to PublishActivity, and its OK result
 * triggers an auto-refresh. Tapping a row opens VideoDetailActivity, and the detail it returns
 * overwrites that row.
 */
package com.bratanor.yingxue.ui.home

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.HomeAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.dp2px
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.ui.SearchActivity
import com.bratanor.yingxue.ui.publish.PublishActivity
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.bratanor.yingxue.view.DropDownPop
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.scwang.smartrefresh.header.PhoenixHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

class HomeFragment : BaseFragment() {

    /**
     * Created on first use and scoped to this fragment, so refresh and load-more share one
     * ViewModel and its LiveData.
     */
    private val vm by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }
    private val mAdapter = HomeAdapter(R.layout.item_home)
    private lateinit var dropDownPop: DropDownPop
    /**
     * Index of the last tapped row, -1 until a tap; onActivityResult reads it to know which row to
     * overwrite with the returned detail.
     */
    private var clickPosition = -1

    override fun initView() {
        initListener(
            requireView().findViewById(R.id.addIB),
            requireView().findViewById(R.id.searchIB)
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshSRL).run {
            setRefreshHeader(PhoenixHeader(context))
            // Uses the default lastid of 0, which asks for the first page.
            setOnRefreshListener {
                //刷新
                vm.getHomeVideoList()
            }
            setOnLoadMoreListener {
                //加载更多
                vm.getHomeVideoList(lastid = mAdapter.getItem(mAdapter.itemCount - 1)?.id ?: 0)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerRV).run {
            mAdapter.setEmptyView(
                R.layout.layout_empty,
                requireView().findViewById(R.id.recyclerRV)
            )
            mAdapter.setOnItemClickListener { _, _, position ->
                clickPosition = position
                Intent(context, VideoDetailActivity::class.java).run {
                    // Both the id and the tapped item itself are passed, so the detail screen gets
                    // the row's current data as well as its id.
                    this.putExtra(Constant.VIDEO_ID, mAdapter.getItem(position)?.id)
                    this.putExtra(Constant.VIDEO_DETAIL_TEMP, mAdapter.getItem(position))
                    // Started from the fragment so that the result comes back to onActivityResult
                    // under REQUEST_CODE_VIDEO.
                    this@HomeFragment.startActivityForResult(this, REQUEST_CODE_VIDEO)
                }
            }
            adapter = mAdapter
        }

        // The popup width is 180dp converted to pixels; dropDownPop is lateinit and is only set
        // here, so onClick relies on initView having run.
        dropDownPop = DropDownPop(context, dp2px(180)).setOnClickListener {
            when (it.id) {
                R.id.postLL -> {
                    //上传作品
                    requestStoragePermission()
                }
                R.id.recordLL -> {
                    //录制视频
                    requestCameraPermission()
                }
            }
        }
    }

    /**
     * 请求存储权限
     */
    private fun requestStoragePermission() {
        // The rationale only shows a toast; a grant leads to chooseVideo, and a denial does
        // nothing.
        PermissionUtils.permission(PermissionConstants.STORAGE).rationale { _, _ ->
            // 拒绝授权
            toast(getString(R.string.need_storage_permission))
        }.callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                chooseVideo()
            }

            override fun onDenied() {
                //拒绝权限 不做处理
            }
        }).request()
    }

    /**
     * 请求摄像头权限
     */
    private fun requestCameraPermission() {
        PermissionUtils.permission(PermissionConstants.CAMERA).rationale { _, _ ->
            // 拒绝授权
            toast(getString(R.string.need_camera_permission))
        }.callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                // The recording's result arrives as REQUEST_CODE_CAMERA, where it is only logged.
                startActivityForResult(
                    Intent(MediaStore.ACTION_VIDEO_CAPTURE),
                    REQUEST_CODE_CAMERA
                )
            }

            override fun onDenied() {
                //拒绝权限 不做处理
            }
        }).request()
    }

    override fun initData() {

    }

    override fun initVM() {
        // HomeListLiveData is a single object shared across the app; any value posted to it
        // replaces the whole list here, whatever the refresh state.
        HomeListLiveData.observe(this, Observer {
            mAdapter.setNewData(it)
        })
        vm.homeList.observe(this, Observer {
            vm.log("刷新状态===${requireView().findViewById<SmartRefreshLayout>(R.id.refreshSRL).state}")
            // A page that arrives while pull-to-refresh is active replaces the list; any other
            // page, such as a load-more result, is appended to the end.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshSRL).state == RefreshState.Refreshing) {
                mAdapter.setNewData(it)
            } else {
                mAdapter.addData(it)
            }
        })
        // Fires on both success and failure, so both indicators stop either way; the Boolean
        // itself is not read.
        vm.refreshed.observe(this, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshSRL)
                .finishRefresh()
                .finishLoadMore()
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.addIB -> {
                // Uploading needs a logged-in user; with none, only a toast is shown.
                if (App.user.value == null) {
                    toast(getString(R.string.publish_need_login))
                    return
                }
                //点击上传
                dropDownPop.show(requireView().findViewById(R.id.addIB))
            }
            R.id.searchIB -> {
                goto(SearchActivity::class.java)
            }
        }
    }

    /**
     * 选择视频
     */
    private fun chooseVideo() {
        // Limited to one video in portrait, and the pick comes back as REQUEST_CODE_CHOOSE.
        Matisse.from(this)
            .choose(MimeType.ofVideo())
            .showSingleMediaType(true)
            .theme(R.style.Matisse_Zhihu)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.5f)
            .forResult(REQUEST_CODE_CHOOSE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK, such as a cancelled pick or a closed detail screen, are
        // ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CHOOSE -> {
                    val pathList = Matisse.obtainPathResult(data)
                    log("Matisse===$pathList")
                    if (pathList.isNotEmpty()) {
                        val path = pathList[0]
                        // The suffix keeps the dot, e.g. "/sd/clip.mp4" gives ".mp4"; a path with
                        // no dot is taken whole. The list check below is an exact string match.
                        val suffix = path.substring(path.lastIndexOf(".").coerceAtLeast(0))
                        log("后缀名===$suffix")
                        if (listOf(".mp4", ".flv", ".m3u8").contains(suffix)) {
                            Intent(context, PublishActivity::class.java).run {
                                putExtra(Constant.PATH, path)
                                startActivityForResult(this, REQUEST_CODE_PUBLISH)
                            }
                        } else {
                            // For any other suffix, the user sees a dialog and PublishActivity is
                            // not started.
                            QMUIDialog.MessageDialogBuilder(context)
                                .setTitle(getString(R.string.remind))
                                .setMessage(getString(R.string.unsupport_video_format))
                                .addAction(getString(R.string.confirm)) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .show()
                        }
                    }
                }
                REQUEST_CODE_CAMERA -> {
                    log("录制结果===${data?.data}")
                }
                REQUEST_CODE_VIDEO -> {
                    // The cast allows null, so a missing extra or a null data Intent leaves the
                    // list unchanged.
                    val detail = data?.getSerializableExtra(Constant.VIDEO_DETAIL) as VideoDetail?
                    log("更新视频信息===$detail")
                    detail?.let {
                        // Overwrites the row tapped before the detail screen opened, as recorded
                        // in clickPosition.
                        mAdapter.setData(clickPosition, it)
                    }
                }
                REQUEST_CODE_PUBLISH -> {
                    // autoRefresh puts the layout into the refreshing state and fires its refresh
                    // listener, so the new first page replaces the list.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshSRL).autoRefresh()
                }
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_home
    }

    companion object {
        /**
         * Distinct codes let onActivityResult tell the four launched screens apart.
         */
        private const val REQUEST_CODE_CHOOSE = 10000
        private const val REQUEST_CODE_CAMERA = 10001
        private const val REQUEST_CODE_VIDEO = 10002
        private const val REQUEST_CODE_PUBLISH = 10003
    }
}
