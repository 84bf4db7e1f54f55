/*
 * Checks the VIP screen against AccountServer: prices from queryVipPriceByKey, switching plans,
 * the unpaid answer, a paid order that makes the user VIP, the local fallback when updateVip is
 * refused, and the retry dialog when plans fail to load. A paid order takes two steps in pay():
 * setPaid(true) lets the unified order succeed, then a PayResp goes straight to
 * WXPayEntryActivity.onResp. Each result is checked in UserManager and, through a fresh dologin,
 * in the server's own record.
 */
package com.velrorio.camera;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velrorio.camera.activity.MineActivity;
import com.velrorio.camera.ad.AdConfig;
import com.velrorio.camera.host.AccountServer;
import com.velrorio.camera.loginAndVip.UserManager;
import com.velrorio.camera.loginAndVip.model.ApiModel;
import com.velrorio.camera.loginAndVip.model.User;
import com.velrorio.camera.loginAndVip.ui.UserActivity;
import com.velrorio.camera.loginAndVip.ui.VipActivity;
import com.velrorio.camera.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.time.Duration;

import rxhttp.wrapper.param.RxHttp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: VIP centre prices, plan choice, pay and opening VIP. */
public class VipTest extends AppTest {

    /** Registers on the server and logs in as the app does (the user saved with its password). */
    private static void user(String name, String pwd) {
        User u = RxHttp.postForm("api/doRegister").add("username", name).add("pwd", pwd).add("loginType", "1")
                .asClass(ApiModel.class).blockingFirst().getObj();
        // The server never returns the password (Account.pwd is transient), so it is put back
        // before saving; dologin and updateVip on the server compare against it.
        u.password = pwd;
        UserManager.getInstance().saveUser(u);
    }

    private static String text(VipActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Logs in again rather than reading UserManager, so this reads the server's record, where only
     * a successful updateVip sets isVip to 1.
     */
    private static boolean serverVip(String name, String pwd) {
        return RxHttp.postForm("api/dologin").add("username", name).add("pwd", pwd)
                .asClass(ApiModel.class).blockingFirst().getObj().isVip == 1;
    }

    private VipActivity vip() {
        VipActivity a = start(VipActivity.class);
        settle(1000);
        return a;
    }

    /** Taps 立即开通 with the pay stand-in paid; WeChat answers errCode 0 through WXPayEntryActivity. */
    private static void pay(VipActivity a) {
        // Set before the click, since the unified order that submit starts is answered from this
        // flag; without it the order comes back ORDERNOTPAID.
        AccountServer.setPaid(true);
        a.findViewById(R.id.submit).performClick();
        settle(1000);
        // Stands for WeChat's callback after payment: errCode 0 is a successful pay, handed to a
        // new WXPayEntryActivity's onResp.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
        settle(1000);
    }

    @Test
    public void pricesPlansAndUnpaid() {
        user("vip_a", "pa");
        MineActivity mine = start(MineActivity.class);
        mine.findViewById(R.id.ll_vip).performClick();
        VipActivity a = follow(VipActivity.class);
        settle(1000);
        // The plans come in AccountServer's order (68/198, 38/98, 18/38); only plans 2 and 3 show
        // a per-day text.
        assertEquals("¥68|¥198|¥38|¥98|0.1/天|¥18|¥38|0.6/天", text(a, R.id.price1) + "|" + text(a, R.id.originalPrice1) + "|"
                + text(a, R.id.price2) + "|" + text(a, R.id.originalPrice2) + "|" + text(a, R.id.priceDesc2) + "|"
                + text(a, R.id.price3) + "|" + text(a, R.id.originalPrice3) + "|" + text(a, R.id.priceDesc3));
        assertEquals("永久会员 ¥68 ¥198", text(a, R.id.vipType) + " " + text(a, R.id.payPrice) + " " + text(a, R.id.payPrice1));
        a.findViewById(R.id.vipLayout3).performClick();
        assertEquals("¥18 ¥38", text(a, R.id.payPrice) + " " + text(a, R.id.payPrice1));
        // This test does not call setPaid(true); it expects the 未支付 answer in a dialog, no VIP
        // locally or on the server, and the screen still open.
        a.findViewById(R.id.submit).performClick();
        settle(1000);
        assertTrue(texts(dialog()).contains("未支付"));
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(serverVip("vip_a", "pa"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void paidMakesTheUserVipOnServerAndLocally() {
        user("vip_b", "pb");
        VipActivity a = vip();
        // vipLayout2 is the yearly plan: updateVip maps vipType 1 to vipDay 365, which the asserts
        // read back.
        a.findViewById(R.id.vipLayout2).performClick();
        pay(a);
        assertEquals("会员开通成功", toast());
        assertTrue(a.isFinishing());
        assertTrue(serverVip("vip_b", "pb"));
        User u = UserManager.getInstance().getCurUser();
        assertEquals("1|1|365|false", u.isVip + "|" + u.vipType + "|" + u.vipDay + "|" + u.openVipFaild);
        assertFalse(AdConfig.isShowAd);
        assertTrue(texts(start(UserActivity.class).getWindow().getDecorView()).contains("已开通会员|会员类型|年度会员|剩余天数|365|"));
        assertTrue(texts(start(MineActivity.class).getWindow().getDecorView()).contains("您已是VIP用户"));
        // already VIP
        a = vip();
        a.findViewById(R.id.submit).performClick();
        assertTrue(texts(dialog()).contains("您已经是会员了"));
    }

    @Test
    public void openVipTriesThreeMoreTimesThenMakesTheUserVipLocally() {
        // Saved locally but never registered, so each updateVip on the server answers code 0.
        User u = new User();
        u.username = "vip_c";
        u.loginType = "1";
        UserManager.getInstance().saveUser(u);
        pay(vip());
        // Each pass checks the user is not VIP yet, then moves the main looper one second for the
        // next retry; after three passes the user must be VIP locally with openVipFaild set and
        // vipType 0.
        for (int i = 0; i < 3; i++) {
            assertFalse(UserManager.getInstance().isVip());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle(1000);
        }
        u = UserManager.getInstance().getCurUser();
        assertTrue(u.isVip == 1 && u.openVipFaild && "0".equals(u.vipType));
        assertEquals("会员开通成功", toast());
    }

    @Test
    public void badOrMissingPlansShowTheRetryDialog() throws Exception {
        // Port 0 lets the system pick a free port; this server answers every path with one plan
        // and no original price.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            byte[] b = "{\"code\":200,\"obj\":[{\"productName\":\"永久会员\",\"productPrice\":\"1\"}]}".getBytes(UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        user("vip_d", "pd");
        // Switched only after user(), so registration still reaches AccountServer and only the
        // later requests hit this server.
        RxHttp.setDomain("http://127.0.0.1:" + s.getAddress().getPort() + "/");
        VipActivity a = vip();
        assertTrue(texts(dialog()).contains("会员数据加载失败"));
        // Once stopped, the retry cannot connect and the dialog comes back; restoring server_url
        // lets the next retry load ¥68.
        s.stop(0);
        click(dialog(), "重试");
        settle(1000);
        assertTrue(texts(dialog()).contains("会员数据加载失败"));
        RxHttp.setDomain(app.getString(R.string.server_url));
        click(dialog(), "重试");
        settle(1000);
        assertEquals("¥68", text(a, R.id.price1));
    }
}
