/*
 * Opens one of three bundled HTML pages in a WebView, chosen by the "type" extra that showRule
 * puts in the intent. When a page finishes loading, JavaScript calls pass in the company name, the
 * app name and LoginConfig.ServiceQQ, plus VIP text on the VIPRULE page. These calls only have an
 * effect if the loaded page defines those functions.
 */
package com.velrorio.camera.activity

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velrorio.camera.R
import com.velrorio.camera.base.BaseActivity
import com.velrorio.camera.loginAndVip.LoginConfig
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity

class PrivacyActivity : BaseActivity() {

    /**
     * These codes are the values showRule takes; any other code falls back to the user agreement
     * page.
     */
    companion object {
        const val ShowPolicy = 0
        const val ShowUserAgreement = 1
        const val VIPRULE = 2

        @JvmStatic
        fun showRule(context: Context?, type: Int) {
            if (context != null) {
                context.startActivity<PrivacyActivity>("type" to type)
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_privacy
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // A missing extra defaults to 0, which is ShowPolicy.
        val type = intent.getIntExtra("type", 0)

        // Needed so the evaluateJavascript calls in onPageFinished can run page functions.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                webView.evaluateJavascript("setCompany('${getString(R.string.companyname)}')") {

                }
                webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") {

                }

                webView.evaluateJavascript("setQQ('${LoginConfig.ServiceQQ}')") {

                }

                // The type read in init also decides this step, so the VIP text and the extra
                // setqq call are only sent on the purchase-rules page.
                if (type == VIPRULE) {
                    webView.evaluateJavascript("setVipContent('复古相机，质感滤镜，图片编辑，尊享无广告')") {

                    }
                    webView.evaluateJavascript("setqq('${LoginConfig.ServiceQQ}')") { }
                }
            }

        }
        // The client is already set before loadUrl, so onPageFinished is in place for the first
        // load.
        when (type) {
            ShowPolicy -> {
                topBar.setTitle("隐私政策")
                webView.loadUrl("file:///android_asset/privacy_policy.html")
            }

            ShowUserAgreement -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }

            VIPRULE -> {
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }

            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }
}
