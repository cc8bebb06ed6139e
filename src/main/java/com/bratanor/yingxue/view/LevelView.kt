/*
 * Shows a two-column category picker. The left list holds Category items and the right list holds
 * the children of the selected one. Tapping a left row loads that category's children on the right
 * and moves the highlight. Tapping a right row hands its Child to the lambda from
 * setOnClickListener. setNewData resets the selection to the first category.
 */
package com.bratanor.yingxue.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.Category
import com.bratanor.yingxue.ext.load

class LevelView : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflated without a parent and then added with explicit MATCH_PARENT sizes, so it fills
        // this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_two_level, null)
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val recycler1 = view.findViewById<RecyclerView>(R.id.recycler1)
        val recycler2 = view.findViewById<RecyclerView>(R.id.recycler2)

        recycler1.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // adapter1 and adapter2 are declared below but are already built here. Property
        // initializers run before the constructor body that calls init.
        adapter1.setOnItemClickListener { adapter, view, position ->
            adapter1.getItem(position)?.let {
                adapter2.setNewData(it.list)
            }
            adapter1.selectedPos = position
            // Rebinding every row clears the old highlight and draws the new one.
            adapter1.notifyDataSetChanged()
        }
        recycler1.adapter = adapter1

        adapter2.setOnItemClickListener { adapter, view, position ->
            adapter2.getItem(position)?.let {
                // Throws if no listener was set before the first tap on a child.
                listener.invoke(it)
            }
        }
        recycler2.adapter = adapter2
    }

    fun setNewData(list: List<Category>) {
        // Reset to 0 so the highlight matches the children of list[0] shown next. An empty list
        // throws at list[0].
        adapter1.selectedPos = 0
        adapter1.setNewData(list)
        adapter2.setNewData(list[0].list)
    }

    private lateinit var listener: (child: Category.Child) -> Unit
    fun setOnClickListener(listener: (child: Category.Child) -> Unit) {
        this.listener = listener
    }

    private val adapter1 = Adapter1(R.layout.item_level_1)

    private val adapter2 = Adapter2(R.layout.item_level_2)

    class Adapter1(resId: Int) : BaseQuickAdapter<Category, BaseViewHolder>(resId) {

        // Index of the highlighted left row. Only setNewData and the left click handler change it.
        var selectedPos = 0

        override fun convert(helper: BaseViewHolder, item: Category) {
            helper.setText(R.id.tv_name, item.classname)

            // For example, with selectedPos 2 the third row gets the black_d background and every
            // other row gets white.
            if (selectedPos == helper.layoutPosition) {
                helper.setBackgroundRes(R.id.tv_name, R.color.black_d)
            } else {
                helper.setBackgroundRes(R.id.tv_name, R.color.white)
            }
        }

    }

    class Adapter2(resId: Int) : BaseQuickAdapter<Category.Child, BaseViewHolder>(resId) {
        override fun convert(helper: BaseViewHolder, item: Category.Child) {
            helper.setText(R.id.tv_name, item.classname)
            helper.getView<ImageView>(R.id.imgIV).load(item.url, R.drawable.img_default)
        }

    }
}
