/*
 * Builds the profile screen: a header showing login and VIP state, two lists of icon rows whose
 * taps are routed by position, and a banner ad. Login and VIP taps go through goPersonal and
 * goVip. Each opens its target screen when the user is logged in, or otherwise the middle login
 * screen with a flag that differs between the two. The header is redrawn when a MessageEvent with
 * isRefreshUser is delivered on the main thread.
 */
package com.velrorio.camera.activity

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.velrorio.camera.R
import com.velrorio.camera.ad.AdActivity
import com.velrorio.camera.ad.TTAdManagerHolder
import com.velrorio.camera.adapter.MineAdapter
import com.velrorio.camera.entity.MessageEvent
import com.velrorio.camera.loginAndVip.UserManager
import com.velrorio.camera.loginAndVip.ui.LoginMiddleActivity
import com.velrorio.camera.loginAndVip.ui.UserActivity
import com.velrorio.camera.loginAndVip.ui.VipActivity
import kotlinx.android.synthetic.main.activity_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MineActivity : AdActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_mine
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("我的")

        showUserInfo()

        ll_vip.setOnClickListener { goVip() }
        ib_mine_vip_open.setOnClickListener { goVip() }
        tv_personal.setOnClickListener { goPersonal() }

        val mineAdapter1 = MineAdapter(
            arrayListOf(
                R.mipmap.ic_mine_personal,
                R.mipmap.ic_mine_vip,
                R.mipmap.ic_mine_file
            )
        )
        // Positions match the three icons above: 0 opens personal, 1 opens VIP and 2 opens files.
        mineAdapter1.setOnItemClickListener { _, _, i ->
            when (i) {
                0 -> goPersonal()
                1 -> goVip()
                2 -> startActivity<MyFileActivity>()
            }
        }

        recycler_mine1.layoutManager = LinearLayoutManager(this)
        recycler_mine1.adapter = mineAdapter1

        // Rows 0 to 4 are fixed. A sixth row at index 5 for personalised recommendations is added
        // only when the channel string equals one particular value, so on other builds position 5
        // never exists and its branch cannot run.
        val data = ArrayList<Int>()
        data.add(R.mipmap.ic_mine_file)
        data.add(R.mipmap.icon_set_feedback)
        data.add(R.mipmap.icon_set_about_us)
        data.add(R.mipmap.icon_set_privacy_policy)
        data.add(R.mipmap.icon_set_user_agreement)
        if ("vivo" == getString(R.string.channel)) {
            // The row's starting icon mirrors the stored notice state, which the click handler at
            // index 5 then flips.
            if (TTAdManagerHolder.getNoticeState()) {
                data.add(R.mipmap.icon_set_notice_open)
            } else {
                data.add(R.mipmap.icon_set_notice_close)
            }
        }
        val noticeAdapter = MineAdapter(data)
        noticeAdapter.setOnItemClickListener { _, _, i ->
            when (i) {
                0 -> {
                    startActivity<MyFileActivity>()
                }

                1 -> {
                    startActivity<FeedbackActivity>()
                }

                2 -> {
                    startActivity<AboutUsActivity>()
                }

                3 -> {
                    // Positions 3 and 4 open the same rule screen with argument 0 and 1
                    // respectively, matching the privacy policy and user agreement icons at those
                    // rows.
                    PrivacyActivity.showRule(this, 0)
                }

                4 -> {
                    PrivacyActivity.showRule(this, 1)
                }

                5 -> {
                    // The toggle reads the current state, swaps the icon at row i, and then stores
                    // the opposite value. For example, state true becomes false, the row shows the
                    // closed icon and a "turned off" toast appears.
                    if (TTAdManagerHolder.getNoticeState()) {
                        noticeAdapter.setData(i, R.mipmap.icon_set_notice_close)
                        TTAdManagerHolder.updateNotice(false)
                        Toast.makeText(this, "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                    } else {
                        noticeAdapter.setData(i, R.mipmap.icon_set_notice_open)
                        TTAdManagerHolder.updateNotice(true)
                        Toast.makeText(this, "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        recycler_mine2.layoutManager = LinearLayoutManager(this)
        recycler_mine2.adapter = noticeAdapter

        showSecondPageAd(bannerView)
    }

    /**
     * Logged-in users see their username when loginType is "1" and their nickname otherwise. The
     * VIP open button is hidden only for a logged-in VIP. Logged-out users see a login prompt with
     * the button shown.
     */
    private fun showUserInfo() {
        val manager = UserManager.getInstance()
        if (manager.isLogin()) {
            val user = manager.getCurUser()
            if ("1" == user.loginType) {
                tv_personal.text = user.username
            } else {
                tv_personal.text = user.nickName
            }
            if (manager.isVip()) {
                tv_mine_vip.text = "您已是VIP用户"
                ib_mine_vip_open.visibility = View.GONE
            } else {
                tv_mine_vip.text = "开通VIP则可以享受多种特权"
                ib_mine_vip_open.visibility = View.VISIBLE
            }
        } else {
            tv_personal.text = "登录/注册"
            tv_mine_vip.text = "开通VIP则可以享受多种特权"
            ib_mine_vip_open.visibility = View.VISIBLE
        }
    }

    private fun goPersonal() {
        val manager = UserManager.getInstance()
        if (manager.isLogin()) {
            startActivity<UserActivity>()
        } else {
            LoginMiddleActivity.showMiddleLogin(this, false)
        }
    }

    private fun goVip() {
        val manager = UserManager.getInstance()
        if (manager.isLogin()) {
            startActivity<VipActivity>()
        } else {
            LoginMiddleActivity.showMiddleLogin(this, true)
        }
    }

    /**
     * Null events and events without isRefreshUser are ignored. Only the header is redrawn, while
     * both lists keep the rows they were built with.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(messageEvent: MessageEvent?) {
        if (messageEvent == null) return
        if (messageEvent.isRefreshUser) {
            showUserInfo()
        }
    }
}
