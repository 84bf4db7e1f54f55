/*
 * Hosts a camera screen whose preview, a MagicCameraView2, is created inside fl_camera only after
 * the camera and storage permissions are granted. Buttons toggle flash, grid, countdown, aspect
 * ratio and two horizontal pickers for filters and frames, and the frame and filter pickers are
 * kept from being open together. A filter or frame choice is held in clickType, clickFilterType
 * and clickFrame until fragmentAdClose applies it. A capture starts either directly or when the
 * countdown finishes, and the result reaches onTakePhoto, which overlays the visible frame, saves
 * a JPG and opens PicEditorActivity with its path. The camera is released shortly after onStop,
 * and its thread in onDestroy.
 */
package com.velrorio.camera.fragment

import android.Manifest
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrorio.camera.R
import com.velrorio.camera.ad.AdFragment
import com.velrorio.camera.activity.PicEditorActivity
import com.velrorio.camera.adapter.FilterAdapter
import com.velrorio.camera.adapter.FrameAdapter
import com.velrorio.camera.util.ImageUtils
import com.velrorio.camera.util.MyPermissionsUtils
import com.velrorio.camera.util.ThisUtils
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction
import com.zero.magicshow.common.iface.TakePhotoListener
import com.zero.magicshow.common.utils.Constants
import com.zero.magicshow.core.filter.utils.MagicFilterType
import com.zero.magicshow.core.widget.MagicCameraView2
import com.zero.magicshow.widget.CountdownView
import kotlinx.android.synthetic.main.fragment_main2.*
import org.jetbrains.anko.startActivity

class Main2Fragment : AdFragment(), View.OnClickListener {
    var mCameraView2: MagicCameraView2? = null
    /**
     * Selected aspect ratio, matching the popup in updateSize: 1 is 9:16, 2 is 4:3 and 3 is 1:1;
     * starting at 1 makes a first pick of 9:16 do nothing.
     */
    private var sizeType = 1
    /**
     * Which picker was used last: -1 for none yet, 1 for a filter and 2 for a frame;
     * fragmentAdClose reads it to decide what to apply.
     */
    private var clickType = -1
    private var clickFilterType = MagicFilterType.NONE
    private var clickFrame = R.mipmap.ic_frame01

    override fun initKotlinWidget() {
        ib_flashing.setOnClickListener(this)
        ib_size.setOnClickListener(this)
        ib_switch.setOnClickListener(this)
        ib_grid.setOnClickListener(this)
        ib_frame.setOnClickListener(this)
        ib_take_photo.setOnClickListener(this)
        ib_filter.setOnClickListener(this)
        ib_countdown.setOnClickListener(this)
        // The countdown ending is the second way to start a capture; if no camera view exists yet,
        // the null-safe chain does nothing.
        tv_countdown.setListener(object : CountdownView.Listener {
            override fun onFinish() {
                mCameraView2?.cameraEngine2?.takePicture()
            }
        })

        val filterAdapter = FilterAdapter(Constants.FILTER_TYPES.asList())
        filterAdapter.setOnItemClickListener { _, _, position ->
            clickType = 1
            clickFilterType = filterAdapter.getItem(position)
            // The first two filters are applied at once. Any later one is stored and applied
            // through the overridden fragmentAdClose after its super call; for position 3,
            // clickType becomes 1 and setFilter runs there.
            if (position < 2) {
                mCameraView2?.setFilter(clickFilterType)
            } else {
                fragmentAdClose()
            }
        }
        recycler_filter.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler_filter.adapter = filterAdapter


        val frameAdapter = FrameAdapter(ThisUtils.getFrames())
        frameAdapter.setOnItemClickListener { _, _, position ->
            clickType = 2
            // Position 0 hides the overlay. Any other position shows v_frame and stores the frame,
            // but the new image is set only when fragmentAdClose runs, so until then v_frame keeps
            // its previous background.
            if (position == 0) {
                v_frame.visibility = View.GONE
            } else {
                v_frame.visibility = View.VISIBLE
                clickFrame = frameAdapter.getItem(position)
                showVipAd()
            }
        }
        recycler_frame.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler_frame.adapter = frameAdapter

        // Touching the preview closes both pickers; returning false leaves the event unconsumed
        // for other handlers.
        fl_main_container.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hideRecycler()
            }
            false
        }


        // The camera view is built only once both permissions are held; turnSystemPermissionBack
        // repeats this check on return from system settings.
        MyPermissionsUtils.requestPermissionsTurn(this,
            object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    initCamera()
                }
            }, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    private fun initCamera() {
        // Runs later through the container's message queue; removeAllViews first means that a
        // second initCamera call replaces the preview instead of stacking another one.
        fl_main_container.post {
            fl_camera.removeAllViews()
            mCameraView2 = MagicCameraView2(context)
            mCameraView2?.setZOrderOnTop(false)
            mCameraView2?.setTakePhotoListener(object : TakePhotoListener {
                override fun onTakePhoto(bitmap: Bitmap?) {
                    // UI changes are sent through runOnUiThread, while combining and saving run on
                    // the thread that delivers the callback. The flash button is reset to off.
                    requireActivity().runOnUiThread {
                        ib_flashing.isSelected = false
                        ib_flashing.setImageResource(R.mipmap.ic_main2_flashing)
                    }
                    var b = bitmap
                    // The frame is burned into the photo only when the overlay is shown, by
                    // drawing a snapshot of v_frame together with the captured bitmap.
                    if (v_frame.visibility == View.VISIBLE) {
                        b = ImageUtils.combineBitmap(
                            bitmap,
                            ImageUtils.getViewBitmap(v_frame)
                        )
                    }
                    val filepath = ImageUtils.saveBitmapJPG(context, b)
                    requireActivity().runOnUiThread {
                        // The editor gets the saved path as PATH and 0 as TYPE.
                        requireActivity().startActivity<PicEditorActivity>("PATH" to filepath, "TYPE" to 0)
                        // Re-enables the shutter disabled in onClick and, in countdown mode, puts
                        // the label back to 5 for the next shot.
                        ib_take_photo.isClickable = true
                        if (ib_countdown.isSelected) {
                            tv_countdown.setSecond("5")
                        }
                    }
                }
            })
            fl_camera.addView(mCameraView2)
        }
    }

    override fun fragmentAdClose() {
        super.fragmentAdClose()
        // clickType is never reset, so a later call applies the last stored choice again; with -1
        // nothing is applied.
        when (clickType) {
            1 -> {
                mCameraView2?.setFilter(clickFilterType)
            }
            2 -> {
                v_frame.setBackgroundResource(clickFrame)
            }
        }
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // Same permission pair as initKotlinWidget; the camera is built only if both are now
        // granted.
        if (XXPermissions.isGranted(
                context,
                Manifest.permission.CAMERA,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        ) {
            initCamera()
        }
    }

    override fun onClick(v: View) {
        if (v == ib_flashing) {
            hideRecycler()
            // The button's state follows what switchFlash returns, so with no camera or a refused
            // switch it ends up unselected.
            ib_flashing.isSelected = mCameraView2?.cameraEngine2?.switchFlash(!ib_flashing.isSelected) == true
            if (ib_flashing.isSelected) {
                ib_flashing.setImageResource(R.mipmap.ic_main2_flashing_t)
            } else {
                ib_flashing.setImageResource(R.mipmap.ic_main2_flashing)
            }
        } else if (v == ib_switch) {
            // With flash on, the flash button's own click turns it off and hides the pickers
            // before the switch; otherwise only the pickers are hidden.
            if (ib_flashing.isSelected) {
                ib_flashing.performClick()
            } else {
                hideRecycler()
            }
            mCameraView2?.switchCamera()
        } else if (v == ib_size) {
            updateSize()
        } else if (v == ib_grid) {
            v_grid.visibility = if (v_grid.visibility == View.GONE) View.VISIBLE else View.GONE
        } else if (v == ib_take_photo && mCameraView2 != null) {
            // Without a camera view there is nothing to capture. The shutter stays unclickable until
            // onTakePhoto re-enables it, so repeated taps cannot start a second capture while one is pending.
            ib_take_photo.isClickable = false
            if (ib_countdown.isSelected) {
                tv_countdown.downSecond(5)
            } else {
                mCameraView2?.cameraEngine2?.takePicture()
            }
        } else if (v == ib_frame) {
            // Opening the frame picker closes the filter picker; a second tap on the frame button
            // closes it.
            if (recycler_filter.visibility == View.VISIBLE) {
                recycler_filter.visibility = View.GONE
            }
            if (recycler_frame.visibility == View.VISIBLE) {
                recycler_frame.visibility = View.GONE
            } else {
                recycler_frame.visibility = View.VISIBLE
            }
        } else if (v == ib_filter) {
            // Mirror of the frame button: the frame picker is closed and the filter picker
            // toggled.
            if (recycler_frame.visibility == View.VISIBLE) {
                recycler_frame.visibility = View.GONE
            }
            if (recycler_filter.visibility == View.VISIBLE) {
                recycler_filter.visibility = View.GONE
            } else {
                recycler_filter.visibility = View.VISIBLE
            }
        } else if (v == ib_countdown) {
            // Turning countdown on shows the label at 5; the next shutter tap then counts down
            // from 5 instead of capturing at once.
            ib_countdown.isSelected = !ib_countdown.isSelected
            if (ib_countdown.isSelected) {
                tv_countdown.visibility = View.VISIBLE
                tv_countdown.setSecond("5")
            } else {
                tv_countdown.visibility = View.GONE
            }
        }
    }


    private fun hideRecycler() {
        if (recycler_frame.visibility == View.VISIBLE) {
            recycler_frame.visibility = View.GONE
        }
        if (recycler_filter.visibility == View.VISIBLE) {
            recycler_filter.visibility = View.GONE
        }
    }

    /**
     * Each of the three actions sets the preview ratio and the container's dimensionRatio
     * together: 9:16 uses 16/9 ≈ 1.78, 4:3 uses 4/3 with a 3:4 container, and 1:1 uses 1 for both.
     */
    private fun updateSize() {
        QMUIPopups.quickAction(
            mContext,
            QMUIDisplayHelper.dp2px(mContext, 60),
            QMUIDisplayHelper.dp2px(mContext, 70)
        )
            .addAction(
                QMUIQuickAction.Action()
                    .icon(R.mipmap.ic_main2_size1)
                    .text("9:16")
                    .onClick { quickAction, _, _ ->
                        quickAction.dismiss()
                        // Picking the current ratio only dismisses the popup.
                        if (sizeType == 1) return@onClick
                        sizeType = 1
                        ib_size.setImageResource(R.mipmap.ic_main2_size1)
                        mCameraView2?.setRatio(16.0f / 9.0f)
                        // Layout params are changed and assigned back so the container is laid out
                        // again with the new ratio.
                        val params = fl_main_container.layoutParams as ConstraintLayout.LayoutParams
                        params.dimensionRatio = "9:16"
                        fl_main_container.layoutParams = params
                    })
            .addAction(
                QMUIQuickAction.Action()
                    .icon(R.mipmap.ic_main2_size2)
                    .text("4:3")
                    .onClick { quickAction, _, _ ->
                        quickAction.dismiss()
                        if (sizeType == 2) return@onClick
                        sizeType = 2
                        ib_size.setImageResource(R.mipmap.ic_main2_size2)
                        mCameraView2?.setRatio(4.0f / 3.0f)
                        val params = fl_main_container.layoutParams as ConstraintLayout.LayoutParams
                        params.dimensionRatio = "3:4"
                        fl_main_container.layoutParams = params
                    })
            .addAction(
                QMUIQuickAction.Action()
                    .icon(R.mipmap.ic_main2_size3)
                    .text("1:1")
                    .onClick { quickAction, _, _ ->
                        quickAction.dismiss()
                        if (sizeType == 3) return@onClick
                        sizeType = 3
                        ib_size.setImageResource(R.mipmap.ic_main2_size3)
                        mCameraView2?.setRatio(1f)
                        val params = fl_main_container.layoutParams as ConstraintLayout.LayoutParams
                        params.dimensionRatio = "1:1"
                        fl_main_container.layoutParams = params
                    })
            .shadow(false)
            .bgColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            .borderColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            .radius(QMUIDisplayHelper.dp2px(mContext, 5))
            .skinManager(QMUISkinManager.defaultInstance(mContext))
            .show(ib_size)
    }

    override fun onStop() {
        super.onStop()
        // Release the camera shortly after the fragment stops
        mCameraView2?.postDelayed({
            mCameraView2?.cameraEngine2?.releaseCamera()
        }, 200)
    }

    override fun onDestroy() {
        // The camera thread is released before super.onDestroy.
        mCameraView2?.cameraEngine2?.releaseThread()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main2
    }

}
