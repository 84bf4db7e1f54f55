/*
 * Entry screen that first asks PrivacyDialog to show the privacy prompt. Accepting opens
 * LauncherActivity and closes this screen, while declining just closes it.
 */
package com.velrorio.camera.activity

import com.velrorio.camera.R
import com.velrorio.camera.base.BaseActivity
import com.velrorio.camera.view.PrivacyDialog
import org.jetbrains.anko.startActivity

class StartActivity :BaseActivity() {
    override fun getContentViewId() = R.layout.activity_start

    override fun init() {
        val showPrivacy = PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
            override fun onPositiveClick() {
                startActivity<LauncherActivity>()
                finish()
            }

            override fun onNegtiveClick() {
                finish()
            }
        })

        // A false result from showPrivacy means no dialog is waiting for an answer, so the app
        // goes straight on to LauncherActivity.
        if (!showPrivacy) {//不展示隐私政策，直接进入
            startActivity<LauncherActivity>()
            finish()
        }
    }
}
