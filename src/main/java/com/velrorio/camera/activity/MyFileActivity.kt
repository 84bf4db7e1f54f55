/*
 * Shows the contents of the app's image folder as a three-column grid, and tapping an entry opens
 * it in PreviewPicActivity. init starts with an empty adapter and asks for read-storage permission
 * through MyPermissionsUtils. Once access is granted, or when the user returns from the system
 * permission screen, loadData fills the grid and sets the empty label from the adapter's item
 * count.
 */
package com.velrorio.camera.activity

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.velrorio.camera.App
import com.velrorio.camera.R
import com.velrorio.camera.ad.AdActivity
import com.velrorio.camera.adapter.MyFileAdapter
import com.velrorio.camera.util.MyPermissionsUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_my_file.*
import java.io.File
import org.jetbrains.anko.startActivity

class MyFileActivity : AdActivity() {
    private lateinit var adapter: MyFileAdapter
    override fun getContentViewId() = R.layout.activity_my_file

    override fun init() {
        topBar.setTitle("我的文件")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        adapter = MyFileAdapter(mutableListOf())
        // The clicked entry's full path goes in the "PATH" extra, which PreviewPicActivity reads
        // back.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity<PreviewPicActivity>("PATH" to adapter.getItem(position))
        }

        recycler_my_file.layoutManager = GridLayoutManager(this, 3)
        recycler_my_file.adapter = adapter

        MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
            override fun havePermission() {
                loadData()
            }
        }, Permission.READ_EXTERNAL_STORAGE)

        showSecondPageAd(bannerView)
    }

    private fun loadData() {
        // Checked again here because turnSystemPermissionBack calls loadData whether or not access
        // was granted.
        if (XXPermissions.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
            val imgPath = App.getContext().getImgPath()
            // list() returns bare names, or null when the path is not a readable directory. Each
            // name is joined to the folder path, so "a.jpg" becomes imgPath + "/a.jpg". The
            // adapter is only replaced when at least one name is found.
            val list = File(imgPath).list()
            if (list != null && list.isNotEmpty()) {
                val paths = mutableListOf<String>()
                list.forEach {
                    paths.add(App.getContext().getImgPath() + "/" + it)
                }
                adapter.setNewInstance(paths)
            }
        }
        // Runs even when permission is denied, so the empty label appears whenever the adapter
        // holds nothing.
        isEmpty()
    }

    private fun isEmpty(){
        tv_my_file_empty.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        loadData()
    }
}
