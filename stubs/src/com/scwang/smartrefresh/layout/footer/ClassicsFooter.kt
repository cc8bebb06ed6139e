// Stand-in for SmartRefreshLayout version 1: the version-1 name handed on to the served version 2.
package com.scwang.smartrefresh.layout.footer

typealias ClassicsFooter = com.scwang.smart.refresh.footer.ClassicsFooter
