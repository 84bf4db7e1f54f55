/*
 * Fragment that displays a single guide image whose resource id is read from its arguments on
 * every access. Only the page holding ic_guide3 reacts to taps, by opening LauncherActivity.
 */
package com.velrorio.camera.fragment

import android.os.Bundle
import com.velrorio.camera.R
import com.velrorio.camera.activity.LauncherActivity
import com.velrorio.camera.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_guide.*
import org.jetbrains.anko.support.v4.startActivity

class GuideFragment() : BaseFragment() {
    // The image travels in the arguments, so the system can restore the page through the no-arg constructor.
    constructor(img: Int) : this() {
        arguments = Bundle().apply { putInt("img", img) }
    }

    private val img get() = requireArguments().getInt("img")

    override fun initKotlinWidget() {
        iv_guide.setImageResource(img)
        // Other images get no listener; finishing the host afterwards means Back does not return
        // to the guide.
        if (img == R.mipmap.ic_guide3) {
            iv_guide.setOnClickListener {
                startActivity<LauncherActivity>()
                activity?.finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide
    }
}
