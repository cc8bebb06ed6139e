/*
 * Parent view model that passes the Application to ScopeViewModel and adds nothing.
 */
package com.bratanor.yingxue.base

import android.app.Application

import com.rxjava.rxlife.ScopeViewModel

open class BaseViewModel(app: Application) : ScopeViewModel(app) {
}
