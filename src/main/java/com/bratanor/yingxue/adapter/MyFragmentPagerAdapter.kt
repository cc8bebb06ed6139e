/*
 * Serves a fixed list of fragments as pager pages, with titles taken from a separate list that can
 * be replaced later. The page count follows the fragment list, so the title list needs at least as
 * many entries.
 */
package com.bratanor.yingxue.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyFragmentPagerAdapter(
    supportFragmentManager: FragmentManager,
    behavior: Int,
    private val fragmentList: List<Fragment>,
    private var titleList: List<String>
) : FragmentPagerAdapter(supportFragmentManager, behavior) {

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titleList[position]
    }

    /**
     * notifyDataSetChanged makes the pager and any title views tied to it read the new titles.
     */
    fun setTitleList(list: List<String>) {
        titleList = list
        notifyDataSetChanged()
    }
}
