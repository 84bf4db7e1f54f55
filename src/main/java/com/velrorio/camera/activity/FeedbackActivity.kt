/*
 * Shows a feedback screen. Tapping submit shows a long thank-you toast and then finishes the
 * activity.
 */
package com.velrorio.camera.activity

import android.widget.Toast
import com.velrorio.camera.R
import com.velrorio.camera.base.BaseActivity
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_feedback
    }

    override fun init() {
        topBar.setTitle("给点建议")
        // Back and submit both end with finish(), which returns to whichever screen started this
        // one.
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        submit.setOnClickListener {
            Toast.makeText(this,"谢谢您的宝贵建议~", Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
