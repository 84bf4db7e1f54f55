/*
 * Serves as the login entry screen: it opens the register or password-login screens, or runs a
 * WeChat login chain. The WeChat chain needs the agreement checkbox ticked, gets an authorization
 * code, and exchanges it for an openid and access token. It then fetches the profile and registers
 * on the app server using the openid as username and password source. A code 1 reply falls back to
 * a password login with the same openid. Success saves the user, posts a refresh event, closes the
 * screen and opens VipActivity when isBuy is set and the user is not VIP.
 */
package com.velrorio.camera.loginAndVip.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.velrorio.camera.loginAndVip.WechatLogin
import com.velrorio.camera.loginAndVip.model.ApiModel
import com.velrorio.camera.loginAndVip.wechatpay.WechatLoginModel
import com.velrorio.camera.loginAndVip.wechatpay.WechatUserInfo
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.login_middle_activity.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class LoginMiddleActivity:BaseActivity() {

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.updateBottomSeparatorColor(Color.TRANSPARENT)
        // Read from the "isBuy" extra that showMiddleLogin puts in; it stays false when the
        // activity is started without that extra.
        isBuy = intent.getBooleanExtra("isBuy",false)
    }

    override fun getContentViewId() = R.layout.login_middle_activity

    private var isBuy = false

    /**
     * Matches the clicked view by identity against the layout's views; a view not listed is
     * ignored.
     */
    fun onItemBtnClick(view:View){
        when {
            view == wechat -> {
                wechatLogin()
            }
            view == register -> {
                RegisterActivity.showRegister(this,isBuy)
            }
            view == login -> {
                LoginActivity.showLogin(this,isBuy)
            }
            view == agreeLayout -> {
                // The selected flag is the state that wechatLogin checks; the image only mirrors
                // it.
                agree.isSelected = !agree.isSelected
                if(agree.isSelected){
                    agree.setImageResource(R.mipmap.login_checkbox_sel)
                }
                else{
                    agree.setImageResource(R.mipmap.login_checkbox_nor)
                }
            }
            view == privateRule -> {
                // Opening either rule document also counts as agreeing, so the checkbox is forced
                // on before the page opens.
                agree.isSelected = true
                agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.showRule(this,0)
            }
            view == userRule -> {
                agree.isSelected = true
                agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.showRule(this,1)
            }
        }
    }

    /**
     * 微信登录
     */
    private fun wechatLogin() {
        // Only the WeChat path checks agreement here; the register and login buttons open their
        // screens without it.
        if (!agree.isSelected) {
            showNormalTip(topBar,"请阅读并勾选用户协议")
            return
        }
        WechatLogin.init(this, "YOUR_WECHAT_APP_ID")
        WechatLogin.getInstance().wechatLogin(object : WechatLogin.WechatLoginResultCallBack {
            override fun onSuccess(code: String) {
                getLoginMsgFromWx(code)
            }

            override fun onError() {
                Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show()
            }

            override fun onCancel() {
                Toast.makeText(mContext, "用户取消", Toast.LENGTH_LONG).show()
            }
        })
    }


    private fun login(name:String,pass:String){
        // The hash, not the typed text, is sent as pwd, and the same hash is stored on the saved
        // user.
        val md5Pass = MD5Util.md5(pass)
        RxHttp.postForm("api/dologin")
            .add("appid", "YOUR_APP_ID")
            .add("username",name)
            .add("pwd",md5Pass)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if(it.code == 200){
                    Toast.makeText(this,"登录成功", Toast.LENGTH_LONG).show()
                    // The server object gets the hashed password before saving, so UserManager
                    // holds the same value that was sent.
                    it.obj.password = md5Pass
                    UserManager.getInstance().saveUser(it.obj)
                    EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                    // The screen is finished before VipActivity starts, so going back from the VIP
                    // screen does not return here.
                    finish()
                    // The VIP screen opens only when both conditions hold, for example isBuy true
                    // and isVip 0; a VIP user or isBuy false just closes.
                    if(isBuy && it.obj.isVip == 0){
                        startActivity<VipActivity>()
                    }
                }else{
                    // An empty server message falls back to a generic network error text.
                    if(TextUtils.isEmpty(it.msg)){
                        showErrorTip(topBar,"网络异常，请重试！")
                    }else{
                        showErrorTip(topBar,it.msg)
                    }
                }
            },{
                hideLoading()
                showErrorTip(topBar,"登录失败")
            })
    }

    private fun getLoginMsgFromWx(code: String) {
        showLoading("正在登录...")


        //微信开放平台申请的appId
        val appID = "YOUR_WECHAT_APP_ID"
        //微信开放平台申请的app_secret
        val appSectret: String = "YOUR_WECHAT_APP_SECRET"
        // Appends the OAuth token path to the wechat_api_url resource; format fills appid, secret
        // and code in that order.
        val url = String.format(
            getString(R.string.wechat_api_url) + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code"
            , appID, appSectret, code
        )

        RxHttp.get(url)
            .asClass(WechatLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // The loading indicator stays shown here because the chain continues; later steps
                // hide it.
                getLoginNickname(it.openid,it.access_token)
            },{
                hideLoading()
                Toast.makeText(this, "登录失败，请重试", Toast.LENGTH_SHORT).show()
            })
    }

    private fun getLoginNickname(openId: String, token: String) {
        val url = String.format(
            getString(R.string.wechat_api_url) + "sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            token,
            openId
        )
        RxHttp.get(url)
            .asClass(WechatUserInfo::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // Any non-empty errcode in the profile reply is treated as failure, even though
                // the HTTP call itself succeeded.
                if(!TextUtils.isEmpty(it.errcode) && it.errcode.isNotEmpty()){
                    Toast.makeText(this, "登录失败，请重试", Toast.LENGTH_SHORT).show()
                    hideLoading()
                }else{
                    registerWechat(it)
                }
            },{
                hideLoading()
                Toast.makeText(this, "登录失败，请重试", Toast.LENGTH_SHORT).show()
            })
    }

    private fun registerWechat(userInfo: WechatUserInfo){
        // The openid is both the username and, once hashed, the password, so the same WeChat user
        // always maps to the same credentials.
        val md5Pass = MD5Util.md5(userInfo.openid)
        RxHttp.postForm("api/doRegister")
            .add("appid","YOUR_APP_ID")
            .add("username", userInfo.openid)
            .add("pwd",md5Pass)
            .add("loginType","2")
            .add("nickName",userInfo.nickname)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // Code 200 means a new account was created and logged in.
                if(it.code == 200){
                    hideLoading()
                    Toast.makeText(this,"登录成功", Toast.LENGTH_LONG).show()
                    it.obj.password = md5Pass
                    UserManager.getInstance().saveUser(it.obj)
                    EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                    finish()
                    if(isBuy && it.obj.isVip == 0){
                        startActivity<VipActivity>()
                    }
                }
                else if(it.code == 1){
                    // Code 1 leads to a password login with the raw openid; login hashes it again
                    // and sends the same hash as md5Pass. Loading stays up until login finishes.
                    login(userInfo.openid,userInfo.openid)
                }
                else{
                    hideLoading()
                    if(TextUtils.isEmpty(it.msg)){
                        showErrorTip(topBar,"网络异常，请重试！")
                    }else{
                        showErrorTip(topBar,it.msg)
                    }
                }
            },{
                hideLoading()
                showErrorTip(topBar,"网络异常，请重试！")
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with RESULT_OK closes this screen as well; other results leave it
        // open.
        if(resultCode == Activity.RESULT_OK && requestCode == 100){
            finish()
        }
    }

    companion object{
        @JvmStatic
        fun showMiddleLogin(context: Context?,isBuy:Boolean){
            // A null context makes the call do nothing.
            if(context != null){
                context.startActivity<LoginMiddleActivity>("isBuy" to isBuy)
            }
        }
    }


}
