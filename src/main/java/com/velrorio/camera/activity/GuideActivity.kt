/*
 * Builds the guide pager from three GuideFragment pages, each given one image resource. The pages
 * are handed in order to FragmentAdapter2, which is set on vp2_guide.
 */
package com.velrorio.camera.activity

import com.velrorio.camera.R
import com.velrorio.camera.adapter.FragmentAdapter2
import com.velrorio.camera.base.BaseActivity
import com.velrorio.camera.base.BaseFragment
import com.velrorio.camera.fragment.GuideFragment
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_guide
    }

    override fun init() {
        // The order of this list is the page order, so the first image added is the first page
        // shown.
        val fragments = ArrayList<BaseFragment>()
        fragments.add(GuideFragment(R.mipmap.ic_guide1))
        fragments.add(GuideFragment(R.mipmap.ic_guide2))
        fragments.add(GuideFragment(R.mipmap.ic_guide3))
        val adapter = FragmentAdapter2(this, fragments)
        vp2_guide.adapter = adapter

    }
}
