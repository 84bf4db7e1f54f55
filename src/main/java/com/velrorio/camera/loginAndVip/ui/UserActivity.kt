/*
 * Shows the signed-in user's profile and VIP status, with entries for password change, VIP
 * purchase, logout and account deletion. init fills both panels from UserManager's current user.
 * It also registers a result launcher that redraws only the VIP panel when VipActivity returns
 * RESULT_OK. Logout and a successful deletion both clear the local user through UserManager, post
 * a refresh event over EventBus and close the screen. Deletion first asks for confirmation in a
 * dialog, then posts the stored username and password to the server.
 */
package com.velrorio.camera.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.velrorio.camera.R
import com.velrorio.camera.base.BaseActivity
import com.velrorio.camera.entity.MessageEvent
import com.velrorio.camera.loginAndVip.UserManager
import com.velrorio.camera.loginAndVip.VipConfig
import com.velrorio.camera.loginAndVip.model.AdConfigModel
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.login_userinfo_activity.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class UserActivity : BaseActivity() {

    /**
     * Null until init registers it, so a continueVip click before then launches nothing.
     */
    private var turnVip: ActivityResultLauncher<Intent>? = null
    override fun init() {
        topBar.run {
            setTitle("个人中心")
            addLeftBackImageButton()
                    .setOnClickListener { finish() }
        }
        updateUserInfo()
        updateVipInfo()
        turnVip = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it ?.resultCode == Activity.RESULT_OK) {//开通vip成功
                updateVipInfo()
            }
        }
    }

    private fun updateUserInfo() {
        val user = UserManager.getInstance().curUser
        // loginType "1" is the value register sends for username/password accounts; only those
        // show the username and the change-password entry, while others show the nickname.
        if ("1" == user.loginType) {
            username.text = user.username
            nick.text = user.username
            changePassword.visibility = View.VISIBLE
        } else {
            username.text = user.nickName
            nick.text = user.nickName
            changePassword.visibility = View.GONE
        }
    }

    private fun updateVipInfo() {
        val user = UserManager.getInstance().curUser
        // VIP status comes from UserManager.isVip, while the type label and remaining days are
        // read from the user object.
        if (UserManager.getInstance().isVip()) {
            continueVip.visibility = View.GONE
            vipState.text = "已开通会员"
            vipType.text = VipConfig.getVipLableByValue(user.vipType)
            // vipType "0" shows a long-term label instead of a day count; for other types an empty
            // vipDay hides the days row entirely.
            if ("0" == user.vipType) {//永久会员
                vipAvailableDays.text = "长期"
            } else {
                if (TextUtils.isEmpty(user.vipDay)) {
                    limitDayLayout.visibility = View.GONE
                } else {
                    limitDayLayout.visibility = View.VISIBLE
                    vipAvailableDays.text = user.vipDay
                }
            }
        } else {//非会员
            continueVip.visibility = View.VISIBLE
            vipState.text = "未开通会员"
            vipType.text = "普通用户"
            vipAvailableDays.text = "0"
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.login_userinfo_activity
    }

    /**
     * Dispatches a click by comparing the view with the layout's view references; views not listed
     * here are ignored.
     */
    fun btnClick(view: View) {
        when (view) {
            changePassword -> {
                startActivity<ChangePasswordActivity>()
            }

            continueVip -> {
                turnVip ?.launch(Intent(this, VipActivity::class.java))
            }

            loginOut -> {//退出登录
                UserManager.getInstance().logOut()
                // Lets any EventBus subscriber to this event redraw for the logged-out state.
                EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show()
                finish()
            }

            delAccount -> {//注销账号
                showDelAccountDialog()
            }
        }

    }

    private fun showDelAccountDialog() {
        QMUIDialog.MessageDialogBuilder(mContext)
                .setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。")
                .addAction("取消") { dialog: QMUIDialog, index: Int -> dialog.dismiss() }
                .addAction("注销") { dialog: QMUIDialog, index: Int ->
                    dialog.dismiss()
                    // Deletion runs only from the second dialog action; the first action only
                    // dismisses.
                    delAccount()
                }
                .show()
    }

    /**
     * The server reply is parsed as AdConfigModel but only its code is read; 200 counts as
     * success, and every other code or error shows the same failure tip and leaves the user logged
     * in.
     */
    private fun delAccount() {
        showLoading("")
        RxHttp.postForm("api/delAccount")
                .add("username", UserManager.getInstance().curUser.username)
                .add("appid", "YOUR_APP_ID")
                .add("password", UserManager.getInstance().curUser.password)
                .asClass(AdConfigModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe({ adConfigModel: AdConfigModel ->
                    hideLoading()
                    if (adConfigModel.code == 200) {
                        // Local logout happens only after the server confirms the deletion.
                        UserManager.getInstance().logOut()
                        EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                        Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        showErrorTip(topBar, "注销失败，请重试")
                    }
                }) { throwable: Throwable ->
                    hideLoading()
                    showErrorTip(topBar, "注销失败，请重试")
                }
    }
}
