/*
 * Checks the camera tab of MainActivity. open() empties the saved-image folder, starts
 * MainActivity and keeps the Main2Fragment view in root, and v() looks up ids only inside that
 * view, so open() must run before v(). Tests click toolbar buttons and check view state. shot()
 * waits for the editor launch that a photo produces and returns that intent, so its extras and
 * JPEG can be checked.
 */
package com.velrorio.camera;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velrorio.camera.activity.MainActivity;
import com.velrorio.camera.activity.PicEditorActivity;
import com.velrorio.camera.fragment.Main2Fragment;
import com.zero.magicshow.core.widget.MagicCameraView2;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the camera tab. */
public class CameraTest extends AppTest {
    private MainActivity main;
    private View root;

    private View v(int id) {
        return root.findViewById(id);
    }

    private void open() {
        // Empties the image folder so that files found later come from this test. The folder must
        // already exist, because listFiles() is iterated without a check.
        for (File f : new File(App.getContext().getImgPath()).listFiles()) f.delete();
        main = start(MainActivity.class);
        root = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Main2Fragment)
                .findFirst().get().requireView();
        settle(0);
    }

    /**
     * Polls up to 100 times, settling 20 ms before each look at the next started activity. It
     * returns the first intent found, or null if none appears.
     */
    private Intent shot() {
        for (int i = 0; i < 100; i++) {
            settle(20);
            Intent next = nextStarted();
            if (next != null) return next;
        }
        return null;
    }

    @Test
    public void shotSavesAJpegAndOpensTheEditorWithTheFrameMerged() {
        open();
        v(R.id.ib_take_photo).performClick();
        // The shutter is disabled while the shot is in progress, and it must be enabled again once
        // the editor intent has been sent.
        assertFalse(v(R.id.ib_take_photo).isClickable());
        Intent next = shot();
        assertEquals(PicEditorActivity.class.getName(), next.getComponent().getClassName());
        // A camera shot sends TYPE 0, and the JPEG is written directly into the folder that
        // getImgPath() returns, at 1080x1920 with the default ratio.
        assertEquals(0, next.getIntExtra("TYPE", -1));
        String path = next.getStringExtra("PATH");
        assertEquals(App.getContext().getImgPath(), new File(path).getParent());
        Bitmap photo = BitmapFactory.decodeFile(path);
        assertEquals(1080, photo.getWidth());
        assertEquals(1920, photo.getHeight());
        assertTrue(v(R.id.ib_take_photo).isClickable());

        v(R.id.ib_size).performClick();
        settle(0);
        ArrayList<View> found = new ArrayList<>();
        // Popup rows are found by their label text, and the click goes to the label's parent,
        // which is the row itself.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewsWithText(found, "1:1", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // Choosing 1:1 sets that ratio on the preview container's ConstraintLayout params, so the
        // second shot comes out square.
        assertEquals("1:1", ((ConstraintLayout.LayoutParams) v(R.id.fl_main_container).getLayoutParams()).dimensionRatio);
        // Frame 2 is a paid frame: picking it opens a dialog, and v_frame gets its background only
        // after 看广告 is clicked.
        v(R.id.ib_frame).performClick();
        settle(0);
        ((RecyclerView) v(R.id.recycler_frame)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(v(R.id.v_frame).getBackground());
        click(dialog(), "看广告");
        assertNotNull(v(R.id.v_frame).getBackground());
        v(R.id.ib_take_photo).performClick();
        next = shot();
        photo = BitmapFactory.decodeFile(next.getStringExtra("PATH"));
        assertEquals(photo.getWidth(), photo.getHeight());
        assertFalse(start(PicEditorActivity.class, next).isFinishing());
    }

    @Test
    public void countdownDelaysTheShotByFiveSeconds() {
        open();
        TextView count = (TextView) v(R.id.tv_countdown);
        // With the countdown on, tv_countdown is shown and the next shutter press waits instead of
        // shooting.
        v(R.id.ib_countdown).performClick();
        assertEquals(View.VISIBLE, count.getVisibility());
        v(R.id.ib_take_photo).performClick();
        // At 4.9 s the label reads 1; after a further settle no editor has started yet, and only
        // the next 500 ms lets the shot fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals("1", count.getText().toString());
        settle(300);
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(shot());
        // After the shot the label goes back to 5 for the next countdown.
        assertEquals("5", count.getText().toString());
        assertTrue(v(R.id.ib_take_photo).isClickable());
        v(R.id.ib_countdown).performClick();
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void toolbarTogglesFlashSizeGridAndLists() {
        open();
        View flash = v(R.id.ib_flashing);
        // Turning the flash on selects the button and swaps in the _t icon; switching cameras
        // turns the flash off and restores the plain icon.
        flash.performClick();
        assertTrue(flash.isSelected());
        assertEquals(R.mipmap.ic_main2_flashing_t, shadowOf(((ImageView) flash).getDrawable()).getCreatedFromResId());
        v(R.id.ib_switch).performClick();
        assertFalse(flash.isSelected());
        assertEquals(R.mipmap.ic_main2_flashing, shadowOf(((ImageView) flash).getDrawable()).getCreatedFromResId());

        v(R.id.ib_grid).performClick();
        assertEquals(View.VISIBLE, v(R.id.v_grid).getVisibility());
        v(R.id.ib_grid).performClick();
        assertEquals(View.GONE, v(R.id.v_grid).getVisibility());

        // The frame and filter lists exclude each other, and a second press on the filter button
        // hides the filter list.
        v(R.id.ib_frame).performClick();
        assertEquals(View.VISIBLE, v(R.id.recycler_frame).getVisibility());
        v(R.id.ib_filter).performClick();
        assertEquals(View.GONE, v(R.id.recycler_frame).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.recycler_filter).getVisibility());
        v(R.id.ib_filter).performClick();
        assertEquals(View.GONE, v(R.id.recycler_filter).getVisibility());
    }

    @Test
    public void returningFromSettingsWithPermissionsBuildsTheCamera() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(perms);
        open();
        FrameLayout camera = (FrameLayout) v(R.id.fl_camera);
        // With camera and storage denied, no camera view is built and fl_camera stays empty.
        assertEquals(0, camera.getChildCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Both answers are -1, PackageManager.PERMISSION_DENIED, and this sends the user to the
        // app's details page in system settings.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        settle(0);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(app).grantPermissions(perms);
        // Coming back from settings with both permissions granted builds a MagicCameraView2 as the
        // first child of fl_camera.
        shadowOf(main).receiveResult(settings, 0, null);
        settle(0);
        assertTrue(camera.getChildAt(0) instanceof MagicCameraView2);
    }
}
