/*
 * Binds each Category to a list row by putting its classname into categoryTV, using the row layout
 * whose resource id is passed to the constructor.
 */
package com.bratanor.yingxue.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.Category

/**
 * 分类Adapter
 */
class CategoryAdapter(layoutResId: Int) :
    BaseQuickAdapter<Category, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Category) {
        helper.setText(R.id.categoryTV, item.classname)
    }

}
