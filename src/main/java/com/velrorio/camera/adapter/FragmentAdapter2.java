/*
 * Feeds a fixed fragment list to a ViewPager2 and can link the pager to a TabLayout. Pages are
 * taken from the list by position, and the item count is the list size. setupWithViewPager must be
 * given the pager that uses this adapter. It labels tabs from the titles list only when titles and
 * fragments have equal sizes; otherwise the tabs stay unlabeled.
 */
package com.velrorio.camera.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velrorio.camera.base.BaseFragment;

import java.util.ArrayList;

/**
 * @Description fragment适配器(新版)
 */
@SuppressWarnings("all")
public class FragmentAdapter2 extends FragmentStateAdapter {

    private final ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter2(FragmentActivity activity, ArrayList<BaseFragment> fragments) {
        super(activity);
        // The list is stored as given, so createFragment and getItemCount always read the caller's
        // current list.
        this.fragments = fragments;
    }

    public FragmentAdapter2(FragmentActivity activity, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(activity);
        this.fragments = fragments;
        this.titles = titles;
    }

    public FragmentAdapter2(Fragment fragment, ArrayList<BaseFragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    public FragmentAdapter2(Fragment fragment, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fragment);
        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public void setupWithViewPager(TabLayout tabLayout, ViewPager2 viewPager2) {
        // The true argument turns on auto refresh, so the tabs are rebuilt whenever the adapter
        // reports data changes.
        new TabLayoutMediator(tabLayout, viewPager2, true, (tab, position) -> {
            if (titles != null && titles.size() == fragments.size()) {
                tab.setText(titles.get(position));
            }
        }).attach();
    }
}
