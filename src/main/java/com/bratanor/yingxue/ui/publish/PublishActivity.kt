/*
 * Lets the user describe a video file whose path arrives in the launching intent, pick a category
 * for it, and upload it through PublishViewModel. initView reads the path, builds the progress
 * dialog and fills in the cover and duration. initVM binds the view model's LiveData to the
 * dialog, to a success toast-and-finish, and to the category list, which initData then requests.
 * The publish click validates the fields and hands the file, a parameter map and the extracted
 * video info to the view model. Touch dispatch also hides the soft keyboard when a tap lands
 * outside the focused text field.
 */
package com.bratanor.yingxue.ui.publish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.FileUtils
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.Category
import com.bratanor.yingxue.entity.VideoInfo
import com.bratanor.yingxue.ext.checkBlank
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.util.CommonUtil
import com.bratanor.yingxue.view.ChooseCategoryPop
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_publish.*

import java.io.File
import java.util.HashMap

class PublishActivity : BaseActivity() {
    /**
     * ViewModelProviders scopes the view model to this activity so it survives configuration
     * changes, and lazy delays the lookup until initVM first uses it.
     */
    private val vm by lazy { ViewModelProviders.of(this).get(PublishViewModel::class.java) }
    private lateinit var mCategoryList: List<Category>
    private lateinit var currentCategory: Category.Child
    private lateinit var loadingDialog: QMUITipDialog
    private lateinit var path: String
    private var videoInfo: VideoInfo? = null

    override fun initView() {
        initListener(cancelTV, publishTV, coverIV, categoryTV)
        // getStringExtra gives null when the extra is absent, and in that case path is never
        // assigned.
        intent.getStringExtra(Constant.PATH)?.let { path = it }
        log("视频大小===${FileUtils.getSize(path)}")
        loadingDialog = QMUITipDialog.CustomBuilder(this)
            .setContent(R.layout.layout_upload_progress)
            .create()

        loadingDialog.setCanceledOnTouchOutside(false)

        // If getVideoInfo returns null, the cover and duration views are left as they are and
        // videoInfo stays null when it is passed to publish.
        CommonUtil.getVideoInfo(path)?.let {
            videoInfo = it
            coverIV.setImageDrawable(BitmapDrawable(resources, it.corver))
            durationTV.text = CommonUtil.getTime(it.duration)
        }

    }

    override fun initVM() {
        // The dialog follows isUploading exactly: true shows it and false dismisses it.
        vm.isUploading.observe(this, Observer {
            if (it) {
                loadingDialog.show()
            } else loadingDialog.dismiss()
        })
        vm.progress.observe(this, Observer {
            // Negative values are ignored; a value such as 42 is formatted into uploading_percent
            // and written to progressTV, a view that exists because the dialog was built from
            // layout_upload_progress.
            if (it >= 0) {
                loadingDialog.findViewById<TextView>(R.id.progressTV)!!.text =
                    String.format(getString(R.string.uploading_percent), it)
            }
        })
        vm.publishResult.observe(this, Observer {
            toast(getString(R.string.publish_success))
            // RESULT_OK with no data tells the caller that publishing succeeded.
            setResult(Activity.RESULT_OK, null)
            finish()
        })
        vm.categoryList.observe(this, Observer {
            mCategoryList = it
        })
    }

    override fun initData() {
        vm.getAllCategory()
    }

    override fun initLayout() = R.layout.activity_publish
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancelTV -> {
                finish()
            }
            R.id.publishTV -> {
                // The checks run in the order description, title, category, and the first null
                // from checkBlank ends the click without publishing.
                if (descET.checkBlank(getString(R.string.fill_video_desc_plz)) == null)
                    return
                if (titleET.checkBlank(getString(R.string.fill_video_title_plz)) == null)
                    return
                if (categoryTV.checkBlank(getString(R.string.choose_video_category_plz)) == null)
                    return
                // The title needs at least 6 characters, so "abcde" (5) is rejected with a toast
                // and "abcdef" passes.
                if (titleET.text.toString().length < 6) {
                    toast(getString(R.string.title_too_short))
                    return
                }
                val params = HashMap<String, String>()
                params["remake"] = descET.text.toString()
                params["title"] = titleET.text.toString()
                params["subuser"] = App.user.value!!.code
                // currentCategory is assigned only when a category is picked in chooseCategory,
                // which sets categoryTV's text in the same step.
                params["classcode"] = currentCategory.code
                params["size"] = FileUtils.getSize(path)
                vm.publish(File(path), params, videoInfo)
            }
            R.id.coverIV -> {
                val file = File(path)
                val intent = Intent(Intent.ACTION_VIEW)
                // Read permission on the content URI lets an outside player open this app's file,
                // and the authority must match a FileProvider declared as the package name plus
                // ".FileProvider".
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                val uri = FileProvider.getUriForFile(this, packageName + ".FileProvider", file)
                log("path===$path")
                log("uri===$uri")
                intent.setDataAndType(uri, "video/*")
                startActivity(intent)
            }

            R.id.categoryTV -> {
                chooseCategory(v)
            }
        }
    }


    private fun chooseCategory(v: View) {
        // mCategoryList is assigned only by the categoryList observer; until it has emitted, a tap
        // opens nothing.
        if (!::mCategoryList.isInitialized) return
        val pop = ChooseCategoryPop(this, mCategoryList).show(v)
        // Picking a child updates the label and currentCategory together, so the text checked at
        // publish matches the code that is sent.
        pop.setOnClickListener {
            categoryTV.text = it.classname
            currentCategory = it
            pop.dismiss()
        }
    }

    /**
     * On ACTION_DOWN the keyboard may be hidden before normal dispatch; any other action goes to
     * the window first and falls back to onTouchEvent.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, event)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(event)
        }
        return if (window.superDispatchTouchEvent(event)) {
            true
        } else onTouchEvent(event)
    }

    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is TextView) {
            val leftTop = intArrayOf(0, 0)
            //get input widget 当前焦点所在的View的widget,获取输入框当前的位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            // Raw event coordinates are compared with the view's window position, and because the
            // comparisons are strict, a touch exactly on an edge counts as outside and hides the
            // keyboard.
            return if (event.rawX > left && event.rawX < right && event.rawY > top && event.rawY < bottom) {
                // touch is inside the focused view
                false
            } else true
        }
        // no focused text view
        return false
    }
}
