/*
 * Shows one image with Glide, taking its path from the "PATH" extra. If that path is null, empty
 * or not an existing file, a toast appears and the screen closes.
 */
package com.velrorio.camera.activity

import android.widget.Toast
import com.bumptech.glide.Glide
import com.velrorio.camera.R
import com.velrorio.camera.ad.AdActivity
import kotlinx.android.synthetic.main.activity_preview_pic.*
import java.io.File

class PreviewPicActivity : AdActivity() {
    override fun getContentViewId() = R.layout.activity_preview_pic

    override fun init() {
        ib_back.setOnClickListener { finish() }

        val path = intent.getStringExtra("PATH")
        if (path.isNullOrEmpty() || !File(path).exists()) {
            Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT).show()
            finish()
            // finish() does not end init, so this return keeps Glide and the ad from running on a
            // closing screen.
            return
        }

        Glide.with(this).load(path).into(photo_view)

        showSecondPageAd(bannerView)
    }
}
