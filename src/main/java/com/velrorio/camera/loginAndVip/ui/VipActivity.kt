/*
 * Runs the VIP purchase screen: it loads three membership price tiers from the server, lets the
 * user pick a tier and a payment channel, takes payment through WeChat or Alipay, and then reports
 * the paid order to the server. Control runs from init to getVipPriceConfig, which fills the tier
 * views through updateVipInfo. Clicks in viewClick then update curVipType and isWechatPay. Submit
 * goes through getSelectPrice, then startWechatPay or startAliPay, and finally openVip and
 * successOpenVip. Tiers are matched everywhere by their Chinese product-name strings, so server
 * names must equal these literals exactly.
 */
package com.velrorio.camera.loginAndVip.ui

import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.velrorio.camera.App
import com.velrorio.camera.R
import com.velrorio.camera.activity.PrivacyActivity
import com.velrorio.camera.ad.AdConfig
import com.velrorio.camera.base.BaseActivity
import com.velrorio.camera.loginAndVip.UserManager
import com.velrorio.camera.loginAndVip.VipConfig
import com.velrorio.camera.loginAndVip.alipay.AliPay
import com.velrorio.camera.loginAndVip.alipay.OnAliPayListener
import com.velrorio.camera.loginAndVip.alipay.OrderInfoUtil
import com.velrorio.camera.loginAndVip.model.ApiModel
import com.velrorio.camera.loginAndVip.model.User
import com.velrorio.camera.loginAndVip.model.VipConfigModel
import com.velrorio.camera.loginAndVip.model.VipGoodsModel
import com.velrorio.camera.loginAndVip.wechatpay.OnRequestListener
import com.velrorio.camera.loginAndVip.wechatpay.WechatModel
import com.velrorio.camera.loginAndVip.wechatpay.WechatPayTools
import com.velrorio.camera.util.Utils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.rxjava.rxlife.RxLife

import kotlinx.android.synthetic.main.login_vip_activity.*

import rxhttp.wrapper.param.RxHttp

class VipActivity : BaseActivity() {
    /**
     * Holds one of the three product-name literals. getSelectPrice, both payment starters and
     * openVip all look up the chosen tier by this value, so it must be set (done in init) before
     * any click arrives.
     */
    private lateinit var curVipType: String
    /**
     * Filled only by getVipPriceConfig, which clears it first so that a retry after a failed load
     * does not add the tiers twice.
     */
    private val vipList = ArrayList<VipGoodsModel>()
    /**
     * Number of further openVip attempts allowed after a failed server update. Each failure takes
     * one and waits 1000 ms, so 3 gives up to four calls in all.
     */
    var retryCount = 3
    /**
     * Chooses the channel on submit: true goes to startWechatPay and false to startAliPay.
     */
    private var isWechatPay = true

    /**
     * Sets up the header, user info, default tier and payment selection before requesting prices,
     * because updateVipInfo reads curVipType to fill the summary.
     */
    override fun init() {
        topBar.setTitle("VIP会员中心").setTextColor(Color.WHITE)
        topBar.updateBottomSeparatorColor(Color.TRANSPARENT)
        topBar.addLeftBackImageButton().apply {
            setColorFilter(Color.WHITE)
        }.setOnClickListener { finish() }

        topBar.addRightTextButton("购买须知", R.id.top_bar_right_text).apply {
            setTextColor(Color.parseColor("#DDA836"))
            textSize = 10f
        }.setOnClickListener {
            PrivacyActivity.showRule(this, 2)
        }


        UserManager.getInstance().curUser.apply { //刷新Vip信息
            // A loginType of "1" shows the account username; any other value shows the nickname.
            this@VipActivity.username.text = if ("1" == loginType) this.username else this.nickName
            vipOpenState.text = if (this.isVip == 1) "已开通VIP" else "未开通VIP"
            vipDes.text = getString(R.string.app_name) + "会员"
        }

        // The default tier is the permanent one, matching vipLayout1 being marked selected below.
        curVipType = "永久会员"
        vipLayout1.isSelected = true
        // Strikes through the original prices, and also payPrice1, which mirrors the original
        // price of whichever tier is selected.
        originalPrice1.paintFlags = originalPrice1.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        originalPrice2.paintFlags = originalPrice2.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        originalPrice3.paintFlags = originalPrice3.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        payPrice1.paintFlags = payPrice1.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        payWechat.setImageResource(R.mipmap.login_vip_wechat_pay_sel)
        payAli.setImageResource(R.mipmap.login_vip_ali_pay_nor)
        payWechat.visibility = View.VISIBLE
        // Alipay is hidden, and both buttons are disabled just below, so disabled views deliver no
        // clicks and isWechatPay stays true unless these lines change.
        payAli.visibility = View.GONE

        isWechatPay = true
        payWechat.isEnabled = false
        payAli.isEnabled = false
        getVipPriceConfig()
    }

    /**
     * Shows a loading indicator, then posts the key and expects a VipConfigModel. Results arrive
     * on the main thread and are bound to this activity's lifecycle through RxLife.
     */
    private fun getVipPriceConfig() {
        showLoading("请稍后...")
        RxHttp.postForm("api/queryVipPriceByKey")
                .add("key", "YOUR_WECHAT_APP_ID")
                .asClass(VipConfigModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe({
                    if (it.code == 200) {
                        val vipConfigList = it.obj
                        if (vipConfigList.isNotEmpty()) {
                            vipList.clear()
                            vipList.addAll(vipConfigList)
                            // Exactly three tiers are required, since the layout has three fixed
                            // slots; any other count or an empty list opens the retry dialog.
                            if (vipList.size == 3) {
                                updateVipInfo()
                            } else {
                                showRetryDialog()
                            }
                        } else {
                            showRetryDialog()
                        }
                        hideLoading()
                    }
                }, {
                    // A network or parse error also ends in the retry dialog, so the screen stays
                    // blocked until the user retries or exits.
                    hideLoading()
                    showRetryDialog()
                });
    }

    /**
     * Routes each tier to its slot by product name: permanent goes to slot 1, yearly to slot 2 and
     * monthly to slot 3. Names that match none of these are ignored.
     */
    private fun updateVipInfo() {
        for (i in vipList.indices) {
            val item = vipList[i]
            when (item.productName) {
                "年度会员" -> {
                    name2.text = item.productName
                    price2.text = "¥" + item.productPrice
                    originalPrice2.text = "¥" + item.productOriginalPrice
                    // The per-day label divides the yearly price by 365, passing 2 to Utils.div.
                    // For example, a price of 73 becomes 0.2 plus the per-day suffix.
                    priceDesc2.text = Utils.div(item.productPrice.toDouble(), 365.0, 2).toString() + "/天"
                }
                "月度会员" -> {
                    name3.text = item.productName
                    price3.text = "¥" + item.productPrice
                    originalPrice3.text = "¥" + item.productOriginalPrice
                    priceDesc3.text = Utils.div(item.productPrice.toDouble(), 30.0, 2).toString() + "/天"
                }
                "永久会员" -> {
                    name1.text = item.productName
                    price1.text = "¥" + item.productPrice
                    originalPrice1.text = "¥" + item.productOriginalPrice
                }
            }
        }

        // Copies the selected slot's name, price and original price into the bottom summary,
        // reading the texts just written above.
        when (curVipType) {
            "永久会员" -> {
                vipType.text = name1.text
                payPrice.text = price1.text
                payPrice1.text = originalPrice1.text
            }
            "年度会员" -> {
                vipType.text = name2.text
                payPrice.text = price2.text
                payPrice1.text = originalPrice2.text
            }
            "月度会员" -> {
                vipType.text = name3.text
                payPrice.text = price3.text
                payPrice1.text = originalPrice3.text
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose between exit,
     * which closes the activity, and retry, which reloads prices.
     */
    private fun showRetryDialog() {
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("会员数据加载失败")
                .setCanceledOnTouchOutside(false)
                .addAction("退出", QMUIDialogAction.ActionListener { dialog, index ->
                    dialog.dismiss()
                    finish()
                })
                .addAction(0, "重试", QMUIDialogAction.ACTION_PROP_POSITIVE, QMUIDialogAction.ActionListener { dialog, index ->
                    dialog.dismiss()
                    getVipPriceConfig()
                })
                .create(R.style.QMUI_Dialog).show()
    }


    /**
     * Handles taps on the payment icons, the three tier layouts and submit. The tier branches
     * always leave exactly one layout selected, each with a matching background, and update the
     * summary prices.
     */
    fun viewClick(view: View) {
        if (view == payWechat) {
            isWechatPay = true
            payWechat.setImageResource(R.mipmap.login_vip_wechat_pay_sel)
            payAli.setImageResource(R.mipmap.login_vip_ali_pay_nor)
        } else if (view == payAli) {
            isWechatPay = false
            payWechat.setImageResource(R.mipmap.login_vip_wechat_pay_nor)
            payAli.setImageResource(R.mipmap.login_vip_ali_pay_sel)
        } else if (view == vipLayout1) {
            curVipType = "永久会员"
            payPrice.text = price1.text
            payPrice1.text = originalPrice1.text
            vipLayout1.isSelected = true
            vipLayout2.isSelected = false
            vipLayout3.isSelected = false
            vipLayout1.setBackgroundResource(R.mipmap.login_vip_price_check1)
            vipLayout2.setBackgroundResource(R.mipmap.login_vip_price_normal2)
            vipLayout3.setBackgroundResource(R.mipmap.login_vip_price_normal)
        } else if (view == vipLayout2) {
            curVipType = "年度会员"
            payPrice.text = price2.text
            payPrice1.text = originalPrice2.text
            vipLayout1.isSelected = false
            vipLayout2.isSelected = true
            vipLayout3.isSelected = false
            vipLayout1.setBackgroundResource(R.mipmap.login_vip_price_normal1)
            vipLayout2.setBackgroundResource(R.mipmap.login_vip_price_check2)
            vipLayout3.setBackgroundResource(R.mipmap.login_vip_price_normal)
        } else if (view == vipLayout3) {
            curVipType = "月度会员"
            payPrice.text = price3.text
            payPrice1.text = originalPrice3.text
            vipLayout1.isSelected = false
            vipLayout2.isSelected = false
            vipLayout3.isSelected = true
            vipLayout1.setBackgroundResource(R.mipmap.login_vip_price_normal1)
            vipLayout2.setBackgroundResource(R.mipmap.login_vip_price_normal2)
            vipLayout3.setBackgroundResource(R.mipmap.login_vip_price_check)
        } else if (view == submit) {
            //open vip
            if (UserManager.getInstance().isVip()) {
                showNormalTip(topBar, "您已经是会员了")
                return
            }
            // Returns an empty string when vipList holds no tier named curVipType, for example
            // before prices have loaded.
            val selectPrice = getSelectPrice()
            if (TextUtils.isEmpty(selectPrice)) {
                showErrorTip(topBar, "会员数据加载失败")
                return
            }
            if (isWechatPay) {
                // WeChat receives the price in cents, so "68" becomes 6800. Alipay below receives
                // the whole-unit integer instead.
                startWechatPay(selectPrice.toInt() * 100)
            } else {
                startAliPay(selectPrice.toInt())
            }
        }
    }

    private fun getSelectPrice(): String {
        for (i in vipList.indices) {
            val item = vipList[i]
            if (item.productName == curVipType) {
                return item.productPrice
            }
        }
        return ""
    }

    /**
     * Builds the WeChat order and places it through WechatPayTools. On success it goes on to
     * openVip with the same trade number.
     */
    private fun startWechatPay(price: Int) {
        val outTradeNo = getOutTradeNo()
        if (TextUtils.isEmpty(outTradeNo)) {
            finish()
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        var wechatModel: WechatModel? = null
        when (curVipType) {
            "永久会员" -> {
                // The order description is "<tier name>-<app name>", and the package name may be
                // null if getPackageNames failed.
                wechatModel = WechatModel(outTradeNo, price.toString(), name1.text.toString() + "-" + getString(R.string.app_name), getPackageNames(), "https://www.baidu.com/")
            }
            "年度会员" -> {
                wechatModel = WechatModel(outTradeNo, price.toString(), name2.text.toString() + "-" + getString(R.string.app_name), getPackageNames(), "https://www.baidu.com/")
            }
            "月度会员" -> {
                wechatModel = WechatModel(outTradeNo, price.toString(), name3.text.toString() + "-" + getString(R.string.app_name), getPackageNames(), "https://www.baidu.com/")
            }
        }
        // Stays null only when curVipType matches none of the three literals.
        if (wechatModel == null) {
            finish()
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show()
            return
        }
        showLoading("正在支付，请稍后...")
        // Resets the openVip retry budget before each WeChat payment.
        retryCount = 3
        WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_MCH_ID", "YOUR_WECHAT_API_KEY", wechatModel, object : OnRequestListener {
            override fun onCallback(error: Int, msg: String) {
                // Moves the callback onto the UI thread before touching views or starting openVip.
                // An error code of 0 is treated as paid.
                runOnUiThread {
                    if (error == 0) {
                        openVip(outTradeNo)
                    } else {
                        hideLoading()
                        showErrorTip(topBar, msg)
                    }
                }
            }
        })
    }

    /**
     * Builds a signed Alipay order string for the chosen tier and launches payment. The subject
     * reads "<app name>-<tier name>".
     */
    private fun startAliPay(price: Int) {
        val outTradeNo = getOutTradeNo()
        if (TextUtils.isEmpty(outTradeNo)) {
            finish()
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show()
            return
        }

        var subjectName = getString(R.string.app_name)

        when (curVipType) {
            "永久会员" -> {
                subjectName = subjectName + "-" + name1.text.toString()
            }
            "年度会员" -> {
                subjectName = subjectName + "-" + name2.text.toString()
            }
            "月度会员" -> {
                subjectName = subjectName + "-" + name3.text.toString()
            }
        }

        // The signature is computed from the same parameter map as the order parameters, so both
        // must be built from identical inputs.
        val orderParamMap = OrderInfoUtil.buildOrderParamMap("", true, App.getContext().packageName, price.toString(), subjectName, outTradeNo)
        var orderParam = OrderInfoUtil.buildOrderParam(orderParamMap)
        var sign = OrderInfoUtil.getSign(orderParamMap, "", true)

        // The final order string is the parameter string, then "&", then the signature.
        val orderInfo = "$orderParam&$sign"

        showLoading("正在支付，请稍后...")
        val builder = AliPay.Builder(this)
        builder.orderInfo(orderInfo)
        builder.listener(object : OnAliPayListener {
            override fun onAliPay(resultStatus: String, result: String?, msg: String?) {
                // "9000" proceeds to openVip, "6001" shows the cancel message, and every other
                // status shows the failure message.
                if (TextUtils.equals(resultStatus, "9000")) {
                    openVip(outTradeNo)
                } else {
                    if (TextUtils.equals(resultStatus, "6001")) {
                        hideLoading()
                        showErrorTip(topBar, "支付取消")
                    } else {
                        hideLoading()
                        showErrorTip(topBar, "支付失败")
                    }
                }
            }
        })
        builder.loading(true)
        builder.build()
    }

    private fun getOutTradeNo(): String {
        // Math.random() falls in [0,1), so (r*9+1)*1000 falls in [1000,10000). The suffix is
        // therefore always a four-digit number, for example r=0.5 gives 5500.
        val random = ((Math.random() * 9 + 1) * 1000.0f).toInt()
        // The trade number is "<millis>_<4 digits>_<channel>". It is reused for payment and for
        // the openVip report.
        return System.currentTimeMillis().toString() + "_" + random + "_" + getString(R.string.channel)
    }

    /**
     * Reports the paid order with the stored credentials and the tier's VIP value. It calls itself
     * through postDelayed until it succeeds or retryCount reaches zero.
     */
    fun openVip(outTradeNo: String) {
        RxHttp.postForm("api/updateVip")
                .add("appid", "YOUR_APP_ID")
                .add("username", UserManager.getInstance().curUser.username)
                .add("psw", UserManager.getInstance().curUser.password)
                .add("vipType", VipConfig.getVipValueByText(curVipType))
                .add("orderNo", outTradeNo)
                .asClass(ApiModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe({
                    hideLoading()
                    if (it.code == 200) {
                        var user = it.obj
                        // Copies the locally stored password onto the returned user, so the user
                        // saved by successOpenVip keeps it.
                        user.password =UserManager.getInstance().curUser.password
                        successOpenVip(user)
                    } else {
                        if (retryCount > 0) {
                            retryCount--
                            topBar.postDelayed({ openVip(outTradeNo) }, 1000)
                        } else {
                            hideLoading()
                        // Once retries run out, the local user is still marked VIP with this tier
                        // and order number and flagged with openVipFaild, then saved as a success.
                        var user = UserManager.getInstance().curUser
                            user.isVip = 1
                            user.vipType = VipConfig.getVipValueByText(curVipType)
                            user.orderNo = outTradeNo
                            user.openVipFaild = true
                            successOpenVip(user)
                        }
                    }
                }, {
                    hideLoading()
                    if (retryCount > 0) {
                        retryCount--
                        topBar.postDelayed({ openVip(outTradeNo) }, 1000)
                    } else {
                        hideLoading()
                        var user = UserManager.getInstance().curUser
                        user.isVip = 1
                        user.vipType = VipConfig.getVipValueByText(curVipType)
                        user.orderNo = outTradeNo
                        user.openVipFaild = true
                        successOpenVip(user)
                    }
                })
    }

    /**
     * Saves the user, turns off ads through AdConfig.isShowAd, returns RESULT_OK to the caller and
     * closes the screen.
     */
    fun successOpenVip(user: User) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show()
        UserManager.getInstance().saveUser(user)
        AdConfig.isShowAd = false
        setResult(RESULT_OK)
        finish()
    }


    /**
     * Returns the app's package name as reported by PackageManager, or null if the lookup throws.
     */
    private fun getPackageNames(): String? = try {
        with(App.getContext()) { packageManager.getPackageInfo(packageName, 0).packageName }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    override fun getContentViewId(): Int {
        return R.layout.login_vip_activity
    }

    /**
     * Returns false so that status-bar text is not dark, matching the white header content.
     */
    override fun isStatusTextBlack(): Boolean {
        return false
    }
}
