/*
 * Account-and-password login screen that checks the form, posts the credentials and stores the
 * returned user. A caller opens it through showLogin, which passes an isBuy flag and request code
 * 100. init reads that flag back. loginAction routes clicks either to login or to the agreement
 * checkbox. A successful login saves the user, posts a refresh event, returns RESULT_OK and may
 * open VipActivity.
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
import com.rxjava.rxlife.RxLife
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.login_login_activity.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import rxhttp.wrapper.param.RxHttp

class LoginActivity : BaseActivity() {
    private lateinit var api: IWXAPI
    /**
     * Read from the launching intent in init; only matters after a successful login.
     */
    private var isBuy = false
    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {  finish() }
        topBar.updateBottomSeparatorColor(Color.TRANSPARENT)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        api.registerApp("YOUR_WECHAT_APP_ID")
        isBuy = intent.getBooleanExtra("isBuy",false)
    }
    //已阅读并同意 隐私协议和使用条款
    fun loginAction(v: View?){
        // Dispatches by comparing the clicked view's reference with the layout's views; any other
        // view does nothing.
        if(v == login){
            login()
        }else if(v == agreeLayout){
            // The selected state is the agreement flag that login checks, and the icon is updated
            // to mirror it.
            agree.isSelected = !agree.isSelected
            if(agree.isSelected){
                agree.setImageResource(R.mipmap.login_checkbox_sel)
            }else{
                agree.setImageResource(R.mipmap.login_checkbox_nor)
            }
        }
        else if(v == privateRule){
            // Opening either rule page marks the agreement as accepted before showing it.
            agree.isSelected = true
            agree.setImageResource(R.mipmap.login_checkbox_sel)
            PrivacyActivity.showRule(this,0)
        }
        else if(v == userRule){
            agree.isSelected = true
            agree.setImageResource(R.mipmap.login_checkbox_sel)
            PrivacyActivity.showRule(this,1)
        }

    }


    private fun login(){
        val account = et_account.text.toString()
        val pwd = et_password.text.toString()
        // Checks run in order (account, password, agreement), and the first failure shows a tip
        // and returns before the loading dialog or any request.
        if(account.isEmpty()){
            showNormalTip(topBar,"请输入账号")
            return
        }
        if(pwd.isEmpty()){
            showNormalTip(topBar,"请输入密码")
            return
        }
        if(!agree.isSelected){
            showNormalTip(topBar,"请阅读并勾选用户协议")
            return
        }
        showLoading("正在登录...")
        // The MD5 hash, not the typed text, is sent and later stored in the saved user.
        val password = MD5Util.md5(pwd)
        RxHttp.postForm("api/dologin")
            .add("appid","YOUR_APP_ID")
            .add("username",account)
            .add("pwd",password)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model: ApiModel ->
                hideLoading()
                // Only code 200 counts as success; otherwise the server message is shown, or a
                // fixed network text when it is empty.
                if (model.code == 200) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show()
                    val userInfo = model.obj
                    userInfo.password = password
                    UserManager.getInstance().saveUser(userInfo)
                    EventBus.getDefault().post(MessageEvent.refreshUserEvent())

                    // Set before finish so the caller that started this screen for request 100
                    // receives RESULT_OK.
                    setResult(RESULT_OK)
                    finish()
                    // For example, isBuy true with isVip 0 opens VipActivity, while isVip 1 just
                    // closes.
                    if(isBuy && userInfo.isVip == 0){//立即购买没开通vip，跳转到开通vip
                        startActivity<VipActivity>()
                    }
                } else {
                    if (TextUtils.isEmpty(model.msg)) {
                        showErrorTip(topBar,"网络异常，请重试！")
                    } else {
                        showErrorTip(topBar,model.msg)
                    }
                }
            }) { throwable: Throwable? ->
                hideLoading()
                showErrorTip(topBar,"登录失败")
            }
    }

    override fun getContentViewId(): Int {
        return R.layout.login_login_activity
    }

    companion object {
        @JvmStatic
        fun showLogin(context: Activity?, isBuy: Boolean) {
            if (context == null) {
                return
            }
            context.startActivityForResult<LoginActivity>(100, "isBuy" to isBuy)
        }
    }


}
