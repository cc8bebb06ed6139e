// Stand-in for SmartRefreshLayout version 1: the version-1 name handed on to the served version 2.
package com.scwang.smartrefresh.layout.constant

typealias RefreshState = com.scwang.smart.refresh.layout.constant.RefreshState
