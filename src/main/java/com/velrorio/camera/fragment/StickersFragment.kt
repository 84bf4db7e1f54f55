/*
 * Fragment that shows one category of sticker images in a five-column grid and reports the chosen
 * image resource to a listener. The category comes from the arguments: 0 to 4 select one of five
 * fixed lists, and any other value leaves the grid empty. Taps on the first two cells are
 * forwarded at once, while later cells call showVipAd and are forwarded from fragmentAdClose
 * instead. The listener must be attached through setListener before taps have any effect, and
 * clickSticker carries the tapped resource from the tap to the ad callback.
 */
package com.velrorio.camera.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.velrorio.camera.R
import com.velrorio.camera.ad.AdFragment
import com.velrorio.camera.adapter.StickersAdapter
import kotlinx.android.synthetic.main.fragment_stickers.*

class StickersFragment() : AdFragment() {
    // The type travels in the arguments, so the system can restore the page through the no-arg constructor.
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    private val type get() = requireArguments().getInt("type")
    // Stays null until setListener is called; while it is null, taps only record clickSticker and
    // nothing is forwarded.
    private var mListener: Listener? = null
    // Resource id of the most recently tapped sticker, or -1 before any tap; fragmentAdClose reads
    // it to know what to add.
    private var clickSticker = -1

    override fun initKotlinWidget() {
        // The same list object is handed to the adapter below, so icons[position] in the click
        // handler matches the cell that was tapped.
        val icons = arrayListOf<Int>()
        val stickersAdapter = StickersAdapter(arrayListOf(), type)
        stickersAdapter.setOnItemClickListener { _, _, position ->
            clickSticker = icons[position]
            if (mListener != null) {
                // Example: in the emoji list, position 1 adds ic_stickers_e_d02 directly, whereas
                // position 2 (ic_stickers_e_d03) calls showVipAd and is added only when
                // fragmentAdClose runs.
                if (position >= 2) {//付费
                    showVipAd()
                } else {
                    mListener?.addStickers(clickSticker)
                }
            }
        }
        // Five columns, so the 35 emoji stickers fill seven rows and the 14 cartoon stickers fill
        // two full rows plus a row of four.
        recycler_stickers.layoutManager = GridLayoutManager(context, 5)
        recycler_stickers.adapter = stickersAdapter
        icons.clear()
        // Each branch fills the list with a fixed set: 14 cartoon, 20 text, 35 emoji, 20 cloud or
        // 18 flower images; an unmatched type leaves it empty.
        when (type) {
            0 -> {
                icons.addAll(getCartoonStickers())
            }
            1 -> {
                icons.addAll(getTextStickers())
            }
            2 -> {
                icons.addAll(getEmojiStickers())
            }
            3 -> {
                icons.addAll(getCloudStickers())
            }
            4 -> {
                icons.addAll(getFlowerStickers())
            }
        }
        // Called after the list is filled so the grid shows it; the adapter was built with an
        // empty list.
        stickersAdapter.setNewInstance(icons)
    }

    // Runs the base hook first, then adds the sticker whose tap led to showVipAd; with no tap yet,
    // clickSticker is -1 and nothing is added.
    override fun fragmentAdClose() {
        super.fragmentAdClose()
        if (clickSticker != -1) mListener?.addStickers(clickSticker)
    }

    // Order matters in every list: the first two entries are added straight away, and each later
    // entry goes through showVipAd.
    private fun getCartoonStickers(): ArrayList<Int> {
        return arrayListOf(
            R.mipmap.ic_stickers_k_d01,
            R.mipmap.ic_stickers_k_d02,
            R.mipmap.ic_stickers_k_d03,
            R.mipmap.ic_stickers_k_d04,
            R.mipmap.ic_stickers_k_d05,
            R.mipmap.ic_stickers_k_d06,
            R.mipmap.ic_stickers_k_d07,
            R.mipmap.ic_stickers_k_d08,
            R.mipmap.ic_stickers_k_d09,
            R.mipmap.ic_stickers_k_d10,
            R.mipmap.ic_stickers_k_d11,
            R.mipmap.ic_stickers_k_d12,
            R.mipmap.ic_stickers_k_d13,
            R.mipmap.ic_stickers_k_d14
        )
    }

    private fun getTextStickers(): ArrayList<Int> {
        return arrayListOf(
            R.mipmap.ic_stickers_z_d01,
            R.mipmap.ic_stickers_z_d02,
            R.mipmap.ic_stickers_z_d03,
            R.mipmap.ic_stickers_z_d04,
            R.mipmap.ic_stickers_z_d05,
            R.mipmap.ic_stickers_z_d06,
            R.mipmap.ic_stickers_z_d07,
            R.mipmap.ic_stickers_z_d08,
            R.mipmap.ic_stickers_z_d09,
            R.mipmap.ic_stickers_z_d10,
            R.mipmap.ic_stickers_z_d11,
            R.mipmap.ic_stickers_z_d12,
            R.mipmap.ic_stickers_z_d13,
            R.mipmap.ic_stickers_z_d14,
            R.mipmap.ic_stickers_z_d15,
            R.mipmap.ic_stickers_z_d16,
            R.mipmap.ic_stickers_z_d17,
            R.mipmap.ic_stickers_z_d18,
            R.mipmap.ic_stickers_z_d19,
            R.mipmap.ic_stickers_z_d20
        )
    }

    private fun getEmojiStickers(): ArrayList<Int> {
        return arrayListOf(
            R.mipmap.ic_stickers_e_d01,
            R.mipmap.ic_stickers_e_d02,
            R.mipmap.ic_stickers_e_d03,
            R.mipmap.ic_stickers_e_d04,
            R.mipmap.ic_stickers_e_d05,
            R.mipmap.ic_stickers_e_d06,
            R.mipmap.ic_stickers_e_d07,
            R.mipmap.ic_stickers_e_d08,
            R.mipmap.ic_stickers_e_d09,
            R.mipmap.ic_stickers_e_d10,
            R.mipmap.ic_stickers_e_d11,
            R.mipmap.ic_stickers_e_d12,
            R.mipmap.ic_stickers_e_d13,
            R.mipmap.ic_stickers_e_d14,
            R.mipmap.ic_stickers_e_d15,
            R.mipmap.ic_stickers_e_d16,
            R.mipmap.ic_stickers_e_d17,
            R.mipmap.ic_stickers_e_d18,
            R.mipmap.ic_stickers_e_d19,
            R.mipmap.ic_stickers_e_d20,
            R.mipmap.ic_stickers_e_d21,
            R.mipmap.ic_stickers_e_d22,
            R.mipmap.ic_stickers_e_d23,
            R.mipmap.ic_stickers_e_d24,
            R.mipmap.ic_stickers_e_d25,
            R.mipmap.ic_stickers_e_d26,
            R.mipmap.ic_stickers_e_d27,
            R.mipmap.ic_stickers_e_d28,
            R.mipmap.ic_stickers_e_d29,
            R.mipmap.ic_stickers_e_d30,
            R.mipmap.ic_stickers_e_d31,
            R.mipmap.ic_stickers_e_d32,
            R.mipmap.ic_stickers_e_d33,
            R.mipmap.ic_stickers_e_d34,
            R.mipmap.ic_stickers_e_d35
        )
    }

    private fun getCloudStickers(): ArrayList<Int> {
        return arrayListOf(
            R.mipmap.ic_stickers_y_d01,
            R.mipmap.ic_stickers_y_d02,
            R.mipmap.ic_stickers_y_d03,
            R.mipmap.ic_stickers_y_d04,
            R.mipmap.ic_stickers_y_d05,
            R.mipmap.ic_stickers_y_d06,
            R.mipmap.ic_stickers_y_d07,
            R.mipmap.ic_stickers_y_d08,
            R.mipmap.ic_stickers_y_d09,
            R.mipmap.ic_stickers_y_d10,
            R.mipmap.ic_stickers_y_d11,
            R.mipmap.ic_stickers_y_d12,
            R.mipmap.ic_stickers_y_d13,
            R.mipmap.ic_stickers_y_d14,
            R.mipmap.ic_stickers_y_d15,
            R.mipmap.ic_stickers_y_d16,
            R.mipmap.ic_stickers_y_d17,
            R.mipmap.ic_stickers_y_d18,
            R.mipmap.ic_stickers_y_d19,
            R.mipmap.ic_stickers_y_d20
        )
    }

    private fun getFlowerStickers(): ArrayList<Int> {
        return arrayListOf(
            R.mipmap.ic_stickers_h_d01,
            R.mipmap.ic_stickers_h_d02,
            R.mipmap.ic_stickers_h_d03,
            R.mipmap.ic_stickers_h_d04,
            R.mipmap.ic_stickers_h_d05,
            R.mipmap.ic_stickers_h_d06,
            R.mipmap.ic_stickers_h_d07,
            R.mipmap.ic_stickers_h_d08,
            R.mipmap.ic_stickers_h_d09,
            R.mipmap.ic_stickers_h_d10,
            R.mipmap.ic_stickers_h_d11,
            R.mipmap.ic_stickers_h_d12,
            R.mipmap.ic_stickers_h_d13,
            R.mipmap.ic_stickers_h_d14,
            R.mipmap.ic_stickers_h_d15,
            R.mipmap.ic_stickers_h_d16,
            R.mipmap.ic_stickers_h_d17,
            R.mipmap.ic_stickers_h_d18
        )

    }

    // Returns this so the call can be chained onto the constructor when creating the page.
    fun setListener(listener: Listener): StickersFragment {
        mListener = listener
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_stickers
    }

    // Receives the image resource id of a chosen sticker, either straight from a tap or after the
    // ad closes.
    interface Listener {
        fun addStickers(stickerIcon: Int)
    }
}
