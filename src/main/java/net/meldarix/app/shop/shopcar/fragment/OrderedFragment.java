/*
 * Hosts the ordered-items screen for one table as a three-page ViewPager with tabs: a detail page,
 * a change-table page and a together-table page, each built from the table held in the base class.
 * The print button acts only through the detail page. The first right button depends on the
 * current page: on page 0 it opens KeyBoardActivity to edit the person count. On the other pages
 * it shows a DetailPopMenu of areas and hands the chosen index to the page in view. onRefreshData
 * passes each new response to the detail page. table must be set through setTable before the view
 * is created, since initView reads it.
 */
package net.meldarix.app.shop.shopcar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.KeyBoardActivity;
import net.meldarix.app.shop.adapter.OrderDetailAdapter;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.fragment.ChangetableFragment;
import net.meldarix.app.shop.fragment.DetailFragment;
import net.meldarix.app.shop.fragment.TogetherTableFragment;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.requestCollection.response.Trolley.GetOrderTrolleyResponseBean;
import net.meldarix.app.shop.utils.ButtonUtil;
import net.meldarix.app.shop.widget.DetailPopMenu;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 已点页面
 */
public class OrderedFragment extends ShoppingCarBaseFragment {


    /**
     * Request code used when launching KeyBoardActivity, both from the title button and from
     * onPersonClick.
     */
    private static final int REQUEST_GOTO_CHANGE_PERSON = 10011;

    private TabLayout detail_tablayout;
    private TitleView detail_titleview;
    private ViewPager detail_vp;

    private FragmentPagerAdapter fAdapter;
    private List<Fragment> list_fragment;
    private List<String> list_title;

    private DetailPopMenu popSetting;
    /**
     * Replaced with TableManager's list each time the area popup opens.
     */
    private ArrayList<Area> areas = new ArrayList<>();

    /**
     * Kept as fields so the title buttons and onRefreshData can call the pages directly instead of
     * going through the pager.
     */
    private DetailFragment detailFragment;
    private ChangetableFragment changetableFragment;
    private TogetherTableFragment togetherTableFragment;

    public OrderedFragment(GetOrderTrolleyResponseBean trolleyResponseBean) {
        super(trolleyResponseBean);
    }

    @Override
    public void onRefreshData() {
        // Does nothing until initView has built the pages.
        if (detailFragment != null){
            detailFragment.setGetOrderTrolleyResponseBean(responseBean);
            detailFragment.refreshData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the Fragment attaches the returned view to its container.
        View rootView = View.inflate(getActivity(), R.layout.activity_order_detail, null);
        initView(rootView);
        return rootView;
    }

    public void initView(View rootView) {
        detail_tablayout = (TabLayout) rootView.findViewById(R.id.detail_tablayout);
        detail_titleview = (TitleView) rootView.findViewById(R.id.detail_titleview);
        detail_vp = (ViewPager) rootView.findViewById(R.id.detail_vp);

        detail_tablayout.setBackgroundColor(Color.parseColor("#ffffff"));
        detail_tablayout.setSelectedTabIndicatorColor(Color.parseColor("#F29800"));
        detail_tablayout.setTabTextColors(Color.parseColor("#353535"), Color.parseColor("#F29800"));

        detail_titleview.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Title is the area name, an underscore, then the table name.
        detail_titleview.setTitleText(table.getAreaName() + "_" + table.getTableName());
        detail_titleview.setTitleTextSize(18);
        detail_titleview.setTitleTextColor(getResources().getColor(R.color.color_595757));
        detail_titleview.setRightImage1(true, R.mipmap.ic_edit_person);
        detail_titleview.setRightImage2(true, R.mipmap.print);
        detail_titleview.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rapid repeat click on the title view is dropped, so one tap prints once.
                if (ButtonUtil.isFastDoubleClick(R.id.detail_titleview)) {
                    return;
                }
                detailFragment.printOrder();
            }
        });
        //第一页进入修改人数页面，其余页弹出区域选择
        detail_titleview.setRightImage1OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Page 0 is the detail page, matching the order in which pages are added below.
                if (detail_vp.getCurrentItem() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), KeyBoardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("table", table);
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_GOTO_CHANGE_PERSON);
                } else {
                    // The blue icon marks the popup as open; choosing an item switches it back to
                    // gray.
                    detail_titleview.setRightImage1(true, R.mipmap.detail_blue);
                    popSetting = new DetailPopMenu(getActivity());
                    areas.clear();
                    // The list returned for this table's id replaces the field; when it is null or
                    // empty, the popup opens with no items.
                    areas = TableManager.getChangeTable(table.getId());
                    if (areas != null && areas.size() > 0) {
                        for (Area a : areas) {
                            popSetting.addItem(a.getAreaName());
                        }
                    }

                    popSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            detail_titleview.setRightImage1(true, R.mipmap.detail_gray);
                            popSetting.dismiss();
                            // The item's position in the popup is passed as an index. Page 1 sends
                            // it to the change-table page, and any other page sends it to the
                            // together-table page.
                            if (detail_vp.getCurrentItem() == 1) {
                                changetableFragment.refreshChangeTable(table, position);
                            } else {
                                togetherTableFragment.refreshChangeTable(table, position);
                            }
                        }
                    });
                    popSetting.showAsDropDown(detail_titleview.getRightImage1(), detail_titleview);
                }
            }
        });


        detailFragment = DetailFragment.newInstance(table);
        // The detail page gets the current response right away; later responses arrive through
        // onRefreshData.
        detailFragment.setGetOrderTrolleyResponseBean(responseBean);
        changetableFragment = ChangetableFragment.newInstance(table);
        togetherTableFragment = TogetherTableFragment.newInstance(table);
        list_fragment = new ArrayList<Fragment>();
        list_fragment.add(detailFragment);
        list_fragment.add(changetableFragment);
        list_fragment.add(togetherTableFragment);
        list_title = new ArrayList<String>();
        list_title.add(getString(R.string.exit_detail));
        list_title.add(getString(R.string.exit_changeT));
        list_title.add(getString(R.string.exit_togetherT));
        detail_tablayout.setTabMode(TabLayout.MODE_FIXED);
        detail_tablayout.addTab(detail_tablayout.newTab().setText(list_title.get(0)));
        detail_tablayout.addTab(detail_tablayout.newTab().setText(list_title.get(1)));
        detail_tablayout.addTab(detail_tablayout.newTab().setText(list_title.get(2)));

        fAdapter = new OrderDetailAdapter(getActivity(), getChildFragmentManager(), list_fragment, list_title);
        // A limit of 3 with three pages keeps every page's fragment alive when not shown, instead
        // of letting the pager destroy pages more than one step away.
        detail_vp.setOffscreenPageLimit(list_title.size());
        detail_vp.setAdapter(fAdapter);
        // Links tabs and pager, so tapping a tab changes the page and swiping selects the tab.
        detail_tablayout.setupWithViewPager(detail_vp);

        detail_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the edit-person and print icons. Other pages show the gray area
                // icon and pass false for the second image, which is the print button on page 0.
                if (position == 0) {
                    detail_titleview.setRightImage1(true, R.mipmap.ic_edit_person);
                    detail_titleview.setRightImage2(true, R.mipmap.print);
                } else {
                    detail_titleview.setRightImage1(true, R.mipmap.detail_gray);
                    detail_titleview.setRightImage2(false, R.mipmap.ic_edit_person);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Lets the host trigger printing from outside; initView must have run first, since
     * detailFragment is set there.
     */
    public void printOrder(){
        detailFragment.printOrder();
    }

    /**
     * Same behavior as the first title button's click handler, for callers outside the title bar:
     * the person-count screen on the detail page, the area popup on the other pages.
     */
    public void onPersonClick() {
        if (detail_vp.getCurrentItem() == 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), KeyBoardActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("table", table);
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_GOTO_CHANGE_PERSON);
        } else {
            detail_titleview.setRightImage1(true, R.mipmap.detail_blue);
            popSetting = new DetailPopMenu(getActivity());
            areas.clear();
            areas = TableManager.getChangeTable(table.getId());
            if (areas != null && areas.size() > 0) {
                for (Area a : areas) {
                    popSetting.addItem(a.getAreaName());
                }
            }

            popSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    detail_titleview.setRightImage1(true, R.mipmap.detail_gray);
                    popSetting.dismiss();
                    if (detail_vp.getCurrentItem() == 1) {
                        changetableFragment.refreshChangeTable(table, position);
                    } else {
                        togetherTableFragment.refreshChangeTable(table, position);
                    }
                }
            });
            popSetting.showAsDropDown(detail_titleview.getRightImage1(), detail_titleview);
        }
    }

}
