/*
 * Drives a RecyclerView of shopping-cart rows. Each good in goodList gets an editable row. When
 * droppedGoods is non-empty, one row per dropped good follows, then a single clear row. Quantity,
 * flavor and call-status edits change the Good objects in place, then report the whole list to
 * OnChangeListener and the row position to OnShopCarClickListener. Typed quantities reach
 * OnShopCarClickListener through a shared Handler after a two-second delay. A package row nests
 * another ShopCarAdapter over its inner goods with a non-zero isPackageGood; that inner adapter's
 * changes come back through its OnChangeListener to update the package's call flag, merge
 * duplicate packages and, for type 2, recompute its price.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Inventory;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.fragment.FlavorFragmentDialog;
import net.meldarix.app.shop.shopcar.interfaces.OnShopCarClickListener;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.utils.StringUtils;

public class ShopCarAdapter extends RecyclerView.Adapter {
    /**
     * Used for both kinds of row after goodList: the dropped-good rows and the trailing clear row,
     * which share one layout and holder.
     */
    private final static int DROPPED_GOOD = 0;
    private final static int NORMAL_GOOD = 1;
    /**
     * Normal rows occupy positions 0 to size-1. The list is changed in place when a row is deleted
     * or merged. It is assigned only from non-null arguments, so it stays null if every
     * constructor and refresh passes null.
     */
    private List<Good> goodList;
    /**
     * Never null after construction. setStyle reads it for time-price overrides matched by id, and
     * the flavor dialog receives it as "shiJiaGoods".
     */
    private List<Good> mGoods;
    private Context mContext;
    /**
     * The package that owns the listed goods when this adapter is the nested list inside a package
     * row. It is passed to addFlavor and onWaitChange, and is null for the top-level cart.
     */
    private Good packageGood;
    private OnChangeListener onChangeListener;
    private onClearListener onClearListener;
    private FragmentActivity fragmentActivity;
    /**
     * Set by the add and reduce buttons just before they write tv_food_sum, so that the holder's
     * text watcher skips the change they cause. That watcher clears it again, and one flag serves
     * every row.
     */
    private boolean isAddOrSubClick = false;
    private OnShopCarClickListener onShopCarClickListener;
    /**
     * 0 for the top-level cart. The nested package adapter receives 2 for a type-2 package and 1
     * otherwise. Any non-zero value hides the quantity controls in setStyle and skips duplicate
     * merging after a flavor submit.
     */
    private int isPackageGood;
    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that builds the
     * adapter. Only sendDataDelay posts to it, putting the row position in arg1 and the quantity
     * string in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //延迟通知数量变化
            onShopCarClickListener.onNumChange(msg.arg1, (String) msg.obj);
        }
    };
    /**
     * May be null. When non-empty it adds droppedGoods.size() + 1 rows below the normal goods.
     */
    private List<Good> droppedGoods;

    /**
     * A null goodList leaves the field unset, so getItemCount returns 0. A null mGoods is replaced
     * by an empty list. The other constructors follow the same rules.
     */
    public ShopCarAdapter(Context mContext, List<Good> goodList, List<Good> mGoods, int isPackageGood, FragmentActivity fragmentActivity) {
        this.mContext = mContext;
        this.fragmentActivity = fragmentActivity;
        this.isPackageGood = isPackageGood;
        if (goodList != null) {
            this.goodList = goodList;
        }
        if (mGoods != null) {
            this.mGoods = mGoods;
        } else {
            this.mGoods = new ArrayList<>();
        }
    }

    /**
     * Adds droppedGoods, which fills the trailing dropped rows and the clear row. No click
     * listener is kept, so onDelete, onNumChange and delayed quantity messages are not sent.
     */
    public ShopCarAdapter(Context mContext, List<Good> goodList, List<Good> mGoods, List<Good> droppedGoods, int isPackageGood, FragmentActivity fragmentActivity) {
        this.mContext = mContext;
        this.fragmentActivity = fragmentActivity;
        this.isPackageGood = isPackageGood;
        if (goodList != null) {
            this.goodList = goodList;
        }
        if (mGoods != null) {
            this.mGoods = mGoods;
        } else {
            this.mGoods = new ArrayList<>();
        }
        this.droppedGoods = droppedGoods;
    }

    /**
     * The full top-level form: dropped goods plus the click listener that receives deletes,
     * quantity changes, flavor additions and call toggles.
     */
    public ShopCarAdapter(Context mContext, List<Good> goodList, List<Good> mGoods, List<Good> droppedGoods, int isPackageGood, FragmentActivity fragmentActivity, OnShopCarClickListener onShopCarClickListener) {
        this.mContext = mContext;
        this.fragmentActivity = fragmentActivity;
        this.isPackageGood = isPackageGood;
        if (goodList != null) {
            this.goodList = goodList;
        }
        if (mGoods != null) {
            this.mGoods = mGoods;
        } else {
            this.mGoods = new ArrayList<>();
        }
        this.droppedGoods = droppedGoods;
        this.onShopCarClickListener = onShopCarClickListener;
    }

    /**
     * Used by onBindViewHolder for the nested list inside a package row. packageGood is that
     * package, and no dropped rows are ever shown.
     */
    public ShopCarAdapter(Good packageGood, Context mContext, List<Good> goodList, List<Good> mGoods, int isPackageGood, FragmentActivity fragmentActivity, OnShopCarClickListener onShopCarClickListener) {
        this.mContext = mContext;
        this.fragmentActivity = fragmentActivity;
        this.isPackageGood = isPackageGood;
        if (goodList != null) {
            this.goodList = goodList;
        }
        if (mGoods != null) {
            this.mGoods = mGoods;
        } else {
            this.mGoods = new ArrayList<>();
        }
        this.packageGood = packageGood;
        this.onShopCarClickListener = onShopCarClickListener;
    }

    public void setOnClearListener(ShopCarAdapter.onClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    /**
     * Called when the button in the trailing clear row is tapped.
     */
    public interface onClearListener {
        void onClearDroppedGoods();
    }

    /**
     * Receives the adapter's whole current list after any in-place change. The parent adapter
     * subscribes to each nested package adapter through this interface.
     */
    public interface OnChangeListener {
        void onChange(List<Good> goodList);

    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;

    }

    /**
     * Swaps the lists and rebinds every row. A null goodList keeps the previous one, and
     * droppedGoods is left as it was.
     */
    public void setRefeashData(List<Good> goodList, List<Good> mGoods) {
        if (goodList != null) {
            this.goodList = goodList;
        }
        if (mGoods != null) {
            this.mGoods = mGoods;
        } else {
            this.mGoods = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Like setRefeashData, but droppedGoods is also replaced. Passing null or an empty list
     * removes the dropped rows and the clear row.
     */
    public void setRefreshData(List<Good> goodList, List<Good> mGoods, List<Good> droppedGoods) {
        if (goodList != null) {
            this.goodList = goodList;
        }
        if (mGoods != null) {
            this.mGoods = mGoods;
        } else {
            this.mGoods = new ArrayList<>();
        }
        this.droppedGoods = droppedGoods;
        notifyDataSetChanged();
    }

    /**
     * Normal rows and dropped or clear rows use different layouts, chosen by getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NORMAL_GOOD) {
            return new ShopCarViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shopcar, parent, false));
        } else {
            return new DroppedGoodHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_shop_car_droped, parent, false));
        }
    }

    /**
     * Example: with 3 goods and 2 dropped, positions 0-2 are normal, 3-4 are dropped goods and 5
     * is the clear row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= goodList.size()) {
            return DROPPED_GOOD;
        } else {
            return NORMAL_GOOD;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //防止自动获取焦点，弹出键盘
        fragmentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (holder instanceof ShopCarViewHolder) {
            final ShopCarViewHolder shopCarViewHolder = ((ShopCarViewHolder) holder);
            // The separator is hidden under the last normal row only.
            if (position == goodList.size() - 1) {
                shopCarViewHolder.v_sp.setVisibility(View.GONE);
            } else {
                shopCarViewHolder.v_sp.setVisibility(View.VISIBLE);
            }

            final Good good = goodList.get(position);
            shopCarViewHolder.tv_food_sum.setTag(position);
            // Kept final so that the flavor dialog's click handler captures the price this bind
            // chose.
            final double price;
            if (good.getIsSpecial() == 1) {
                //当前是特价商品
                price = good.getSpecialPrice();
            } else {
                //普通价格
                price = good.getPrice();
            }
            // The weight watcher from an earlier bind is detached before setStyle writes
            // tv_food_jin. Otherwise that write would feed a watcher bound to whatever good the
            // recycled holder showed before, and watchers would pile up across binds. A fresh one
            // is attached further down.
            if (shopCarViewHolder.jinWatcher != null) {
                shopCarViewHolder.tv_food_jin.removeTextChangedListener(shopCarViewHolder.jinWatcher);
                shopCarViewHolder.jinWatcher = null;
            }
            setStyle(shopCarViewHolder, good, price);//设置数据与样式
            if (good.getIsPackage() == 1) {
                shopCarViewHolder.tv_food_sum.setEnabled(false);//套餐不允许编辑数量
            } else {
                shopCarViewHolder.tv_food_sum.setEnabled(true);
            }
            //适配商品有味道的情况
            if (good.getIsFlavor()) {
                // A new layout manager and FlavorItemAdapter are built on every bind of a flavored
                // row, showing only the selected items as a horizontal strip.
                final LinearLayoutManager manager = new LinearLayoutManager(mContext);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                shopCarViewHolder.rv_kouwei.setLayoutManager(manager);
                final List<Flavor.FlavorItem> allFlavorItem = getAllFlavorItem(good.getSelectFlavor());
                final FlavorItemAdapter flavorItemAdapter = new FlavorItemAdapter(mContext, allFlavorItem, isPackageGood);
                shopCarViewHolder.rv_kouwei.setAdapter(flavorItemAdapter);
                shopCarViewHolder.ll_add_kouwei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //向弹出框传入味道数据
                        if (null != good) {
                            // Reloads the good from the database to get its full flavor list. Each
                            // item's selected flag is then copied from the cart's current
                            // selection, matched by item name, so the dialog opens showing what
                            // this row already has.
                            Good good1 = SQLManager.getInstance().queryGoodBygid(good.getId());
                            if (good1 != null && null != good1.getFlavorList()) {
                                for (Flavor flavor : good1.getFlavorList()) {
                                    if (null != flavor && null != flavor.getSelectedItemList()) {
                                        for (Flavor.FlavorItem flavorItem : flavor.getSelectedItemList()) {
                                            if (null != good.getSelectFlavor()) {
                                                for (Flavor flavor1 : good.getSelectFlavor()) {
                                                    for (Flavor.FlavorItem selectItem : flavor1.getSelectedItemList()) {//按购物车中已选的口味同步选中状态
                                                        if (flavorItem.getItemName().equals(selectItem.getItemName())) {
                                                            flavorItem.setSelected(selectItem.isSelected());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // From here selectFlavor holds the full database list with flags.
                            // getAllFlavorItem filters it back down to the selected items when
                            // drawing the strip.
                            if (good1 != null) {
                                good.setSelectFlavor(good1.getFlavorList());
                            }
                        }
                        FlavorFragmentDialog flavorFragmentDialog = new FlavorFragmentDialog();
                        Bundle bundle = new Bundle();
                        // The dialog gets a clone, so its edits reach the cart good only through
                        // onSubmit.
                        bundle.putSerializable("good", good.clone());
                        bundle.putDouble("price", price);
                        bundle.putSerializable("shiJiaGoods", (Serializable) mGoods);
                        bundle.putInt("from", isPackageGood);
                        bundle.putBoolean("fromShopCar", true);
                        //购物车中同一商品除当前这条以外的订购数量
                        bundle.putDouble("ordergoodnum", getShopCarOrderGoodNum(good.getId()) - good.getOrderNum());
                        flavorFragmentDialog.setArguments(bundle);
                        flavorFragmentDialog.show(fragmentActivity.getSupportFragmentManager(), "");
                        //设置监听器回调
                        flavorFragmentDialog.setOnSubmitListener(new FlavorFragmentDialog.OnSubmitListener() {
                            @Override
                            public void onSubmit(List<Flavor> flavors, Good good1) {
                                good.setSelectFlavor(flavors);
                                good.setOrderNum(good1.getOrderNum());
                                flavorItemAdapter.setData(getAllFlavorItem(good.getSelectFlavor()));
                                if (onChangeListener != null) {
                                    onChangeListener.onChange(goodList);
                                }
                                if (isPackageGood == 0) {
                                    // Example: this row becomes quantity 1 with the same flavors
                                    // as an existing row of 2. This row becomes 3 and the other
                                    // row is removed from goodList.
                                    Good cacheGood = isExistenceInShaopCar(good);
                                    if (cacheGood != null) {
                                        good.setOrderNum(good.getOrderNum() + cacheGood.getOrderNum());
                                        goodList.remove(cacheGood);
                                    }
                                }
                                if (null != onShopCarClickListener)
                                    onShopCarClickListener.addFlavor(position, packageGood, good);
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }

            //如果商品售卖单位是 克 或者千克，购物车数量做特殊处理
            if (good.getType() == 0 || good.getIsPackage() == 1) {
                // Count goods (type 0) and packages use the plus and minus buttons with a
                // whole-number field. Other types fall to the weight field branch further down.
                shopCarViewHolder.tv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Inventory.isOver is given the total ordered across all rows with this
                        // id, not just this row. When it returns true, a toast is shown and
                        // nothing changes.
                        if (Inventory.isOver(good, getShopCarOrderGoodNum(good.getId()))) {
                            CommonUtil.showToast(mContext, "点击数量大于库存");
                            return;
                        }

                        // At 9999 the quantity stays put, but the text is still rewritten and both
                        // listeners are still notified.
                        if (good.getOrderNum() < 9999) {
                            good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), 1));
                        }
                        isAddOrSubClick = true;
                        shopCarViewHolder.tv_food_sum.setText(DoubleUtils.removeZero(String.valueOf(good.getOrderNum())));
                        if (onChangeListener != null) {
                            onChangeListener.onChange(goodList);
                        }
                        if (null != onShopCarClickListener)
                            onShopCarClickListener.onNumChange(position, String.valueOf(good.getOrderNum()));
                    }
                });
                //减少数量
                shopCarViewHolder.tv_reduce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: 3 becomes 2. At 1 the row is removed instead of going to 0: the
                        // quantity is zeroed, onDelete gets the detailId, the good leaves goodList
                        // and every row rebinds.
                        if (good.getOrderNum() > 1) {
                            good.setOrderNum(DoubleUtils.subDouble(good.getOrderNum(), 1));
                            isAddOrSubClick = true;
                            shopCarViewHolder.tv_food_sum.setText(DoubleUtils.removeZero(String.valueOf(good.getOrderNum())));
                        } else {
                            String detailId = good.detailId;
                            good.setOrderNum(0);
                            if (null != onShopCarClickListener)
                                onShopCarClickListener.onDelete(detailId, position);
                            goodList.remove(good);
                            notifyDataSetChanged();
                        }

                        if (onChangeListener != null) {
                            onChangeListener.onChange(goodList);
                        }
                        // After a removal this reports quantity 0 for the removed row's old
                        // position.
                        if (null != onShopCarClickListener)
                            onShopCarClickListener.onNumChange(position, String.valueOf(good.getOrderNum()));
                    }
                });
                //监听tv_food_sum手动编辑之后的数量点击事件
                shopCarViewHolder.tv_food_sum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_NEXT

                        ) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(
                                        v.getApplicationWindowToken(), 0);
                            }
                            // The "0" prefix turns an empty field into 0, ".5" into 0.5 and "12"
                            // into 12.
                            double s = Double.parseDouble("0" + shopCarViewHolder.tv_food_sum.getText().toString().trim());
                            // A zero result removes the row the same way the reduce button does.
                            if (s <= 0) {
                                String detailId = good.detailId;
                                good.setOrderNum(0);
                                if (null != onShopCarClickListener)
                                    onShopCarClickListener.onDelete(detailId, position);
                                goodList.remove(good);
                            } else {
                                double oldNum = good.getOrderNum();
                                // Example: typing 12000 stores 9999.
                                if (s > 9999) {
                                    //最多只能输入四位数
                                    s = 9999;
                                }
                                good.setOrderNum(s);
                                // The new value is stored before the stock check, so the total
                                // includes it. Example: rows of one good at 3 and 4, typing 10 in
                                // the first checks 14. If that is over stock, the old value is
                                // restored and the rebind below redraws it.
                                if (good.getIsPackage() != 1) {
                                    if (Inventory.isOver(good, getShopCarOrderGoodNum(good.getId()))) {
                                        CommonUtil.showToast(mContext, "数量大于库存");
                                        good.setOrderNum(oldNum);
                                    }
                                }
                            }

                            if (onChangeListener != null) {
                                onChangeListener.onChange(goodList);
                            }
                            if (null != onShopCarClickListener)
                                onShopCarClickListener.onNumChange(position, String.valueOf(good.getOrderNum()));
                            notifyDataSetChanged();

                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // Stored on the holder so the next bind of this holder can detach it.
                shopCarViewHolder.tv_food_jin.addTextChangedListener(shopCarViewHolder.jinWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        //当输入小数点时，保留商品制定的小数位数
                        if (s != null && s.toString().contains(".")) {
                            int index = s.toString().indexOf(".");
                            if (s.toString().length() - index > Good.weightRole(good) + 1) {

                                shopCarViewHolder.tv_food_jin.setText(DoubleUtils.removeZero(s.toString().substring(0, index + 1 + Good.weightRole(good))));
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every keystroke stores the formatNum result as the order quantity.
                        // OnChangeListener hears at once, while the click listener hears only
                        // through the delayed message.
                        Double result = StringUtils.formatNum(s,
                                good.getIsPackage(), good.getType(), Inventory.getNum(good));
                        good.setOrderNum(result);

                        if (onChangeListener != null) {
                            onChangeListener.onChange(goodList);
                        }
                        sendDataDelay(position, String.valueOf(good.getOrderNum()));
                    }
                });
                //监听tv_food_jin手动编辑之后的数量点击事件
                shopCarViewHolder.tv_food_jin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_NEXT
                        ) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(
                                        v.getApplicationWindowToken(), 0);
                            }
                            // The value is parsed with the same "0" prefix as the count field.
                            // Zero deletes the row, and any other value is stored as parsed.
                            double s = Double.parseDouble("0" + shopCarViewHolder.tv_food_jin.getText().toString().trim());
                            if (s == 0) {
                                String detailId = good.detailId;
                                good.setOrderNum(0);
                                if (null != onShopCarClickListener)
                                    onShopCarClickListener.onDelete(detailId, position);
                                goodList.remove(good);
                            } else {
                                good.setOrderNum(s);
                            }
                            if (onChangeListener != null) {
                                onChangeListener.onChange(goodList);
                            }
                            if (onShopCarClickListener != null) {
                                onShopCarClickListener.onNumChange(position, String.valueOf(good.getOrderNum()));
                            }
                            notifyDataSetChanged();
                            return true;
                        }
                        return false;
                    }
                });

                // This delete button is wired only on weight rows. It zeroes the good, reports the
                // delete, removes the row and rebinds.
                shopCarViewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String detailId = good.detailId;
                        good.setOrderNum(0);
                        if (null != onShopCarClickListener)
                            onShopCarClickListener.onDelete(detailId, position);
                        goodList.remove(good);
                        if (onChangeListener != null) {
                            onChangeListener.onChange(goodList);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            //切换催菜状态
            shopCarViewHolder.ll_wait.setOnClickListener(new View.OnClickListener() {
                // Flips the flag and swaps the icon at once. For a package, the new flag is pushed
                // down to every inner good before the rebind, and onWaitChange receives the
                // enclosing package when this is a nested list.
                @Override
                public void onClick(View v) {
                    if (good.isCall()) {
                        good.setCall(false);
                        shopCarViewHolder.ll_wait_img.setImageResource(R.mipmap.ic_wait_black);
                    } else {
                        good.setCall(true);
                        shopCarViewHolder.ll_wait_img.setImageResource(R.drawable.icon_wait_yellow);
                    }
                    setPackageGoodIsCall(good);
                    notifyDataSetChanged();
                    if (onChangeListener != null) {
                        onChangeListener.onChange(goodList);
                    }
                    if (null != onShopCarClickListener)
                        onShopCarClickListener.onWaitChange(position, packageGood, good.isCall());
                }
            });
            //处理当前商品是套餐商品的情况，购物车里套餐商品的样式是购物车列表的list形式
            //套餐的内部商品不支持编辑，只能搭配选中
            if (good.getIsPackage() == 1) {
                shopCarViewHolder.rv_package_good.setVisibility(View.VISIBLE);
                List<PackageTag> packageTagList = good.getPackageTagList();
                // Flattens every tag's goods into one list for the nested adapter. The first good
                // of each tag carries a header built from the tag name and its total number, which
                // setStyle shows in tv_package_tag.
                List<Good> packageGoods = new ArrayList<>();
                if (null != packageTagList) {
                    for (PackageTag tag : packageTagList) {
                        for (int i = 0; i < tag.getGoodList().size(); i++) {
                            if (i == 0) {
                                tag.getGoodList().get(i).setTagString(tag.getTagName() + "可选" + tag.getTotalNum() + "份");
                            }
                            packageGoods.add(tag.getGoodList().get(i));
                        }
                    }
                }
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                shopCarViewHolder.rv_package_good.setLayoutManager(manager);
                // The nested adapter shares mGoods, the activity and the click listener, and gets
                // this package as its packageGood. Its isPackageGood is non-zero, so inner rows
                // hide the quantity field.
                ShopCarAdapter packageCarAdapter = new ShopCarAdapter(good, mContext, packageGoods, mGoods, good.getType() == 2 ? 2 : 1, fragmentActivity, onShopCarClickListener);
                shopCarViewHolder.rv_package_good.setAdapter(packageCarAdapter);
                packageCarAdapter.setOnChangeListener(new OnChangeListener() {
                    @Override
                    public void onChange(List<Good> goodList) {
                        setPackageIsCall(good);//套餐里有一个催菜的那么整个套餐催菜
                        // A package that now matches another row of the outer list absorbs that
                        // row's quantity, and the other row is removed.
                        Good cacheGood = isExistenceInShaopCar(good);
                        if (cacheGood != null) {
                            good.setOrderNum(good.getOrderNum() + cacheGood.getOrderNum());
                            ShopCarAdapter.this.goodList.remove(cacheGood);
                        }
                        // Example for a type-2 package: inner goods at price 10 and at special
                        // price 12 with 2 in selected flavors total 10 + 12 + 2 = 24. Inner order
                        // quantities are not multiplied in.
                        if (good.getType() == 2) {
                            double totalPrice = 0;
                            //计算更新套餐总价格
                            for (Good packageGood : goodList) {
                                if (packageGood.getIsSpecial() == 1) {
                                    double specailPrice = packageGood.getSpecialPrice();
                                    double flavorPrice = getFlavorMoney(packageGood) ;
                                    totalPrice += specailPrice + flavorPrice;
                                }else{
                                    totalPrice += packageGood.getPrice() + getFlavorMoney(packageGood);
                                }
                            }
                            good.setPrice(totalPrice);
                        }
                        notifyDataSetChanged();
                        if (onChangeListener != null) {
                            onChangeListener.onChange(ShopCarAdapter.this.goodList);
                        }
                    }
                });
            } else {
                shopCarViewHolder.rv_package_good.setVisibility(View.GONE);//非套餐隐藏内部商品列表
            }
        } else {
            DroppedGoodHolder droppedGoodHolder = (DroppedGoodHolder) holder;
            // Index into droppedGoods. When it equals droppedGoods.size(), this is the clear row.
            // Example: with 3 goods and 2 dropped, position 3 gives index 0 with a 10dp top
            // margin, and position 5 gives index 2, the clear row.
            int i = position - goodList.size();
            // The cast requires normalLayout to sit inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) droppedGoodHolder.normalLayout.getLayoutParams();
            if (i < droppedGoods.size()) {
                if (i == 0) {
                    layoutParams.topMargin = CommonUtil.dp2px(mContext, 10);
                } else {
                    layoutParams.topMargin = CommonUtil.dp2px(mContext, 0);
                }
                droppedGoodHolder.normalLayout.setLayoutParams(layoutParams);
                droppedGoodHolder.normalLayout.setVisibility(View.VISIBLE);
                droppedGoodHolder.ll_clear.setVisibility(View.GONE);
                droppedGoodHolder.name.setText(droppedGoods.get(i).getGoodsName());
                droppedGoodHolder.price.setText("¥" + droppedGoods.get(i).getPrice());
                droppedGoodHolder.status.setText("失效");
            } else {
                droppedGoodHolder.normalLayout.setVisibility(View.GONE);
                droppedGoodHolder.ll_clear.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置样式
     *
     * @param shopCarViewHolder
     * @param good
     * @param price:            特价与普通的价格区分
     */
    private void setStyle(ShopCarViewHolder shopCarViewHolder, Good good, double price) {

        // For time-priced goods (getIsShiJia 1), the price of any mGoods entry with the same id
        // replaces the special or regular price. When several match, the last one wins.
        Double newPrice = price;
        //判断时价
        if (good.getIsShiJia() == 1 && mGoods != null) {
            //从时价商品列表中查找该商品的价格
            for (Good selectgood : mGoods) {
                if (good.getId() == selectgood.getId()) {
                    //更改商品的价格
                    newPrice = selectgood.getPrice();
                }
            }
        }
        shopCarViewHolder.tv_food_name.setText(good.getGoodsName());
        shopCarViewHolder.tv_price.setText(DoubleUtils.removeZero(newPrice));
        // Special-price goods show their price in a different color.
        if (good.getIsSpecial() == 1) {
            //当前是特价商品
            shopCarViewHolder.tv_price.setTextColor(ContextCompat.getColor(mContext, R.color.color_DB4436));
        } else {
            shopCarViewHolder.tv_price.setTextColor(ContextCompat.getColor(mContext, R.color.color_3E3A39));
        }
        //设置自营商品标签
        if (good.getIsSelf() == 1) {
            shopCarViewHolder.iv_zi_tag.setVisibility(View.VISIBLE);
        } else {
            shopCarViewHolder.iv_zi_tag.setVisibility(View.GONE);
        }

        //设置面包屑标签
        if (!(null == good.getTagString() || "".equals(good.getTagString()))) {
            shopCarViewHolder.tv_package_tag.setVisibility(View.VISIBLE);
            shopCarViewHolder.tv_package_tag.setText(good.getTagString());
        } else {
            shopCarViewHolder.tv_package_tag.setVisibility(View.GONE);
        }
        //催菜图标
        if (good.isCall()) {
            shopCarViewHolder.ll_wait_img.setImageResource(R.drawable.icon_wait_yellow);
        } else {
            shopCarViewHolder.ll_wait_img.setImageResource(R.mipmap.ic_wait_black);
        }
        //适配味道的数据
        if (good.getIsFlavor()) {
            shopCarViewHolder.ll_kouwei.setVisibility(View.VISIBLE);
            shopCarViewHolder.v_bar.setVisibility(View.VISIBLE);
        } else {
            shopCarViewHolder.ll_kouwei.setVisibility(View.GONE);
            shopCarViewHolder.v_bar.setVisibility(View.GONE);
        }
        //设置数量模块是个数输入框，还是斤数输入框
        if (isPackageGood == 0) {
            //在购物车中处理普通商品的数量
            if (good.getType() == 0 || good.getIsPackage() == 1) {
                // Count goods and packages show the whole-number field. Other types show the
                // weight field with its unit label.
                shopCarViewHolder.ll_jin.setVisibility(View.GONE);
                shopCarViewHolder.ll_sum.setVisibility(View.VISIBLE);
                shopCarViewHolder.tv_food_sum.setText(DoubleUtils.removeZero(String.valueOf(good.getOrderNum())));
            } else {
                shopCarViewHolder.ll_jin.setVisibility(View.VISIBLE);
                shopCarViewHolder.ll_sum.setVisibility(View.GONE);
                // The order quantity goes through CommonUtil.Decima3lFormat and then
                // DoubleUtils.removeZero before it is shown.
                shopCarViewHolder.tv_food_jin.setText(DoubleUtils.removeZero(CommonUtil.Decima3lFormat(good.getOrderNum())));
                shopCarViewHolder.tv_food_jin_util.setText(good.getUnit());
            }
        } else {
            //套餐内部商品不能编辑其具体数量
            shopCarViewHolder.ll_jin.setVisibility(View.GONE);
            //数量一栏保留占位，防止错位
            shopCarViewHolder.ll_sum.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 goods and 2 dropped gives 6, counting the clear row. No dropped goods gives
        // 3, and a null goodList gives 0 whatever droppedGoods holds.
        if (goodList != null) {
            if (droppedGoods != null && droppedGoods.size() > 0)
                return goodList.size() + droppedGoods.size() + 1;
            else
                return goodList.size();
        }
        return 0;
    }

    /**
     * 获取一件商品总味道金钱
     *
     * @param good 需要计算价格的商品
     * @return 味道价格
     */
    public double getFlavorMoney(Good good) {
        // Adds the prices of every selected item across all flavor groups. Example: items at 1 and
        // 2 selected and one at 3 unselected give 3. A null selection gives 0.
        List<Flavor> list = good.getSelectFlavor();
        double flavorPrice = 0;
        if (list == null) {
            return 0;
        }
        for (Flavor flavor : list) {
            for (Flavor.FlavorItem flavorItem : flavor.getSelectedItemList()) {
                if (flavorItem.isSelected()) {
                    flavorPrice += flavorItem.getPrice();
                }
            }
        }
        return flavorPrice;
    }

    /**
     * @param goodId 商品id
     * @return 获取当前购物车商品id等于goodId的数量
     */
    private double getShopCarOrderGoodNum(int goodId) {
        // Includes the row being edited, so callers subtract its own quantity when they need only
        // the others.
        double orderNum = 0;
        for (int i = 0; i < goodList.size(); i++) {
            if (goodId == goodList.get(i).getId()) {
                orderNum += goodList.get(i).getOrderNum();
            }
        }
        return orderNum;
    }

    //给套餐加上是否催菜的状态
    private void setPackageIsCall(Good good) {
        // A package is marked called when any inner good is called, and uncalled otherwise. Goods
        // that are not packages are left unchanged.
        if (good.getIsPackage() == 1) {
            for (PackageTag tag : good.getPackageTagList()) {
                for (Good mgood : tag.getGoodList()) {
                    if (mgood.isCall()) {
                        good.setCall(true);
                        return;
                    }
                }
            }
            good.setCall(false);
        }
    }

    //给套餐里每个商品加上是否催菜的状态
    private void setPackageGoodIsCall(Good good) {
        // The opposite direction: the package's flag overwrites the flag on every inner good. A
        // package with a null tag list is skipped.
        if (good.getIsPackage() == 1 && good.getPackageTagList() != null) {
            for (PackageTag tag : good.getPackageTagList()) {
                for (Good mgood : tag.getGoodList()) {
                    mgood.setCall(good.isCall());
                }
            }
        }
    }

    /**
     * Returns null for a null list, and otherwise a new list holding only the selected items in
     * group order.
     */
    private List<Flavor.FlavorItem> getAllFlavorItem(List<Flavor> list) {
        if (list == null) {
            return null;
        }
        List<Flavor.FlavorItem> flavorItems = new ArrayList<>();
        for (Flavor flavor : list) {
            for (Flavor.FlavorItem flavorItem : flavor.getSelectedItemList()) {
                if (flavorItem.isSelected()) {
                    flavorItems.add(flavorItem);
                }
            }
        }
        return flavorItems;
    }

    /**
     * Holds the views of a normal row. jinWatcher records the weight watcher attached by the
     * latest bind so the next bind can remove it.
     */
    class ShopCarViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_food_name;
        private LinearLayout tv_reduce, tv_add;
        private EditText tv_food_sum;
        private RecyclerView rv_kouwei;
        private LinearLayout ll_add_kouwei, ll_kouwei;
        private View v_bar;
        private TextView tv_package_tag;
        private RecyclerView rv_package_good;
        private View v_sp;
        private ImageView iv_zi_tag;
        private LinearLayout ll_wait, ll_jin, ll_sum, ll_delete;
        private EditText tv_food_jin;
        private ImageView ll_wait_img;
        private TextView tv_food_jin_util;
        private TextView tv_price;
        private TextWatcher jinWatcher;

        public ShopCarViewHolder(View itemView) {
            super(itemView);
            tv_food_name = itemView.findViewById(R.id.tv_food_name);
            tv_reduce = itemView.findViewById(R.id.tv_reduce);
            tv_food_sum = itemView.findViewById(R.id.tv_food_sum);
            tv_add = itemView.findViewById(R.id.tv_add);
            rv_kouwei = itemView.findViewById(R.id.rv_kouwei);
            ll_add_kouwei = itemView.findViewById(R.id.ll_add_kouwei);
            ll_kouwei = itemView.findViewById(R.id.ll_kouwei);
            v_bar = itemView.findViewById(R.id.v_bar);
            ll_wait = itemView.findViewById(R.id.ll_wait);
            ll_jin = itemView.findViewById(R.id.ll_jin);
            ll_delete = itemView.findViewById(R.id.ll_delete);
            tv_food_jin = itemView.findViewById(R.id.tv_food_jin);
            tv_food_jin_util = itemView.findViewById(R.id.tv_food_jin_util);
            tv_price = itemView.findViewById(R.id.tv_price);
            ll_sum = itemView.findViewById(R.id.ll_sum);
            rv_package_good = itemView.findViewById(R.id.rv_package_good);
            tv_package_tag = itemView.findViewById(R.id.tv_package_tag);
            iv_zi_tag = itemView.findViewById(R.id.iv_zi_tag);
            v_sp = itemView.findViewById(R.id.v_sp);
            ll_wait_img = itemView.findViewById(R.id.ll_wait_img);
            // Attached once when the holder is created, so it outlives binds. For that reason it
            // looks up the good by getAdapterPosition when the text changes rather than capturing
            // one.
            tv_food_sum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    Good good = goodList.get(getAdapterPosition());
                    //加减按钮引起的文本变化不再重复处理
                    if (isAddOrSubClick) {
                        isAddOrSubClick = false;
                        return;
                    }
                    // formatNum is given the package flag, the type and Inventory.getNum for the
                    // good, and its result becomes the order quantity. The click listener then
                    // hears through the delayed message, using the layout position.
                    double num = StringUtils.formatNum(s,
                            good.getIsPackage(), good.getType(), Inventory.getNum(good));
                    good.setOrderNum(num);
                    if (onChangeListener != null) {
                        onChangeListener.onChange(goodList);
                    }
                    sendDataDelay(getLayoutPosition(), String.valueOf(good.getOrderNum()));
                }
            });
        }
    }

    /**
     * Serves both dropped-good rows and the trailing clear row. The bind shows either normalLayout
     * or ll_clear.
     */
    private class DroppedGoodHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView price;
        public TextView status;
        public Button clear;
        public LinearLayout ll_clear, normalLayout;

        public DroppedGoodHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            status = itemView.findViewById(R.id.status);
            normalLayout = itemView.findViewById(com.wanxingrowth.pos.R.id.ll_normal);
            clear = itemView.findViewById(R.id.bt_end);
            ll_clear = itemView.findViewById(R.id.ll_clear);
            // Does nothing unless an onClearListener has been set.
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != onClearListener) {
                        onClearListener.onClearDroppedGoods();
                    }
                }
            });
        }
    }

    /**
     * Among goods that are not packages, only flavored count goods (type 0) can match. The match
     * is a different row object with the same id and an equal flavor selection. Every other case
     * returns null, and packages go to packageInShopCar.
     */
    public Good isExistenceInShaopCar(Good good) {
        if (good.getIsPackage() == 0) {
            if (good.getIsFlavor() && good.getType() == 0) {
                for (int i = 0; i < goodList.size(); i++) {
                    if (goodList.get(i) != good && good.getId() == goodList.get(i).getId()) {
                        if (isEqualFlavor(good.getSelectFlavor(), goodList.get(i).getSelectFlavor())) {
                            return goodList.get(i);
                        }
                    }
                }
            }
            return null;
        } else {
            return packageInShopCar(good);
        }
    }

    /**
     * Two null lists are equal and one null list is not. Otherwise each pair of groups sharing a
     * flavor id must have equal item selections. Groups present in only one list are ignored, so
     * [A] and [A, B] compare equal when A matches.
     */
    private boolean isEqualFlavor(List<Flavor> origin, List<Flavor> newFlavor) {
        if (origin == null && newFlavor == null) {
            return true;
        } else if (origin == null && newFlavor != null) {
            return false;
        } else if (origin != null && newFlavor == null) {
            return false;
        }
        for (Flavor flavor : origin) {
            for (Flavor newF : newFlavor) {
                if (flavor.getId() == newF.getId()) {
                    if (!isEqualFlavorItem(flavor.getSelectedItemList(), newF.getSelectedItemList())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Items are paired by name and must agree on their selected flag. Items present in only one
     * list are ignored.
     */
    private boolean isEqualFlavorItem(List<Flavor.FlavorItem> origin, List<Flavor.FlavorItem> newFlavor) {
        if (origin == null && newFlavor == null) {
            return true;
        } else if (origin == null && newFlavor != null) {
            return false;
        } else if (origin != null && newFlavor == null) {
            return false;
        }
        for (Flavor.FlavorItem item : origin) {
            for (Flavor.FlavorItem newf : newFlavor) {
                if (!item.getItemName().equals(newf.getItemName())) {
                    continue;
                } else {
                    if (item.isSelected() != newf.isSelected()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 购物车当中是否有相同的套餐
     *
     * @param good
     * @return
     */
    public Good packageInShopCar(Good good) {
        // Looks for another package row with the same id and the same number of tags whose goods
        // match tag by tag in order. The first such row is returned. If a compared tag has a
        // different number of goods, null is returned at once and later rows are not examined.
        if (good.getIsPackage() == 1) {
            int count = 0;
            int countTag = 0;
            for (Good mGood : goodList) {
                if (mGood == good) {
                    continue;
                }
                // Reset for each candidate row, so a row matches only when every one of its own
                // tags matched.
                countTag = 0;
                if (mGood.getIsPackage() == 1 && good.getId() == mGood.getId()) {
                    if (mGood.getPackageTagList().size() == good.getPackageTagList().size()) {
                        for (int i = 0; i < mGood.getPackageTagList().size(); i++) {
                            List<PackageTag> originTag = mGood.getPackageTagList();
                            List<PackageTag> newTag = good.getPackageTagList();
                            if (originTag.get(i).getGoodList().size() != newTag.get(i).getGoodList().size()) {
                                //分组内商品数量不同，直接认为是不同套餐
                                return null;
                            }
                            if (equalGoodList(originTag.get(i).getGoodList(), newTag.get(i).getGoodList())) {
                                countTag++;
                            }
                        }
                    }
                    if (countTag == mGood.getPackageTagList().size()) {
                        return mGood;
                    }
                } else {
                    count++;
                }
            }
            if (count == goodList.size()) {
                return null;
            }
        }
        return null;
    }

    /**
     * 判断两个商品列表是否相同
     *
     * @param origin 原始商品列表（已存在购物车）
     * @param newGood 需要新加入的商品
     * @return
     */
    public boolean equalGoodList(List<Good> origin, List<Good> newGood) {
        // Counts pairs with the same id and order quantity, and for flavored goods also an equal
        // flavor selection. The lists are equal when the count reaches origin's size. Example:
        // [A×1, B×2] against [A×1, B×2] counts 2 and is equal; against [A×1, B×1] it counts 1 and
        // is not.
        int repeatSize = 0;
        for (Good good : origin) {
            for (Good newG : newGood) {
                if (good.getId() == newG.getId() && good.getOrderNum() == newG.getOrderNum()) {
                    if (good.getIsFlavor()) {
                        if (isEqualFlavor(good.getSelectFlavor(), newG.getSelectFlavor())) {
                            repeatSize++;
                        }
                    } else {
                        repeatSize++;
                    }
                }
            }
        }
        if (repeatSize == origin.size()) {
            return true;
        }
        return false;
    }

    /**
     * Clears every pending message before posting, so only the last edit made within two seconds
     * is delivered. Example: typing "1" then "12" quickly sends one onNumChange with "12". The
     * handler is shared by all rows, so an edit in one row also cancels another row's pending
     * message. Without a click listener, nothing is scheduled.
     */
    private void sendDataDelay(int position, String s) {
        if (null != onShopCarClickListener) {
            handler.removeCallbacksAndMessages(null);
            Message message = new Message();
            message.obj = s;
            message.arg1 = position;
            handler.sendMessageDelayed(message, 2000);
        }
    }
}
