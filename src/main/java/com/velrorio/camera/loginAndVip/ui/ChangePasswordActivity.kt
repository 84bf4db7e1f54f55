/*
 * Screen that changes the signed-in user's password: it checks the three fields locally, then
 * posts MD5 hashes of the old and new passwords along with the current username. On a 200 reply it
 * stores the user object returned by the server, with its password set to the new hash, and
 * closes; otherwise it shows the server's message or a fallback error.
 */
package com.velrorio.camera.loginAndVip.ui

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.velrorio.camera.R
import com.velrorio.camera.base.BaseActivity
import com.velrorio.camera.loginAndVip.MD5Util
import com.velrorio.camera.loginAndVip.UserManager
import com.velrorio.camera.loginAndVip.model.ApiModel
import com.velrorio.camera.loginAndVip.model.User
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.login_change_password_activity.*
import io.reactivex.rxjava3.functions.Consumer
import rxhttp.wrapper.param.RxHttp

class ChangePasswordActivity : BaseActivity() {
    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.updateBottomSeparatorColor(Color.TRANSPARENT)
    }

    /**
     * Checks run in order and stop at the first failure, so only one tip is shown; for example, a
     * five-character new password fails the length check before the match check.
     */
    fun editAction(v: View) {
        val oldPwd = et_password.text.toString()
        val newPwd = et_password1.text.toString()
        val newPwd2 = et_password2.text.toString()

        if (oldPwd.isEmpty()) {
            showNormalTip(v, "请输入旧密码")
            return
        }
        if (newPwd.isEmpty()) {
            showNormalTip(v, "请输入新密码")
            return
        }
        if (newPwd.length < 6) {
            showNormalTip(v, "新密码的长度不能少于6个字符")
            return
        }
        if (newPwd2 != newPwd) {
            showNormalTip(v, "密码不一致")
            return
        }
        showLoading("请稍后...")

        // Hashed once so the same value is sent as newPsw and saved on the stored user.
        val pwdMd5 = MD5Util.md5(newPwd)
        // RxLife.toMain delivers both callbacks on the main thread, tied to this activity's
        // lifecycle.
        RxHttp.postForm("api/updatePsw")
            .add("appid", "YOUR_APP_ID")
            .add("username", UserManager.getInstance().curUser.username)
            .add("oldPsw", MD5Util.md5(oldPwd))
            .add("newPsw", pwdMd5)
            .asClass(ApiModel::class.java).to(RxLife.toMain(this))
            .subscribe(object : Consumer<ApiModel?> {
                override fun accept(model: ApiModel?) {
                    hideLoading()
                    if (model!!.code == 200) {
                        Toast.makeText(this@ChangePasswordActivity, "密码修改成功", Toast.LENGTH_LONG)
                            .show()
                        val user: User = model.obj
                        user.password = pwdMd5
                        UserManager.getInstance().saveUser(user)

                        finish()
                    } else {
                        if (TextUtils.isEmpty(model.msg)) {
                            showErrorTip(topBar, "网络异常，请重试！")
                        } else {
                            showErrorTip(topBar, model.msg)
                        }
                    }
                }
            }, object : Consumer<Throwable?> {
                // Transport or parsing failures land here; the tip is anchored to the tapped view
                // rather than the top bar.
                override fun accept(e: Throwable?) {
                    hideLoading()
                    showErrorTip(v, "密码修改失败")
                }
            })
    }


    override fun getContentViewId(): Int {
        return R.layout.login_change_password_activity
    }

    override fun isStatusTextBlack(): Boolean {
        return false
    }
}
