/*
 * Follows the first run: the privacy dialog on StartActivity, the launcher, the three-page guide
 * and the main screen. It then checks that a later start skips both the dialog and the guide. Each
 * follow() call names the screen expected to open next, so the order of those calls is the order
 * of the screens. Two more tests check that the guide works after being recreated and how the two
 * main tabs look.
 */
package com.velrorio.camera;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.velrorio.camera.activity.GuideActivity;
import com.velrorio.camera.activity.LauncherActivity;
import com.velrorio.camera.activity.MainActivity;
import com.velrorio.camera.activity.StartActivity;
import com.velrorio.camera.fragment.Main1Fragment;
import com.velrorio.camera.fragment.Main2Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1-3: privacy dialog, launcher and guide, main screen. */
public class StartTest extends AppTest {

    @Test
    public void disagreeingClosesTheApp() {
        StartActivity start = start(StartActivity.class);
        assertTrue(texts(dialog()).contains("用户协议和隐私政策"));
        click(dialog(), "不同意");
        assertTrue(start.isFinishing());
        // Refusing finishes StartActivity without starting anything else.
        assertNull(nextStarted());
    }

    @Test
    public void agreeingLeadsThroughTheGuideOnceThenStraightToMain() {
        StartActivity start = start(StartActivity.class);
        click(dialog(), "同意");
        assertTrue(start.isFinishing());
        follow(LauncherActivity.class);
        GuideActivity guide = follow(GuideActivity.class);
        ViewPager2 pager = guide.findViewById(R.id.vp2_guide);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Jumps to page 2 without animation; ViewPager2's adapter tags each page fragment with f
        // plus its item id, so f2 is the last page.
        pager.setCurrentItem(2, false);
        settle(0);
        ImageView last = guide.getSupportFragmentManager().findFragmentByTag("f2").requireView().findViewById(R.id.iv_guide);
        // Tapping the last page's image leaves the guide for the launcher and then the main
        // screen.
        last.performClick();
        follow(LauncherActivity.class);
        follow(MainActivity.class);

        // a later start: no dialog, no guide
        start(StartActivity.class);
        // Both the agreement and the guide are remembered: there is no dialog, and the launcher
        // goes straight to the main screen.
        assertNull(dialog());
        follow(LauncherActivity.class);
        follow(MainActivity.class);
    }

    @Test
    public void guideSurvivesBeingRecreated() {
        // The pager must still work after recreate: the image on its last page still leads to the
        // launcher.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().recreate().get();
        ((ViewPager2) guide.findViewById(R.id.vp2_guide)).setCurrentItem(2, false);
        settle(0);
        guide.getSupportFragmentManager().findFragmentByTag("f2").requireView().findViewById(R.id.iv_guide).performClick();
        follow(LauncherActivity.class);
    }

    @Test
    public void mainScreenShowsTwoStyledTabs() {
        MainActivity main = start(MainActivity.class);
        TabLayout tab = main.findViewById(R.id.tab);
        assertEquals(2, tab.getTabCount());
        TextView first = tab.getTabAt(0).getCustomView().findViewById(R.id.tv_item);
        TextView second = tab.getTabAt(1).getCustomView().findViewById(R.id.tv_item);
        assertEquals("图片编辑", first.getText().toString());
        assertEquals("拍摄", second.getText().toString());
        // Tab 1, 拍摄, is selected at start, and selecting tab 0 marks its label as selected.
        assertEquals(1, tab.getSelectedTabPosition());
        assertTrue(second.isSelected());
        assertFalse(first.isSelected());
        tab.getTabAt(0).select();
        assertTrue(first.isSelected());
        // The text size in px divided by scaledDensity gives 16 sp for the selected label.
        assertEquals(16f, first.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertNotNull(main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Main1Fragment).findFirst().orElse(null));
        assertNotNull(main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Main2Fragment).findFirst().orElse(null));
    }
}
