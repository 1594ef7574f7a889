/*
 * Gives a FragmentPagerAdapter fixed lists of fragments and titles, which are kept by reference as
 * the caller passes them.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager that a TabLayout shows as tabs: page i is fragments[i], titled titles[i].
 */
public class OrderDetailAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public OrderDetailAdapter(Context context, @NonNull FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.context = context;
        // A null list falls back to the empty one, so null fragments give zero pages.
        if (fragments != null) {
            this.fragments = fragments;
        }
        if (titles != null) {
            this.titles = titles;
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Only the fragment list sets the page count; the title list may be shorter.
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A page without a title gets null instead of an exception. For example, with 3 fragments
        // and 2 titles, page 2 has no title.
        return position < titles.size() ? titles.get(position) : null;
    }
}
