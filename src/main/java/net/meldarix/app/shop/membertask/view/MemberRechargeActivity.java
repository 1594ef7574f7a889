/*
 * Runs the member recharge screen. The cashier finds a member by phone (through a verification
 * code) or by a scanned member code, then swipes through that member's cards in a gallery that
 * shows details and tags. The cashier picks a fixed or amount-matched deposit plan and a payment
 * method, and the presenter submits it. Submission reads the shared fields mVipMember, money_plus,
 * mDepositPlan and tagIds. Scan-to-pay takes payment id 41 to the scanner; onActivityResult then
 * fills memberTaskBean, the presenter creates the order, and polling drives the status dialog
 * until it is dismissed. A local "recharge_ok" broadcast or a printed record ends the screen.
 */
package net.meldarix.app.shop.membertask.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.collection.SimpleArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.DepositPlan;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.Printer;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.manager.PrinterManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.membertask.MemberRechargeContract;
import net.meldarix.app.shop.membertask.adapter.PayAdapter;
import net.meldarix.app.shop.membertask.adapter.SelectRechargeAdapter;
import net.meldarix.app.shop.membertask.adapter.TagAdapter;
import net.meldarix.app.shop.membertask.bean.MemberTaskBean;
import net.meldarix.app.shop.membertask.fragment.RechangeWayFragment;
import net.meldarix.app.shop.membertask.presenter.MemberRechargePresenter;
import net.meldarix.app.shop.ui.LoadingProgressbar;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.viptask.VipCardAdapter;
import net.meldarix.app.shop.widget.DialogUtils;
import net.meldarix.app.shop.widget.MaxEditTextView;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 会员充值
 */

public class MemberRechargeActivity extends BaseActivity implements MemberRechargeContract.View, View.OnClickListener {


    private TitleView titleView;
    private EditText et_phone;
    private TextView tv_send;
    private LinearLayout ll_info;
    private TextView tv_name;
    private TextView tv_level;
    private TextView tv_money;
    private TextView tv_card_number;
    private TextView tv_card_type;
    private TextView tv_createtime;
    /**
     * Created first in onCreate, before initView, so the view listeners can call it. Several
     * callbacks still check it for null.
     */
    private MemberRechargePresenter mPresenter;
    private ViewPager pagerCard;
    private VipCardAdapter vipCardAdapter;

    private TabLayout tab_way;
    private ViewPager vp_way;
    private SelectRechargeAdapter viewPagerAdapter;
    /**
     * Member whose card is currently shown. showMemberInfo sets it and is called on each gallery
     * swipe. It is cleared on a bad phone number or when no member is found. Submitting is refused
     * while it is null or its vipId is not positive.
     */
    private VipMember mVipMember;

    /**
     * Request codes that onActivityResult switches on: 2 is a member-code scan, 3 is a
     * payment-code scan; results for 1, from the registration screen, reach the default branch.
     */
    private final int REQUEST_REGISTER = 1;
    private final int REQUEST_SCAN = 2;
    //支付
    private final int REQUEST_SCAN_FY = 3;
    private MaxEditTextView et_money;
    private TextView tv_submit;
    /**
     * Numeric id of the payment chosen in the payment sheet; the value 41 sends the flow to the
     * scanner instead of a direct submit.
     */
    private int payType = 0;
    /**
     * Trimmed amount text captured when the submit button passes its checks; showDialog and the
     * scan-pay bean reuse this captured value, not the live field.
     */
    private String money_plus = "";
    private FrameLayout pager_frame_layout;
    /**
     * Last plan tapped in either fragment; its id goes with the submit, or "0" when nothing was
     * tapped.
     */
    private DepositPlan mDepositPlan;
    AlertDialog alertDialog;
    /**
     * Index 0 holds the fixed-plan page and index 1 the amount-matched page; both are added in
     * setDepositData, so code reached before that guards with size() > 1.
     */
    List<RechangeWayFragment> wayFragments = new ArrayList<>();
    private TextView tv_birthday;
    private TextView tv_fen;
    private TextView tv_sex;
    private Dialog payStatusDialog;
    private Dialog dialog;
    /**
     * Plans shown on page 0; also used to size the pager when page 0 is selected.
     */
    private List<DepositPlan> depositPlanListFixed;
    private TextView tv_refresh;
    private PrinterManager printerManager;
    private ScrollView sv_recharge;
    private RelativeLayout rl_vp;
    /**
     * Full plan list that the presenter filters against the typed amount to fill page 1.
     */
    private List<DepositPlan> depositPlanList;
    /**
     * One-shot skip flag. Tapping a fixed plan sets it false before writing the amount into
     * et_money, so the next afterTextChanged only resets it to true instead of refiltering and
     * switching to page 1.
     */
    private boolean changeTextPayment = true;
    /**
     * Payment entry highlighted in the payment sheet; it is cleared when the sheet is backed out
     * of and after a direct submit.
     */
    private Pay selectPay;
    /**
     * 会员信息标签
     */
    private RecyclerView rv_tag;
    private TagAdapter adapter;
    /**
     * Id string reported by TagAdapter on every selection change; it is stored as given and sent
     * with both direct and scan payments.
     */
    private String tagIds = "";
    private TextView tv_refresh_tag;
    /**
     * Views of the pay status dialog; they are assigned only the first time showPayStatusDialog
     * builds that dialog and are reused afterwards.
     */
    private TextView tv_status;
    private Button retryBt;
    private Button confirmBt;
    private Button closeBt;
    private LinearLayout ll;
    private LoadingProgressbar loadingProgressbar;
    /**
     * Single bean reused for every scan payment: onActivityResult fills it and
     * scannedRequestResult passes it to polling.
     */
    private MemberTaskBean memberTaskBean = new MemberTaskBean();

    /**
     * 充值成功广播
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("recharge_ok".equals(intent.getAction())) {
                closeDialog();
            }
        }
    };
    /**
     * Plans that matched the typed amount; it fills page 1 and sets that page's height, and it
     * stays null until the first filter runs.
     */
    private List<DepositPlan> tempDepositList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_recharge);
        mPresenter = new MemberRechargePresenter(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("recharge_ok");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcast, filter);

        initView();
        // Answers through setDepositData, or through showOrRefresh(false) on failure.
        mPresenter.optDepositPlanList();
        // Answers through setMemberTagAdapter, or through optTagsFailure.
        mPresenter.optMemberTagList();

        printerManager = new PrinterManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 销毁事件接触绑定
     */
    @Override
    protected void onDestroy() {
        // Closing a still-visible status dialog keeps its window from outliving the activity; the
        // dismiss also fires its listener, which stops the presenter's timer.
        if (payStatusDialog != null && payStatusDialog.isShowing()) {
            payStatusDialog.dismiss();
        }
        mPresenter.removeView();
        // Resets the shared static serial id, which showDialog and closeDialog also clear once a
        // recharge is over.
        CommonUtil.serialId = "";
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);
        printerManager.unBindService();
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitleText(getString(R.string.menber_rechange));
        // The second right icon opens the scanner with REQUEST_SCAN; onActivityResult uses the
        // scanned text as the member lookup key.
        titleView.setRightImage2(true, R.mipmap.ic_scan);

        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);

        ll_info = (LinearLayout) findViewById(R.id.ll_info);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_card_number = findViewById(R.id.tv_card_number);
        tv_card_type = findViewById(R.id.tv_card_type);
        tv_createtime = (TextView) findViewById(R.id.tv_createtime);
        pagerCard = findViewById(R.id.vip_cards);
        pager_frame_layout = findViewById(R.id.pager_frame_layout);

        et_money = (MaxEditTextView) findViewById(R.id.et_money);
        rl_vp = (RelativeLayout) findViewById(R.id.rl_vp);
        tab_way = (TabLayout) findViewById(R.id.tab_way);
        vp_way = (ViewPager) findViewById(R.id.vp_way);

        tv_submit = (TextView) findViewById(com.wanxingrowth.pos.R.id.tv_submit);

        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_fen = findViewById(R.id.tv_fen);
        tv_sex = findViewById(R.id.tv_sex);
        tv_refresh = findViewById(R.id.tv_refresh);
        tv_refresh_tag = findViewById(R.id.tv_refresh_tag);
        // The tag refresh link stays hidden until optTagsFailure swaps it in for the tag list.
        tv_refresh_tag.setVisibility(View.GONE);
        sv_recharge = (ScrollView) findViewById(R.id.sv_recharge);
        rv_tag = findViewById(R.id.rv_tag);
        rv_tag.setVisibility(View.VISIBLE);


        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberRechargeActivity.this, ScanActivity.class);
                startActivityForResult(intent, REQUEST_SCAN);
            }
        });
        tv_refresh_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter != null) {
                    mPresenter.optMemberTagList();
                }
            }
        });
        tv_submit.setOnClickListener(this);

        tab_way.setTabMode(TabLayout.MODE_FIXED);
        tab_way.setTabGravity(TabLayout.GRAVITY_FILL);
        // Ties the tabs to vp_way so tab titles come from its adapter and tapping a tab changes
        // the page.
        tab_way.setupWithViewPager(vp_way);

        // The field itself enforces the upper bound of 9999999.99; the callback for reaching it
        // does nothing.
        et_money.setModule(9999999.99, new MaxEditTextView.ICall() {
            @Override
            public void Call(String str) {
                //充值金额上限9999999.99
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().trim().length() > 0 && mPresenter != null) {
                    if (!changeTextPayment) {
                        changeTextPayment = true;
                        return;
                    }
                    tempDepositList = mPresenter.filterCustomData(s.toString().trim(), MemberRechargeActivity.this.depositPlanList);
                    if (tempDepositList != null && tempDepositList.size() > 0 && wayFragments.size() > 1) {
                        vp_way.setCurrentItem(1);
                        // Prefixing "0" lets a leading dot parse: ".5" becomes "0.5" (0.5), and
                        // "50" becomes "050" (50.0).
                        wayFragments.get(1).refreshData(tempDepositList, Double.parseDouble("0" + s.toString().trim()));
                        wayFragments.get(1).setSelectNull(0);
                        wayFragments.get(0).setSelectNull(-1);
                    }
                } else {
                    if (tempDepositList != null && wayFragments.size() > 1) {
                        tempDepositList.clear();
                        wayFragments.get(1).refreshData(tempDepositList, 0.0);
                    }
                }

                if (vp_way.getCurrentItem() == 1) {
                    double vage = 0;
                    if (tempDepositList != null) {
                        // Plans sit two per row, so the row count is ceil(n / 2). With 3 matches
                        // that is 2 rows, and the height is 2*100+380 = 580 dp.
                        vage = Math.ceil(tempDepositList.size() / 2.0);
                    }
                    CommonUtil.debug("1--", "=======" + vage);
                    ViewGroup.LayoutParams layoutParams = vp_way.getLayoutParams();
                    layoutParams.height = CommonUtil.dp2px(MemberRechargeActivity.this, ((int) Double.parseDouble("" + (vage * 100 + 380))));
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    vp_way.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams));
                }
            }
        });

        vp_way.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                double vage = 0;
                if (position == 0 && depositPlanListFixed != null) {
                    vage = Math.ceil(depositPlanListFixed.size() / 2.0);
                } else if (position == 1 && tempDepositList != null) {
                    vage = Math.ceil(tempDepositList.size() / 2.0);
                }
                CommonUtil.debug("1--", "=======" + vage);
                ViewGroup.LayoutParams layoutParams = vp_way.getLayoutParams();
                if (position == 0) {
                    layoutParams.height = CommonUtil.dp2px(MemberRechargeActivity.this, ((int) Double.parseDouble("" + (vage * 100 + 350))));
                } else {
                    layoutParams.height = CommonUtil.dp2px(MemberRechargeActivity.this, ((int) Double.parseDouble("" + (vage * 100 + 380))));
                }
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vp_way.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tags flow left to right and wrap to new rows, so chips of different widths pack
        // together.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        //主轴方向
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        rv_tag.setLayoutManager(flexboxLayoutManager);

        // Starts without data; setMemberTagAdapter fills it once the presenter has the tag list.
        adapter = new TagAdapter(this, null, true);
        rv_tag.setAdapter(adapter);

        adapter.setItemClickCallback(new TagAdapter.ItemClickCallback() {
            @Override
            public void onClick(String tagIds) {
                MemberRechargeActivity.this.tagIds = tagIds;
            }
        });

        // Every touch on the frame is passed to the card pager, so a swipe anywhere in the frame
        // moves the gallery; the pager's return value decides whether the touch counts as
        // consumed.
        pager_frame_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return pagerCard.dispatchTouchEvent(event);
            }
        });
    }

    @Override
    public void setMemberTagAdapter(List<VipMember.VipTag> list) {
        adapter.refreshTagData(list);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_send) { //发送验证码
            // Member details and the card gallery are hidden before each new lookup, so a previous
            // member's data is not shown while the new result is pending.
            ll_info.setVisibility(View.GONE);
            pager_frame_layout.setVisibility(View.GONE);
            tv_send.setText(getString(R.string.menber_re_yanzheng));

            //会员充值手机号
            String phone = et_phone.getText().toString();
            if (phone == null) {
                CommonUtil.showToast(getApplicationContext(), getString(R.string.menber_phone_null));
                setFocuse(et_phone);
                mVipMember = null;
            } else {
                // A well-formed number is looked up in mode 0; scanned member codes use mode 1 in
                // onActivityResult.
                boolean flag = CommonUtil.isMobileNO(phone);
                if (flag) {
                    mPresenter.sendValidation(0, phone);
                } else {
                    CommonUtil.showToast(getApplicationContext(), getString(R.string.menber_phone_incurrent));
                    setFocuse(et_phone);
                    mVipMember = null;
                }
            }
        } else if (id == com.wanxingrowth.pos.R.id.tv_submit) { //确定充值

            // Checked first, so the amount is only read once a member is chosen.
            if (mVipMember == null || mVipMember.getVipId() <= 0) {
                CommonUtil.showToast(getApplicationContext(), getString(R.string.menber_id_null));
                setFocuse(et_phone);
            } else {
                money_plus = et_money.getText().toString().trim();
                // "0" is prefixed so that input like ".5" parses. A zero amount is rejected too:
                // "0.00" becomes "00.00", which is 0.0, and a toast appears.
                if (money_plus == null || money_plus.length() <= 0 || Double.parseDouble("0" + money_plus) == 0) {
                    CommonUtil.showToast(getApplicationContext(), getString(R.string.menber_money_null));
                    setFocuse(et_money);
                } else
                    showHideDialog();
            }
        }
    }

    @Override
    public void optTagsFailure() {
        rv_tag.setVisibility(View.GONE);
        tv_refresh_tag.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOrRefresh(boolean isSuccess) {
        if (isSuccess) {
            tv_refresh.setVisibility(View.GONE);
        } else {
            tv_refresh.setVisibility(View.VISIBLE);
            tv_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.optDepositPlanList();
                }
            });
        }
    }

    /**
     * 验证码回调
     */
    @Override
    public void showValidationSuccess(List<VipMember> vipMembers) {
        // Builds the gallery, shows the first card, then marks tag defaults. All defaults are
        // cleared first, then each list tag is marked if its id equals one of the first member's
        // tag ids. The adapter is only refreshed when both lists exist.
        if (vipMembers != null && vipMembers.size() > 0) {
            initCardAdapter(vipMembers);
            showMemberInfo(vipMembers.get(0));
            if (mPresenter != null && mPresenter.getVipTagList() != null && vipMembers.get(0).getVipTags() != null) {
                for (VipMember.VipTag vipTag : mPresenter.getVipTagList()) {
                    vipTag.setDefaultSelected(false);
                }
                for (VipMember.VipTag vipTag : vipMembers.get(0).getVipTags()) {
                    for (VipMember.VipTag tag : mPresenter.getVipTagList()) {
                        if (vipTag.getId() == tag.getId()) {
                            tag.setDefaultSelected(true);
                        }
                    }
                }
                setMemberTagAdapter(mPresenter.getVipTagList());
            }
        }
    }

    /**
     * 设置会员卡切换
     */
    private void initCardAdapter(List<VipMember> vipMembers) {
        // Makes the gallery visible again after a lookup hid it.
        pager_frame_layout.setVisibility(View.VISIBLE);
        vipCardAdapter = new VipCardAdapter(this, vipMembers);
        // Keeps two pages on each side of the current card alive, so neighbouring cards are
        // already built for the gallery transform.
        pagerCard.setOffscreenPageLimit(2);
        pagerCard.setAdapter(vipCardAdapter);
        // Draws pages in reverse order and applies GalleryTransformer to every page as it scrolls.
        pagerCard.setPageTransformer(true, new GalleryTransformer());
        pagerCard.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // A bounds check before indexing into the member list captured by this listener;
                // it then repeats the tag-default marking for the newly selected card.
                if (i < vipMembers.size() && i >= 0) {
                    showMemberInfo(vipMembers.get(i));
                    if (mPresenter != null && mPresenter.getVipTagList() != null && vipMembers.get(i) != null && vipMembers.get(i).getVipTags() != null) {
                        for (VipMember.VipTag vipTag : mPresenter.getVipTagList()) {
                            vipTag.setDefaultSelected(false);
                        }
                        for (VipMember.VipTag vipTag : vipMembers.get(i).getVipTags()) {
                            for (VipMember.VipTag tag : mPresenter.getVipTagList()) {
                                if (vipTag.getId() == tag.getId()) {
                                    tag.setDefaultSelected(true);
                                }
                            }
                        }
                        setMemberTagAdapter(mPresenter.getVipTagList());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void showMemberInfo(VipMember member) {
        mVipMember = member;
        if (member != null && member.getVipId() > 0) {
            ll_info.setVisibility(View.VISIBLE);
            tv_name.setText(getString(R.string.menber_name_value, member.getName()));
            if (mVipMember.getMemberType() == 1) {
                tv_card_number.setVisibility(View.VISIBLE);
                tv_card_type.setVisibility(View.VISIBLE);
                tv_card_number.setText(getString(R.string.member_card_number, member.getCardNumber()));
                tv_card_type.setText(getString(R.string.member_card_type, member.getCardTypeName()));
                tv_level.setVisibility(View.GONE);
            } else {
                tv_level.setVisibility(View.VISIBLE);
                tv_level.setText(getString(R.string.menber_level_value, member.getLevelName()));
                tv_card_number.setVisibility(View.GONE);
                tv_card_type.setVisibility(View.GONE);
            }
            tv_money.setText(getString(R.string.str_vipmember_money, member.getTotalAmount()));
            tv_fen.setText(getString(R.string.str_vipmenber_point, member.getPoint()));
            tv_sex.setText(getString(R.string.str_vipmenber_gender, member.getGender()));
            tv_createtime.setText(getString(R.string.str_create_time, CommonUtil.getYearMonthDay(member.getCreateTime())));

            // A null, empty or "0000-00-00" birthday shows a dash placeholder instead.
            if (member.getBirthday() == null || member.getBirthday().length() == 0 || member.getBirthday().equals("0000-00-00")) {
                tv_birthday.setText(getString(R.string.str_vipmenber_birthday, "—— ——"));

            } else {
                tv_birthday.setText(getString(R.string.str_vipmenber_birthday, member.getBirthday()));
            }

        }
    }

    @Override
    public void showNoMemberHint() {
        mVipMember = null;
        ll_info.setVisibility(View.GONE);
        pager_frame_layout.setVisibility(View.GONE);
        alertDialog = DialogUtils.showTipDialog("提示", "未搜索到该会员", "注册会员", "重新输入", this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberRechargeActivity.this, MemberRegisterActivity.class);
                startActivityForResult(intent, REQUEST_REGISTER);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                et_phone.setText("");
            }
        });
    }

    @Override
    public void showDialog(String mobile, String payType, int Payment) {
        if (mobile == null || mobile.length() <= 0) {
            CommonUtil.showToast(R.string.check_code_error);
        }
        dialog = DialogUtils.showPayWindowDialog(this, mobile, payType, money_plus, Payment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the payment dialog fetches the record for the current serial and then
                // clears the serial, so a later recharge does not reuse it. The screen ends once the
                // record's answer has printed (printerRecord).
                mPresenter.optGetRecord(CommonUtil.serialId);
                CommonUtil.serialId = "";
                dialog.dismiss();
                CommonUtil.showToast(getApplicationContext(), getString(R.string.recharge_success));
            }
        });
    }

    /**
     * This is called from the "recharge_ok" local broadcast. It ends the screen as a confirmed
     * payment does, but at once, without asking for the record's slip.
     */
    public void closeDialog() {
        // The payment window may not exist yet, so it is only dismissed if set.
        if (dialog != null) {
            dialog.dismiss();
        }
        CommonUtil.serialId = "";
        CommonUtil.showToast(getApplicationContext(), getString(R.string.recharge_success));
        finish();
    }

    /**
     * 会员充值结果
     */
    @Override
    public void showRechargeResult(boolean issuccess, SimpleArrayMap<String, String> map) {
        // On success the record is printed, and the screen is finished here and also inside
        // printerRecord. On failure the screen stays open for another try.
        if (issuccess) {
            CommonUtil.showToast(getApplicationContext(), getString(R.string.recharge_success));
            printerRecord(map);
            finish();
        } else {
            CommonUtil.showToast(getApplicationContext(), getString(R.string.recharge_error));
        }
    }

    @Override
    public void printerRecord(SimpleArrayMap<String, String> map) {
        //获取打印设置
        if (printerManager != null) {
            Printer.PrintSet memberRechargeSet = Printer.pramsePrinter(CommonUtil.getSharedPreferences("v1_printer" + UserInfoManager.getInstance().getShopId()), 21);
            if (memberRechargeSet != null) {
                printerManager.printerAddMemberRecord(map, memberRechargeSet.getPrintTimes());
            }
        }
        finish();
    }

    @Override
    public void setDepositData(List<DepositPlan> depositPlanListFixed, List<DepositPlan> depositPlanList) {
        RechangeWayFragment fragmentFixed = new RechangeWayFragment();
        RechangeWayFragment fragmentCustom = new RechangeWayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("depositPlan", (Serializable) depositPlanListFixed);
        fragmentFixed.setArguments(bundle);
        this.depositPlanListFixed = depositPlanListFixed;
        this.depositPlanList = depositPlanList;
        wayFragments.add(fragmentFixed);
        wayFragments.add(fragmentCustom);
        viewPagerAdapter = new SelectRechargeAdapter(getSupportFragmentManager(), this, wayFragments);
        vp_way.setAdapter(viewPagerAdapter);
        // Keeps both pages alive, so wayFragments.get(0) and get(1) stay attached when the watcher
        // calls into them.
        vp_way.setOffscreenPageLimit(2);

        fragmentFixed.setRechangeSelectItem(itemOnClick);
        fragmentCustom.setRechangeSelectItem(itemOnClick);

        double vage = 0;
        if (this.depositPlanListFixed != null) {
            // Initial height for page 0: for example, 4 fixed plans give 2 rows, and 2*100+350 =
            // 550 dp.
            vage = Math.ceil(this.depositPlanListFixed.size() / 2.0);
        }
        CommonUtil.debug("1--", "=======" + vage);
        ViewGroup.LayoutParams layoutParams = vp_way.getLayoutParams();
        layoutParams.height = CommonUtil.dp2px(MemberRechargeActivity.this, ((int) Double.parseDouble("" + (vage * 100 + 350))));
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vp_way.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams));
    }

    /**
     * A type 1 plan writes its payment into the amount field (with the skip flag set, so the
     * watcher does not refilter) and clears page 1's selection. Any other type clears page 0's
     * selection. Only one page ever shows a selected plan.
     */
    private RechangeWayFragment.RechangeSelectItem itemOnClick = new RechangeWayFragment.RechangeSelectItem() {
        @Override
        public void selectItem(DepositPlan depositPlan, int index) {
            mDepositPlan = depositPlan;
            if (depositPlan.getType() == 1) {
                changeTextPayment = false;
                et_money.setText(depositPlan.getPayment() + "");
                wayFragments.get(1).setSelectNull(-1);
            } else {
                wayFragments.get(0).setSelectNull(-1);
            }
        }
    };

    @Override
    public void showLoadDialog(@StringRes int mess) {
        LoadDialogUtil.getInstance().showLoadDialog(this, mess);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    /**
     * Makes the view focusable before asking for focus, so the request is not ignored.
     */
    private void setFocuse(View view) {
        view.setFocusable(true);
        view.requestFocus();
    }

    /**
     * Builds the payment sheet from locally stored payments that are open ("1") and allow
     * recharge. Some ids are dropped, some expand into a pair of entries, id 39 becomes entries 40
     * and 41, and the rest are kept as stored. Each id goes through Integer.parseInt, so a
     * non-numeric id throws here.
     */
    public void showHideDialog() {
        List<Pay> pays = SQLManager.getInstance().queryOthersPaysCheck(1);
        List<Pay> paysTemp = new ArrayList<>();
        // With no stored payments the method returns without a sheet or a toast, so the submit tap
        // does nothing visible.
        if (pays == null || pays.size() == 0) {
            return;
        }
        for (int i = 0; i < pays.size(); i++) {
            Pay pay = pays.get(i);
            if ("1".equals(pay.getIsOpen()) && pay.getIsAllowRecharge() == 1) {
                int id = Integer.parseInt(pay.getId());
                switch (id) {
                    case 5:
                        break;
                    case 6: //微信(杭州中信)
                        paysTemp.add(new Pay("6", "微信(杭州中信)"));
                        paysTemp.add(new Pay("7", "支付宝(杭州中信)"));
                        break;
                    case 10:
                    case 14:
                        break;
                    case 20:
                        break;
                    case 23: //微信(上海中信)
                        paysTemp.add(new Pay("23", "微信(上海中信)"));
                        paysTemp.add(new Pay("24", "支付宝(上海中信)"));
                        break;
                    case 25: //微信(旺POS)
                        paysTemp.add(new Pay("25", "微信(旺POS)"));
                        paysTemp.add(new Pay("26", "支付宝(旺POS)"));
                        break;
                    case 27: //微信(收钱吧)
                        paysTemp.add(new Pay("27", "微信(收钱吧)"));
                        paysTemp.add(new Pay("28", "支付宝(收钱吧)"));
                        break;
                    case 29:
                        break;
                    case 39: //扫码支付
                        paysTemp.add(new Pay("40", "支付宝"));
                        paysTemp.add(new Pay("41", "扫码支付"));
                        break;
                    default:
                        paysTemp.add(pay);
                        break;
                }
            }
        }
        // Order comes from Pay's own compareTo.
        Collections.sort(paysTemp);
        // The sheet is not cancelable, so leaving it goes through the back area, which also clears
        // the selection.
        final Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);
        dialog.setCancelable(false);
        View inflate = LayoutInflater.from(this).inflate(R.layout.recharge_pays_view, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        //设置显示动画
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        dialog.setContentView(inflate);

        LinearLayout linearLayout = inflate.findViewById(R.id.ll_back);
        RecyclerView recyclerView = inflate.findViewById(R.id.rl_recharge_pays);
        Button submit = inflate.findViewById(R.id.recharge_commit);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        PayAdapter payAdapter = new PayAdapter(this, paysTemp, null);
        recyclerView.setAdapter(payAdapter);
        payAdapter.setItemClickCallback(new PayAdapter.ItemClickCallback() {
            @Override
            public void onClick(Pay pay) {
                // Stores the tapped entry and redraws the list with it highlighted.
                selectPay = pay;
                payAdapter.refreshTagData(paysTemp, selectPay);
            }
        });
        dialog.show();
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPay = null;
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entry 41 opens the payment scanner and leaves selectPay set; any other entry is
                // submitted directly with the plan id, or "0" when no plan was tapped, and
                // selectPay is then cleared. With a choice made, the sheet closes in both cases.
                if (selectPay == null) {
                    CommonUtil.showToast(getApplicationContext(), getString(R.string.member_money_type));
                } else {
                    payType = Integer.parseInt(selectPay.getId());
                    if (payType == 41) {
                        turnToScanActivity(REQUEST_SCAN_FY);
                    } else {
                        if (mPresenter != null) {
                            mPresenter.sumbitCashBank(submit, tagIds, mVipMember, money_plus, payType, mDepositPlan != null ? mDepositPlan.getId() : "0");
                            selectPay = null;
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The caller's request code decides how onActivityResult reads the scan.
     */
    private void turnToScanActivity(int scanCode) {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, scanCode);
    }

    /**
     * Position is the page offset from centre: 0 is the current card and ±1 are its neighbours. At
     * 0.5 the page gets alpha 0.75 and scaleY 0.9; at ±1 it gets alpha 0.5 and scaleY 0.8. Only
     * the height scales. On API 21 and up, pages within ±0.25 of centre are raised to elevation
     * 18.
     */
    public class GalleryTransformer implements ViewPager.PageTransformer {

        private static final float SCALE_FACTOR = 0.2f;
        private static final float ALPHA_FACTOR = 0.5f;

        @Override
        public void transformPage(View page, float position) {

            float alpha = 1 - Math.abs(position) * ALPHA_FACTOR;
            float scale = 1 - Math.abs(position) * SCALE_FACTOR;
            page.setScaleY(scale);
            page.setAlpha(alpha);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float elevation = position > -0.25 && position < 0.25 ? 18.0f : 0.0f;
                page.setElevation(elevation);
            }
        }
    }

    /**
     * 显示付款状态Dialog
     *
     * @param message 内容
     */
    private void showPayStatusDialog(String message) {
        // Plain progress state: no retry row and no confirm button.
        showPayStatusDialog(message, false, false);
    }

    /**
     * 显示付款状态Dialog
     *
     * @param message     内容
     * @param isShowRetry 是否显示重试取消
     */
    private void showPayStatusDialog(String message, boolean isShowRetry) {
        // Progress state with an optional retry and close row.
        showPayStatusDialog(message, isShowRetry, false);
    }

    /**
     * 显示付款状态Dialog
     *
     * @param message 内容
     * @param isFinish 是否显示完成按钮
     */
    private void showPayStatusDialog(String message, boolean isShowRetry, boolean isFinish) {
        // The dialog and its buttons are built once and reused for later messages. Retry reopens
        // the payment scanner, close only dismisses, and confirm dismisses and finishes the
        // screen.
        if (payStatusDialog == null) {
            payStatusDialog = new Dialog(this);
            payStatusDialog.setCancelable(false);
            // No dimming and a transparent window, so only the layout's own content shows over the
            // screen.
            payStatusDialog.getWindow().setDimAmount(0f);
            payStatusDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_status, null);

            tv_status = view.findViewById(R.id.dialog_pay_status_tv);
            retryBt = view.findViewById(R.id.dialog_pay_status_bt_retry);
            closeBt = view.findViewById(R.id.dialog_pay_status_bt_close);
            confirmBt = view.findViewById(R.id.dialog_pay_status_bt_confirm);
            loadingProgressbar = view.findViewById(R.id.dialog_pay_status_pb);
            ll = view.findViewById(R.id.dialog_pay_status_ll);

            payStatusDialog.setContentView(view);

            retryBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnToScanActivity(REQUEST_SCAN_FY);
                    payStatusDialog.dismiss();
                }
            });

            closeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payStatusDialog.dismiss();
                }
            });

            confirmBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payStatusDialog.dismiss();
                    finish();
                }
            });
        }

        // Set on every call; any dismissal, whether by a button, by a failure path or in
        // onDestroy, stops the presenter's polling timer.
        payStatusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPresenter.stopTimer();
            }
        });

        // isShowRetry toggles the retry and close row; isFinish swaps the spinner for the confirm
        // button.
        if (isShowRetry) {
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
        }

        if (isFinish) {
            loadingProgressbar.setVisibility(View.GONE);
            confirmBt.setVisibility(View.VISIBLE);
        } else {
            loadingProgressbar.setVisibility(View.VISIBLE);
            confirmBt.setVisibility(View.GONE);
        }

        tv_status.setText(message);
        payStatusDialog.show();
    }

    /**
     * 扫码支付回调
     */
    @Override
    public void scannedRequestResult(MemberTaskBean memberTaskBean) {
        // A null serial id means order creation failed: the message is shown and the status dialog
        // is closed. Otherwise the status dialog shows progress, and polling starts with the field
        // memberTaskBean filled in onActivityResult.
        if(memberTaskBean.getSerialId() == null) {
            CommonUtil.showToast("支付失败：" + memberTaskBean.getMessage());
            // 消失弹窗
            payStatusDialog.dismiss();
        } else {
            // 展示弹窗
            showPayStatusDialog("用户支付中");
            // 开启定时任务
            mPresenter.queryPayResult(this.memberTaskBean);
        }
    }

    @Override
    public void onQueryResult(MemberTaskBean memberTaskBean) {

        // A null status stops polling and offers a retry. "0" (waiting for a password) keeps the
        // spinner and shows retry. "1" shows confirm, which finishes the screen. "2" and any other
        // status close the dialog, and that dismissal also stops the timer.
        if(memberTaskBean.getStatus() == null) {
            mPresenter.stopTimer();
            showPayStatusDialog("订单查询失败,是否重试", true);
        } else {
            switch (memberTaskBean.getStatus()) {
                case "0":
                    showPayStatusDialog("等待用户输入密码", true, false);
                    break;
                case "1":
                    showPayStatusDialog("支付成功", false, true);
                    break;
                case "2":
                    CommonUtil.showToast("支付失败,请重试\n" + memberTaskBean.getMessage());
                    payStatusDialog.dismiss();
                    break;
                default:
                    payStatusDialog.dismiss();
                    break;
            }
        }
    }

    /**
     * 扫一扫结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code; a cancelled scan (resultCode not RESULT_OK) is
        // ignored in both branches.
        switch (requestCode) {
            case REQUEST_SCAN://扫码获取到会员码后数作为搜索条件
                if (resultCode == RESULT_OK) {
                    // The scanner returns its text in the "result" extra, and lookup mode 1 treats
                    // it as a member code.
                    String result = data.getStringExtra("result");
                    if (mPresenter != null) {
                        mPresenter.sendValidation(1, result);
                    }
                }
                break;
            case REQUEST_SCAN_FY://扫码支付
                if (resultCode == RESULT_OK && mPresenter != null) {
                    String result = data.getStringExtra("result");

                    // The reused bean takes the current plan, member, tags and captured amount;
                    // its pay type is always set to 39 here, whatever entry led to the scan.
                    memberTaskBean.setmDepositPlan(mDepositPlan);
                    memberTaskBean.setmVipMember(mVipMember);
                    memberTaskBean.setPayType(39);
                    memberTaskBean.setTagIds(tagIds);
                    memberTaskBean.setAuthCode(result);
                    memberTaskBean.setAmount(money_plus);

                    mPresenter.scannedRequest(memberTaskBean);
                    // The status dialog appears as soon as the order request is sent, and
                    // scannedRequestResult then updates or closes it.
                    showPayStatusDialog("订单生成中");
                }
                break;
            default:
                break;
        }
    }
}
