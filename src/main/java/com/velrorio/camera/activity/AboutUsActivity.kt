/*
 * Fills the about screen: a back button on the top bar, a fixed version label, a customer service
 * line built from LoginConfig.ServiceQQ, and a note on working hours.
 */
package com.velrorio.camera.activity

import com.velrorio.camera.R
import com.velrorio.camera.base.BaseActivity
import com.velrorio.camera.loginAndVip.LoginConfig
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_about_us
    }

    override fun init() {
        topBar.setTitle("关于我们")
        // Back goes through onBackPressed rather than calling finish directly.
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        tv_app_version.text = "V1.5"
        tv_customer_service.text = "客服QQ: ${LoginConfig.ServiceQQ}"
        tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"

    }
}
