/*
 * Runs a single-photo editor that applies filters, adjustments, cropping, stickers and freehand
 * drawing to one image, then saves it as a JPG. The working image lives in magic_image_view, and
 * crop_image_view is re-fed from it after every change so each tool edits the latest result. Tool
 * panels slide up over the main toolbar, and opening filter, adjust or crop first asks whether to
 * merge or discard pending stickers and drawing. Back presses close the open panel before leaving.
 * Saving and paid filters go through the ad/VIP flow, and adCloseCallBack finishes whichever
 * action clickType recorded.
 */
package com.velrorio.camera.activity

import android.Manifest
import android.app.Dialog
import android.graphics.Typeface
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velrorio.camera.R
import com.velrorio.camera.ad.AdActivity
import com.velrorio.camera.adapter.FilterAdapter
import com.velrorio.camera.adapter.FragmentAdapter
import com.velrorio.camera.adapter.GraffitiColorAdapter
import com.velrorio.camera.base.BaseFragment
import com.velrorio.camera.fragment.StickersFragment
import com.velrorio.camera.util.ImageUtils
import com.velrorio.camera.util.MyPermissionsUtils
import com.velrorio.camera.util.ThisUtils
import com.velrorio.camera.view.ColorPickerDialog
import com.velrorio.camera.view.PicEditorDialog
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.zero.magicshow.common.base.MagicBaseView
import com.zero.magicshow.common.utils.Constants
import com.zero.magicshow.core.filter.utils.MagicFilterType
import com.zero.magicshow.core.filter.utils.MagicFilterType.BRIGHTNESS
import com.zero.magicshow.core.filter.utils.MagicFilterType.CONTRAST
import com.zero.magicshow.core.filter.utils.MagicFilterType.HUE
import com.zero.magicshow.core.filter.utils.MagicFilterType.NONE
import com.zero.magicshow.core.filter.utils.MagicFilterType.SATURATION
import com.zero.magicshow.core.filter.utils.MagicFilterType.SHARPEN
import com.zero.magicshow.core.widget.TwoLineSeekBar
import com.zero.magicshow.stickers.StickerUtils
import kotlinx.android.synthetic.main.activity_pic_editor.*
import java.io.File
import kotlin.math.roundToInt

/**
 * Inherits ad handling from AdActivity, which supplies the layout id, init, the back hook and
 * adCloseCallBack overridden here.
 */
class PicEditorActivity : AdActivity() {

    /**
     * Set in init only after the path is known to point at an existing file, so initView can read
     * it without a check.
     */
    private lateinit var picPath: String

    override fun getContentViewId(): Int {
        return R.layout.activity_pic_editor
    }

    /**
     * The save button stores clickType 1 and opens the VIP prompt; the actual save happens later
     * in adCloseCallBack. A missing, empty or non-existent PATH extra shows a toast and finishes
     * before any view is set up.
     */
    override fun init() {
        topBar.setTitle("图片编辑")
        topBar.addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        topBar.addRightImageButton(R.mipmap.ic_pic_save, R.id.top_bar_right_image).setOnClickListener {
            clickType = 1
            showVip()
        }

        val path = intent.getStringExtra("PATH")
        if (path.isNullOrEmpty() || !File(path).exists()) {
            Toast.makeText(this, "图片有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        picPath = path

        initView()
        showSecondPageAd(bannerView)
    }

    /**
     * Decodes the photo sampled down to roughly 640dp square, shows it, and wires all five tools.
     */
    private fun initView() {
        magic_image_view.setGLScaleType(MagicBaseView.ScaleType.FIT_XY)
        val bitmap = ImageUtils.getBitmapBySimpleSize(
            picPath,
            QMUIDisplayHelper.dp2px(this, 640),
            QMUIDisplayHelper.dp2px(this, 640)
        )
        magic_image_view.setImageBitmap(bitmap)
        magic_image_view.setZOrderOnTop(false)
        // The crop view takes the bitmap held by magic_image_view rather than the local one, so
        // both views start from the same image.
        crop_image_view.setImageBitmap(magic_image_view.bitmap)

        // Posted because ll_image_doing has no measured size until layout has run.
        ll_image_doing.post(object : Runnable {
            override fun run() {
                val layoutParams = ll_image_doing.layoutParams
                // Fits the photo's aspect ratio inside the container. Example: a 1000x500 bitmap
                // gives wh 2.0; in a 1080x1920 container (ratio 0.5625) wh is larger, so the size
                // becomes 1080x540. A 500x1000 bitmap (wh 0.5) takes the else branch and becomes
                // 960x1920.
                val wh = bitmap.width / bitmap.height.toFloat()
                if (wh > ll_image_doing.width / ll_image_doing.height.toFloat()) {
                    layoutParams.width = ll_image_doing.width
                    layoutParams.height = (ll_image_doing.width / wh).toInt()
                } else {
                    layoutParams.width = (ll_image_doing.height * wh).toInt()
                    layoutParams.height = ll_image_doing.height
                }
                ll_image_doing.layoutParams = layoutParams

                val layoutParams1 = magic_image_view.layoutParams
                layoutParams1.width = layoutParams.width
                layoutParams1.height = layoutParams.height
                magic_image_view.layoutParams = layoutParams1
            }
        })

        initFilter()
        initReadjusting()
        initCrop()
        initStickers()
        initGraffiti()

        // After half a second, the TYPE extra opens one tool by simulating a click on its button:
        // 1 drawing, 2 stickers, 3 filter, 4 adjust, 5 crop. Any other value, including the
        // default 0, opens none.
        magic_image_view.postDelayed({
            when (intent.getIntExtra("TYPE", 0)) {
                1 -> atv_graffiti.performClick()
                2 -> atv_stickers.performClick()
                3 -> atv_filter.performClick()
                4 -> atv_readjusting.performClick()
                5 -> atv_crop.performClick()
            }
        }, 500)
    }

    /**
     * Records which action is waiting for adCloseCallBack: -1 none, 1 save, 2 apply
     * clickFilterType.
     */
    private var clickType = -1
    //点击处理滤镜
    var clickFilterType = NONE

    //**************************************滤镜**************************
    private fun initFilter() {
        val array = Constants.FILTER_TYPES.asList()
        val filterAdapter = FilterAdapter(array)
        // The first two filters apply at once; any later position is only stored in
        // clickFilterType, and adCloseCallBack applies it after the VIP ad closes.
        filterAdapter.setOnItemClickListener { _, _, position ->
            clickType = 2
            clickFilterType = filterAdapter.getItem(position)
            if (position < 2) {
                magic_image_view.setFilter(clickFilterType)
            } else {
                showVipAd()
            }
        }
        recycler_filter.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_filter.adapter = filterAdapter
        (recycler_filter.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Cancel and confirm differ only in the last call: restore drops the previewed filter,
        // commit keeps it.
        ib_filter_cancel.setOnClickListener {
            atv_filter.isSelected = false
            ll_pic_editor.visibility = View.VISIBLE
            QMUIViewHelper.slideOut(ll_pic_editor_filter, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
            magic_image_view.restore()
        }

        ib_filter_sure.setOnClickListener {
            atv_filter.isSelected = false
            ll_pic_editor.visibility = View.VISIBLE
            QMUIViewHelper.slideOut(ll_pic_editor_filter, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
            magic_image_view.commit()
        }

        // Opening the filter panel scrolls the list back to the start and settles pending stickers
        // and drawing first, so the filter works on a flattened image.
        atv_filter.setOnClickListener {
            atv_filter.isSelected = true
            ll_pic_editor.visibility = View.INVISIBLE
            recycler_filter.scrollToPosition(0)
            QMUIViewHelper.slideIn(ll_pic_editor_filter, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
            applySticker()
            applyGraffiti()
        }
    }

    //滤镜返回处理
    private fun filterBack(isNeedDialog: Boolean): Boolean {
        // Returns false when the filter panel is closed, so the caller can try the next panel.
        // Otherwise it always closes the panel and returns true. A NONE filter is cancelled
        // without asking; any other filter is kept outright or after a dialog, depending on
        // isNeedDialog.
        if (!atv_filter.isSelected) {
            return false
        }
        if (magic_image_view.filterType != NONE) {
            if (isNeedDialog) {
                PicEditorDialog(this)
                    .setTitle("是否应用滤镜?")
                    .setOnClickBtnListener(object : PicEditorDialog.OnClickBtnListener {
                        override fun onTrueClick(dialog: Dialog) {
                            dialog.dismiss()
                            ib_filter_sure.performClick()
                        }

                        override fun onFalseClick(dialog: Dialog) {
                            dialog.dismiss()
                            ib_filter_cancel.performClick()
                        }
                    }).show()
            } else {
                ib_filter_sure.performClick()
            }
        } else {
            ib_filter_cancel.performClick()
        }
        return true
    }
    //**************************************滤镜**************************

    //**************************************调整**************************
    private var contrast = -50.0f
    /**
     * These hold the last slider value for each adjustment in slider units, not filter units.
     * Contrast defaults to -50 because its slider is centred on -50 below, and readjustingBack
     * treats these exact defaults as meaning nothing was changed.
     */
    private var saturation = 0.0f
    private var sharpening = 0.0f
    private var brightness = 0.0f
    private var hue = 0.0f
    /**
     * The filter type passed to adjustFilter, set whenever a radio button is chosen.
     */
    private var type = NONE

    /**
     * Both exit buttons call refreshAdjust after restore or commit, so every new adjust session
     * starts from default values.
     */
    private fun initReadjusting() {
        ib_readjusting_cancel.setOnClickListener {
            atv_readjusting.isSelected = false
            ll_pic_editor.visibility = View.VISIBLE
            magic_image_view.restore()
            refreshAdjust()
        }
        ib_readjusting_sure.setOnClickListener {
            atv_readjusting.isSelected = false
            ll_pic_editor.visibility = View.VISIBLE
            magic_image_view.commit()
            refreshAdjust()
        }
        // While dragging, only the label changes; the filter is updated once, when the thumb is
        // released.
        two_line_seek_bar.setOnSeekChangeListener(object : TwoLineSeekBar.OnSeekChangeListener {
            override fun onSeekChanged(value: Float, step: Float) {
                tv_readjusting.text = value.toString()
            }

            override fun onSeekStopped(value: Float, step: Float) {
                val progress = convertToProgress(value)
                magic_image_view.adjustFilter(progress, type)
            }
        })
        // Each case reloads the bar with its own range and default centre, then restores the value
        // saved for that adjustment, so switching between adjustments keeps each one's setting.
        rb_readjusting.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb_contrast -> {
                    type = CONTRAST
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, -50, 1f)
                    two_line_seek_bar.value = contrast
                    tv_readjusting.text = contrast.toString()
                }
                R.id.rb_saturation -> {
                    type = SATURATION
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.value = saturation
                    tv_readjusting.text = saturation.toString()
                }
                R.id.rb_sharpening -> {
                    type = SHARPEN
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.value = sharpening
                    tv_readjusting.text = sharpening.toString()
                }
                R.id.rb_brightness -> {
                    type = BRIGHTNESS
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.value = brightness
                    tv_readjusting.text = brightness.toString()
                }
                R.id.rb_hue -> {
                    type = HUE
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(0, 360, 0, 1f)
                    two_line_seek_bar.value = hue
                    tv_readjusting.text = hue.toString()
                }
            }
        }
        // Brightness is the initial selection, which also runs the listener above and sets up the
        // bar.
        rb_readjusting.check(R.id.rb_brightness)

        atv_readjusting.setOnClickListener {
            atv_readjusting.isSelected = true
            ll_pic_editor.visibility = View.INVISIBLE
            QMUIViewHelper.slideIn(
                ll_pic_editor_readjusting,
                200,
                null,
                true,
                QMUIDirection.BOTTOM_TO_TOP
            )
            // Puts the image in adjust mode so that later adjustFilter calls have a filter to act
            // on.
            magic_image_view.setFilter(MagicFilterType.IMAGE_ADJUST)
            applySticker()
            applyGraffiti()
        }
    }

    /**
     * Resets the stored values to their defaults and removes the adjust filter.
     */
    private fun refreshAdjust() {
        contrast = -50.0f
        saturation = 0.0f
        sharpening = 0.0f
        brightness = 0.0f
        hue = 0.0f
        // RadioGroup ignores check() on an id that is already checked, so clearing first makes the
        // brightness check below fire the listener again and reload the bar. The clear itself
        // reports id -1, which matches no case.
        rb_readjusting.clearCheck()
        type = NONE
        magic_image_view.setFilter(type)
        rb_readjusting.check(R.id.rb_brightness)
        QMUIViewHelper.slideOut(ll_pic_editor_readjusting, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    /**
     * Saves the slider value for the checked adjustment, turns it into a 0 to 100 percentage, and
     * maps that onto the filter's own range. Example: brightness 40 gives (40+100)/2 = 70 and
     * range(70, -0.5, 0.5) = 0.2. The contrast default -50 gives 25 and range(25, 0, 4) = 1.0.
     * With no button checked the result is 0.
     */
    private fun convertToProgress(progress: Float): Float {
        return when (rb_readjusting.checkedRadioButtonId) {
            R.id.rb_contrast -> {
                contrast = progress
                range(((progress + 100) / 2f).roundToInt(), 0f, 4f)
            }
            R.id.rb_saturation -> {
                saturation = progress
                range(((progress + 100) / 2f).roundToInt(), 0f, 2f)
            }
            R.id.rb_sharpening -> {
                sharpening = progress
                range(((progress + 100) / 2f).roundToInt(), -4f, 4f)
            }
            R.id.rb_brightness -> {
                brightness = progress
                range(((progress + 100) / 2f).roundToInt(), -0.5f, 0.5f)
            }
            R.id.rb_hue -> {
                hue = progress
                // Hue uses 0 to 360 on the slider, so it is scaled by 100/360 first. Example: 180
                // gives 50, then range(50, 0, 360) = 180.
                range((100 * progress / 360f).roundToInt(), 0f, 360f)
            }
            else -> 0f
        }
    }

    /**
     * Linear interpolation: percentage 0 gives start, 100 gives end. Example: range(50, -4, 4) =
     * 8*50/100 - 4 = 0, so a sharpening slider value of 0 gives no sharpening.
     */
    private fun range(percentage: Int, start: Float, end: Float): Float {
        return (end - start) * percentage / 100.0f + start
    }

    /**
     * Works like filterBack. It returns false when the adjust panel is closed; otherwise it closes
     * the panel and returns true.
     */
    private fun readjustingBack(isNeedDialog: Boolean): Boolean {
        if (!atv_readjusting.isSelected) {
            return false
        }
        // Exact float comparisons work here because these fields are only ever set to these
        // literals or to slider values.
        if (contrast == -50.0f &&
            saturation == 0.0f &&
            sharpening == 0.0f &&
            brightness == 0.0f &&
            hue == 0.0f
        ) {
            ib_readjusting_cancel.performClick()
        } else {
            if (isNeedDialog) {
                PicEditorDialog(this)
                    .setTitle("是否应用调整?")
                    .setOnClickBtnListener(object : PicEditorDialog.OnClickBtnListener {
                        override fun onTrueClick(dialog: Dialog) {
                            dialog.dismiss()
                            ib_readjusting_sure.performClick()
                        }

                        override fun onFalseClick(dialog: Dialog) {
                            dialog.dismiss()
                            ib_readjusting_cancel.performClick()
                        }
                    }).show()
            } else {
                ib_readjusting_sure.performClick()
            }
        }
        return true
    }
    //**************************************调整**************************

    //**************************************裁剪**************************
    private fun initCrop() {
        // rb_crop1 is free-form; the rest fix the ratio at 1:1 (given as 10:10), 16:9 or 9:16.
        rg_crop.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb_crop1 -> crop_image_view.setFixedAspectRatio(false)
                R.id.rb_crop2 -> {
                    crop_image_view.setFixedAspectRatio(true)
                    crop_image_view.setAspectRatio(10, 10)
                }
                R.id.rb_crop3 -> {
                    crop_image_view.setFixedAspectRatio(true)
                    crop_image_view.setAspectRatio(16, 9)
                }
                R.id.rb_crop4 -> {
                    crop_image_view.setFixedAspectRatio(true)
                    crop_image_view.setAspectRatio(9, 16)
                }
            }
        }
        // Both exits hide the crop view and go back to free-form. Only confirm copies the cropped
        // area into the working image.
        ib_crop_cancel.setOnClickListener {
            atv_crop.isSelected = false
            QMUIViewHelper.slideOut(ll_pic_editor_crop, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
            crop_image_view.visibility = View.GONE
            ll_pic_editor.visibility = View.VISIBLE
            rg_crop.check(R.id.rb_crop1)
        }
        ib_crop_sure.setOnClickListener {
            atv_crop.isSelected = false
            QMUIViewHelper.slideOut(ll_pic_editor_crop, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
            crop_image_view.visibility = View.GONE
            ll_pic_editor.visibility = View.VISIBLE
            refreshImage()
            rg_crop.check(R.id.rb_crop1)
        }
        atv_crop.setOnClickListener {
            // Reloads the crop view with the current working image, so crops include earlier edits
            // before pending stickers and drawing are settled.
            crop_image_view.setImageBitmap(magic_image_view.bitmap)
            atv_crop.isSelected = true
            QMUIViewHelper.slideIn(ll_pic_editor_crop, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
            crop_image_view.visibility = View.VISIBLE
            ll_pic_editor.visibility = View.INVISIBLE
            applySticker()
            applyGraffiti()
        }
    }

    /**
     * Puts the cropped bitmap into the working image, feeds it back to the crop view, then resizes
     * the image area to the new aspect ratio.
     */
    private fun refreshImage() {
        val bitmap = crop_image_view.croppedImage
        magic_image_view.setImageBitmap(bitmap)
        magic_image_view.refreshDisplay()
        crop_image_view.setImageBitmap(magic_image_view.bitmap)

        val layoutParams = ll_image_doing.layoutParams
        val wh = bitmap.width / bitmap.height.toFloat()
        // Same fitting as in initView, but measured against fl_image, because ll_image_doing has
        // already been shrunk to the previous image and would limit the new size.
        if (wh > fl_image.width / fl_image.height.toFloat()) {
            layoutParams.width = fl_image.width
            layoutParams.height = (fl_image.width / wh).toInt()
        } else {
            layoutParams.width = (fl_image.height * wh).toInt()
            layoutParams.height = fl_image.height
        }
        ll_image_doing.layoutParams = layoutParams

        val layoutParams1 = magic_image_view.layoutParams
        layoutParams1.width = layoutParams.width
        layoutParams1.height = layoutParams.height
        magic_image_view.layoutParams = layoutParams1
    }

    /**
     * Back in crop mode always discards the crop.
     */
    private fun cropBack(): Boolean {
        if (!atv_crop.isSelected) {
            return false
        }
        ib_crop_cancel.performClick()
        return true
    }
    //**************************************裁剪**************************

    //**************************************贴纸**************************
    private fun initStickers() {
        // Adding a sticker closes the picker so the sticker can be moved on the image straight
        // away.
        val listener = object : StickersFragment.Listener {
            override fun addStickers(drawableID: Int) {
                StickerUtils.addSticker(sticker_view, drawableID)
                hideStickers()
            }
        }
        // One page per sticker category, indexed 0 to 4, in the same order as titleList.
        val fragmentList = arrayListOf<BaseFragment>(
            StickersFragment(0).setListener(listener),
            StickersFragment(1).setListener(listener),
            StickersFragment(2).setListener(listener),
            StickersFragment(3).setListener(listener),
            StickersFragment(4).setListener(listener)
        )
        val titleList = arrayListOf("卡通", "创意文字", "小黄脸表情", "云朵", "花")
        val fragmentAdapter = FragmentAdapter(supportFragmentManager, fragmentList, titleList)
        vp_stickers.adapter = fragmentAdapter
        // After a restore the pager shows the pages the system brought back, so they get the listener too.
        supportFragmentManager.fragments.filterIsInstance<StickersFragment>().forEach { it.setListener(listener) }
        tl_stickers.setupWithViewPager(vp_stickers)

        // Cancel and confirm both just close the picker; stickers already placed stay on
        // sticker_view until applySticker or save settles them.
        val closeListener = View.OnClickListener {
            hideStickers()
        }
        ib_stickers_cancel.setOnClickListener(closeListener)
        ib_stickers_sure.setOnClickListener(closeListener)

        // Opening stickers settles drawing but not existing stickers, so several stickers can be
        // placed before they are merged.
        atv_stickers.setOnClickListener {
            ll_pic_editor.visibility = View.INVISIBLE
            QMUIViewHelper.slideIn(ll_pic_editor_stickers, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
            applyGraffiti()
        }
    }

    private fun hideStickers() {
        ll_pic_editor.visibility = View.VISIBLE
        QMUIViewHelper.slideOut(ll_pic_editor_stickers, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    /**
     * Does nothing when no sticker is placed. Otherwise it asks whether to merge the stickers into
     * the image or remove them all.
     */
    private fun applySticker() {
        if (sticker_view.isNoneSticker()) {
            return
        }
        PicEditorDialog(this)
            .setTitle("是否应用贴纸?")
            .setOnClickBtnListener(object : PicEditorDialog.OnClickBtnListener {
                override fun onTrueClick(dialog: Dialog) {
                    dialog.dismiss()
                    sureApplySticker()
                }

                override fun onFalseClick(dialog: Dialog) {
                    dialog.dismiss()
                    sticker_view.removeAllStickers()
                }
            }).show()
    }

    private fun sureApplySticker() {
        // Locking before createBitmap and unlocking after brackets the capture; afterwards the
        // stickers are removed so they are not drawn twice over the merged image.
        sticker_view.setLocked(true)
        // The stickers are drawn onto their own bitmap and then combined with the working image.
        val bitmap = sticker_view.createBitmap()
        val combineBitmap = ImageUtils.combineBitmap(magic_image_view.bitmap, bitmap)
        magic_image_view.setImageBitmap(combineBitmap)
        magic_image_view.refreshDisplay()
        crop_image_view.setImageBitmap(magic_image_view.bitmap)
        sticker_view.setLocked(false)
        sticker_view.removeAllStickers()
    }

    /**
     * Only the picker is closed; placed stickers stay until they are applied.
     */
    private fun stickerBack(): Boolean {
        if (ll_pic_editor_stickers.visibility != View.VISIBLE) {
            return false
        }
        hideStickers()
        return true
    }
    //**************************************贴纸**************************

    //**************************************涂鸦**************************
    private fun initGraffiti() {
        // Position 0 opens a custom colour picker, and every other position takes the preset
        // colour at the same index.
        val graffitiColor = ThisUtils.getGraffitiColor()
        val graffitiColorAdapter = GraffitiColorAdapter(ThisUtils.getGraffitiColorIcon())
        graffitiColorAdapter.setOnItemClickListener { _, _, position ->
            graffitiColorAdapter.updateCheck(position)
            if (position != 0) {
                graffiti_view.color = graffitiColor[position]
            } else {
                ColorPickerDialog("画笔颜色")
                    .setColor(graffiti_view.color)
                    .setOnColorListener(object : ColorPickerDialog.OnColorListener {
                        override fun onEnsure(color: Int) {
                            graffiti_view.color = color
                        }
                    }).show(supportFragmentManager, "graffitiColor")
            }
        }
        recycler_graffiti_color.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_graffiti_color.adapter = graffitiColorAdapter
        (recycler_graffiti_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        atv_graffiti_size.setOnClickListener {
            atv_rubber_size.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            atv_graffiti_size.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            graffiti_view.isEraser = false
            tv_graffiti.text = graffiti_view.graffitiWidth.toString()
            // The bar stores width minus 5, so width 20 sets progress 15. The same offset is used
            // for the pen and the eraser.
            sb_graffiti.progress = (graffiti_view.graffitiWidth - 5).toInt()
        }
        atv_rubber_size.setOnClickListener {
            atv_rubber_size.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            atv_graffiti_size.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            graffiti_view.isEraser = true
            tv_graffiti.text = graffiti_view.eraserWidth.toString()
            sb_graffiti.progress = (graffiti_view.eraserWidth - 5).toInt()
        }
        // Closing the drawing panel leaves graffiti_view visible with its strokes; they are merged
        // or discarded later by applyGraffiti or save.
        val listener = View.OnClickListener {
            hideGraffiti()
        }
        ib_graffiti_cancel.setOnClickListener(listener)
        ib_graffiti_sure.setOnClickListener(listener)

        sb_graffiti.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 0 shows as 5, matching the minimum width applied in
                // onStopTrackingTouch.
                tv_graffiti.text = (progress + 5).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // The new width goes to whichever tool is active: the eraser when isEraser is set, the
            // pen otherwise.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (graffiti_view.isEraser) {
                    graffiti_view.eraserWidth = (sb_graffiti.progress + 5).toFloat()
                } else {
                    graffiti_view.graffitiWidth = (sb_graffiti.progress + 5).toFloat()
                }
            }
        })

        atv_graffiti.setOnClickListener {
            ll_pic_editor.visibility = View.INVISIBLE
            QMUIViewHelper.slideIn(ll_pic_editor_graffiti, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
            // The drawing layer becomes visible only here, and it is hidden again once its strokes
            // are applied or dropped.
            graffiti_view.visibility = View.VISIBLE
        }
    }

    private fun hideGraffiti() {
        ll_pic_editor.visibility = View.VISIBLE
        QMUIViewHelper.slideOut(ll_pic_editor_graffiti, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    /**
     * With nothing drawn, it only hides the layer. Otherwise it asks whether to merge the strokes
     * into the image or clear them.
     */
    private fun applyGraffiti() {
        if (!graffiti_view.isPaint) {
            graffiti_view.visibility = View.GONE
            return
        }
        PicEditorDialog(this)
            .setTitle("是否应用涂鸦?")
            .setOnClickBtnListener(object : PicEditorDialog.OnClickBtnListener {
                override fun onTrueClick(dialog: Dialog) {
                    dialog.dismiss()
                    sureApplyGraffiti()
                }

                override fun onFalseClick(dialog: Dialog) {
                    dialog.dismiss()
                    graffiti_view.reset()
                    graffiti_view.visibility = View.GONE
                }
            }).show()
    }

    /**
     * Merges the drawing into the working image, syncs the crop view, then clears and hides the
     * layer.
     */
    private fun sureApplyGraffiti() {
        val bitmap = graffiti_view.paintBit
        val combineBitmap = ImageUtils.combineBitmap(magic_image_view.bitmap, bitmap)
        magic_image_view.setImageBitmap(combineBitmap)
        magic_image_view.refreshDisplay()
        crop_image_view.setImageBitmap(magic_image_view.bitmap)
        graffiti_view.reset()
        graffiti_view.visibility = View.GONE
    }

    /**
     * Returns false when the drawing panel is closed. With isNeedDialog and existing strokes it
     * merges them directly and does not ask. In every other case it only closes the panel.
     */
    private fun graffitiBack(isNeedDialog: Boolean): Boolean {
        if (ll_pic_editor_graffiti.visibility != View.VISIBLE) {
            return false
        }
        if (isNeedDialog && graffiti_view.isPaint) {
            sureApplyGraffiti()
        } else {
            hideGraffiti()
        }
        return true
    }
    //**************************************涂鸦**************************

    internal fun save() {
        // Settles each tool in a fixed order so every open or pending edit is in the bitmap before
        // it is written: filter and adjust are kept without dialogs, an open crop is confirmed,
        // then placed stickers and drawing are merged.
        filterBack(false)
        readjustingBack(false)
        if (atv_crop.isSelected) {
            ib_crop_sure.performClick()
        }
        if (!sticker_view.isNoneSticker()) {
            sureApplySticker()
        }
        // Strokes are merged whether or not the drawing panel is open: graffitiBack handles the
        // open case, and when it returns false the condition merges them directly.
        if (!graffitiBack(true) && graffiti_view.isPaint) sureApplyGraffiti()

        showLoading("")
        // Writing the JPG runs off the main thread; the loading view, toast and finish run back on
        // the UI thread once the write returns.
        Thread(Runnable {
            ImageUtils.saveBitmapJPG(this, magic_image_view.bitmap)
            runOnUiThread {
                hideLoading()
                Toast.makeText(this, "图片已保存！", Toast.LENGTH_SHORT).show()
                finish()
            }
        }).start()
    }

    /**
     * Runs the action recorded in clickType, then clears it, so one ad close triggers at most one
     * action.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        if (clickType == -1) return
        // Posted so the action runs after the current callback returns. Saving asks for storage
        // read and write permission first and only calls save once permission is granted.
        topBar.post {
            if (clickType == 1) {
                MyPermissionsUtils.requestPermissionsTurn(
                    this,
                    object : MyPermissionsUtils.HavePermissionListener {
                        override fun havePermission() {
                            save()
                        }
                    },
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } else if (clickType == 2) {
                magic_image_view.setFilter(clickFilterType)
            }
            clickType = -1
        }
    }

    /**
     * Each check closes its own panel and consumes the back press, so one press closes at most one
     * panel; only when none is open does the activity handle the press.
     */
    override fun doOnBackPressed() {
        if (filterBack(true)) {
            return
        }
        if (readjustingBack(true)) {
            return
        }
        if (cropBack()) {
            return
        }
        if (stickerBack()) {
            return
        }
        // Back from the drawing panel only hides it and keeps the strokes, unlike save, which
        // merges them.
        if (graffitiBack(false)) {
            return
        }
        super.doOnBackPressed()
    }
}
