// Stand-in for SmartRefreshLayout version 1: the version-1 name handed on to the served version 2.
package com.scwang.smartrefresh.layout.api

typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
