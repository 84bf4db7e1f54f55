/*
 * Robolectric tests of the ad and VIP gate in PicEditorActivity and MineActivity. editor opens the
 * editor on a small generated JPEG. The tests tap save, filters and stickers, then check which
 * dialog appears and whether the chosen item is applied. They also check how AdActivity's
 * timestamps and pending class decide when ads are asked for or banners shown, and that the
 * personalised-ads switch is kept. Static ad state is reset by AppTest before each test.
 */
package com.velrorio.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.velrorio.camera.activity.MineActivity;
import com.velrorio.camera.activity.PicEditorActivity;
import com.velrorio.camera.ad.AdActivity;
import com.velrorio.camera.ad.AdConfig;
import com.velrorio.camera.adapter.MineAdapter;
import com.velrorio.camera.fragment.StickersFragment;
import com.velrorio.camera.loginAndVip.UserManager;
import com.velrorio.camera.loginAndVip.model.User;
import com.zero.magicshow.common.utils.Constants;
import com.zero.magicshow.core.filter.utils.MagicFilterType;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.stickers.StickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 21: the ad / VIP dialog flow, its delay and class matching, the personalised-ads choice. */
public class AdTest extends AppTest {

    private ActivityController<PicEditorActivity> editor() throws Exception {
        // A 40x30 picture is written to the cache so the saved file's width can later be checked
        // against 40.
        File img = new File(app.getCacheDir(), "ad.jpg");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Robolectric.buildActivity(PicEditorActivity.class,
                new Intent(app, PicEditorActivity.class).putExtra("PATH", img.getPath())).setup();
    }

    private static void tap(RecyclerView rv, int position) {
        // The position must already be laid out, so the adapter has a view holder for it.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(0);
    }

    private static void filter(PicEditorActivity a, int position) {
        // The filter panel is opened first so its list exists before an item is tapped.
        a.findViewById(R.id.atv_filter).performClick();
        settle(0);
        tap(a.findViewById(R.id.recycler_filter), position);
    }

    private static Object filterType(PicEditorActivity a) {
        return ((MagicImageView) a.findViewById(R.id.magic_image_view)).getFilterType();
    }

    @Test
    public void saveGoesOnAfterTheAdAndAtOnceForVip() throws Exception {
        ActivityController<PicEditorActivity> c = editor();
        c.get().findViewById(R.id.top_bar_right_image).performClick();
        click(dialog(), "看广告");
        // The wait gives the ad time to close and the save to finish before the result is checked.
        settle(1000);
        assertEquals("图片已保存！", toast());
        assertTrue(c.get().isFinishing());
        File[] files = new File(App.getContext().getImgPath()).listFiles();
        assertEquals(1, files.length);
        // Exactly one file is saved, and its width of 40 shows the picture keeps its own size.
        assertEquals(40, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        // Destroying the first editor stops it from reacting to the second save.
        c.destroy();

        User u = new User();
        u.isVip = 1;
        UserManager.getInstance().saveUser(u);
        // A VIP user gets no dialog, so the save runs at once and a second file appears.
        editor().get().findViewById(R.id.top_bar_right_image).performClick();
        settle(1000);
        assertEquals(2, new File(App.getContext().getImgPath()).list().length);
    }

    @Test
    public void watchVideoDelaySkipsTheAdAndThrottlesTheBanner() throws Exception {
        PicEditorActivity a = editor().get();
        // Puts the last ad one minute inside the free window: the time since it equals
        // WatchVideoDelay minus 60000 ms, so filter 2 applies with no dialog.
        AdActivity.lastWatchVideo = System.currentTimeMillis() - AdActivity.WatchVideoDelay + 60000;
        filter(a, 2);
        assertNull(dialog());
        assertEquals(Constants.FILTER_TYPES[2], filterType(a));
        // Moving the timestamp back a further minute puts the elapsed time at or past the delay,
        // so the next filter asks for an ad again.
        AdActivity.lastWatchVideo -= 60000;
        filter(a, 3);
        assertTrue(texts(dialog()).contains("看广告"));
        // Until the ad is watched, the filter stays at index 2 instead of changing to 3.
        assertEquals(Constants.FILTER_TYPES[2], filterType(a));

        // The editor showed one banner; MineActivity opened within the delay adds none.
        assertEquals(1, banners());
        start(MineActivity.class);
        assertEquals(1, banners());
        // Moving the last banner time back by the delay lets the next screen show another one.
        AdActivity.lastShowBanner -= AdActivity.WatchVideoDelay;
        start(MineActivity.class);
        assertEquals(2, banners());
    }

    private static long banners() {
        settle(0);
        // Banners are counted by log lines on the ad tag that begin with showBannerBottom.
        return ShadowLog.getLogsForTag(AdConfig.AD_LOG_TAG).stream().filter(l -> l.msg.startsWith("showBannerBottom")).count();
    }

    @Test
    public void onlyTheScreenThatAskedContinues() throws Exception {
        PicEditorActivity a = editor().get();
        filter(a, 3);
        // Choosing VIP leaves filter 3 unapplied; the sticker's ad below must not apply it.
        click(dialog(), "开通VIP");
        a.findViewById(R.id.atv_stickers).performClick();
        settle(0);
        StickersFragment f = (StickersFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof StickersFragment).findFirst().get();
        tap(f.requireView().findViewById(R.id.recycler_stickers), 2);
        click(dialog(), "看广告");
        settle(0);
        assertFalse(((StickerView) a.findViewById(R.id.sticker_view)).isNoneSticker());
        // Only the sticker, the item that asked for this ad, is applied; the filter stays NONE and
        // the pending class is cleared.
        assertEquals(MagicFilterType.NONE, filterType(a));
        assertNull(AdActivity.curVideoClass);
        filter(a, 4);
        click(dialog(), "看广告");
        settle(0);
        // A fresh request after that works normally and applies filter 4.
        assertEquals(Constants.FILTER_TYPES[4], filterType(a));
    }

    @Test
    public void personalisedAdsSwitchFlipsAndIsKept() {
        RecyclerView rv = start(MineActivity.class).findViewById(R.id.recycler_mine2);
        // Item 5 shows the switch as on by default.
        assertEquals(R.mipmap.icon_set_notice_open, (int) ((MineAdapter) rv.getAdapter()).getItem(5));
        tap(rv, 5);
        assertEquals("个性化推荐已关闭", toast());
        // Turning it off writes value "0" into the ad SDK's config data.
        assertTrue(TTAdSdk.getAdConfig().getData().contains("\"value\":\"0\""));
        // A new MineActivity reads the stored choice and shows the switch as off.
        rv = start(MineActivity.class).findViewById(R.id.recycler_mine2);
        assertEquals(R.mipmap.icon_set_notice_close, (int) ((MineAdapter) rv.getAdapter()).getItem(5));
        tap(rv, 5);
        assertEquals("个性化推荐已开启", toast());
        assertEquals(R.mipmap.icon_set_notice_open, (int) ((MineAdapter) rv.getAdapter()).getItem(5));
    }
}
