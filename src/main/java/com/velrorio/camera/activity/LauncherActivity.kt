/*
 * Startup screen that starts the ad SDK, picks the guide or the main screen, and finishes itself
 * at once.
 */
package com.velrorio.camera.activity

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.velrorio.camera.R
import com.velrorio.camera.ad.TTAdManagerHolder
import com.velrorio.camera.base.BaseActivity
import org.jetbrains.anko.startActivity

class LauncherActivity : BaseActivity() {
    override fun getContentViewId() = R.layout.activity_launcher

    override fun init() {
        // Both callbacks are empty, so the navigation below never waits for the ad SDK.
        TTAdManagerHolder.init(object : TTAdSdk.InitCallback {
            override fun success() {}

            override fun fail(code: Int, msg: String?) {}
        })
        // The guide is shown on the very first run only; its last page comes back here.
        val sp = getSharedPreferences("launcher", Context.MODE_PRIVATE)
        if (sp.getBoolean("isFirst", true)) {
            // The flag is cleared before the guide opens, so leaving the guide early still skips
            // it on the next launch.
            sp.edit().putBoolean("isFirst", false).apply()
            startActivity<GuideActivity>()
        } else {
            startActivity<MainActivity>()
        }
        finish()
    }
}
