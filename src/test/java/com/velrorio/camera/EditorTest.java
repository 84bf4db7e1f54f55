/*
 * Checks the picture editor. photo() writes a 400x300 red JPEG to the cache, and editor(type)
 * starts PicEditorActivity on it with that TYPE; as the home test pairs them, TYPE 1 to 5 open the
 * graffiti, stickers, filter, adjust and crop panels. The helpers click a view or a list item and
 * then advance the main looper, because panel changes only show after fake time has passed.
 * slide() and touch() send raw MotionEvents to the custom views. Tests then read the
 * MagicImageView's filter, adjust values and bitmap, along with the sticker and graffiti views,
 * dialogs, toasts and written files.
 */
package com.velrorio.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velrorio.camera.activity.MainActivity;
import com.velrorio.camera.activity.MineActivity;
import com.velrorio.camera.activity.PicEditorActivity;
import com.velrorio.camera.fragment.Main1Fragment;
import com.velrorio.camera.fragment.StickersFragment;
import com.velrorio.camera.view.GraffitiView;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.stickers.StickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.zero.magicshow.core.filter.utils.MagicFilterType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 6-11: picture-edit home, filter, adjust, crop, stickers, graffiti, save. */
public class EditorTest extends AppTest {
    /** A 400x300 JPEG of our own in the cache. */
    private String photo() throws Exception {
        // Every call rewrites the same own.jpg, so a path handed out earlier still names a file
        // holding this same red image.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(app.getCacheDir(), "own.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
        return f.getPath();
    }

    private PicEditorActivity editor(int type) throws Exception {
        PicEditorActivity e = start(PicEditorActivity.class,
                new Intent(app, PicEditorActivity.class).putExtra("PATH", photo()).putExtra("TYPE", type));
        // 800 ms lets the panel named by TYPE finish opening; the home test finds that panel still
        // hidden at 400 ms and shown at 800 ms.
        idle(800);
        return e;
    }

    private static void idle(long ms) {
        // Runs each main-looper task that falls due within the next ms milliseconds of
        // Robolectric's paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(300);
    }

    private static void item(RecyclerView list, int pos) {
        // The holder must already be laid out at pos; otherwise findViewHolderForAdapterPosition
        // returns null and the click throws.
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle(300);
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void touch(View v, int action, float x, float y) {
        // The down time and event time are both 0, and there is no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static MagicImageView img(Activity a) {
        return a.findViewById(R.id.magic_image_view);
    }

    private static RecyclerView stickers(PicEditorActivity e) {
        // Uses the first StickersFragment in the manager's list; other sticker pages are reached
        // by their pager tag, as in the paid-sticker test.
        return e.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof StickersFragment)
                .findFirst().get().requireView().findViewById(R.id.recycler_stickers);
    }

    @Test
    public void homeEntriesPickAPhotoAndOpenTheirPanel() throws Exception {
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(0).select();
        idle(0);
        // Tab 0 is the picture-edit home, and the view of its Main1Fragment holds the five
        // entries.
        View home = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Main1Fragment).findFirst().get().requireView();
        int[] entries = {R.id.tv_main1_graffiti, R.id.tv_main1_stickers, R.id.tv_main1_filter, R.id.tv_main1_adjust, R.id.tv_main1_crop};
        int[] panels = {R.id.ll_pic_editor_graffiti, R.id.ll_pic_editor_stickers, R.id.ll_pic_editor_filter, R.id.ll_pic_editor_readjusting, R.id.ll_pic_editor_crop};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Read access is denied up front, so only the first entry asks for it; once it is granted,
        // the later entries go straight to the picker.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        for (int t = 1; t <= 5; t++) {
            home.findViewById(entries[t - 1]).performClick();
            idle(0);
            if (t == 1) {
                ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
                assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
                // Robolectric records the permission request as a started activity with this
                // action, so it has to be taken off the queue before the picker intent.
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
                shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
                // 0 is PackageManager.PERMISSION_GRANTED.
                main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
                idle(0);
            }
            Intent pick = nextStarted();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The picked content URI is served from a fresh copy of the test photo, and the editor
            // then gets a PATH to a file that decodes at 400 wide.
            shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(photo()));
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            Intent next = nextStarted();
            assertEquals(PicEditorActivity.class.getName(), next.getComponent().getClassName());
            // TYPE equals the entry number t, so entry t opens panel t, while the editor's own
            // home panel, ll_pic_editor, stays hidden.
            assertEquals(t, next.getIntExtra("TYPE", 0));
            assertEquals(400, BitmapFactory.decodeFile(next.getStringExtra("PATH")).getWidth());
            PicEditorActivity e = start(PicEditorActivity.class, next);
            idle(400);
            assertFalse(shown(e, panels[t - 1]));
            idle(400);
            assertTrue(shown(e, panels[t - 1]));
            assertFalse(shown(e, R.id.ll_pic_editor));
        }
        home.findViewById(R.id.tv_main1_crop).performClick();
        // A URI with no registered stream can't be read, so a toast is shown and no editor is
        // started.
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none")));
        assertEquals("图片读取失败！", toast());
        assertNull(nextStarted());
        click(home, "我的");
        assertEquals(MineActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aMissingPhotoIsRefused() {
        Intent none = new Intent(app, PicEditorActivity.class);
        // A missing PATH extra and a path to a file that doesn't exist both give the same toast
        // and finish the editor.
        for (Intent i : new Intent[]{none, new Intent(none).putExtra("PATH", "/none.jpg")}) {
            PicEditorActivity e = start(PicEditorActivity.class, i);
            assertEquals("图片有误！", toast());
            assertTrue(e.isFinishing());
        }
    }

    @Test
    public void freeFiltersApplyAtOnceOthersAfterTheAd() throws Exception {
        PicEditorActivity e = editor(3);
        RecyclerView list = e.findViewById(R.id.recycler_filter);
        // Filter 1 applies at once with no dialog. Filter 2 opens the ad dialog and keeps WARM
        // until 看广告 is clicked, then switches to COOL.
        item(list, 1);
        assertEquals(WARM, img(e).getFilterType());
        assertNull(dialog());
        item(list, 2);
        assertEquals(WARM, img(e).getFilterType());
        click(dialog(), "看广告");
        idle(100);
        assertEquals(COOL, img(e).getFilterType());
        // Leaving the panel with a changed filter asks whether to apply it, and 确定 keeps COOL and
        // closes the panel.
        e.onBackPressed();
        assertTrue(texts(dialog()).contains("是否应用滤镜?"));
        click(dialog(), "确定");
        idle(300);
        assertEquals(COOL, img(e).getFilterType());
        assertFalse(shown(e, R.id.ll_pic_editor_filter));
    }

    /** Picks the adjustment and lets the slider go at the given fraction of its track. */
    private static void slide(Activity e, int radio, float at) {
        tap(e, radio);
        View bar = e.findViewById(R.id.two_line_seek_bar);
        // The touch x lands inside an 8 dp inset at each end of the bar. For example, density 1
        // and width 216 give r = 8, so at 0.25 x = 8 + 200 × 0.25 = 58.
        float r = 8 * e.getResources().getDisplayMetrics().density, x = r + (bar.getWidth() - 2 * r) * at;
        touch(bar, MotionEvent.ACTION_DOWN, x, 5);
        touch(bar, MotionEvent.ACTION_UP, x, 5);
    }

    @Test
    public void sliderMapsOntoTheFilterAndBackAsksToApply() throws Exception {
        PicEditorActivity e = editor(4);
        assertEquals(IMAGE_ADJUST, img(e).getFilterType());
        // Backing out with nothing moved gives no dialog: the panel closes and the filter returns
        // to NONE.
        e.onBackPressed();
        idle(300);
        assertNull(dialog());
        assertFalse(shown(e, R.id.ll_pic_editor_readjusting));
        assertEquals(NONE, img(e).getFilterType());
        tap(e, R.id.atv_readjusting);
        // The expected values are: contrast at 0.25 gives 1.0, saturation at 1 gives 2.0,
        // sharpening at 0 gives -4.0, brightness at 0.5 gives 0 and hue at 0.5 gives 180.
        slide(e, R.id.rb_contrast, 0.25f);
        assertEquals(1.0f, img(e).getAdjustValue(CONTRAST), 0);
        slide(e, R.id.rb_saturation, 1f);
        assertEquals(2.0f, img(e).getAdjustValue(SATURATION), 0);
        slide(e, R.id.rb_sharpening, 0f);
        assertEquals(-4.0f, img(e).getAdjustValue(SHARPEN), 0);
        slide(e, R.id.rb_brightness, 0.5f);
        assertEquals(0.0f, img(e).getAdjustValue(BRIGHTNESS), 0);
        slide(e, R.id.rb_hue, 0.5f);
        assertEquals(180f, img(e).getAdjustValue(HUE), 0);
        // After a change, back asks whether to apply it; 确定 closes the panel and keeps the last
        // hue.
        e.onBackPressed();
        assertTrue(texts(dialog()).contains("是否应用调整?"));
        click(dialog(), "确定");
        idle(300);
        assertFalse(shown(e, R.id.ll_pic_editor_readjusting));
        assertEquals(180f, img(e).getAdjustValue(HUE), 0);
    }

    @Test
    public void cropOneToOneGivesASquareImage() throws Exception {
        PicEditorActivity e = editor(5);
        // rb_crop2 is 1:1, so the 400x300 photo is cut to 300x300, the size of its shorter side.
        tap(e, R.id.rb_crop2);
        tap(e, R.id.ib_crop_sure);
        Bitmap b = img(e).getBitmap();
        assertEquals(300, b.getWidth());
        assertEquals(300, b.getHeight());
        assertFalse(shown(e, R.id.crop_image_view));
    }

    @Test
    public void freeStickersAddAtOncePaidOnesAfterTheAd() throws Exception {
        PicEditorActivity e = editor(2);
        StickerView sv = e.findViewById(R.id.sticker_view);
        // Sticker 2 on the default page is paid: nothing is added until 看广告, and once it is added
        // the stickers panel closes.
        item(stickers(e), 2);
        assertTrue(sv.isNoneSticker());
        click(dialog(), "看广告");
        idle(300);
        assertFalse(sv.isNoneSticker());
        assertFalse(shown(e, R.id.ll_pic_editor_stickers));
        // Clearing first makes the check on free sticker 1 meaningful: it is added at once, with
        // no dialog.
        sv.removeAllStickers();
        tap(e, R.id.atv_stickers);
        item(stickers(e), 1);
        assertNull(dialog());
        assertFalse(sv.isNoneSticker());
        // a paid sticker on tab 3: only that page answers the ad, not tab 1 (which has one picked)
        tap(e, R.id.atv_stickers);
        ((TabLayout) e.findViewById(R.id.tl_stickers)).getTabAt(2).select();
        idle(300);
        List<Integer> added = new ArrayList<>();
        // Every sticker page gets a listener that records the ids it reports, so any page that
        // answered the ad would show up in added.
        for (Fragment f : e.getSupportFragmentManager().getFragments())
            if (f instanceof StickersFragment) ((StickersFragment) f).setListener(added::add);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this is
        // the page behind tab 3.
        Fragment third = e.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_stickers + ":2");
        item(third.requireView().findViewById(R.id.recycler_stickers), 3);
        click(dialog(), "看广告");
        idle(300);
        // Only item 3 of the third page, ic_stickers_e_d04, is reported.
        assertEquals(Arrays.asList(R.mipmap.ic_stickers_e_d04), added);
    }

    @Test
    public void stickersStillAddAfterTheEditorIsRecreated() throws Exception {
        ActivityController<PicEditorActivity> c = Robolectric.buildActivity(PicEditorActivity.class,
                new Intent(app, PicEditorActivity.class).putExtra("PATH", photo()).putExtra("TYPE", 2)).setup();
        idle(800);
        // recreate() destroys the editor and builds a new one; the sticker list of the new
        // instance must still add to the new sticker view.
        PicEditorActivity e = c.recreate().get();
        idle(800);
        item(stickers(e), 0);
        assertFalse(((StickerView) e.findViewById(R.id.sticker_view)).isNoneSticker());
    }

    @Test
    public void saveMergesTheStickerAndWritesAJpeg() throws Exception {
        PicEditorActivity e = editor(2);
        StickerView sv = e.findViewById(R.id.sticker_view);
        item(stickers(e), 0);
        Bitmap before = img(e).getBitmap();
        // Save opens the ad dialog. After 看广告 and a second of settling, the sticker is merged into
        // a new bitmap, the sticker layer is empty and the editor finishes.
        tap(e, R.id.top_bar_right_image);
        click(dialog(), "看广告");
        settle(1000);
        assertEquals("图片已保存！", toast());
        assertTrue(e.isFinishing());
        assertTrue(sv.isNoneSticker());
        Bitmap edited = img(e).getBitmap();
        assertNotSame(before, edited);
        File[] saved = new File(App.getContext().getImgPath()).listFiles();
        assertEquals(1, saved.length);
        Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
        // The written JPEG has the same size as the edited bitmap.
        assertEquals(edited.getWidth(), out.getWidth());
        assertEquals(edited.getHeight(), out.getHeight());
    }

    @Test
    public void graffitiInAPickedColourIsMerged() throws Exception {
        PicEditorActivity e = editor(1);
        GraffitiView g = e.findViewById(R.id.graffiti_view);
        TextView width = e.findViewById(R.id.tv_graffiti);
        // The eraser width reads 20, and erasing on an empty canvas doesn't count as paint; the
        // pen width then reads 12.
        tap(e, R.id.atv_rubber_size);
        assertEquals("20", width.getText().toString());
        touch(g, MotionEvent.ACTION_DOWN, 20, 20);
        assertFalse(g.isPaint());
        tap(e, R.id.atv_graffiti_size);
        assertEquals("12", width.getText().toString());
        item(e.findViewById(R.id.recycler_graffiti_color), 0);
        // Colour item 0 opens the picker dialog tagged graffitiColor; setting its R, G and B bars
        // to 0, 255 and 0 gives Color.GREEN.
        View picker = ((DialogFragment) e.getSupportFragmentManager().findFragmentByTag("graffitiColor")).requireView();
        int[] rgb = {0, 255, 0};
        int[] bars = {R.id.sb_color_picker_r, R.id.sb_color_picker_g, R.id.sb_color_picker_b};
        for (int i = 0; i < 3; i++) ((SeekBar) picker.findViewById(bars[i])).setProgress(rgb[i]);
        picker.findViewById(R.id.btn_color_picker_ensure).performClick();
        idle(300);
        assertEquals(Color.GREEN, g.getColor());
        // A down followed by a move draws a stroke, which sets isPaint.
        touch(g, MotionEvent.ACTION_DOWN, 20, 20);
        touch(g, MotionEvent.ACTION_MOVE, 120, 80);
        assertTrue(g.isPaint());
        Bitmap before = img(e).getBitmap();
        tap(e, R.id.ib_graffiti_sure);
        // Opening another panel while a stroke is unmerged asks whether to apply the graffiti; 确定
        // merges it into a new bitmap, clears the canvas and hides the view.
        tap(e, R.id.atv_filter);
        assertTrue(texts(dialog()).contains("是否应用涂鸦?"));
        click(dialog(), "确定");
        assertNotSame(before, img(e).getBitmap());
        assertFalse(g.isPaint());
        assertFalse(shown(e, R.id.graffiti_view));
        // a stroke confirmed with 确定 and left on the picture is merged by save
        tap(e, R.id.ib_filter_cancel);
        tap(e, R.id.atv_graffiti);
        touch(g, MotionEvent.ACTION_DOWN, 20, 20);
        touch(g, MotionEvent.ACTION_MOVE, 120, 80);
        tap(e, R.id.ib_graffiti_sure);
        before = img(e).getBitmap();
        tap(e, R.id.top_bar_right_image);
        click(dialog(), "看广告");
        settle(1000);
        assertEquals("图片已保存！", toast());
        // After saving, the canvas is empty again and the image holds a new bitmap.
        assertFalse(g.isPaint());
        assertNotSame(before, img(e).getBitmap());
    }

    @Test
    public void backClosesTheOpenPanelsInOrder() throws Exception {
        PicEditorActivity e = editor(0);
        // Opens the five panels in turn, so all of them are open together with the filter panel on
        // top.
        for (int id : new int[]{R.id.atv_graffiti, R.id.atv_stickers, R.id.atv_crop, R.id.atv_readjusting, R.id.atv_filter}) tap(e, id);
        // Back closes the most recently opened panel first, cancelling any apply dialog, and the
        // editor keeps running until all five are shut; the next back finishes it.
        for (int panel : new int[]{R.id.ll_pic_editor_filter, R.id.ll_pic_editor_readjusting, R.id.ll_pic_editor_crop, R.id.ll_pic_editor_stickers, R.id.ll_pic_editor_graffiti}) {
            assertTrue(shown(e, panel));
            e.onBackPressed();
            if (dialog() != null) click(dialog(), "取消");
            idle(300);
            assertFalse(shown(e, panel));
            assertFalse(e.isFinishing());
        }
        e.onBackPressed();
        assertTrue(e.isFinishing());
    }
}
