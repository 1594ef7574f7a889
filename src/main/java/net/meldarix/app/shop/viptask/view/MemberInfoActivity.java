/*
 * Shows the details of one member chosen from a list passed in the intent, with every member's
 * card in a swipeable ViewPager. onCreate copies the list, picks the starting member, fills the
 * detail rows and tags, and builds the card pager. Each page change swaps the current member and
 * refills the rows. Leaving through back or the title bar returns that member with a vipout code
 * based on its type, while check-out returns vipout 0. A page transformer shrinks, fades and
 * lowers cards as they move away from the centre.
 */
package net.meldarix.app.shop.viptask.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.membertask.adapter.TagAdapter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.viptask.VipCardAdapter;
import net.meldarix.app.shop.widget.TitleView;

public class MemberInfoActivity extends BaseActivity {

    private TitleView titleView;
    private TextView vip_name, vip_phone, vip_level, vip_money, vip_deposit, vip_birthday, vip_time, vip_card_type, vip_card_number, vip_ticket;
    private LinearLayout ll_vip_level, ll_vip_number, ll_vip_type, ll_ticket_member;
    private View iv_level, iv_number, iv_type, v_ticket;
    private RecyclerView rv_tag;
    private TagAdapter tagAdapter;

    private ViewPager viewPager;
    private VipCardAdapter vipCardAdapter;
    /**
     * The activity's own copy of the members from the intent. The card adapter is built on this
     * same list.
     */
    private List<VipMember> vipMembers = new ArrayList<>();

    private FrameLayout pager_frame_layout;

    /**
     * The member whose details are shown and returned to the caller. It follows the selected card
     * page.
     */
    private VipMember vipMember;
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);

        // Expects a serializable list under "vipMembers". When it is absent, the list stays empty,
        // no member is chosen and the member views are not filled.
        List<VipMember> list = (List<VipMember>) getIntent().getSerializableExtra("vipMembers");
        if (list != null) {
            vipMembers.clear();
            vipMembers.addAll(list);
        }

        init();//初始化

        if (vipMembers != null && vipMembers.size() > 0) {

            // The loop does not break, so the last flagged member wins: with selected flags 0, 1,
            // 1 the index ends at 2. If no member is flagged, the first one is used.
            for (int i = 0; i < vipMembers.size(); i ++) {
                if (vipMembers.get(i).getSelected() == 1) {
                    currentIndex = i;
                    vipMember = vipMembers.get(i);
                }
            }
            if (vipMember == null) {
                vipMember = vipMembers.get(0);
                currentIndex = 0;
            }
        }

        // setViewData runs before tagAdapter exists, so its refreshTagData step is skipped here
        // and the tags come from the TagAdapter constructor instead.
        if (vipMember != null) {
            //设置界面信息
            setViewData();
            //标签adapter初始化
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
            layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
            rv_tag.setLayoutManager(layoutManager);
            tagAdapter = new TagAdapter(this, vipMember.getVipTags(), false);
            rv_tag.setAdapter(tagAdapter);

            initCardAdapter();
        }

        if (vipMember != null) {
            // Set once from the member chosen at start; onPageSelected does not revisit these
            // views.
            if (vipMember.getFoodStampStatus() == 1) {
                ll_ticket_member.setVisibility(View.VISIBLE);
                v_ticket.setVisibility(View.VISIBLE);
                vip_ticket.setText("" + vipMember.getFoodStampCoin());
            } else {
                ll_ticket_member.setVisibility(View.GONE);
                v_ticket.setVisibility(View.GONE);
            }
        } else {
            ll_ticket_member.setVisibility(View.GONE);
            v_ticket.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, because every lookup reads the activity's layout, and the
     * rest of onCreate uses these fields.
     */
    protected void init() {
        titleView = (TitleView) findViewById(R.id.vip_title);
        vip_name = (TextView) findViewById(R.id.vip_name);
        vip_phone = (TextView) findViewById(R.id.vip_phone);
        vip_level = (TextView) findViewById(R.id.vip_level);
        vip_money = (TextView) findViewById(R.id.vip_money);
        vip_deposit = (TextView) findViewById(R.id.vip_deposit);
        vip_birthday = (TextView) findViewById(R.id.vip_birthday);
        vip_time = (TextView) findViewById(R.id.vip_time);
        vip_card_number = (TextView) findViewById(R.id.vip_card_number);
        vip_card_type = (TextView) findViewById(R.id.vip_card_type);
        vip_ticket = (TextView) findViewById(R.id.vip_ticket);
        ll_vip_level = (LinearLayout) findViewById(R.id.ll_vip_level);
        ll_vip_number = (LinearLayout) findViewById(R.id.ll_vip_number);
        ll_vip_type = (LinearLayout) findViewById(R.id.ll_vip_type);
        ll_ticket_member = (LinearLayout) findViewById(R.id.ll_ticket_member);
        iv_level = findViewById(R.id.iv_level);
        iv_number = findViewById(R.id.iv_number);
        iv_type = findViewById(R.id.iv_type);
        rv_tag = (RecyclerView) findViewById(R.id.rv_tag);
        viewPager = (ViewPager) findViewById(R.id.vip_cards);
        v_ticket = findViewById(R.id.v_ticket);
        pager_frame_layout = (FrameLayout) findViewById(R.id.pager_frame_layout);

        titleView.setTitleText(getString(R.string.menber_info));
        // Back in the title bar returns the same result as the system back key: vipout 3 for
        // member type 1, 1 otherwise, plus the current member. With no member, the intent carries
        // no extras.
        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (vipMember != null) {
                    if (vipMember.getMemberType() == 1) {
                        intent.putExtra("vipout", 3);
                    } else {
                        intent.putExtra("vipout", 1);
                    }
                    intent.putExtra("vipMember", vipMember);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        titleView.isShowRightText(true);
        titleView.setRightText(getString(R.string.check_out));
        // Check-out returns vipout 0 and no member.
        titleView.setRightTextOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("vipout", 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Touches anywhere in the frame are passed to the pager, so swipes outside the pager's own
        // bounds still change pages.
        pager_frame_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    private void setViewData() {
        if (vipMember == null) {
            return;
        }
        vip_name.setText(vipMember.getName());
        vip_phone.setText(vipMember.getMobile());
        vip_level.setText(vipMember.getLevelName());
        vip_card_number.setText(vipMember.getCardNumber());
        vip_card_type.setText(vipMember.getCardTypeName());
        vip_money.setText(vipMember.getTotalAmount());
        vip_deposit.setText(vipMember.getPoint());
        // A missing, empty or all-zero date shows a dash placeholder.
        if (vipMember.getBirthday() == null
                || vipMember.getBirthday().length() == 0
                || vipMember.getBirthday().equals("0000-00-00")) {
            vip_birthday.setText("—— ——");
        } else {
            vip_birthday.setText(vipMember.getBirthday());
        }
        vip_time.setText(CommonUtil.getYearMonthDay(vipMember.getCreateTime()));
        // Type 1 members show the card number and card type rows; other members show the level
        // row. Each row's paired view is toggled along with it.
        if (vipMember.getMemberType() == 1) {
            ll_vip_level.setVisibility(View.GONE);
            ll_vip_number.setVisibility(View.VISIBLE);
            ll_vip_type.setVisibility(View.VISIBLE);
            iv_level.setVisibility(View.GONE);
            iv_number.setVisibility(View.VISIBLE);
            iv_type.setVisibility(View.VISIBLE);
        } else {
            ll_vip_level.setVisibility(View.VISIBLE);
            ll_vip_number.setVisibility(View.GONE);
            ll_vip_type.setVisibility(View.GONE);
            iv_level.setVisibility(View.VISIBLE);
            iv_number.setVisibility(View.GONE);
            iv_type.setVisibility(View.GONE);
        }
        // Null only during the first call from onCreate. Later calls from onSelected pages refresh
        // the tags here.
        if (tagAdapter != null) {
            tagAdapter.refreshTagData(vipMember.getVipTags());
        }
    }

    private void initCardAdapter() {
        vipCardAdapter = new VipCardAdapter(this, vipMembers);
        // Keeps two pages alive on each side, so up to five card views, and the adapter's map
        // entries for them, exist at once.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(vipCardAdapter);
        viewPager.setPageTransformer(true, new GalleryTransformer());
        // The bounds check stops setCurrentItem from running on an empty list.
        if (vipMembers.size() > 0 && currentIndex >= 0 && currentIndex < vipMembers.size()) {
            viewPager.setCurrentItem(currentIndex);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setViewData still runs when the position is out of range, redrawing the previous
                // member.
                if (position < vipMembers.size() && position >= 0 ) {
                    vipMember = vipMembers.get(position);
                }
                setViewData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Mirrors the title bar back button, so both exits return the same result.
        if (vipMember != null) {
            if (vipMember.getMemberType() == 1) {
                intent.putExtra("vipout", 3);
            } else {
                intent.putExtra("vipout", 1);
            }
            intent.putExtra("vipMember", vipMember);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    //ViewPage分割
    public class GalleryTransformer implements ViewPager.PageTransformer {
        /**
         * Applied per page of distance from the centre. A page one position away is scaled to 0.8
         * in height and 0.5 opacity; two positions away gives 0.6 and fully transparent.
         */
        private static final float SCALE_STEP = 0.2f;
        private static final float ALPHA_STEP = 0.5f;

        @Override
        public void transformPage(View page, float position) {
            //position范围是左边页-1到右边页:1
            float alpha = 1 - Math.abs(position) * ALPHA_STEP;
            //改变item大小
            page.setScaleY(1 - Math.abs(position) * SCALE_STEP);
            //改变item透明度，中间页面不透明到两边页透明
            page.setAlpha(alpha);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only pages within a quarter page of the centre get elevation 18, so the current
                // card draws above its neighbours. setElevation needs API 21, which is why the
                // version check is there.
                page.setElevation((position > -0.25d) && (position < 0.25d) ? 18.0f : 0.0f);
            }
        }
    }
}
