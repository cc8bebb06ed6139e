package com.bratanor.yingxue.util

import android.content.Context
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.entity.User
import com.google.gson.Gson

/** 登录用户保存在 SharedPreferences 中 */
object SPUtil {
    private const val KEY_USER = "user"

    private val sp get() = App.context.getSharedPreferences("yingxue", Context.MODE_PRIVATE)

    fun getUser(): User? = sp.getString(KEY_USER, null)?.let { Gson().fromJson(it, User::class.java) }

    /** 保存用户, 传 null 时清除; 返回现在保存的用户 */
    fun setUser(user: User?): User? {
        sp.edit().apply { if (user == null) remove(KEY_USER) else putString(KEY_USER, Gson().toJson(user)) }.commit()
        return getUser()
    }
}
