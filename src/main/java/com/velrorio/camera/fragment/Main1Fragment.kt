/*
 * Home fragment for picture editing. Each tool entry asks for storage read permission, opens the
 * system picker, copies the chosen image into the cache, and hands that file to the editor.
 * pickType carries the chosen tool across the picker round trip, because the result callback only
 * sees the request code.
 */
package com.velrorio.camera.fragment

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import com.hjq.permissions.Permission
import com.velrorio.camera.R
import com.velrorio.camera.activity.MineActivity
import com.velrorio.camera.activity.PicEditorActivity
import com.velrorio.camera.ad.AdFragment
import com.velrorio.camera.util.MyPermissionsUtils
import org.jetbrains.anko.support.v4.startActivity
import java.io.File

/**
 * Picture-edit home. A tool entry picks a photo from the gallery and opens PicEditorActivity with its
 * PATH and TYPE (1 graffiti, 2 stickers, 3 filter, 4 adjust, 5 crop); 我的 opens MineActivity.
 */
class Main1Fragment : AdFragment() {
    /**
     * Set just before the picker opens and held only in memory, so a recreated fragment starts
     * again at 0.
     */
    private var pickType = 0

    override fun initKotlinWidget() {
        val tools = arrayOf(
            R.id.tv_main1_graffiti to 1,
            R.id.tv_main1_stickers to 2,
            R.id.tv_main1_filter to 3,
            R.id.tv_main1_adjust to 4,
            R.id.tv_main1_crop to 5
        )
        for ((id, type) in tools) {
            // requireView throws when there is no view yet, so this hook needs the inflated
            // layout.
            requireView().findViewById<View>(id).setOnClickListener { pickPhoto(type) }
        }
        requireView().findViewById<View>(R.id.tv_main1_mine).setOnClickListener {
            startActivity<MineActivity>()
        }
    }

    private fun pickPhoto(type: Int) {
        MyPermissionsUtils.requestPermissionsTurn(this,
            object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    pickType = type
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                    startActivityForResult(intent, REQUEST_PICK)
                }
            }, Permission.READ_EXTERNAL_STORAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and a cancelled picker end here without any message.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        // The picked content is copied into the cache, so the editor always gets a readable file.
        val path = try {
            // The millisecond time in the name keeps successive picks apart, for example
            // pick_1234.jpg; earlier copies stay in the cache.
            val file = File(requireContext().cacheDir, "pick_${System.currentTimeMillis()}.jpg")
            // A null stream fails the !! check. Like any read or write error, it lands in the
            // catch, which yields null and the toast below.
            requireContext().contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
        if (path == null) {
            Toast.makeText(context, "图片读取失败！", Toast.LENGTH_SHORT).show()
            return
        }
        startActivity<PicEditorActivity>("PATH" to path, "TYPE" to pickType)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main1
    }

    companion object {
        private const val REQUEST_PICK = 1001
    }
}
