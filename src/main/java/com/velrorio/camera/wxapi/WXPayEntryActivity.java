/*
 * Entry activity that WeChat opens to deliver a payment response. Both onCreate and onNewIntent
 * hand the intent to a WeChat API created with the pay app id, which calls back onReq or onResp.
 * Pay responses are turned into a code and a message for WechatPayTools.onPayResult, and the
 * activity finishes on every path.
 */
package com.velrorio.camera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrorio.camera.loginAndVip.wechatpay.WechatPayTools;

/** Where WeChat hands back its pay answer (PayResp). */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // A new API object is created for each intent; when the intent is not a WeChat message, no
        // callback follows, so the activity finishes.
        if (!WXAPIFactory.createWXAPI(this, WechatPayTools.getPayAppId(), false).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are reported; other types just close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Error code 0 means paid and -2 means cancelled. Any other code is passed on as a
            // failure with its own code, e.g. -1 gives onPayResult(-1, "支付失败").
            if (resp.errCode == 0) {
                WechatPayTools.onPayResult(0, "支付成功");
            } else if (resp.errCode == -2) {
                WechatPayTools.onPayResult(-2, "支付取消");
            } else {
                WechatPayTools.onPayResult(resp.errCode, "支付失败");
            }
        }
        finish();
    }
}
