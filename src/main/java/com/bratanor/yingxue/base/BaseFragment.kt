/*
 * Base fragment: onCreateView inflates the layout from initLayout, then onViewCreated runs
 * initView, initVM and initData before the superclass call.
 */
package com.bratanor.yingxue.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment(), View.OnClickListener {

    abstract fun initLayout(): Int
    abstract fun initView()
    open fun initVM() {}
    abstract fun initData()

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(initLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initVM()
        initData()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View) {}
}
