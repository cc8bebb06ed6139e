/*
 * Edits an existing video's title, description and category, starting from the VideoDetail passed
 * in the launching intent. The category list is requested once in initData and shown in a
 * ChooseCategoryPop when the category label is tapped. Publishing validates the fields, posts a
 * form, and on success returns the server's VideoDetail as the activity result before finishing.
 * Touch dispatch is also overridden so that a tap outside the focused text view hides the soft
 * keyboard.
 */
package com.bratanor.yingxue.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.Category
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.checkBlank
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.load
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.bratanor.yingxue.view.ChooseCategoryPop
import com.rxjava.rxlife.lifeOnMain
import kotlinx.android.synthetic.main.activity_modify_video_info.*
import rxhttp.wrapper.param.RxHttp

class ModifyVideoInfoActivity : BaseActivity() {

    private lateinit var video: VideoDetail
    private lateinit var mCategoryList: List<Category>
    /**
     * Stays null until the user picks from the pop-up; modify then sends the video's original
     * classcode instead.
     */
    private var currentCategory: Category.Child? = null


    override fun initView() {
        initListener(cancelTV, publishTV, coverIV, categoryTV)

        // The launching intent must carry a VideoDetail under this key, or the cast throws before
        // the fields are filled.
        video = intent.getSerializableExtra(Constant.VIDEO_DETAIL) as VideoDetail

        titleET.setText(video.title)
        descET.setText(video.remake)
        categoryTV.text = video.classname
        coverIV.load(video.cover)
    }

    override fun initData() {
        getAllCategory()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancelTV -> finish()
            R.id.publishTV -> modify()
            R.id.coverIV -> {
                //跳转到视频详情
                val intent = Intent(this, VideoDetailActivity::class.java)
                intent.putExtra(Constant.VIDEO_ID, video.id)
                intent.putExtra(Constant.VIDEO_DETAIL_TEMP, video)
                goto(intent)

            }
            R.id.categoryTV -> chooseCategory(v)
        }
    }

    /**
     * 弹Pop让用户选分类
     */
    private fun chooseCategory(v: View) {
        // Until the category list has arrived, a tap opens nothing.
        if (!::mCategoryList.isInitialized) return
        val pop = ChooseCategoryPop(this, mCategoryList).show(v)
        pop.setOnClickListener {
            // The chosen child only updates the label and currentCategory; nothing is sent to the
            // server until publish.
            categoryTV.text = it.classname
            currentCategory = it
            pop.dismiss()
        }
    }


    /**
     * 修改分类时需要加载列表
     */
    private fun getAllCategory() {
        RxHttp.get(Url.allCategory)
                .asResponseList<Category>()
                .lifeOnMain(this)
                .subscribe({
                    // This is assigned only on success, so after a failed request the list stays
                    // uninitialized and category taps keep doing nothing.
                    mCategoryList = it
                }, {
                    ErrorInfo(it).show()
                })
    }

    /**
     * 修改视频的信息
     */
    private fun modify() {
        // A null from checkBlank stops publishing; the description is checked before the title, so
        // if both are blank only the description message is involved.
        descET.checkBlank(getString(R.string.fill_video_desc_plz)) ?: return
        titleET.checkBlank(getString(R.string.fill_video_title_plz)) ?: return
        // The title must be at least six characters: a five-character title is rejected here,
        // while a six-character one is sent.
        if (titleET.text.toString().length < 6) {
            toast(getString(R.string.title_too_short))
            return
        }
        RxHttp.postForm(Url.modify_video_info)
                .add("subuser", App.user.value?.code)
                .add("id", video.id)
                .add("title", titleET.text.toString())
                .add("remake", descET.text.toString())
                .add("classcode", currentCategory?.code ?: video.classcode)
                .asResponse<VideoDetail>()
                .lifeOnMain(this)
                .subscribe({
                    toast(getString(R.string.edit_success))
                    val intent = Intent()
                    // The updated detail goes back under the same key the input was read from, so
                    // the caller can replace its copy.
                    intent.putExtra(Constant.VIDEO_DETAIL, it)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }, {
                    ErrorInfo(it).show()
                })
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The keyboard check runs only on ACTION_DOWN; other actions go to the window first and to
        // onTouchEvent only if it does not consume them.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            var v = currentFocus
            if (isShouldHideInput(v, ev)) {
                var imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
                if (v != null) {
                    imm.hideSoftInputFromWindow(v.windowToken, 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (window.superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }

    /**
     * 判断点击位置是否在当前焦点输入框之外，是则需要隐藏软键盘
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Only a focused TextView is tested; any other focus, or none, keeps the keyboard.
        if (v != null && (v is TextView)) {
            var leftTop = intArrayOf(0, 0);
            v.getLocationInWindow(leftTop)
            var left = leftTop.get(0);
            var top = leftTop.get(1);
            var bottom = top + v.getHeight();
            var right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside: with left
            // 100 and width 200, right is 300 and rawX 300 hides the keyboard.
            if (event.rawX > left && event.rawX < right
                    && event.rawY > top && event.rawY < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    override fun initLayout() = R.layout.activity_modify_video_info

}
