package net.meldarix.app.shop.membertask.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.membertask.fragment.RechangeWayFragment;

/**
 * Pages of the recharge plans on MemberRechargeActivity: index 0 the fixed plans, index 1 the
 * plans matching a typed amount. The titles are the tab texts of the TabLayout set up with the
 * pager.
 */
public class SelectRechargeAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"固定金额", "自定义金额"};

    private List<RechangeWayFragment> mWayFragments = new ArrayList<>();

    public SelectRechargeAdapter(FragmentManager fm, Context context, List<RechangeWayFragment> wayFragments) {
        super(fm);
        // The list is copied, so later changes to the caller's list don't change the pages. A null
        // list gives no pages.
        if (wayFragments != null) {
            mWayFragments.addAll(wayFragments);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mWayFragments.get(position);
    }

    @Override
    public int getCount() {
        return mWayFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow list order, so the fixed-plan fragment must come first. A third page would
        // get an empty title.
        return position < TITLES.length ? TITLES[position] : "";
    }
}
