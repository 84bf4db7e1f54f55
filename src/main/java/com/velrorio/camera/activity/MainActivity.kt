/*
 * Sets up the home screen as a two-tab pager with a banner ad. init fades the screen in, builds
 * the pager, and then requests the ad into bannerView. Each tab gets a custom text view whose
 * selected state and size follow tab selection: 16 when selected and 12 otherwise. The pager opens
 * on its second page.
 */
package com.velrorio.camera.activity

import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.velrorio.camera.R
import com.velrorio.camera.ad.AdActivity
import com.velrorio.camera.adapter.FragmentAdapter
import com.velrorio.camera.base.BaseFragment
import com.velrorio.camera.fragment.Main1Fragment
import com.velrorio.camera.fragment.Main2Fragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AdActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        initView()
        showSecondPageAd(bannerView)
    }

    private fun initView() {

        val adapter = FragmentAdapter(
            supportFragmentManager, arrayListOf<BaseFragment>(Main1Fragment(), Main2Fragment())
        )

        pager.setSwipeable(false)
        pager.adapter = adapter
        // Tabs are created here from the adapter, so addTabItem must run afterwards. Before this
        // call getTabAt returns null and the !! throws.
        tab.setupWithViewPager(pager)

        addTabItem(0, "图片编辑")
        addTabItem(1, "拍摄")

        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab1: TabLayout.Tab?) {}

            override fun onTabUnselected(tab1: TabLayout.Tab) {
                updateTab(tab1, false)
            }

            override fun onTabSelected(tab1: TabLayout.Tab) {
                updateTab(tab1, true)
            }
        })

        // Moving to page 1 unselects tab 0 and selects tab 1 through the listener above, so the
        // second tab ends up at size 16 and the first at 12.
        pager.setCurrentItem(1, false)
    }

    private fun addTabItem(position: Int, title: String) {
        val tabAt = tab.getTabAt(position)!!
        tabAt.setCustomView(R.layout.item_main_tab)

        val cv = tabAt.customView!!
        val tv = cv.findViewById<TextView>(R.id.tv_item)
        tv.text = title
        tv.isSelected = false
        tv.textSize = 12F
    }

    private fun updateTab(tab: TabLayout.Tab, isSelect: Boolean) {
        val cv = tab.customView!!
        val tv = cv.findViewById<TextView>(R.id.tv_item)
        if (isSelect) {
            tv.isSelected = true
            tv.textSize = 16F
        } else {
            tv.isSelected = false
            tv.textSize = 12F
        }
    }
}
