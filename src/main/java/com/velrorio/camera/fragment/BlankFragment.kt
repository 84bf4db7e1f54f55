/*
 * Fragment whose only behaviour is inflating the blank layout; it sets up no widgets.
 */
package com.velrorio.camera.fragment

import com.velrorio.camera.R
import com.velrorio.camera.base.BaseFragment

class BlankFragment : BaseFragment() {
    override fun initKotlinWidget() {}
    override fun getLayoutId(): Int {
        return R.layout.fragment_blank
    }
}
