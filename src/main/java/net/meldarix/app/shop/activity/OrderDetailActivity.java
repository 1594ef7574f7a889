/*
 * Shows one table's order on three swipeable pages, each a fragment built from the same Table,
 * which onCreate looks up by the "tableId" extra before initView runs. The two right-hand title
 * icons change meaning with the current page. On page 0, icon 1 opens KeyBoardActivity to edit the
 * person count, and icon 2 prints through the detail fragment. On pages 1 and 2, icon 1 opens a
 * dropdown of area names, and the clicked row's position goes to that page's fragment.
 * onActivityResult writes the returned person count onto the table and has the detail fragment
 * resend the order.
 */
package net.meldarix.app.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.OrderDetailAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.fragment.ChangetableFragment;
import net.meldarix.app.shop.fragment.DetailFragment;
import net.meldarix.app.shop.fragment.TogetherTableFragment;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.ButtonUtil;
import net.meldarix.app.shop.widget.DetailPopMenu;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Links the KeyBoardActivity launch in the icon 1 click to its handling in onActivityResult.
     */
    private static final int REQUEST_GOTO_CHANGE_PERSON = 10011;
    private ViewPager detail_vp;
    private FragmentPagerAdapter fAdapter;
    private List<Fragment> list_fragment;
    private List<String> list_title;
    /**
     * Looked up once in onCreate and passed to all three fragments and to KeyBoardActivity;
     * onActivityResult updates its person count.
     */
    private Table mTable;
    private TabLayout detail_tablayout;
    private TitleView detail_titleview;
    private DetailFragment detailFragment;
    private ChangetableFragment changetableFragment;
    private TogetherTableFragment togetherTableFragment;
    /**
     * Stays 0 when there is no intent or it has no "tableId" extra.
     */
    private int mTableId;
    /**
     * Replaced by the lookup result each time the area dropdown is opened.
     */
    private ArrayList<Area> areas = new ArrayList<>();
    /**
     * A new menu is built on every open from pages 1 and 2.
     */
    private DetailPopMenu popSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTableId = 0;
        Intent intent = getIntent();
        if (intent != null) {
            mTableId = intent.getIntExtra("tableId", 0);
        }

        // Must be looked up before initView, which reads the table's area and table names for the
        // title.
        mTable = TableManager.getTableBytableId(mTableId);

        setContentView(R.layout.activity_order_detail);
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        detail_tablayout = (TabLayout) findViewById(R.id.detail_tablayout);
        detail_titleview = (TitleView) findViewById(R.id.detail_titleview);

        detail_vp = (ViewPager) findViewById(R.id.detail_vp);
        detail_titleview.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Joins area and table name with an underscore, e.g. "Hall" and "A3" give "Hall_A3".
        detail_titleview.setTitleText(mTable.getAreaName()+"_"+mTable.getTableName());
        detail_titleview.setTitleTextSize(18);
        detail_titleview.setTitleTextColor(OrderDetailActivity.this.getResources().getColor(R.color.color_595757));
        detail_titleview.setRightImage1(true, R.mipmap.ic_edit_person);
        detail_titleview.setRightImage2(true, R.mipmap.print);
        detail_titleview.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard is keyed on the title view id, so a fast second tap is dropped and the
                // order is not printed twice.
                if (ButtonUtil.isFastDoubleClick(R.id.detail_titleview)) return;
                detailFragment.printOrder();
            }
        });
        detail_titleview.setRightImage1OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Icon 1 edits the person count only on page 0; on pages 1 and 2 it opens the area
                // dropdown.
                if (detail_vp.getCurrentItem() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(OrderDetailActivity.this, KeyBoardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("table", mTable);
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    // The result comes back to onActivityResult under REQUEST_GOTO_CHANGE_PERSON.
                    startActivityForResult(intent, REQUEST_GOTO_CHANGE_PERSON);
                } else {
                    // The blue icon marks the menu as open; the item click below sets it back to
                    // gray.
                    detail_titleview.setRightImage1(true, R.mipmap.detail_blue);
                    popSetting = new DetailPopMenu(OrderDetailActivity.this);
                    // The list is cleared and then replaced by the lookup result, which is never
                    // null.
                    areas.clear();
                    areas = TableManager.getChangeTable(mTable.getId());
                    if (null != areas && areas.size()>0) {
                        for (Area area : areas) {
                            // Rows are added in the order of areas, so the clicked position is the
                            // index into this list.
                            popSetting.addItem(area.getAreaName());
                        }
                    }
                    popSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            detail_titleview.setRightImage1(true, R.mipmap.detail_gray);
                            popSetting.dismiss();
                            // The page is checked again at click time: page 1 goes to
                            // changetableFragment, and any other page goes to
                            // togetherTableFragment.
                            if (detail_vp.getCurrentItem() == 1) {
                                changetableFragment.refreshChangeTable(mTable, position);
                            } else {
                                togetherTableFragment.refreshChangeTable(mTable, position);
                            }
                        }
                    });
                    // Drops the menu down under the first right icon.
                    popSetting.showAsDropDown(detail_titleview.getRightImage1(), detail_titleview);
                }
            }
        });

        detailFragment = DetailFragment.newInstance(mTable);
        changetableFragment = ChangetableFragment.newInstance(mTable);
        togetherTableFragment = TogetherTableFragment.newInstance(mTable);

        // The order here fixes the page indexes that the click handlers and onPageSelected test: 0
        // detail, 1 change, 2 together.
        list_fragment = new ArrayList<>();
        list_fragment.add(detailFragment);
        list_fragment.add(changetableFragment);
        list_fragment.add(togetherTableFragment);

        list_title = new ArrayList<>();
        list_title.add(getString(R.string.exit_detail));
        list_title.add(getString(R.string.exit_changeT));
        list_title.add(getString(R.string.exit_togetherT));

        detail_tablayout.setTabMode(TabLayout.MODE_FIXED);
        detail_tablayout.addTab(detail_tablayout.newTab().setText(list_title.get(0)));
        detail_tablayout.addTab(detail_tablayout.newTab().setText(list_title.get(1)));
        detail_tablayout.addTab(detail_tablayout.newTab().setText(list_title.get(2)));
        fAdapter = new OrderDetailAdapter(this, getSupportFragmentManager(), list_fragment, list_title);
        // With the limit equal to the page count (3), no page's fragment is torn down when it is
        // off screen.
        detail_vp.setOffscreenPageLimit(list_title.size());
        detail_vp.setAdapter(fAdapter);
        detail_tablayout.setupWithViewPager(detail_vp);
        detail_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 restores the edit-person and print icons; other pages show the gray menu
                // icon and pass false for icon 2.
                if (i == 0) {
                    detail_titleview.setRightImage1(true, R.mipmap.ic_edit_person);
                    detail_titleview.setRightImage2(true, R.mipmap.print);
                } else {
                    detail_titleview.setRightImage1(true, R.mipmap.detail_gray);
                    detail_titleview.setRightImage2(false, R.mipmap.ic_edit_person);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful return from the person-count keyboard.
        if (requestCode == REQUEST_GOTO_CHANGE_PERSON && resultCode == RESULT_OK) {
            if (mTable != null) {
                // The count arrives as the "personNum" string extra and is stored on the table.
                mTable.setTableprenson(data.getStringExtra("personNum"));
                if (UserInfoManager.getInstance().getChannel() != null) {
                    // The resend happens only when the user info manager has a channel.
                    detailFragment.sendOrderDetail();
                }
            }
        }
    }
}
