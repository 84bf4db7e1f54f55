/*
 * Checks the Mine area screens. tap() clicks a row of a RecyclerView, asserts which activity it
 * starts and returns that intent, so tests can read its extras or start the target with it. The
 * tests cover the saved-image list and preview, and the Mine header and menus as the login state
 * changes through UserManager and EventBus. They then cover the feedback screen, the about screen
 * and the web pages.
 */
package com.velrorio.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.velrorio.camera.activity.*;
import com.velrorio.camera.entity.MessageEvent;
import com.velrorio.camera.loginAndVip.LoginConfig;
import com.velrorio.camera.loginAndVip.UserManager;
import com.velrorio.camera.loginAndVip.model.User;
import com.velrorio.camera.loginAndVip.ui.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-15: my files, Mine, feedback, about us, privacy pages. */
public class MineTest extends AppTest {
    private Intent tap(Activity a, int list, int pos, Class<?> type) {
        // Settles first so that the list has laid out its rows before a holder is looked up.
        settle(0);
        ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myFilesListsSavedPhotosAndPreviewsOne() throws Exception {
        File dir = new File(App.getContext().getImgPath());
        for (File f : dir.listFiles()) f.delete();
        // With no files the empty label shows; two 8x8 JPEGs then give two rows and hide the
        // label.
        assertEquals(View.VISIBLE, start(MyFileActivity.class).findViewById(R.id.tv_my_file_empty).getVisibility());
        for (String name : new String[]{"a.jpg", "b.jpg"}) try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MyFileActivity files = start(MyFileActivity.class);
        assertEquals(2, ((RecyclerView) files.findViewById(R.id.recycler_my_file)).getAdapter().getItemCount());
        assertEquals(View.GONE, files.findViewById(R.id.tv_my_file_empty).getVisibility());
        // Row 1 opens the preview with a PATH in the image folder; a PATH to a missing file
        // finishes the preview with a toast.
        Intent open = tap(files, R.id.recycler_my_file, 1, PreviewPicActivity.class);
        assertEquals(dir, new File(open.getStringExtra("PATH")).getParentFile());
        assertFalse(start(PreviewPicActivity.class, open).isFinishing());

        open.putExtra("PATH", dir + "/none.jpg");
        assertTrue(start(PreviewPicActivity.class, open).isFinishing());
        assertEquals("图片错误！", toast());
    }

    @Test
    public void mineHeaderFollowsTheUserAndMenusOpenTheirScreens() {
        MineActivity mine = start(MineActivity.class);
        assertEquals("登录/注册", text(mine, R.id.tv_personal));
        // Logged out, rows 0 and 1 both go to LoginMiddleActivity. isBuy is read with a default
        // opposite to the expected value, so the extra must be set: false for row 0, true for row
        // 1.
        assertFalse(tap(mine, R.id.recycler_mine1, 0, LoginMiddleActivity.class).getBooleanExtra("isBuy", true));
        assertTrue(tap(mine, R.id.recycler_mine1, 1, LoginMiddleActivity.class).getBooleanExtra("isBuy", false));
        tap(mine, R.id.recycler_mine1, 2, MyFileActivity.class);
        tap(mine, R.id.recycler_mine2, 0, MyFileActivity.class);

        User user = new User();
        user.username = "mine_user";
        user.nickName = "小米";
        user.loginType = "2";
        UserManager.getInstance().saveUser(user);
        // The header follows the posted refresh event: loginType 2 shows the nickname, and
        // loginType 1 shows the username.
        EventBus.getDefault().post(MessageEvent.refreshUserEvent());
        settle(0);
        assertEquals("小米", text(mine, R.id.tv_personal));
        assertEquals("开通VIP则可以享受多种特权", text(mine, R.id.tv_mine_vip));
        user.loginType = "1";
        user.isVip = 1;
        UserManager.getInstance().saveUser(user);
        EventBus.getDefault().post(MessageEvent.refreshUserEvent());
        settle(0);
        assertEquals("mine_user", text(mine, R.id.tv_personal));
        assertEquals("您已是VIP用户", text(mine, R.id.tv_mine_vip));
        // With isVip 1 the VIP line changes and the open-VIP button is hidden; when logged in,
        // rows 0 and 1 go to UserActivity and VipActivity instead.
        assertEquals(View.GONE, mine.findViewById(R.id.ib_mine_vip_open).getVisibility());
        tap(mine, R.id.recycler_mine1, 0, UserActivity.class);
        tap(mine, R.id.recycler_mine1, 1, VipActivity.class);
    }

    @Test
    public void feedbackAboutAndPrivacyPages() throws Exception {
        MineActivity mine = start(MineActivity.class);
        FeedbackActivity feedback = start(FeedbackActivity.class, tap(mine, R.id.recycler_mine2, 1, FeedbackActivity.class));
        // Submitting, here with nothing typed, thanks the user and closes feedback.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("谢谢您的宝贵建议~", toast());
        assertTrue(feedback.isFinishing());

        // texts() gathers the text of the whole decor view, which must contain the version, the
        // service QQ from LoginConfig and the working hours.
        String about = texts(start(AboutUsActivity.class, tap(mine, R.id.recycler_mine2, 2, AboutUsActivity.class)).getWindow().getDecorView());
        assertTrue(about, about.contains("V1.5") && about.contains("客服QQ: " + LoginConfig.ServiceQQ) && about.contains("工作日9:00-12:00,14:00-18:00"));

        String[] pages = {"privacy_policy", "user_agreement", "vip"}, titles = {"隐私政策", "用户协议", "购买须知"};
        for (int t = 0; t < 3; t++) {
            if (t == 2) PrivacyActivity.showRule(mine, 2); // as VipActivity does
            // Rows 3 and 4 of the second list open the first two pages, and the third is picked up
            // with follow() after showRule.
            PrivacyActivity page = t < 2 ? start(PrivacyActivity.class, tap(mine, R.id.recycler_mine2, 3 + t, PrivacyActivity.class)) : follow(PrivacyActivity.class);
            assertEquals(titles[t], ((QMUITopBarLayout) page.findViewById(R.id.topBar)).getTopBar().getTitle().toString());
            WebView web = page.findViewById(R.id.webView);
            assertEquals("file:///android_asset/" + pages[t] + ".html", shadowOf(web).getLastLoadedUrl());
            // The \A delimiter makes next() return the whole asset. Each page must define the
            // named JavaScript functions, and the vip page must define two more.
            String html = new Scanner(app.getAssets().open(pages[t] + ".html"), "UTF-8").useDelimiter("\\A").next();
            for (String f : (t < 2 ? "setCompany textModify setQQ" : "setCompany textModify setQQ setVipContent setqq").split(" "))
                assertTrue(pages[t] + " lacks " + f, html.contains("function " + f + "("));
        }
    }
}
