/*
 * Checks WeChat sign-in from LoginMiddleActivity: the button needs the agreement ticked, and
 * WeChat's reply is replayed by starting WXEntryActivity with the extras the WeChat SDK reads from
 * the WeChat app's intent. Each error code is checked by its toast, and a success by the user that
 * gets saved.
 */
package com.velrorio.camera;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velrorio.camera.activity.MineActivity;
import com.velrorio.camera.loginAndVip.UserManager;
import com.velrorio.camera.loginAndVip.ui.LoginMiddleActivity;
import com.velrorio.camera.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Job 18: WeChat login from LoginMiddleActivity; WeChat's answer comes back through WXEntryActivity. */
public class WechatLoginTest extends AppTest {

    private LoginMiddleActivity middle() {
        start(MineActivity.class).findViewById(R.id.tv_personal).performClick();
        return follow(LoginMiddleActivity.class);
    }

    private static void tap(LoginMiddleActivity mid, int id) {
        mid.findViewById(id).performClick();
        settle(0);
    }

    /** Delivers WeChat's SendAuth.Resp the way the WeChat app does (token, checksum, bundle). */
    private static void answer(int err, String code) {
        // Clears earlier toasts so the assertion after this call sees only the toast this answer
        // causes.
        ShadowToast.reset();
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = err;
        r.code = code;
        Bundle b = new Bundle();
        r.toBundle(b);
        // The checksum comes from the SDK's own helper over the same content, SDK version 1 and
        // package passed in the other extras, so those three must change together.
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        WXEntryActivity e = start(WXEntryActivity.class, new Intent().putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, pkg)));
        assertTrue(e.isFinishing());
    }

    @Test
    public void wechatNeedsAgreementAndTheWechatApp() {
        LoginMiddleActivity mid = middle();
        tap(mid, R.id.wechat);
        assertTrue(texts(dialog()).contains("请阅读并勾选用户协议"));
        assertNull(toast());
        tap(mid, R.id.agreeLayout);
        tap(mid, R.id.wechat);
        // Robolectric has no WeChat app installed, so once the agreement is ticked the tap ends in
        // 登录失败.
        assertEquals("登录失败", toast());
    }

    @Test
    public void wechatAnswersAreMapped() {
        LoginMiddleActivity mid = middle();
        tap(mid, R.id.agreeLayout);
        tap(mid, R.id.wechat);
        answer(ErrCode.ERR_USER_CANCEL, null);
        assertEquals("用户取消", toast());
        answer(ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("登录失败", toast());
        answer(ErrCode.ERR_OK, "authcode");
        for (int i = 0; i < 1500 && toast() == null; i++) settle(20);
        assertEquals("登录成功", toast());
        assertEquals("2", UserManager.getInstance().getCurUser().loginType);
        // AccountServer's sns turns code authcode into openid wx_authcode, and the nickname drops
        // the wx_ prefix: 微信用户authcode.
        assertEquals("微信用户authcode", UserManager.getInstance().getCurUser().nickName);
        // the same WeChat user again: already registered (code 1), so it logs in
        UserManager.getInstance().logOut();
        mid = middle();
        tap(mid, R.id.agreeLayout);
        tap(mid, R.id.wechat);
        answer(ErrCode.ERR_OK, "authcode");
        for (int i = 0; i < 1500 && toast() == null; i++) settle(20);
        assertEquals("登录成功", toast());
        assertTrue(UserManager.getInstance().isLogin());
    }
}
