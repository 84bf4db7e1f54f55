/*
 * Registers a new username/password account, opened by showRegister with request code 100 and an
 * isBuy flag. register validates the fields and the agreement tick in order, then posts the form
 * with the password MD5-hashed. On success it saves the user through UserManager, posts a refresh
 * event over EventBus and returns RESULT_OK to the caller. If isBuy was set and the new user is
 * not a VIP, it also opens VipActivity.
 */
package com.velrorio.camera.loginAndVip.ui

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.velrorio.camera.R
import com.velrorio.camera.activity.PrivacyActivity
import com.velrorio.camera.base.BaseActivity
import com.velrorio.camera.entity.MessageEvent
import com.velrorio.camera.loginAndVip.MD5Util
import com.velrorio.camera.loginAndVip.UserManager
import com.velrorio.camera.loginAndVip.model.ApiModel
import com.velrorio.camera.loginAndVip.model.User
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.login_register_activity.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import rxhttp.wrapper.param.RxHttp

class RegisterActivity : BaseActivity() {
    /**
     * Whether the caller opened this screen as part of a purchase; it is read once in init and
     * checked only after a successful registration.
     */
    private var isBuy = false

    companion object {
        @JvmStatic
        fun showRegister(context: Activity?, isBuy: Boolean) {
            // A null context makes this a no-op; the caller gets the outcome in onActivityResult
            // for request code 100.
            context ?.let {
                context.startActivityForResult<RegisterActivity>(100,  "isBuy" to isBuy)
            }
        }
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.updateBottomSeparatorColor(Color.TRANSPARENT)
        isBuy = intent.getBooleanExtra("isBuy", false)
    }

    /**
     * Dispatches a click by comparing the clicked view with the layout's view references; the
     * agree image's selected state is the only record of whether the agreement is accepted.
     */
    fun registerAction(v: View) {
        when (v) {
            register -> {
                register()
            }
            agreeLayout -> {
                agree.isSelected = !agree.isSelected
                if (agree.isSelected) {
                    agree.setImageResource(R.mipmap.login_checkbox_sel)
                } else {
                    agree.setImageResource(R.mipmap.login_checkbox_nor)
                }
            }
            privateRule -> {
                // Opening either rule page also ticks the agreement box, so the user need not tick
                // it by hand afterwards.
                agree.isSelected = true
                agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.showRule(this, 0)
            }
            userRule -> {
                agree.isSelected = true
                agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.showRule(this, 1)
            }
        }
    }

    private fun register() {
        val username = et_account.text.toString()
        val password = et_password.text.toString()
        val ensurePassword = et_password1.text.toString()
        // Checks run in order and the first failure shows its tip and stops; an account of "abc"
        // fails the length check, and password "123456" with confirmation "123457" passes both
        // length checks but fails the match.
        if (username.isEmpty()) {
            showNormalTip(topBar, "请输入账号")
            return
        }
        if (username.length < 6) {
            showNormalTip(topBar, "账号的长度不能少于6个字符")
            return
        }
        if (password.isEmpty()) {
            showNormalTip(topBar, "请输入密码")
            return
        }
        if (password.length < 6) {
            showNormalTip(topBar, "密码的长度不能少于6个字符")
            return
        }
        if (password != ensurePassword) {
            showNormalTip(topBar, "密码不一致")
            return
        }
        if (!agree.isSelected) {
            showNormalTip(topBar, "请阅读并勾选用户协议")
            return
        }
        showLoading("请稍后...")
        // Only the hash is sent, and the same hash is put on the saved user below.
        val md5Password = MD5Util.md5(password)
        RxHttp.postForm("api/doRegister")
                .add("appid", "YOUR_APP_ID")
                .add("username", username)
                .add("pwd", md5Password)
                .add("loginType", "1")
                .asClass(ApiModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe({ model: ApiModel ->
                    hideLoading()
                    // Code 200 is success and code 1 means the account already exists; any other
                    // code shows the server's msg, or the generic network message when msg is
                    // empty.
                    if (model.code == 200) {
                        Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show()
                        val user: User = model.obj
                        user.password = md5Password
                        UserManager.getInstance().saveUser(user)
                        EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                        setResult(RESULT_OK)
                        // finish only schedules the close, so the VipActivity start below still
                        // runs from this activity.
                        finish()
                        if (isBuy && user.isVip == 0) {//如果当前是非会员
                            startActivity<VipActivity>()
                        }
                    } else if (model.code == 1) {
                        showErrorTip(topBar, "账号已存在")
                    } else if (TextUtils.isEmpty(model.msg)) {
                        showErrorTip(topBar, "网络异常，请重试！")
                    } else {
                        showErrorTip(topBar, model.msg)
                    }
                }, { e: Throwable ->
                    hideLoading()
                    // Any request or parsing error ends here; loading is hidden first so the
                    // screen is not left blocked.
                    showErrorTip(topBar, "网络异常，请重试！")
                })
    }

    override fun getContentViewId(): Int {
        return R.layout.login_register_activity
    }
}
