/*
 * Robolectric tests that drive the register, login, user-centre, change-password and
 * delete-account screens through their views, against the local account server that AppTest
 * starts. Each test gets a fresh account name and fills the EditTexts with tap. until waits for
 * the server replies that arrive in the background. The tests then check the dialog text, the
 * toast, the stored User and the header shown in MineActivity.
 */
package com.velrorio.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrorio.camera.activity.MineActivity;
import com.velrorio.camera.loginAndVip.MD5Util;
import com.velrorio.camera.loginAndVip.UserManager;
import com.velrorio.camera.loginAndVip.model.User;
import com.velrorio.camera.loginAndVip.ui.*;

import org.junit.Test;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16, 17, 19: register, login, user centre against the account-server replacement. */
public class AccountTest extends AppTest {
    /**
     * A per-instance name from nanoTime in base 36. New accounts do not clash with ones registered
     * earlier on the same server, and the name is long enough to pass the six-character rule.
     */
    private final String name = "acct" + Long.toString(System.nanoTime(), 36);

    private static void until(BooleanSupplier c) {
        // Each settle(20) runs two 20 ms sleeps, so this waits at most about 500 × 40 ms = 20 s;
        // the final assert fails the test if the condition never comes true.
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) settle(20);
        assertTrue(c.getAsBoolean());
    }

    private static String tip() {
        // Gives an empty string when no dialog is showing, so contains() checks fail with a
        // message instead of a null dereference.
        return dialog() == null ? "" : texts(dialog());
    }

    private static void tap(Activity a, int id, String... values) {
        int[] ids = {R.id.et_account, R.id.et_password, R.id.et_password1, R.id.et_password2};
        // Values fill the fields in order. Screens without an account field start at et_password,
        // so on the change-password screen old, new and confirm go into et_password, et_password1
        // and et_password2.
        for (int i = 0, j = a.findViewById(ids[0]) == null ? 1 : 0; i < values.length; i++, j++) ((EditText) a.findViewById(ids[j])).setText(values[i]);
        a.findViewById(id).performClick();
        // settle(0) runs the click's main-thread work once; server replies still need until.
        settle(0);
    }

    private static User user() {
        return UserManager.getInstance().getCurUser();
    }

    private static String header(MineActivity m) {
        return ((TextView) m.findViewById(R.id.tv_personal)).getText().toString();
    }

    /** A new account, registered through RegisterActivity; it stays logged in unless out is set. */
    private void account(boolean out) {
        // The agreement box is ticked before registering, or the screen stops at the agreement
        // tip.
        RegisterActivity r = start(RegisterActivity.class);
        tap(r, R.id.agreeLayout);
        tap(r, R.id.register, name, "secret1", "secret1");
        until(r::isFinishing);
        // Logging out lets the login tests start from a signed-out state while the account stays
        // on the server.
        if (out) UserManager.getInstance().logOut();
    }

    private LoginActivity login(String pwd, boolean ok) {
        LoginActivity l = start(LoginActivity.class);
        tap(l, R.id.agreeLayout);
        tap(l, R.id.login, name, pwd);
        // On success the login screen finishes; on failure it stays and shows the server's error
        // dialog.
        until(() -> ok ? l.isFinishing() : tip().contains("账号或密码错误"));
        return l;
    }

    @Test
    public void registerFromMineSavesUserAndRefreshesHeader() {
        MineActivity mine = start(MineActivity.class);
        assertEquals("登录/注册", header(mine));
        mine.findViewById(R.id.tv_personal).performClick();
        LoginMiddleActivity mid = follow(LoginMiddleActivity.class);
        mid.findViewById(R.id.register).performClick();
        RegisterActivity r = follow(RegisterActivity.class);
        tap(r, R.id.agreeLayout);
        tap(r, R.id.register, name, "secret1", "secret1");
        until(r::isFinishing);
        // Registering also logs the new user in, so the stored User and the header change without
        // a separate login.
        assertEquals("注册成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        assertEquals(name, user().username);
        // Only the MD5 hash of the password is stored, never the plain text.
        assertEquals(MD5Util.md5("secret1"), user().password);
        // The header on the already-open MineActivity is refreshed with no restart.
        assertEquals(name, header(mine));
    }

    @Test
    public void registerRejectsBadInputAndTakenName() {
        account(true);
        RegisterActivity r = start(RegisterActivity.class);
        // Each row is account, password, confirm and the expected tip. Each row passes the checks
        // the rows before it fail. The last row is valid input with the agreement still unticked.
        String[][] cases = {{"", "", "", "请输入账号"}, {"abcde", "", "", "账号的长度不能少于6个字符"}, {name, "", "", "请输入密码"},
                {name, "12345", "12345", "密码的长度不能少于6个字符"}, {name, "123456", "123457", "密码不一致"},
                {name, "123456", "123456", "请阅读并勾选用户协议"}};
        for (String[] c : cases) {
            tap(r, R.id.register, c[0], c[1], c[2]);
            assertTrue(c[3] + " / " + tip(), tip().contains(c[3]));
        }
        tap(r, R.id.agreeLayout);
        // No values are given, so the fields keep the last row's valid input (name, 123456). The
        // request reaches the server and is refused because account(true) already registered this
        // name.
        tap(r, R.id.register);
        until(() -> tip().contains("账号已存在"));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(r.isFinishing());
    }

    @Test
    public void loginThroughMiddleSavesUserAndClosesBoth() {
        account(true);
        MineActivity mine = start(MineActivity.class);
        mine.findViewById(R.id.tv_personal).performClick();
        LoginMiddleActivity mid = follow(LoginMiddleActivity.class);
        mid.findViewById(R.id.login).performClick();
        // The login intent is taken from the queue and started by hand so its result can be fed
        // back to the middle screen later.
        Intent next = nextStarted();
        LoginActivity l = start(LoginActivity.class, next);
        tap(l, R.id.agreeLayout);
        tap(l, R.id.login, name, "secret1");
        until(l::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(name, user().username);
        assertEquals(MD5Util.md5("secret1"), user().password);
        assertEquals(name, header(mine));
        // Delivers the login screen's result to the middle screen to check that it closes itself
        // after a successful login.
        shadowOf(mid).receiveResult(next, shadowOf(l).getResultCode(), null);
        assertTrue(mid.isFinishing());
    }

    @Test
    public void loginChecksInputAndShowsServerMessage() {
        account(true);
        LoginActivity l = start(LoginActivity.class);
        // The agreement is never ticked here, so the third row, with valid input, still stops at
        // the agreement tip.
        String[][] cases = {{"", "", "请输入账号"}, {name, "", "请输入密码"}, {name, "secret1", "请阅读并勾选用户协议"}};
        for (String[] c : cases) {
            tap(l, R.id.login, c[0], c[1]);
            assertTrue(c[2] + " / " + tip(), tip().contains(c[2]));
        }
        // login() ticks the agreement and sends a wrong password, then waits for the server's
        // 账号或密码错误 message.
        login("secret2", false);
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void userCentreChangesPasswordAndLogsOut() {
        account(false);
        MineActivity mine = start(MineActivity.class);
        mine.findViewById(R.id.tv_personal).performClick();
        UserActivity u = follow(UserActivity.class);
        String t = texts(u.findViewById(android.R.id.content));
        // texts joins shown strings with '|'. The expected run lists each label with its value in
        // screen order for a password account without VIP.
        assertTrue(t, t.contains(name + "|昵称|" + name + "|会员状态|未开通会员|会员类型|普通用户|剩余天数|0|开通会员|修改密码|"));
        u.findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity c = follow(ChangePasswordActivity.class);
        tap(c, R.id.submit, "secret1", "secret2", "secret2");
        until(c::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals(MD5Util.md5("secret2"), user().password);
        u.findViewById(R.id.loginOut).performClick();
        assertEquals("退出登录成功", toast());
        assertTrue(u.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("登录/注册", header(mine));
        // Logging back in with the new password proves the change reached the server, not only the
        // local User.
        login("secret2", true);
        assertEquals(name, user().username);
    }

    @Test
    public void changePasswordChecksInputAndOldPassword() {
        account(false);
        ChangePasswordActivity c = start(ChangePasswordActivity.class);
        String[][] cases = {{"", "", "", "请输入旧密码"}, {"secret1", "", "", "请输入新密码"}, {"secret1", "12345", "12345", "新密码的长度不能少于6个字符"},
                {"secret1", "123456", "123457", "密码不一致"}};
        for (String[] s : cases) {
            tap(c, R.id.submit, s[0], s[1], s[2]);
            assertTrue(s[3] + " / " + tip(), tip().contains(s[3]));
        }
        // The wrong old password passes every local check, so only the server can reject it.
        tap(c, R.id.submit, "wrong11", "secret2", "secret2");
        until(() -> tip().contains("原密码错误"));
        // The stored hash still matches the old password after the rejection.
        assertEquals(MD5Util.md5("secret1"), user().password);
    }

    @Test
    public void deleteAccountAsksThenRemovesUser() {
        account(false);
        UserActivity u = start(UserActivity.class);
        u.findViewById(R.id.delAccount).performClick();
        // The first tap only opens a warning dialog; cancelling it must leave the user logged in.
        assertTrue(tip().contains("注销账号不是退出登录"));
        click(dialog(), "取消");
        assertTrue(UserManager.getInstance().isLogin());
        u.findViewById(R.id.delAccount).performClick();
        click(dialog(), "注销");
        until(u::isFinishing);
        assertEquals("注销成功", toast());
        assertFalse(UserManager.getInstance().isLogin());
        // Logging in with the old credentials now fails, showing the account was removed on the
        // server.
        login("secret1", false);
    }

    @Test
    public void userCentreShowsWechatVipUser() {
        // The User is saved by hand with no server call. With loginType "2", vipType "1" and 365
        // days, the centre shows 年度会员 and hides the password change.
        User w = new User();
        w.username = "wxopenid";
        w.nickName = "微信昵称";
        w.loginType = "2";
        w.isVip = 1;
        w.vipType = "1";
        w.vipDay = "365";
        UserManager.getInstance().saveUser(w);
        UserActivity u = start(UserActivity.class);
        String t = texts(u.findViewById(android.R.id.content));
        assertTrue(t, t.contains("微信昵称|昵称|微信昵称|会员状态|已开通会员|会员类型|年度会员|剩余天数|365|退出登录|"));
        assertEquals(View.GONE, u.findViewById(R.id.changePassword).getVisibility());
        w.vipType = "0";
        UserManager.getInstance().saveUser(w);
        // With vipType "0" the type reads 永久会员 and the remaining days read 长期 instead of a number.
        assertTrue(texts(start(UserActivity.class).findViewById(android.R.id.content)).contains("永久会员|剩余天数|长期|"));
    }
}
