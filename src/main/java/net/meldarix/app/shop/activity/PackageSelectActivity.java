/*
 * Lets the user pick goods for one package, whose tags are loaded from the database by the
 * "packageId" extra. Each tag gets its own page in a ViewPager with scrollable tabs. Tapping
 * rl_down opens a tag list (PackageTagFragment) in fl_down, and picking a tag jumps to its page;
 * any page scroll closes the list again. Submit builds a filtered copy of the tags that keeps only
 * the goods with a positive order count. It rejects the submit when flavor counts overrun or a
 * tag's total is below its minimum. Otherwise it shows a confirm dialog and, on confirm, returns
 * the list as "packageTagList" with RESULT_OK.
 */
package net.meldarix.app.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.PackageSelectAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.fragment.PackageDetailFragment;
import net.meldarix.app.shop.fragment.PackageFragment;
import net.meldarix.app.shop.fragment.PackageTagFragment;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.TitleView;

public class PackageSelectActivity extends BaseActivity {
    private TabLayout tab;
    private ViewPager viewPager;
    private TextView tv_submit;
    private FrameLayout fl_down;
    private RelativeLayout rl_down;
    private TitleView title;
    private ImageView iv_down_up;
    /**
     * One fragment per tag in the same order as packageTags, so page index equals tag index.
     */
    private List<PackageFragment> fragments = new ArrayList<>();
    /**
     * Replaced in onCreate by the database query; filterSelect reads the order counts of the goods
     * inside these tags.
     */
    private List<PackageTag> packageTags = new ArrayList<>();
    /**
     * Non-null while the tag list is shown; removeFragment sets it back to null, which is how the
     * rl_down tap toggles.
     */
    private PackageTagFragment packageTagFragment;
    /**
     * The launching intent is reused as the result intent, so the caller gets its own extras back
     * along with packageTagList.
     */
    private Intent intent;

    private PackageSelectAdapter viewPagerAdapter;
    /**
     * Becomes true after the first add, so only that first add puts an entry on the back stack.
     */
    private boolean isAdd;
    /**
     * Starts at 0, the first page; onPageSelected clears this tag's selected flag when the page
     * changes.
     */
    private int lastP;//上一次的Fragment位置
    private boolean isCustom;
    private int packageId;
    /**
     * Built by filterSelect; it feeds the confirm dialog and is returned to the caller.
     */
    private List<PackageTag> packageTagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_select);
        intent = getIntent();
        packageId = intent.getIntExtra("packageId",0);
        isCustom = intent.getBooleanExtra("isCustom",false);
        // Queried before initView, because setData and the adapter both need the tags.
        packageTags = SQLManager.getInstance().queryPackageTagsBypackageId(packageId);
        initView();
    }

    private void initView() {
        tab = (TabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.vp_package);
        tv_submit = (TextView) findViewById(com.wanxingrowth.pos.R.id.tv_submit);
        fl_down = (FrameLayout) findViewById(R.id.fl_down);
        rl_down = (RelativeLayout) findViewById(R.id.rl_down);
        title = (TitleView) findViewById(R.id.title);
        iv_down_up = (ImageView) findViewById(R.id.iv_down_up);
        // Fills fragments before the adapter is built around that list.
        setData();
        viewPagerAdapter = new PackageSelectAdapter(getSupportFragmentManager(), getApplicationContext(), fragments,packageTags);
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        tab.setupWithViewPager(viewPager);
        viewPager.setAdapter(viewPagerAdapter);
        // With the limit equal to the tag count, every tag page stays alive while the user swipes.
        viewPager.setOffscreenPageLimit(packageTags.size());
        if (isCustom){
            title.setTitleText(getString(R.string.package_custom));
        }else {
            title.setTitleText(getString(R.string.package_select));
        }
        initEvent();
    }

    //点击事件
    private void initEvent() {
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageSelectActivity.this.finish();
            }
        });
        //提交
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterSelect returns null when validation fails, and the submit stops there.
                if (filterSelect()==null){//确认套餐
                    return;
                }
                PackageDetailFragment packageDetailFragment = new PackageDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("package", (Serializable) packageTagList);
                bundle.putBoolean("isCustom",isCustom);
                packageDetailFragment.setArguments(bundle);
                packageDetailFragment.show(getFragmentManager(),"");
                packageDetailFragment.setOnSubmitListener(new PackageDetailFragment.OnSubmitListener() {
                    @Override
                    public void onSubmit() {
                        // The list is returned only after the user confirms in the detail dialog.
                        intent.putExtra("packageTagList", (Serializable) packageTagList);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
            }
        });
        //套餐下拉列表
        rl_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null field means the list is closed, so this tap opens it and flips the arrow
                // up; otherwise it closes it.
                if (packageTagFragment==null){
                    iv_down_up.setImageResource(R.mipmap.turnup);//箭头向上
                    packageTagFragment = new PackageTagFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tag", (Serializable) packageTags);
                    packageTagFragment.setArguments(bundle);
                    addFrament(packageTagFragment);
                    packageTagFragment.setSelectItemListener(new PackageTagFragment.SelectItemListener() {
                        @Override
                        public void selectItem(int position, int lastPosition) {
                            // Smooth-scrolls to the picked tag; onPageSelected then moves the
                            // selected flag.
                            viewPager.setCurrentItem(position, true);
                            // lastPosition is the tag just picked, which onPageSelected has
                            // already made lastP, so the next page change clears that tag.
                            lastP = lastPosition;
                        }
                    });
                }else {
                    removeFragment(packageTagFragment);//移除套餐标签列表
                    iv_down_up.setImageResource(R.mipmap.ic_down);//箭头向下
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks the shown tag selected, clears the previous one, and then remembers the
                // new index.
                packageTags.get(position).setSelected(true);
                packageTags.get(lastP).setSelected(false);
                lastP = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll state change, including the start of a drag, closes the tag list;
                // removeFragment does nothing when it is already closed.
                removeFragment(packageTagFragment);//移除套餐标签列表
                iv_down_up.setImageResource(R.mipmap.ic_down);//箭头向下
            }
        });
    }

    /**
     * 确定选择的商品
     */
    private List<PackageTag> filterSelect() {
        // Rebuilt on each call, so any earlier result is dropped.
        packageTagList = new ArrayList<>();
        for (PackageTag packageTag:packageTags){
            // A fresh tag carries the same id, name, package and required total, so packageTags is
            // not altered; the Good objects are added as they are, not copied.
            PackageTag packageTag1 = new PackageTag();
            packageTag1.setTagName(packageTag.getTagName());
            packageTag1.setId(packageTag.getId());
            packageTag1.setPackageId(packageTag.getPackageId());
            packageTag1.setTotalNum(packageTag.getTotalNum());
            List<Good> goodList = new ArrayList<>();
            double totalNum = 0;
            for (Good good:packageTag.getGoodList()){
                if (good.getOrderNum()>0){
                    if (good.getIsFlavor()){
                        // Flavored goods are checked against their selected flavors, or against
                        // the full flavor list when none is selected; one overrun aborts the whole
                        // submit.
                        if(Flavor.flavorNumOver(good,good.getSelectFlavor()==null?good.getFlavorList():good.getSelectFlavor())){
                            return null;
                        }
                    }
                    goodList.add(good);
                    // Sums the order counts, e.g. goods ordered 1 and 2 give 3.
                    totalNum = totalNum+good.getOrderNum();
                }
            }
            // For example, a tag that needs 4 with only 3 ordered shows a toast naming the tag and
            // 4, then returns null; more than the total passes.
            if ((totalNum<packageTag.getTotalNum())){
                CommonUtil.showToast(getApplicationContext(),packageTag.getTagName()+"下总数量小于"+packageTag.getTotalNum()+"份");
                return null;
            }
            packageTag1.setGoodList(goodList);
            packageTagList.add(packageTag1);
        }
        return packageTagList;
    }

    /**
     * Fragment的添加
     */
    private void addFrament(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        // Puts the tag list into the fl_down frame over the page.
        beginTransaction.add(R.id.fl_down, fragment);//添加Fragment到帧布局
        if (!isAdd) {
            //只加入一次回退栈
            beginTransaction.addToBackStack(null);
            isAdd = true;
        }
        beginTransaction.commit();
    }

    /**
     * Fragment的移除
     */
    private void removeFragment(Fragment fragment) {
        // The null check lets onPageScrollStateChanged call this whether the list is open or not.
        if (fragment == null) return;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.remove(fragment);
        beginTransaction.commit();
        // Resetting the field marks the list closed, so the next rl_down tap opens a new one.
        packageTagFragment = null;
    }

    public void setData() {
        // With no tags, no pages are created.
        if (packageTags == null) return;
        for (PackageTag packageTag:packageTags){
            PackageFragment fragment = new PackageFragment();
            Bundle bundle = new Bundle();
            // Each page gets its own tag and the isCustom flag.
            bundle.putSerializable("packageTag",packageTag);
            bundle.putBoolean("isCustom",isCustom);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }


}
