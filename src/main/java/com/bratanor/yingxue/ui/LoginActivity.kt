/*
 * Runs the login screen, which supports phone plus SMS code login and WeChat login. The SMS SDK
 * callback starts the resend countdown when a code has been sent. Both login paths post to the
 * server and write the returned User into the user LiveData. The observer set up in initVM then
 * stores that user, or shows a failure toast, and leaves for MainActivity. The SMS handler is
 * registered in initView and unregistered in onDestroy, so callbacks stop once the screen is gone.
 */
package com.bratanor.yingxue.ui

import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.PlatformDb
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.blankj.utilcode.util.ToastUtils
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.User
import com.bratanor.yingxue.ext.checkBlank
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.util.CommonUtil
import com.bratanor.yingxue.util.SPUtil
import com.rxjava.rxlife.lifeOnMain

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_login.*

import rxhttp.wrapper.param.RxHttp

/**
 * 登录页
 */
class LoginActivity : BaseActivity() {

    /**
     * Single hand-off point for both login requests; initVM reacts to each value written here.
     */
    private val user = MutableLiveData<User>()

    /** 验证码 */
    private val eh: EventHandler = object : EventHandler() {
        // Called by SMSSDK for every SMS event; data carries the payload on success and a
        // Throwable on failure.
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            log("验证码===event:$event result:$result data:$data")
            if (result == SMSSDK.RESULT_COMPLETE) {
                log("回调完成")
                when (event) {
                    //提交验证码成功
                    SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                        log("提交验证码成功")
                    }
                    //获取验证码成功
                    SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                        // Only a successful "get code" event starts the countdown on sendTV, so a
                        // failed request leaves the button usable.
                        sendTV.startCountdown()
                        log("验证码获取成功")
                        ToastUtils.showShort(getString(R.string.verify_send_success))
                    }
                    //返回支持发送验证码的国家列表
                    SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES -> {
                        log("返回支持发送验证码的国家列表")
                    }
                }
            } else {
                (data as Throwable).apply {
                    ToastUtils.showShort(message.toString())
                    printStackTrace()
                }
            }
        }
    }

    override fun initView() {
        initListener(
            loginTV,    //登录
            sendTV,     //发送验证码
            backIB,     //返回
            wechatIV    //微信
        )

        //版本
        versionTV.text = CommonUtil.getVersionName(this)

        //注册短信验证码回调
        SMSSDK.registerEventHandler(eh)

        phoneET.requestFocus()
    }

    /**
     * A non-null user is saved through SPUtil.setUser, published to App.user, and then the screen
     * switches to MainActivity and closes itself; a null value only shows the login-failed toast.
     */
    override fun initVM() = user.observe(this, Observer {
        it?.let {
            App.user.value = SPUtil.setUser(it)
            goto(MainActivity::class.java)
            finish()
        } ?: toast(getString(R.string.login_fail))
    })

    override fun initData() {}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.loginTV -> {
                //登录
                if (phoneET.checkBlank(getString(R.string.fill_phone_plz)) != null) {
                    if (codeET.checkBlank(getString(R.string.fill_verify_plz)) != null) {
                        login(phoneET.text.toString(), codeET.text.toString())
                    }
                }
            }
            R.id.sendTV -> {
                //发送验证码
                if (phoneET.checkBlank(getString(R.string.fill_phone_plz)) != null) {
                    if (countryET.checkBlank(getString(R.string.fill_country_plz)) != null) {
                        // The plus sign is stripped from the country field, so "+86" is sent as
                        // "86" together with the raw phone text.
                        SMSSDK.getVerificationCode(countryET.text.toString().replace("+", ""), phoneET.text.toString())
                    }
                }
            }
            R.id.wechatIV ->
                //微信登录
                wechatAuth()
            R.id.backIB -> finish()
        }
    }

    /** 登陆 */
    private fun login(phone: String, code: String) {
        // Posts phone and verify as form fields. lifeOnMain delivers results on the main thread,
        // bound to this activity's lifecycle. A parsed User goes to the LiveData and errors are
        // shown through ErrorInfo.
        RxHttp.postForm(Url.login)
                .add("phone", phone)
                .add("verify", code)
                .asResponse(User::class.java)
                .lifeOnMain(this)
                .subscribe(
                    Consumer { user.value = it },
                    Consumer { ErrorInfo(it).show() }
                )
    }

    /** 微信认证 */
    private fun wechatAuth() {
        //移除授权
        ShareSDK.getPlatform(Wechat.NAME).apply {
            // An existing valid authorization is removed first, so every tap goes through WeChat
            // authorization again.
            if (isAuthValid) removeAccount(true)
            setPlatformActionListener(object : PlatformActionListener {
                override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
                    // Only the user-info action continues; its PlatformDb supplies the profile and
                    // token that wechatLogin sends.
                    if (action == Platform.ACTION_USER_INFOR) platform?.db?.let {
                        log("微信登录===${it.userName}, ${it.userId}, ${it.userIcon}, ${it.userGender}")
                        wechatLogin(it)
                    }
                }


                override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                    throwable.printStackTrace()
                    ErrorInfo(throwable).show()
                }

                override fun onCancel(platform: Platform, action: Int) {
                }
            })
            // Requests the WeChat user info, which leads to onComplete with ACTION_USER_INFOR when
            // it succeeds.
            showUser(null)
        }
    }

    /** 微信授权 */
    private fun wechatLogin(db: PlatformDb) {
        // Sends the WeChat name, id, avatar, gender and token. The response is handled the same
        // way as the phone login.
        RxHttp.postForm(Url.wechatLogin)
                .add("name", db.userName)
                .add("wxid", db.userId)
                .add("headpir", db.userIcon)
                .add("sex", db.userGender)
                .add("wxtoken", db.token)
                .asResponse(User::class.java)
                .lifeOnMain(this)
                .subscribe(
                    Consumer { user.value = it },
                    Consumer { ErrorInfo(it).show() }
                )
    }

    override fun initLayout() = R.layout.activity_login

    override fun onDestroy() {
        super.onDestroy()
        //注销短信验证码回调
        SMSSDK.unregisterEventHandler(eh)
    }
}
