/*
 * Shows and edits the signed-in user's profile held in App.user: name, description, portrait,
 * bound phone and bound Wechat account. Clicks go through onClick, either to dialogs or to private
 * helpers that post a form with RxHttp. On a User response, each helper stores it through SPUtil
 * and publishes it to App.user, and the observer registered in initVM then refreshes the views. A
 * new portrait takes a chain of steps: storage permission, Matisse pick, UCrop square crop,
 * upload, and only then does portraitUrl hold the address that editUserInfo sends. Phone binding
 * needs an SMS code: the dialog's send button asks SMSSDK, whose results reach the eh handler,
 * registered in initView and removed in onDestroy.
 */
package com.bratanor.yingxue.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.PlatformDb
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.ToastUtils
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.User
import com.bratanor.yingxue.ext.checkBlank
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.loadCircle
import com.bratanor.yingxue.ext.loadCircleNoCache
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.util.SPUtil
import com.bratanor.yingxue.view.CountdownTextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.rxjava.rxlife.lifeOnMain
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File
import java.util.HashMap
import java.util.UUID

import rxhttp.wrapper.param.RxHttp

class UserInfoActivity : BaseActivity() {
    companion object {
        /**
         * Request code that lets onActivityResult tell the Matisse picker result apart from the
         * UCrop result, which arrives under UCrop.REQUEST_CROP instead.
         */
        private const val REQUEST_CODE_CHOOSE = 10000
    }

    /**
     * Address of the last successfully uploaded portrait; it stays null until upLoad succeeds, so
     * editUserInfo then falls back to the user's current headpir.
     */
    private var portraitUrl: String? = null
    /**
     * Created in initView; eh's code-sent branch and the send button listener both reach into this
     * dialog's views, so it must exist before any verification code is requested.
     */
    private lateinit var bindPhonedialog: QMUIDialog
    /**
     * Receives every SMSSDK event while registered between initView and onDestroy; any result
     * other than RESULT_COMPLETE is treated as carrying a Throwable in data, and its message is
     * toasted.
     */
    private val eh: EventHandler = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            log("验证码===event:$event result:$result data:$data")
            if (result == SMSSDK.RESULT_COMPLETE) {
                // 回调完成
                log("回调完成")
                when (event) {
                    SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                        // 提交验证码成功
                        log("提交验证码成功")
                    }
                    SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                        // 获取验证码成功
                        bindPhonedialog.findViewById<CountdownTextView>(R.id.sendTV)!!.startCountdown()
                        log("验证码获取成功")
                        ToastUtils.showShort(getString(R.string.verify_send_success))
                    }
                    SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES -> {
                        // 返回支持发送验证码的国家列表
                        log("返回支持发送验证码的国家列表")
                    }
                }
            } else {
                (data as Throwable).let {
                    ToastUtils.showShort(it.message.toString())
                    it.printStackTrace()
                }
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_userinfo
    }

    override fun initView() {
        initListener(
            findViewById<ImageButton>(R.id.backIB),
            findViewById<ImageButton>(R.id.logoutIB),
            findViewById<LinearLayout>(R.id.portraitLL),
            findViewById<TextView>(R.id.saveTV),
            findViewById<LinearLayout>(R.id.bindPhoneLL),
            findViewById<LinearLayout>(R.id.bindWechatLL)
        )
        // Registered before the dialog's send button can be pressed, so no code-request result is
        // missed; onDestroy unregisters this same instance.
        SMSSDK.registerEventHandler(eh)
        // Prefills only non-blank fields so the layout defaults stay visible for missing values;
        // the portrait here falls back to ic_portrait.
        App.user.value?.let {
            if (!it.name.isBlank()) {
                findViewById<EditText>(R.id.usernameET).setText(it.name)
            }
            if (!it.phone.isBlank()) {
                findViewById<TextView>(R.id.bindingPhoneTV).setText(it.phone)
            }
            if (!it.remake.isBlank()) {
                findViewById<EditText>(R.id.descET).setText(it.remake)
            }
            if (!it.headpir.isBlank()) {
                findViewById<ImageView>(R.id.portraitIV).loadCircle(it.headpir, R.drawable.ic_portrait)
            }
        }
        //绑定手机弹窗
        bindPhonedialog = QMUIDialog.CustomDialogBuilder(this)
            .setLayout(R.layout.layout_bind_phone)
            .setTitle(getString(R.string.bind_phone))
            .addAction(getString(R.string.cancel)) { dialog, index -> dialog.dismiss() }
            .addAction(getString(R.string.confirm)) { dialog, index ->
                if (dialog.findViewById<EditText>(R.id.phoneET)!!.checkBlank(getString(R.string.fill_phone_plz)) != null) {
                    // Reached only when the phone check returns non-null; bindPhone runs and the
                    // dialog closes only when the code check also returns non-null, otherwise the
                    // dialog stays open for the user to correct the input.
                    if (dialog.findViewById<EditText>(R.id.codeET)!!
                            .checkBlank(getString(R.string.fill_verify_plz)) != null
                    ) {
                        bindPhone(
                            dialog.findViewById<EditText>(R.id.phoneET)!!.text.toString(),
                            dialog.findViewById<EditText>(R.id.codeET)!!.text.toString()
                        )
                        dialog.dismiss()
                    }
                }
            }
            .create()
        // Requesting a code needs both phone and country filled; the country field is sent with
        // any plus sign stripped, so "+1" becomes "1".
        bindPhonedialog.findViewById<CountdownTextView>(R.id.sendTV)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (bindPhonedialog.findViewById<EditText>(R.id.phoneET)!!
                            .checkBlank(getString(R.string.fill_phone_plz)) != null
                    ) {
                        if (bindPhonedialog.findViewById<EditText>(R.id.countryET)!!
                                .checkBlank(getString(R.string.fill_country_plz)) != null
                        ) {
                            SMSSDK.getVerificationCode(
                                bindPhonedialog.findViewById<EditText>(R.id.countryET)!!.text.toString().replace("+", ""),
                                bindPhonedialog.findViewById<EditText>(R.id.phoneET)!!.text.toString()
                            )
                        }
                    }
                }
            })
            //设置获取焦点
            bindPhonedialog.findViewById<EditText>(R.id.phoneET)!!.requestFocus()
    }

    override fun initVM() {
        //监听用户信息变化
        App.user.observe(this, object : Observer<User?> {
            // Unlike initView, this redraws the portrait and the Wechat icon on every change; the
            // grey icon marks an unbound account, chosen when wxid is blank.
            override fun onChanged(it: User?) {
                it?.let {
                    if (!it.name.isBlank()) {
                        findViewById<EditText>(R.id.usernameET).setText(it.name)
                    }
                    if (!it.phone.isBlank()) {
                        findViewById<TextView>(R.id.bindingPhoneTV).setText(it.phone)
                    }
                    if (!it.remake.isBlank()) {
                        findViewById<EditText>(R.id.descET).setText(it.remake)
                    }
                    findViewById<ImageView>(R.id.portraitIV).loadCircle(it.headpir, R.drawable.ic_portrait)
                    findViewById<ImageView>(R.id.wechatIV).setImageResource(
                        if (!it.wxid.isBlank()) R.drawable.ic_wechat else R.drawable.ic_wechat_grey
                    )
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering the handler stops SMSSDK from calling back into this destroyed activity
        // and its dialog.
        SMSSDK.unregisterEventHandler(eh)
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backIB -> {
                finish()
            }

            // After confirmation, whatever SPUtil.setUser(null) returns becomes App.user, and the
            // screen closes.
            R.id.logoutIB -> {
                QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(getString(R.string.remind))
                    .setMessage(getString(R.string.r_u_sure_logout))
                    .addAction(getString(R.string.cancel)) { dialog, index -> dialog.dismiss() }
                    .addAction(getString(R.string.confirm)) { dialog, index ->
                        App.user.value = SPUtil.setUser(null)
                        dialog.dismiss()
                        finish()
                    }
                    .show()
            }

            R.id.portraitLL -> {
                requestStoragePermission()
            }

            R.id.saveTV -> {
                editUserInfo()
            }

            R.id.bindPhoneLL -> {
                App.user.value?.let {
                    // The dialog opens only while no phone is bound; with a bound phone, or with
                    // no user at all, the tap does nothing.
                    if (it.phone.isBlank()) {
                        bindPhonedialog.show()
                    }
                }
            }

            R.id.bindWechatLL -> {
                App.user.value?.let {
                    // As with the phone row, the confirm dialog appears only while wxid is blank,
                    // and confirming starts wechatAuth.
                    if (it.wxid.isBlank()) {
                        QMUIDialog.MessageDialogBuilder(this)
                            .setTitle(getString(R.string.bind_wechat))
                            .setMessage(getString(R.string.bind_wechat_desc))
                            .addAction(getString(R.string.cancel)) { dialog, index -> dialog.dismiss() }
                            .addAction(getString(R.string.confirm)) { dialog, index ->
                                wechatAuth()
                                dialog.dismiss()
                            }
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Storage permission gates the portrait flow: chooseImg runs only from onGranted, while the
     * rationale callback just shows a toast.
     */
    private fun requestStoragePermission() {
        PermissionUtils.permission(PermissionConstants.STORAGE)
            .rationale(object : PermissionUtils.OnRationaleListener {
                override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                    toast(getString(R.string.need_storage_permission))
                }
            })
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    chooseImg()
                }

                override fun onDenied() {

                }
            })
            .request()
    }

    /**
     * Limited to one image, so onActivityResult only needs the first selected Uri.
     */
    private fun chooseImg() {
        Matisse.from(this)
            .choose(MimeType.ofImage())
            // 只显示图片类型
            .showSingleMediaType(true)
            .theme(R.style.Matisse_Zhihu)
            // 设置选择器的最大可选择数
            .maxSelectable(1)
            // 选择界面锁定为竖屏
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            // 缩略图缩放比例
            .thumbnailScale(0.5f)
            // 设置选择结果的回调代码
            .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * Handles two steps of the portrait flow in turn: a Matisse result starts a UCrop session on
     * the first pick, and a UCrop result shows and uploads the cropped file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //选择图片结果
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val select = Matisse.obtainResult(data)
            log("Matisse===$select")
            // The crop output goes to a new file in the external cache, named by the current time
            // in milliseconds, cropped square and capped at 400 by 400 pixels.
            if (select.isNotEmpty()) {
                //剪裁图片
                UCrop.of(
                    select[0],
                    Uri.fromFile(File(externalCacheDir, "${System.currentTimeMillis()}.jpg"))
                )
                    .withAspectRatio(1f, 1f)
                    .withMaxResultSize(400, 400)
                    .start(this)
            }
        }
        //剪裁图片结果
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            val resultUri = UCrop.getOutput(data!!)
            log("UCrop===$resultUri")
            if (resultUri != null) {
                // The local path is shown at once without cache, so the new portrait appears
                // before the upload finishes; portraitUrl is set only when upLoad succeeds.
                resultUri.path?.let {
                    //展示
                    findViewById<ImageView>(R.id.portraitIV).loadCircleNoCache(it)
                    //上传
                    upLoad(File(it))
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Crop failures are reported by toasting the error message when one exists.
            val cropError = UCrop.getError(data!!)
            if (cropError != null) {
                cropError.message?.let { it1 -> toast(it1) }
            }
        }
    }

    private fun upLoad(file: File) {
        // Builds a random name from a UUID with its hyphens removed plus the source extension, for
        // example 32 hex characters followed by .jpg. The same name is used in the form key and in
        // the address kept in portraitUrl, so both refer to the same uploaded object.
        val filename = UUID.randomUUID().toString().replace("-", "") + "." + file.extension
        val url = "https://media-bucket.example/yingxue/" + filename
        RxHttp.postForm("https://media-bucket.example/")
            .add("key", "yingxue/$filename")
            .addFile("file", file)
            .asString()
            .lifeOnMain(this)
            .subscribe({
                //记录上传后的头像地址
                portraitUrl = url
                toast(getString(R.string.portrait_upload_success))
            }, {
                // A failed upload leaves portraitUrl unchanged, so a later save keeps sending the
                // previous portrait address.
                ErrorInfo(it).show()
            })
    }

    /**
     * 跟新用户信息
     */
    private fun editUserInfo() {
        // The request is sent only when the username check returns non-null; the description may
        // be blank, and headpir prefers a newly uploaded portrait over the stored one.
        if (findViewById<EditText>(R.id.usernameET).checkBlank(getString(R.string.username_cannot_null)) != null) {
            RxHttp.postForm(Url.editUserInfo)
                .add("code", App.user.value?.code)
                .add("name", findViewById<EditText>(R.id.usernameET).text.toString())
                .add("remake", findViewById<EditText>(R.id.descET).text.toString())
                .add("headpir", portraitUrl ?: App.user.value?.headpir)
                .asResponse(User::class.java)
                .lifeOnMain(this)
                .subscribe({
                    //修改成功
                    App.user.value = SPUtil.setUser(it)
                    // The returned User has already been saved and published, so the initVM
                    // observer updates the views just before the screen closes.
                    toast(getString(R.string.edit_success))
                    finish()
                }, {
                    //错误
                    ErrorInfo(it).show()
                })
        }
    }

    /**
     * 微信授权登录
     */
    private fun wechatAuth() {
        //根据平台名称获取平台对象
        val wechat = ShareSDK.getPlatform(Wechat.NAME)
        //判断用户是否已经登录过
        if (wechat.isAuthValid) {
            //移除上次授权的用户
            wechat.removeAccount(true)
        }
        //设置监听器，监听用户信息获取结果
        wechat.platformActionListener = object : PlatformActionListener {
            // Errors are only printed; no toast is shown and no binding follows.
            override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                //用户信息获取失败
                throwable.printStackTrace()
            }

            override fun onCancel(platform: Platform, action: Int) {
                //用户取消获取用户信息

            }

            override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
                // Only a user-info action with a platform leads to binding; the platform's db
                // supplies the Wechat id and token that bindWechat sends.
                if (action == Platform.ACTION_USER_INFOR && platform != null) {
                    platform.db?.let {
                        log(
                            "绑定微信===${it.userName}, ${it.userId}, ${it.userIcon}, ${it.userGender}")
                        bindWechat(it)
                    }
                }
            }
        }
        // Starts the authorization and user-info request; its outcome reaches the listener set
        // above.
        wechat.showUser(null)
    }

    /**
     * 绑定微信
     */
    private fun bindWechat(platform: PlatformDb) {
        // Sends the current user's code with the Wechat id and token. The returned User replaces
        // the stored one, and once its wxid is filled the observer switches the Wechat icon from
        // grey.
        RxHttp.postForm(Url.bindWechat)
            .add("code", App.user.value?.code)
            .add("wxid", platform.userId)
            .add("wxtoken", platform.token)
            .asResponse(User::class.java)
            .lifeOnMain(this)
            .subscribe({
                //绑定成功
                App.user.value = SPUtil.setUser(it)
                toast(getString(R.string.bind_success))
            }, {
                //错误
                ErrorInfo(it).show()
            })
    }

    /**
     * 绑定手机
     */
    private fun bindPhone(phone: String, code: String) {
        // Sends the phone and the SMS code typed into the dialog. The returned User replaces the
        // stored one, and the observer then shows its phone in bindingPhoneTV.
        RxHttp.postForm(Url.bindPhone)
            .add("code", App.user.value?.code)
            .add("phone", phone)
            .add("verify", code)
            .asResponse(User::class.java)
            .lifeOnMain(this)
            .subscribe({
                //绑定成功
                App.user.value = SPUtil.setUser(it)
                toast(getString(R.string.bind_success))
            }, {
                //错误
                ErrorInfo(it).show()
            })
    }
}
