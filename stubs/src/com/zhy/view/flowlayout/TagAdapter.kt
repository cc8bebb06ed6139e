// Stand-in for the flowlayout library: makes the tag view for each item of a TagFlowLayout.
package com.zhy.view.flowlayout

import android.view.View

abstract class TagAdapter<T>(private val datas: List<T>) {

    val count: Int get() = datas.size

    abstract fun getView(parent: FlowLayout, position: Int, item: T): View

    internal fun viewAt(parent: FlowLayout, position: Int) = getView(parent, position, datas[position])
}
