/*
 * Entry activity that WeChat opens to deliver a sign-in response. Both onCreate and onNewIntent
 * pass the intent to the WeChat API held by WechatLogin, which calls back onReq or onResp. Auth
 * responses are forwarded to WechatLogin, and every path finishes the activity so it does not stay
 * open.
 */
package com.velrorio.camera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.velrorio.camera.loginAndVip.WechatLogin;

/** Where WeChat hands back its sign-in answer. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent when the activity is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent returns false when the intent carries no WeChat message; no callback will
        // follow, so the activity closes here.
        if (!WechatLogin.getInstance().getApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WechatLogin.getInstance().onAuthResp((SendAuth.Resp) resp);
        }
        finish();
    }
}
