package com.velrorio.camera.loginAndVip;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat SDK: wechatLogin sends a SendAuth.Req; WeChat answers through
 * wxapi.WXEntryActivity, which hands the SendAuth.Resp to onAuthResp.
 */
public class WechatLogin {
    private static WechatLogin instance;
    private IWXAPI api;
    private String appId;
    private WechatLoginResultCallBack callBack;

    public interface WechatLoginResultCallBack {
        void onSuccess(String code);

        void onError();

        void onCancel();
    }

    public static void init(Activity activity, String appId) {
        WechatLogin login = getInstance();
        login.appId = appId;
        login.api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, false);
        login.api.registerApp(appId);
    }

    public static synchronized WechatLogin getInstance() {
        if (instance == null) {
            instance = new WechatLogin();
        }
        return instance;
    }

    /** The IWXAPI made by init, or a new one when the app was started by WeChat itself. */
    public IWXAPI getApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        }
        return api;
    }

    public void wechatLogin(WechatLoginResultCallBack callBack) {
        this.callBack = callBack;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        if (api == null || !api.isWXAppInstalled() || !api.sendReq(req)) {
            callBack.onError();
        }
    }

    /** WeChat's answer to the last wechatLogin. */
    public void onAuthResp(SendAuth.Resp resp) {
        if (callBack == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callBack.onSuccess(resp.code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callBack.onCancel();
        } else {
            callBack.onError();
        }
    }
}
