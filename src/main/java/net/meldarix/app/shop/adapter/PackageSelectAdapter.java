/*
 * Supplies one ViewPager page per package tag, taking each page's fragment from a parallel list by
 * index and its title from the tag name.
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

import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.fragment.PackageFragment;

/**
 * 套餐头部
 */
public class PackageSelectAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<PackageFragment> fragments;
    private List<PackageTag> packageTags=new ArrayList<>();

    public PackageSelectAdapter(@NonNull FragmentManager fm, Context context, List<PackageFragment> fragments, List<PackageTag> packageTags) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        if (packageTags!=null){
            this.packageTags=packageTags;
        }
    }


    @Override
    public int getCount() {
        // The page count comes from the tags, not the fragments, so the fragment list must hold at
        // least as many entries as there are tags; a null tag list gives zero pages.
        return packageTags.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return packageTags.get(position).getTagName();
    }
}
