// Stand-in for SmartRefreshLayout version 1: the version-1 name handed on to the served version 2.
package com.scwang.smartrefresh.layout

typealias SmartRefreshLayout = com.scwang.smart.refresh.layout.SmartRefreshLayout
