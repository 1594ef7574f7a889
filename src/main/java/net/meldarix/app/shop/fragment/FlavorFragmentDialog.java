/*
 * Shows a dialog for one good where the user sets a count or weight, picks a spec for group goods,
 * toggles flavor options, and sees a running total; confirming hands a clone of the chosen good
 * and the edited flavor copies to a listener. onCreateView reads the Bundle, then initView picks
 * the working good, builds the flavor copies and the layout, initEvent wires the buttons and
 * editors, and initShowData draws the first flavor's options. selectGood, copyList, price and
 * lastPosition are shared by every handler. Each edit writes into selectGood or copyList and then
 * calls setGoodTotalPrice to redraw the total.
 */
package net.meldarix.app.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.FlavorTagAdapter;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Inventory;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.ordertask.adapter.GroupAdapter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.utils.StringUtils;
import net.meldarix.app.shop.widget.FlavorItemView;
import net.meldarix.app.shop.widget.MaxEditTextView;

public class FlavorFragmentDialog extends DialogFragment {


    private LinearLayout ll_food;
    private LinearLayout ll_add;
    private LinearLayout tv_reduce;
    private EditText tv_food_sum;
    private LinearLayout tv_add;
    private RelativeLayout rl_jin;
    private MaxEditTextView et_jin;
    private MaxEditTextView et_food_price;
    private TextView tv_food_util;
    private TextView tv_food_money;
    private TextView tv_food_price;
    private TextView tv_food_name;
    private RecyclerView rv_tag_select;
    private FlexboxLayout flexbox;
    private TextView tv_queding;
    private TextView tv_quxiao;
    private LinearLayout bgGroup;
    private RecyclerView rvGroup;
    private TextView tv_tip;

    private Context mContext;
    private OnSubmitListener onSubmitListener;
    private FlavorTagAdapter flavorTagAdapter;
    /**
     * good is the item passed in the arguments; selectGood is the one being edited, which is
     * either good itself or, for a group good, one entry of good.getNormsGoods().
     */
    private Good good, selectGood;
    /**
     * Working copies of flavorList with cloned option items; clicks toggle these copies, and these
     * copies, not flavorList, are priced and submitted.
     */
    private List<Flavor> copyList = new ArrayList<>();
    private List<FlavorItemView> textViewList = new ArrayList<>();
    /**
     * Source flavors of selectGood: its earlier selections when present, otherwise its default
     * flavor list.
     */
    private List<Flavor> flavorList;
    private List<Good> shiJiaGoods;
    private List<Good> shopCarData;
    /**
     * Overwritten each time showFlavorItem draws options, from the attr of the flavor being shown;
     * the option click handlers read it to choose single or multi mode.
     */
    int isSignal = 0; //0 单选  1 多选
    /**
     * Maps a flavor's index in copyList to the index of its selected option, for single-choice
     * flavors only. It is rebuilt by copyFlavorList and lets a click clear the previously chosen
     * option.
     */
    HashMap<Integer, Integer> lastPosition = new HashMap<>();
    private GroupAdapter groupAdapter;
    private int from;

    /**
     * 从购物车调用
     */
    private boolean fromShopCar = false;

    /**
     * Unit price used for goods without a special price. It starts from the "price" argument, is
     * replaced by initGroupMoney when a spec is chosen, is replaced again by the price editor, and
     * is stamped on the submitted clone.
     */
    private double price = 0L;

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 获取屏幕宽、高用
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // 高度自适应
        getDialog().getWindow().setLayout((int) (display.getWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the dialog must be created with a Bundle
        // that holds at least "good".
        mContext = getActivity();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle arguments = getArguments();
        good = (Good) arguments.getSerializable("good");
        shiJiaGoods = (List<Good>) arguments.getSerializable("shiJiaGoods");
        price = arguments.getDouble("price");
        from = arguments.getInt("from");
        fromShopCar = arguments.getBoolean("fromShopCar", false);
        shopCarData = (List<Good>) arguments.getSerializable("shopCars");
        View view = inflater.inflate(R.layout.fragment_flavor_dialog, container, false);
        // initView must run before initEvent and initShowData, because it sets selectGood,
        // flavorList and copyList, which the handlers and initShowData read.
        initView(view);
        initEvent();
        initShowData();
        return view;
    }

    /**
     * Lays out the view by good type: type 0 is counted in pieces with +/- buttons, and other
     * types are weighed with a weight editor. It also picks selectGood, builds the flavor copies,
     * shows the price and chooses the flavor tag adapter according to from.
     */
    private void initView(View view) {
        ll_food = view.findViewById(R.id.ll_food);
        ll_add = view.findViewById(R.id.ll_add);
        tv_reduce = view.findViewById(R.id.tv_reduce);
        tv_food_sum = view.findViewById(R.id.tv_food_sum);
        tv_add = view.findViewById(R.id.tv_add);
        rl_jin = view.findViewById(R.id.rl_jin);
        et_jin = view.findViewById(R.id.et_jin);
        et_food_price = view.findViewById(R.id.et_food_price);
        tv_food_util = view.findViewById(R.id.tv_food_util);
        tv_food_money = view.findViewById(R.id.tv_food_money);
        tv_food_price = view.findViewById(R.id.tv_food_price);
        tv_food_name = view.findViewById(R.id.tv_food_name);
        rv_tag_select = view.findViewById(R.id.rv_tag_select);
        flexbox = view.findViewById(R.id.flexbox);
        tv_queding = view.findViewById(R.id.tv_queding);
        tv_quxiao = view.findViewById(R.id.tv_quxiao);
        bgGroup = view.findViewById(R.id.ll_group);
        rvGroup = view.findViewById(R.id.rv_group);
        tv_tip = view.findViewById(com.wanxingrowth.pos.R.id.tv_tip);
        bgGroup.setVisibility(View.GONE);
        tv_food_name.setText(good.getGoodsName());
        tv_food_sum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a quantity with no spec selected resets the field to 0. That replace
                // fires this watcher again, which then returns at once.
                if (selectGood == null) {
                    if (!"0".equals(s.toString())) {
                        CommonUtil.showToast(getActivity(), "未选择菜品");
                        s.replace(0, s.length(), "0");
                    }
                    return;
                }
                // Parsing and clamping are left to StringUtils.formatNum, which gets the package
                // flag, the type and the stock from Inventory.getNum. The result becomes the
                // selected good's order count.
                Double num = StringUtils.formatNum(s, good.getIsPackage(), good.getType(), Inventory.getNum(good));
                selectGood.setOrderNum(num);
                setGoodTotalPrice();
            }
        });
        // The price is editable only for a market-price good opened with from 0 and not from the
        // cart; otherwise a fixed label is shown.
        if (good.getIsShiJia() == 1 && from == 0 && !fromShopCar) {//时价
            et_food_price.setVisibility(View.VISIBLE);
            et_food_price.setText(price + "");
            if (good.getType() == 0) {//件
                tv_food_price.setVisibility(View.GONE);
            } else {
                tv_food_price.setVisibility(View.VISIBLE);
                tv_food_price.setText("元/" + good.getUnit());
            }
        } else {
            et_food_price.setVisibility(View.GONE);
            tv_food_price.setVisibility(View.VISIBLE);
            if (good.getType() == 0) {
                // A special price takes precedence over the passed price in the label.
                if (good.getIsSpecial() == 1) {
                    tv_food_price.setText("￥" + good.getSpecialPrice());
                } else {
                    tv_food_price.setText("￥" + price);
                }
            } else {
                //称球
                if ((good.getIsSpecial() == 1)) {
                    tv_food_price.setText(good.getSpecialPrice() + " 元/" + good.getUnit());
                } else {
                    tv_food_price.setText(price + " 元/" + good.getUnit());
                }
            }
        }
        if (good.getType() == 0) {//件
            ll_add.setVisibility(View.VISIBLE);
            rl_jin.setVisibility(View.GONE);
            // A group good that has specs shows the spec list and edits one spec rather than the
            // good itself.
            if (good.getIsGroup() == 1 && good.getNormsGoods() != null && good.getNormsGoods().size() > 0) {
                bgGroup.setVisibility(View.VISIBLE);
                initGroupRv();
                if (good.getIsGroup() == 1 && good.getNormsGoods() != null) {
                    // The first spec with status 0 becomes the default selection.
                    for (Good good : good.getNormsGoods()) {
                        // 初始默认选择规格
                        if (good.getStatus() == 0) {
                            selectGood = good;
                            break;
                        }
                    }
                }
                // With no spec of status 0, initView stops here: selectGood stays null,
                // flavorTagAdapter is never created and no total is drawn. The handlers all check
                // for this null state.
                if (null == selectGood) {
                    return;
                }
                // Earlier selections take precedence over the default flavor list, so reopening a
                // good shows what was picked before.
                if(selectGood.getSelectFlavor() == null){
                    flavorList = selectGood.getFlavorList();
                }else{
                    flavorList = selectGood.getSelectFlavor();
                }
                // copyFlavor runs first and calls Flavor.copy on each flavor whose selected item
                // list is null. copyFlavorList then iterates that list without a null check.
                copyFlavor();
                copyFlavorList(flavorList);
                // Replaces the argument price with the default spec's own price, special price
                // first.
                initGroupMoney();
            } else {
                selectGood = good;
                if(selectGood.getSelectFlavor() == null){
                    flavorList = selectGood.getFlavorList();
                }else{
                    flavorList = selectGood.getSelectFlavor();
                }
                copyFlavor();
                copyFlavorList(flavorList);
            }
            // Setting this text fires the quantity watcher, which parses the value back into
            // selectGood and recomputes the total.
            tv_food_sum.setText(String.valueOf(selectGood.getOrderNum()));
        } else {//克重
            ll_add.setVisibility(View.GONE);
            rl_jin.setVisibility(View.VISIBLE);
            selectGood = good;
            if(selectGood.getSelectFlavor() == null){
                flavorList = selectGood.getFlavorList();
            }else{
                flavorList = selectGood.getSelectFlavor();
            }
            copyFlavor();
            copyFlavorList(flavorList);
            et_jin.setText(getString(R.string.order_sum, good.getOrderNum()));
            tv_food_util.setText(good.getUnit());
        }
        setGoodTotalPrice();
        rv_tag_select.setLayoutManager(new LinearLayoutManager(getActivity()));
        // from 1 hides the quantity block and from 2 hides the +/- row. For any other value, a
        // piece good whose flavors should not show gets a null list, so no tags appear.
        if (from == 1) {
            flavorTagAdapter = new FlavorTagAdapter(copyList, getActivity());
            ll_food.setVisibility(View.GONE);
        } else if (from == 2) {
            flavorTagAdapter = new FlavorTagAdapter(copyList, getActivity());
            ll_add.setVisibility(View.GONE);
            ll_food.setVisibility(View.VISIBLE);
        } else {
            if (good.getType() == 0 && !isShowFlavor(selectGood)) {
                flavorTagAdapter = new FlavorTagAdapter(null, getActivity());
            } else {
                flavorTagAdapter = new FlavorTagAdapter(copyList, getActivity());
            }
            ll_food.setVisibility(View.VISIBLE);
        }
        rv_tag_select.setAdapter(flavorTagAdapter);
        flavorTagAdapter.setOnSingleClickListener(new FlavorTagAdapter.OnSingleClickListener() {
            @Override
            public void ItemClick(int position) {
                showFlavorItem(position);
            }
        });
        // Package goods cannot have their count typed in; they can only be changed with the +/-
        // buttons.
        if (selectGood != null && selectGood.getIsPackage() == 1) {
            tv_food_sum.setEnabled(false);
        } else {
            tv_food_sum.setEnabled(true);
        }
    }

    /**
     * 初始化规格
     */
    private void initGroupRv() {
        // Builds the vertical spec list from good's specs, with shiJiaGoods passed to the adapter,
        // and handles switching between specs.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        rvGroup.setLayoutManager(manager);
        groupAdapter = new GroupAdapter(getActivity(), good.getNormsGoods(), shiJiaGoods);
        rvGroup.setAdapter(groupAdapter);
        groupAdapter.setOnItemListener(new GroupAdapter.OnItemListener() {
            @Override
            public void selectGroup(Good selectGood2) {
                if (selectGood2 == null) {
                    return;
                }
                // The tip stays hidden when the new spec has no flavors to show.
                if (!selectGood2.getIsFlavor() || !isShowFlavor(selectGood2)) {
                    tv_tip.setVisibility(View.GONE);
                }
                selectGood = selectGood2;
                // Every other spec, matched by id, has its count reset to 1, so a spec starts at 1
                // when it is switched back to.
                for (Good good : good.getNormsGoods()) {
                    if (good.getId() != selectGood.getId()) {
                        good.setOrderNum(1D);
                    }
                }
                if (flavorTagAdapter != null) {
                    if (isShowFlavor(selectGood)) {
                        if(selectGood.getSelectFlavor() == null){
                            flavorList = selectGood.getFlavorList();
                        }else{
                            flavorList = selectGood.getSelectFlavor();
                        }
                        copyFlavor();
                        copyFlavorList(flavorList);
                        // Reloads the tags from the new spec's copies and draws the options of its
                        // first flavor.
                        flavorTagAdapter.setFreshData(copyList, 0);
                        showFlavorItem(0);
                    } else {
                        flavorTagAdapter.setFreshData(null, 0);
                    }
                }
                // The watcher fires first and prices the new spec with the old price.
                // initGroupMoney then loads the spec's price, and setGoodTotalPrice recomputes the
                // total with it.
                tv_food_sum.setText(String.valueOf(selectGood.getOrderNum()));

                initGroupMoney();
                setGoodTotalPrice();
                groupAdapter.refreshData(good.getNormsGoods(), shiJiaGoods);
            }
        });
    }

    private void initEvent() {
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is submitted while Flavor.flavorNumOver reports the flavor selection as
                // over its limit.
                if (Flavor.flavorNumOver(selectGood, copyList)) {
                    return;
                }
                if (onSubmitListener != null) {
                    if (selectGood == null) {
                        return;
                    }
                    // The listener receives a clone of the selected good, stamped with the current
                    // price, along with copyList.
                    Good good = selectGood.clone();
                    // A count of 0 or less is refused with a toast and the dialog stays open.
                    if (good.getOrderNum() > 0) {
                        // 这里暂存当前最新的价格
                        good.setPrice(price);
                        onSubmitListener.onSubmit(copyList, good);
                        dismiss();
                    } else {
                        CommonUtil.showToast("数量不能为0");
                    }
                }
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectGood == null) {
                    return;
                }
                // Inventory.isOver receives the cart's amount for this id plus the current count.
                // For example, 3 in the cart and 2 here gives 5.
                if (Inventory.isOver(selectGood, getShopCarOrderGoodNum(selectGood.getId()) + selectGood.getOrderNum())) {
                    CommonUtil.showToast(getActivity(), "点击数量大于库存");
                    return;
                }
                selectGood.setOrderNum(DoubleUtils.addDouble(selectGood.getOrderNum(), 1));
                tv_food_sum.setText(String.valueOf(selectGood.getOrderNum()));
                setGoodTotalPrice();
            }
        });
        tv_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectGood == null) {
                    return;
                }
                // The count never drops below 1 through this button.
                if (selectGood.getOrderNum() > 1) {
                    selectGood.setOrderNum(DoubleUtils.subDouble(selectGood.getOrderNum(), 1));
                    tv_food_sum.setText(String.valueOf(selectGood.getOrderNum()));
                    setGoodTotalPrice();
                }
            }
        });
        // Weight input: its limit comes from Good.weightRole. A "0" is prefixed so that empty text
        // parses as 0. The stock check uses the new weight, which replaces the good's orderNum.
        et_jin.setModule(Good.weightRole(good), new MaxEditTextView.ICall() {
            @Override
            public void Call(String s) {
                if (s == null) {
                    return;
                }
                double orderNum = Double.parseDouble("0" + et_jin.getText().toString().trim());
                if (Inventory.isOver(good, orderNum)) {
                    CommonUtil.showToast(getActivity(), "数量大于库存");
                    return;
                }
                good.setOrderNum(orderNum);
                setGoodTotalPrice();
                // Text of eight or more characters shrinks the font from 18 to 16 so it fits.
                if (s.length() >= 8) {
                    et_jin.setTextSize(16);
                } else {
                    et_jin.setTextSize(18);
                }
            }
        });
        // The price editor is capped at 99999.99. The value goes into both good and the price
        // field, and the price field is what setGoodTotalPrice uses for goods without a special
        // price.
        et_food_price.setModule(99999.99, new MaxEditTextView.ICall() {
            @Override
            public void Call(String s) {
                if (s == null) {
                    return;
                }
                double priceTime = Double.parseDouble("0" + et_food_price.getText().toString().trim());
                good.setPrice(priceTime);
                price = priceTime;
                setGoodTotalPrice();
                if (s.length() >= 8) {
                    et_food_price.setTextSize(16);
                } else {
                    et_food_price.setTextSize(18);
                }
            }
        });
    }

    /**
     * 获取购物车中的此商品数量
     */
    private double getShopCarOrderGoodNum(int goodId) {
        // Sums orderNum over every cart entry with this id, so duplicate entries add up; for
        // example, entries of 2 and 1.5 give 3.5. A null or empty cart gives 0.
        if (shopCarData == null || shopCarData.size() <= 0) {
            return 0;
        }
        double num = 0;
        for (int i = 0; i < shopCarData.size(); i++) {
            if (goodId == (shopCarData.get(i).getId())) {
                num += shopCarData.get(i).getOrderNum();
            }
        }
        return num;
    }

    /**
     * Loads the selected spec's price, special price first, into price and into whichever price
     * view is visible.
     */
    private void initGroupMoney(){
        if (selectGood == null) {
            return;
        }
        if (selectGood.getIsSpecial() == 1) {
            price = selectGood.getSpecialPrice();
        } else {
            price = selectGood.getPrice();
        }
        if (good.getIsShiJia() == 1 && from == 0 && !fromShopCar) {//时价
            et_food_price.setVisibility(View.VISIBLE);
            et_food_price.setText(price + "");
            tv_food_price.setVisibility(View.GONE);
        } else {
            et_food_price.setVisibility(View.GONE);
            tv_food_price.setVisibility(View.VISIBLE);
            tv_food_price.setText("￥" + price);
        }
    }

    /**
     * Draws the first flavor's options only when there are flavors and isShowFlavor allows them.
     */
    private void initShowData() {
        if (flavorList == null || flavorList.size() < 1) {
            return;
        }
        if (isShowFlavor(selectGood)) {
            showFlavorItem(0);
        }
    }

    /**
     * attr 0 is single choice and has no tip. For multi choice, optionsType 1 shows a fixed count,
     * and optionsType 2 reads a "min,max" range; for example, "1,3" shows 可选1-3个口味. A range that
     * does not split into two parts leaves the old tip text visible.
     */
    private void setFlavorTop(Flavor flavor) {
        if (flavor == null || flavor.getAttr() == 0) {
            tv_tip.setVisibility(View.GONE);
        } else {
            if (flavor.getOptionsType() == 1) {
                tv_tip.setText("可选" + flavor.getOptionsRange() + "个口味");
                tv_tip.setVisibility(View.VISIBLE);
            } else if (flavor.getOptionsType() == 2) {
                if (flavor.getOptionsRange() != null) {
                    String[] split = flavor.getOptionsRange().split(",");
                    if (split != null && split.length == 2) {
                        tv_tip.setText("可选" + split[0] + "-" + split[1] + "个口味");
                    }
                }
                tv_tip.setVisibility(View.VISIBLE);
            } else {
                tv_tip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示风味列表
     */
    private void showFlavorItem(int position) {
        // The views are cleared before the bounds check, so an out-of-range position leaves the
        // option area empty.
        textViewList.clear();
        flexbox.removeAllViews();
        if (copyList.size() <= position || position < 0) {
            return;
        }
        Flavor flavor = copyList.get(position);
        setFlavorTop(flavor);
        // The options come from copyList, so clicks change only the copies until the user
        // confirms.
        List<Flavor.FlavorItem> flavorItems = flavor.getSelectedItemList();
        if (null == flavorItems) {
            return;
        }
        for (int i = 0; i < flavorItems.size(); i++) {
            Flavor.FlavorItem flavorItem = flavorItems.get(i);
            FlavorItemView flavorItemView = new FlavorItemView(getActivity());
            textViewList.add(flavorItemView);
            flavorItemView.setLayoutParams(new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            flavorItemView.setName(flavorItem.getItemName());
            // A priced option shows its price only when from is 0 or 2.
            if (flavorItem.getPrice() > 0) {
                if (from == 0 || from == 2) {
                    flavorItemView.setHasMoney(true, flavorItem.getPrice() + "");
                } else {
                    flavorItemView.setHasMoney(false, "");
                }
            } else {
                flavorItemView.setHasMoney(false, "");
            }
            if (copyList.get(position).getAttr() == 0) {
                flavorItemView.setSignal(true);
                isSignal = 0;
            } else {
                flavorItemView.setSignal(false);
                isSignal = 1;
            }
            flavorItemView.setSelectStytle(flavorItem.isSelected());
            flexbox.addView(flavorItemView);
            // The tag keeps the option's index, and the click handler parses it back to find the
            // matching view and item.
            flavorItemView.setTag(i);
            flavorItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = Integer.parseInt(v.getTag().toString());

                    // In single choice, clicking the remembered option toggles it. Clicking any
                    // other option selects it and clears the remembered one. For example, with 1
                    // remembered, a click on 3 selects 3, clears 1 and records 3 for this flavor.
                    if (isSignal == 0) {//单选

                        int lastClick = -1;
                        if (lastPosition.containsKey(position)) {
                            lastClick = lastPosition.get(position);
                        }
                        if(lastClick == id){
                            if (flavorItems.get(id).isSelected()) {
                                textViewList.get(id).setSelectStytle(false);
                                flavorItems.get(id).setSelected(false);
                            } else {
                                textViewList.get(id).setSelectStytle(true);
                                flavorItems.get(id).setSelected(true);
                            }
                        } else {
                            textViewList.get(id).setSelectStytle(true);
                            flavorItems.get(id).setSelected(true);

                            if(lastClick >= 0){
                                textViewList.get(lastClick).setSelectStytle(false);
                                flavorItems.get(lastClick).setSelected(false);
                            }
                        }

                        lastPosition.put(position, id);

                    } else {
                        if (flavorItems.get(id).isSelected()) {
                            textViewList.get(id).setSelectStytle(false);
                            flavorItems.get(id).setSelected(false);
                        } else {
                            // In multi choice, Flavor.optionsIsOver decides whether one more
                            // option can be added; otherwise a toast names the flavor.
                            if (!Flavor.optionsIsOver(flavor)) {
                                textViewList.get(id).setSelectStytle(true);
                                flavorItems.get(id).setSelected(true);
                            } else {
                                CommonUtil.showToast("口味" + flavor.getName() + "选择已达最大数量");
                            }
                        }
                    }
                    // Every click refreshes the tag row, so its summary follows the selection, and
                    // then reprices.
                    flavorTagAdapter.setFreshData(copyList, position);
                    setGoodTotalPrice();
                }
            });
        }
    }

    /**
     * 风味菜品数据备份
     */
    private void copyFlavorList(List<Flavor> flavors) {
        // A null source leaves the existing copies and lastPosition unchanged.
        if (flavors == null) {
            return;
        }
        if (copyList == null) {
            copyList = new ArrayList<>();
        } else {
            copyList.clear();
        }
        // Old indices refer to the previous flavor list, so they are dropped before rebuilding.
        lastPosition.clear();
        for (int i = 0; i < flavors.size(); i++) {
            // Each flavor is cloned and gets a fresh list of cloned options, so toggles do not
            // reach the source flavors.
            Flavor flavor = flavors.get(i).clone();
            flavor.setSelectedItemList(new ArrayList<>());
            for (Flavor.FlavorItem flavorItem : flavors.get(i).getSelectedItemList()) {
                flavor.getSelectedItemList().add(flavorItem.clone());
            }
            copyList.add(flavor);

            // 单选口味记录已选项位置
            if(flavors.get(i).getAttr() == 0){
                for(int j = 0; j < flavors.get(i).getSelectedItemList().size(); j++){
                    if(flavors.get(i).getSelectedItemList().get(j).isSelected()){
                        lastPosition.put(i, j);
                    }
                }
            }
        }
    }

    /**
     * Calls Flavor.copy on each source flavor that has no selected item list, before the lists are
     * cloned.
     */
    private void copyFlavor(){
        if(flavorList != null){
            for(Flavor flavor : flavorList){
                if(flavor.getSelectedItemList() == null){
                    flavor.copy();
                }
            }
        }
    }

    /**
     * Adds the prices of all selected options across every flavor. A piece good costs (options +
     * unit) × count; for example, (2 + 10) × 3 = 36. A weighed good with code 1 costs options plus
     * Good.weighTotalPrice. Any other weighed good costs options + unit × weight; for example, 1 +
     * 20 × 0.5 = 11.
     */
    private void setGoodTotalPrice() {
        if (selectGood == null) {
            return;
        }
        double flavorPrice = 0;
        for (Flavor flavor : copyList) {
            for (Flavor.FlavorItem flavorItem : flavor.getSelectedItemList()) {
                if (flavorItem.isSelected()) {
                    flavorPrice += flavorItem.getPrice();
                }
            }
        }
        double trueGoodPrice;
        if (selectGood.getIsSpecial() == 1) {
            trueGoodPrice = selectGood.getSpecialPrice();
        } else {
            trueGoodPrice = price;
        }
        double trueFoodMoney;
        if (selectGood.getType() == 0) {
            trueFoodMoney = DoubleUtils.mul((flavorPrice + trueGoodPrice), selectGood.getOrderNum());//单价*数量
        } else if (selectGood.getIsCode() == 1) {
            trueFoodMoney = DoubleUtils.addDouble(flavorPrice, Good.weighTotalPrice(shiJiaGoods, selectGood));
        } else {
            trueFoodMoney = DoubleUtils.addDouble(flavorPrice, DoubleUtils.mul(trueGoodPrice, selectGood.getOrderNum()));
        }
        // Rounds to two places through DoubleUtils.getTwoSize and parses the result back, so the
        // shown value and the stored value match.
        BigDecimal decimal = new BigDecimal(DoubleUtils.getTwoSize(trueFoodMoney));
        trueFoodMoney = decimal.doubleValue(); //四舍五入
        tv_food_money.setText(DoubleUtils.getTwoSize(trueFoodMoney));
        // Totals of 100000 or more shrink the font from 18 to 16.
        if (trueFoodMoney >= 100000) {
            tv_food_money.setTextSize(16);
        } else {
            tv_food_money.setTextSize(18);
        }
    }

    /**
     * Flavors show only for a flavored good, and only when the user setting, opening from the
     * cart, or Flavor.flavorShow on the current copyList allows it.
     */
    private boolean isShowFlavor(Good good2) {
        if (good2 == null) {
            return false;
        }
        return good2.getIsFlavor() && (UserInfoManager.getInstance().isShowFlavor() || fromShopCar || Flavor.flavorShow(copyList));
    }


    /**
     * Receives the edited flavor copies and a clone of the chosen good when the user confirms a
     * nonzero amount.
     */
    public interface OnSubmitListener {
        void onSubmit(List<Flavor> flavorList, Good good);
    }
}
