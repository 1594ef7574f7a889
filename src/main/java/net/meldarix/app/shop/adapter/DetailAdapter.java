/*
 * Binds an order's line items (ReturnDish) into list rows of four kinds and turns taps on those
 * rows into numbered callbacks. getView picks a row kind through getItemViewType and hands off to
 * one builder per kind, and the two dish builders share initHolderView for first-time wiring and
 * refreshShow for each bind. refreshPostion marks one row as selected, and refreshShow then opens
 * that row's operation bar through showOperation. Some operations call ItemClickBack at once.
 * Others open a "more" panel through setMoreStatus, which stores the adapter-wide option that the
 * quantity watcher, the add button and the confirm button later read. Edited quantity, discount
 * and reason are written back into the shared ReturnDish objects before the callback fires, and
 * setRefeshData must have supplied the order before the present or discount items are tapped.
 */
package net.meldarix.app.shop.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Cause;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.utils.StringUtils;
import net.meldarix.app.shop.widget.OperationItemView;

public class DetailAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * The adapter's own list of row references, filled by the constructor and by setRefeshData.
     * Later changes to the caller's list are not shown until setRefeshData runs again. The
     * ReturnDish objects themselves are shared, so need_num, item_num, discount_num and the reason
     * set here are visible to the callback receiver, which looks the item up by the position it is
     * given.
     */
    private ArrayList<ReturnDish> returnDishes = new ArrayList<ReturnDish>();
    /**
     * Set only through setTagOrderOut. When true, refreshShow hides the status icon and shows the
     * line total in its place.
     */
    private boolean isOut = false;// 是否是外卖
    /**
     * Assigned only by setRefeshData and read by showNoRuleCouponHint when the present or discount
     * item is tapped.
     */
    private Order mOrder;
    /**
     * 选择的位置
     */
    private int selectPostion;
    /**
     * 回调
     */
    private ItemClickBack callBack;
    /**
     * 原因
     */
    private List<Cause> caList;

    /**
     * Copies the given items into the adapter and starts with no row selected and no option
     * chosen. The callback may be null, because every call to it is guarded.
     */
    public DetailAdapter(Activity activity, List<ReturnDish> detailFoods, ItemClickBack callBack) {
        returnDishes.addAll(detailFoods);
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mActivity = activity;
        this.option = 0;
        this.selectPostion = -1;
        this.callBack = callBack;
        caList = SQLManager.getInstance().queryReturnDishCause();
    }

    /**
     * Replaces every row and resets both option and the selection, so no row stays expanded or
     * keeps a half-finished panel after the data changes. This is the only place that sets mOrder.
     */
    public void setRefeshData(ArrayList<ReturnDish> mDetailFoods, Order order) {
        this.mOrder = order;
        returnDishes.clear();
        returnDishes.addAll(mDetailFoods);
        this.option = 0;
        this.selectPostion = -1;
        notifyDataSetChanged();
    }

    /**
     * 刷新选择位置
     *
     * @param position
     */
    public void refreshPostion(int position) {
        // Opens the operation bar of one row and closes any other on the next redraw. Passing -1
        // closes them all.
        this.selectPostion = position;
        notifyDataSetChanged();
    }

    //四种type
    private static final int ITEM_TAG = 0;//tag
    /**
     * getItemViewType returns 0 to 3 from these, which matches the count of four that
     * getViewTypeCount reports.
     */
    private static final int ITEM_GOOD_TAG = 1;//分组tag
    private static final int ITEM_FLAVOR = 2;
    private static final int ITEM_ITEM = 3;
    private static final int ITEM_NUM = 4;

    @Override
    public int getCount() {
        return returnDishes.size();
    }

    @Override
    public Object getItem(int position) {
        return returnDishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order. One of the three fixed goodIds wins first, then
        // GOOD_TAG status, then a non-empty flavor list. A group-tag row that also carries flavors
        // is therefore still drawn as ITEM_GOOD_TAG, and an item whose flavor list is null or
        // empty is drawn as a plain dish.
        ReturnDish returnDish = returnDishes.get(position);
        String name = returnDish.getGoodId();
        int type;
        if (returnDish != null) {
            if ("-10010".equals(name) || "-10011".equals(name) || "-10012".equals(name)) {
                type = ITEM_TAG;
            } else if (returnDish.getGoodStatus() == ReturnDish.GOOD_TAG) {
                type = ITEM_GOOD_TAG;
            } else if (returnDish.getFlavor() != null && returnDish.getFlavor().size() > 0) {
                type = ITEM_FLAVOR;
            } else {
                type = ITEM_ITEM;
            }
        } else {
            type = ITEM_ITEM;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ListView hands back a convertView only for the same view type, so each builder can
        // safely cast getTag() to its own holder class.
        int type = getItemViewType(position);
        View view = null;
        if (type == ITEM_TAG) {
            view = showDiscountTag(position, convertView, parent);
        } else if (type == ITEM_GOOD_TAG) {
            view = showGoodTag(position, convertView, parent);
        } else if (type == ITEM_FLAVOR) {
            view = showGoodAndFlavor(position, convertView, parent);
        } else {
            view = showGood(position, convertView, parent);
        }
        return view;
    }

    //---------- 打折view
    @NonNull
    private View showDiscountTag(final int position, View convertView, ViewGroup parent) {
        // Draws the rows whose goodId is one of the three fixed ids. Ids -10010 and -10011 show
        // the tappable tag with detail_name1 or detail_name2 and hide both subtotals. Id -10012
        // hides the tag and shows the item subtotal. Each visibility is reset on every bind,
        // because a recycled view may come from a row with a different id.
        View itemView;
        TagViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TagViewHolder();
            itemView = mInflater.inflate(R.layout.item_detail_tag_tag, parent, false);

            viewHolder.tag_ll = (LinearLayout) itemView.findViewById(R.id.tag_ll);
            viewHolder.tag_tv = (TextView) itemView.findViewById(R.id.tag_tv);
            viewHolder.subtotal_tv = (TextView) itemView.findViewById(R.id.subtotal_tv);
            viewHolder.subtotal2_tv = (TextView) itemView.findViewById(R.id.subtotal2_tv);

            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (TagViewHolder) convertView.getTag();
        }

        String id = returnDishes.get(position).getGoodId();
        if ("-10010".equals(id)) {
            if (viewHolder.tag_ll.getVisibility() == View.GONE) {
                viewHolder.tag_ll.setVisibility(View.VISIBLE);
            }
            if (viewHolder.subtotal_tv.getVisibility() == View.VISIBLE) {
                viewHolder.subtotal_tv.setVisibility(View.GONE);
            }
            if (viewHolder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                viewHolder.subtotal2_tv.setVisibility(View.GONE);
            }
            if (viewHolder.tag_ll.getVisibility() == View.VISIBLE) {
                viewHolder.tag_tv.setText(mActivity.getString(R.string.detail_name1));
            }
        } else if ("-10011".equals(id)) {
            if (viewHolder.tag_ll.getVisibility() == View.GONE) {
                viewHolder.tag_ll.setVisibility(View.VISIBLE);
            }
            if (viewHolder.subtotal_tv.getVisibility() == View.VISIBLE) {
                viewHolder.subtotal_tv.setVisibility(View.GONE);
            }
            if (viewHolder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                viewHolder.subtotal2_tv.setVisibility(View.GONE);
            }
            if (viewHolder.tag_ll.getVisibility() == View.VISIBLE) {
                viewHolder.tag_tv.setText(mActivity.getString(R.string.detail_name2));
            }
        } else if ("-10012".equals(id)) {
            if (viewHolder.tag_ll.getVisibility() == View.VISIBLE) {
                viewHolder.tag_ll.setVisibility(View.GONE);
            }
            if (viewHolder.subtotal_tv.getVisibility() == View.GONE) {
                viewHolder.subtotal_tv.setVisibility(View.VISIBLE);
            }
            // The second subtotal is shown only for a positive attrTotal. A value of 3.5 shows
            // price_zyhq formatted with 3.5, and a value of 0 hides the line.
            if (returnDishes.get(position).getAttrTotal() > 0) {
                if (viewHolder.subtotal2_tv.getVisibility() == View.GONE) {
                    viewHolder.subtotal2_tv.setVisibility(View.VISIBLE);
                }
                if (viewHolder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                    viewHolder.subtotal2_tv.setText(mActivity.getString(R.string.price_zyhq, returnDishes.get(position).getAttrTotal()));
                }
            } else {
                if (viewHolder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                    viewHolder.subtotal2_tv.setVisibility(View.GONE);
                }
            }
            if (viewHolder.subtotal_tv.getVisibility() == View.VISIBLE) {
                viewHolder.subtotal_tv.setText(mActivity.getString(R.string.subtotal_price, returnDishes.get(position).getItemTotal()));
            }
        }

        // The click listener is attached only while the tag is visible, which covers ids -10010
        // and -10011. Each of these opens an information dialog whose button only dismisses it.
        if (viewHolder.tag_ll.getVisibility() == View.VISIBLE) {
            viewHolder.tag_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read again at click time, because the listener is built during the
                    // bind and the view may since have been reused.
                    String id = returnDishes.get(position).getGoodId();

                    if ("-10010".equals(id)) {
                        //无优惠
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.hint_info_title)
                                .setMessage(R.string.hint_nodiscount)
                                .setCancelable(true)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else if ("-10011".equals(id)) {
                        //折扣
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.hint_info_title)
                                .setMessage(R.string.hint_discount)
                                .setCancelable(true)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                }
            });
        }
        return itemView;
    }


    //----------商品和对应的口味

    @NonNull
    private View showGoodAndFlavor(final int position, View convertView, ViewGroup parent) {

        // Reuses the dish holder setup and adds the horizontal flavor strip. The FlavorAdapter and
        // its layout manager are built anew on every bind, so a recycled row never keeps the
        // flavors of its previous item.
        View itemView;
        ViewFlavorHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewFlavorHolder(position);
            itemView = mInflater.inflate(R.layout.item_detail_flavor, parent, false);
            initHolderView(viewHolder, itemView, position);

            viewHolder.linearFalor = (LinearLayout) itemView.findViewById(R.id.linear_flavor);
            viewHolder.recyclerFlavor = (RecyclerView) itemView.findViewById(R.id.recycler_flavor);

            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewFlavorHolder) convertView.getTag();
            // The listeners made in initHolderView read viewHolder.position when they are clicked.
            // Without this update, a recycled row would act on the item it showed before.
            viewHolder.position = position;
        }

        //刷新show
        final ReturnDish returnDish = returnDishes.get(position);
        refreshShow(viewHolder, returnDish);

        //口味
        if (viewHolder.linearFalor != null) {
            viewHolder.linearFalor.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            viewHolder.recyclerFlavor.setLayoutManager(layoutManager);
            FlavorAdapter adapter = new FlavorAdapter(mActivity, returnDish.getFlavor());
            viewHolder.recyclerFlavor.setAdapter(adapter);
        }
        return itemView;
    }

    //---------- 套餐、分组view
    @NonNull
    private View showGoodTag(final int position, View convertView, ViewGroup parent) {
        // Group-tag rows show only the item name. They have no operation bar, which matches
        // showOperation returning early for GOOD_TAG.
        View itemView;
        ViewTagHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewTagHolder();
            itemView = mInflater.inflate(R.layout.item_detail_tag, parent, false);

            viewHolder.textName = (TextView) itemView.findViewById(R.id.text_tagName);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewTagHolder) convertView.getTag();
        }
        //刷新show
        ReturnDish returnDish = returnDishes.get(position);

        if (viewHolder != null && viewHolder.textName != null) {
            viewHolder.textName.setText(returnDish.getName());
        }
        return itemView;
    }

    //----------商品 view
    @NonNull
    private View showGood(final int position, View convertView, ViewGroup parent) {

        // Plain dish rows, which use the same setup and refresh as flavored rows but without the
        // flavor strip.
        View itemView;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder(position);
            itemView = mInflater.inflate(R.layout.item_detail, parent, false);
            initHolderView(viewHolder, itemView, position);

            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.position = position;
        }

        //刷新show
        final ReturnDish returnDish = returnDishes.get(position);
        refreshShow(viewHolder, returnDish);
        return itemView;
    }

    private class ViewTagHolder {
        private TextView textName;
    }


    /**
     * Extends ViewHolder so that initHolderView, refreshShow and showOperation accept flavored
     * rows unchanged.
     */
    private class ViewFlavorHolder extends ViewHolder {

        private LinearLayout linearFalor;
        private RecyclerView recyclerFlavor;

        //构造
        public ViewFlavorHolder(int position) {
            super(position);
        }
    }

    /**
     * One holder per inflated dish row. Every listener is attached once, when the row is inflated,
     * and reads position when it fires.
     */
    private class ViewHolder {
        protected TextView textName, textPrice, textOldPrice, textNum, textTotal;
        protected ImageView imageStatus;
        protected RelativeLayout linearItem;
        protected LinearLayout linearOperation, linearMore;
        protected OperationItemView waitItemView;
        protected OperationItemView turnItemView;
        protected OperationItemView hurryItemView;
        protected OperationItemView retreatItemView;
        protected OperationItemView serveItemView;
        protected OperationItemView presentItemView;
        protected OperationItemView discountItemView;
        protected OperationItemView nopresenttItemView;
        protected OperationItemView changeOrderView;

        //more
        protected TextView textMoreTitle;
        protected EditText textMoreNum;
        protected TextView textMoreCancel, textMoreConfirm;
        protected EditText editDiscount;
        protected Spinner spinnerReason;
        protected LinearLayout linearChangeNum;
        protected ImageView imageSub;
        protected ImageView imageAdd;

        /**
         * Updated on each rebind of a recycled view. It is the index that callbacks report and
         * that listeners use to look up returnDishes.
         */
        protected int position;

        public ViewHolder(int position) {
            this.position = position;
        }
    }

    /**
     * 填充操作框
     *
     * @param returnDish
     */
    private void showOperation(final ViewHolder viewHolder, ReturnDish returnDish) {
        // Decides which operation items appear for the item's status. isTurn stays true until the
        // first item is marked with setFirst(true). In status 0 or 3, if no item has been marked,
        // the callback gets type 10. For example, status 0 with isServe 1 on a package child shows
        // no operation item, so itemClick(10, position) fires.
        boolean isTurn = true;
        // The holder may be recycled, so every item is hidden first. changeOrderView is left
        // visible by default, and only status 3 hides it again.
        goneAllItem(viewHolder);

        if (returnDish.getGoodStatus() == ReturnDish.GOOD_TAG) {
            return;
        }
        //0 保存无状态，1 等菜，2 退菜，3 赠菜，4 退单 ;
        if (returnDish.getStatus() == 0) {
            if (returnDish.getIsServe() == 0) {
                setItemVis(viewHolder.serveItemView, View.VISIBLE);
                viewHolder.serveItemView.setFirst(true);
                isTurn = false;
            }
            if (returnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE_CHILD) {
                setItemVis(viewHolder.presentItemView, View.VISIBLE);
                setItemVis(viewHolder.turnItemView, View.VISIBLE);
                setItemVis(viewHolder.retreatItemView, View.VISIBLE);
                setItemVis(viewHolder.discountItemView, View.VISIBLE);
                if (isTurn) {
                    isTurn = false;
                    viewHolder.presentItemView.setFirst(true);
                }
            }
            // The hurry item appears only for unserved dishes. It becomes the first item only when
            // neither the serve item nor presentItemView took that mark.
            if (returnDish.getIsServe() == 0) {
                setItemVis(viewHolder.hurryItemView, View.VISIBLE);
                if (isTurn) {
                    isTurn = false;
                    viewHolder.hurryItemView.setFirst(true);
                }

            }
            if (isTurn && callBack != null) {
                callBack.itemClick(10, viewHolder.position);
            }
        } else if (returnDish.getStatus() == 1) {// 等菜
            // In status 1 the wait item is always shown and marked first, and the type-10 callback
            // is never sent.
            setItemVis(viewHolder.waitItemView, View.VISIBLE);
            viewHolder.waitItemView.setFirst(true);
            if (returnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE_CHILD) {
                setItemVis(viewHolder.presentItemView, View.VISIBLE);
                setItemVis(viewHolder.turnItemView, View.VISIBLE);
                setItemVis(viewHolder.retreatItemView, View.VISIBLE);
                setItemVis(viewHolder.discountItemView, View.VISIBLE);
            }
        } else if (returnDish.getStatus() == 2 || returnDish.getStatus() == 4) {// 2 退菜，4 退单
            // Items in status 2 and 4 offer only the retreat item, and only when isRefund is 1 and
            // the item is not a package child. No item is marked first and no type-10 callback is
            // sent.
            if (returnDish.getIsRefund() == 1 && returnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE_CHILD) {
                setItemVis(viewHolder.retreatItemView, View.VISIBLE);
            }
        } else if (returnDish.getStatus() == 3) {// 已经赠送的菜品
            // Items already presented cannot have their quantity changed, and they offer
            // nopresenttItemView in place of present, turn, retreat and discount.
            setItemVis(viewHolder.changeOrderView, View.GONE);

            if (returnDish.getIsServe() == 0) {
                setItemVis(viewHolder.serveItemView, View.VISIBLE);
                viewHolder.serveItemView.setFirst(true);
                isTurn = false;
            }
            if (returnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE_CHILD) {
                //套餐子菜品不能赠送
                setItemVis(viewHolder.nopresenttItemView, View.VISIBLE);
                if (isTurn) {
                    isTurn = false;
                    viewHolder.nopresenttItemView.setFirst(true);
                }
            }
            if (returnDish.getIsServe() == 0) {
                setItemVis(viewHolder.hurryItemView, View.VISIBLE);
                if (isTurn) {
                    isTurn = false;
                    viewHolder.hurryItemView.setFirst(true);
                }
            }
            if (isTurn && callBack != null) {
                callBack.itemClick(10, viewHolder.position);
            }
        }
    }

    /**
     * 隐藏所有操作项目
     *
     * @param viewHolder
     */
    private void goneAllItem(final ViewHolder viewHolder) {
        setItemVis(viewHolder.waitItemView, View.GONE);
        setItemVis(viewHolder.turnItemView, View.GONE);
        setItemVis(viewHolder.hurryItemView, View.GONE);
        setItemVis(viewHolder.retreatItemView, View.GONE);
        setItemVis(viewHolder.serveItemView, View.GONE);
        setItemVis(viewHolder.presentItemView, View.GONE);
        setItemVis(viewHolder.discountItemView, View.GONE);
        setItemVis(viewHolder.nopresenttItemView, View.GONE);
        setItemVis(viewHolder.changeOrderView, View.VISIBLE);
    }

    /**
     * Skips null views, so callers can pass any holder field without checking it first.
     */
    private void setItemVis(View child, int visiable) {
        if (child != null) {
            child.setVisibility(visiable);
        }
    }

    /**
     * 修改更多布局信息
     *
     * @param viewHolder
     * @param option
     */
    private void setMoreStatus(final ViewHolder viewHolder, final int option) {
        // Stores option in the adapter-wide field, so the panel opened last decides how the
        // quantity watcher, the add button and confirm behave for every row. Setting option also
        // swaps the operation bar for the more panel.
        this.option = option;
        if (viewHolder.linearOperation != null) {
            viewHolder.linearOperation.setVisibility(View.GONE);
        }

        if (viewHolder.linearMore != null) {
            viewHolder.linearMore.setVisibility(View.VISIBLE);
        }

        String title = "";

        // The setStatusShow arguments are, in order, the quantity row, the discount box, the
        // reason spinner and the cancel button. Option 4 shows quantity and reason. Options 5, 7
        // and 11 show quantity and cancel, with the discount box INVISIBLE so its space is kept.
        // Option 8 shows only the discount box and cancel. Any other option leaves the title
        // empty.
        if (option == 4) {
            title = mActivity.getString(R.string.edit_retreat);
            setStatusShow(viewHolder, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        } else if (option == 5) {
            title = mActivity.getString(R.string.edit_present);
            setStatusShow(viewHolder, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE);
        } else if (option == 8) {
            title = mActivity.getString(R.string.edit_discount);
            setStatusShow(viewHolder, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
        } else if (option == 7) {
            title = mActivity.getString(R.string.edit_nopresent);
            setStatusShow(viewHolder, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE);
        } else if (option == 11) {
            title = "改量";
            setStatusShow(viewHolder, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE);
        }
        if (viewHolder.textMoreTitle != null) {
            viewHolder.textMoreTitle.setText(title);
        }
    }

    /**
     * Returns the list index of the cause with the given id, or 0 when no cause matches or the
     * list is null or empty. With cause ids 3, 7 and 9, id 7 gives 1, and both id 5 and id 3 give
     * 0.
     */
    private int getReasonName(int id) {
        int postion = 0;
        for (int i = 0; i < (caList != null ? caList.size() : 0); i++) {
            if (id == caList.get(i).getId()) {
                postion = i;
                break;
            }
        }
        return postion;
    }

    private void setStatusShow(final ViewHolder viewHolder, int changeNum, int discount, int reason, int cancel) {
        if (viewHolder != null) {
            setItemVis(viewHolder.linearChangeNum, changeNum);

            setItemVis(viewHolder.textMoreCancel, cancel);
            setItemVis(viewHolder.editDiscount, discount);
            setItemVis(viewHolder.spinnerReason, reason);
        }
    }

    /**
     * 选择类型
     */
    private int option;

    /**
     * 初始化holderview
     */
    private void initHolderView(final ViewHolder viewHolder, View itemView, final int position) {
        // Runs only when a dish row is first inflated. It finds every view, sets the fixed titles,
        // and attaches listeners that capture the holder rather than the position, so one set of
        // listeners serves every item the row later shows.
        if (viewHolder != null) {
            viewHolder.textName = (TextView) itemView.findViewById(R.id.text_name);

            viewHolder.textPrice = (TextView) itemView.findViewById(R.id.text_price);

            viewHolder.textOldPrice = (TextView) itemView.findViewById(R.id.text_old_price);

            viewHolder.textNum = (TextView) itemView.findViewById(R.id.text_num);

            viewHolder.imageStatus = (ImageView) itemView.findViewById(R.id.image_status);

            viewHolder.linearItem = (RelativeLayout) itemView.findViewById(R.id.linear_item);

            viewHolder.linearOperation = (LinearLayout) itemView.findViewById(R.id.linear_operation);
            viewHolder.linearMore = (LinearLayout) itemView.findViewById(R.id.linear_more);

            viewHolder.textTotal = (TextView) itemView.findViewById(R.id.text_total);
            viewHolder.waitItemView = (OperationItemView) itemView.findViewById(R.id.item_wait);
            viewHolder.turnItemView = (OperationItemView) itemView.findViewById(R.id.item_turn);
            viewHolder.hurryItemView = (OperationItemView) itemView.findViewById(R.id.item_hurry);
            viewHolder.retreatItemView = (OperationItemView) itemView.findViewById(R.id.item_retreat);
            viewHolder.serveItemView = (OperationItemView) itemView.findViewById(R.id.item_serve);
            viewHolder.presentItemView = (OperationItemView) itemView.findViewById(R.id.item_present);
            viewHolder.discountItemView = (OperationItemView) itemView.findViewById(R.id.item_discount);
            viewHolder.nopresenttItemView = (OperationItemView) itemView.findViewById(R.id.item_nopresent);
            viewHolder.changeOrderView = (OperationItemView) itemView.findViewById(R.id.item_changeOrder);
            //更多
            viewHolder.textMoreTitle = (TextView) itemView.findViewById(R.id.text_more_title);
            viewHolder.textMoreNum = (EditText) itemView.findViewById(R.id.text_more_num);
            viewHolder.textMoreCancel = (TextView) itemView.findViewById(R.id.text_more_cancel);

            viewHolder.textMoreConfirm = (TextView) itemView.findViewById(R.id.text_more_confirm);
            viewHolder.editDiscount = (EditText) itemView.findViewById(R.id.edit_more_discount);

            viewHolder.spinnerReason = (Spinner) itemView.findViewById(R.id.spinner_more_reason);

            viewHolder.linearChangeNum = (LinearLayout) itemView.findViewById(R.id.linear_more_changenum);
            viewHolder.imageSub = (ImageView) itemView.findViewById(R.id.image_more_sub);
            viewHolder.imageAdd = (ImageView) itemView.findViewById(R.id.image_more_add);

            // Strikes through the pre-discount price that refreshShow fills in.
            viewHolder.textOldPrice.getPaint().setAntiAlias(true);
            viewHolder.textOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            viewHolder.waitItemView.setTitleText(R.string.edit_wait);
            viewHolder.turnItemView.setTitleText(R.string.edit_turn);
            viewHolder.hurryItemView.setTitleText(R.string.edit_hurry);
            viewHolder.retreatItemView.setTitleText(R.string.edit_retreat);
            viewHolder.serveItemView.setTitleText(R.string.edit_serve);
            viewHolder.presentItemView.setTitleText(R.string.edit_present);
            viewHolder.discountItemView.setTitleText(R.string.edit_discount);
            viewHolder.nopresenttItemView.setTitleText(R.string.edit_nopresent);
            viewHolder.changeOrderView.setTitleText("改量");

            //-------------初始化操作
            //等菜
            viewHolder.waitItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Items that report straight to the callback lock the quantity box, because no
                    // amount is edited for them. The types sent are 3 for wait, 2 for turn, 6 for
                    // hurry and 1 for serve.
                    viewHolder.textMoreNum.setEnabled(false);

                    if (callBack != null) {
                        callBack.itemClick(3, viewHolder.position);
                    }
                }
            });

            viewHolder.turnItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewHolder.textMoreNum.setEnabled(false);
                    if (callBack != null) {
                        callBack.itemClick(2, viewHolder.position);
                    }
                }
            });

            viewHolder.hurryItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewHolder.textMoreNum.setEnabled(false);
                    if (callBack != null) {
                        callBack.itemClick(6, viewHolder.position);
                    }
                }
            });

            viewHolder.retreatItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retreat lets the quantity be edited except for whole packages, opens panel
                    // 4, and preselects the item's saved reason. getReasonName always returns an
                    // index within the list, or 0.
                    viewHolder.textMoreNum.setEnabled(returnDishes.get(viewHolder.position).getGoodStatus() != ReturnDish.GOOD_PACKAGE);
                    setMoreStatus(viewHolder, 4);
                    int name = getReasonName(returnDishes.get(viewHolder.position).getReasonId());
                    CommonUtil.debug("退菜", "原因---" + name);
                    if (name < caList.size()) {
                        viewHolder.spinnerReason.setSelection(name);
                    }
                }
            });

            viewHolder.serveItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewHolder.textMoreNum.setEnabled(false);
                    if (callBack != null) {
                        callBack.itemClick(1, viewHolder.position);
                    }
                }
            });

            viewHolder.changeOrderView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Pre-fills the box with the current item_num and opens panel 11 directly,
                    // without the order checks in showNoRuleCouponHint.
                    viewHolder.textMoreNum.setEnabled(returnDishes.get(viewHolder.position).getGoodStatus() != ReturnDish.GOOD_PACKAGE);
                    viewHolder.textMoreNum.setText(DoubleUtils.removeZero(returnDishes.get(viewHolder.position).getItem_num()));
                    noRuleCouponHintHandle("改量", viewHolder);
                }
            });

            viewHolder.presentItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewHolder.textMoreNum.setEnabled(true);
                    // Present and discount both pass through showNoRuleCouponHint, so the order's
                    // sharing and special status may trigger a confirmation dialog first.
                    showNoRuleCouponHint("赠品", viewHolder);
                }
            });

            viewHolder.discountItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewHolder.textMoreNum.setEnabled(false);
                    // A non-package item with goodId "0" and type 2 cannot be discounted and gets
                    // a toast instead. Every other item goes on to panel 8.
                    if (ReturnDish.GOOD_PACKAGE != returnDishes.get(viewHolder.position).getGoodStatus()
                            && "0".equals(returnDishes.get(viewHolder.position).getGoodId())
                            && returnDishes.get(viewHolder.position).getType() == 2) {
                        CommonUtil.showToast(mActivity.getString(R.string.str_coustom_not_dic));
                    } else {
                        showNoRuleCouponHint("折扣", viewHolder);
                    }
                }
            });

            viewHolder.nopresenttItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewHolder.textMoreNum.setEnabled(false);
                    setMoreStatus(viewHolder, 7);
                }
            });

            // Each inflated row gets its own spinner adapter, but all of them show the same cause
            // list.
            ArrayAdapter<Cause> adapter = new ArrayAdapter<Cause>(mActivity, R.layout.case_item, caList);
            adapter.setDropDownViewResource(R.layout.casedown_item);
            viewHolder.spinnerReason.setAdapter(adapter);

            viewHolder.linearMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 消费点击事件
                }
            });

            // Recomputes need_num from the typed text after every change. The refreshShow setText
            // calls also fire this watcher, so need_num is recomputed on every bind as well.
            viewHolder.textMoreNum.addTextChangedListener(new TextWatcher() {//监听数量的变化

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The item's full quantity is passed to formatNum as the last argument only
                    // while option is 4. Otherwise null is passed.
                    double total = Double.parseDouble(returnDishes.get(viewHolder.position).getItem_num());
                    Double temp = null;
                    if (returnDishes.get(viewHolder.position) != null) {
                        if (option == 4) {
                            temp = total;
                        }
                    }
                    // formatNum receives 1 for whole packages and 0 for everything else, together
                    // with the item type. Its result is stored as text, so the Double's string
                    // form becomes the new need_num.
                    Double money = StringUtils.formatNum(s, returnDishes.get(viewHolder.position).getGoodStatus() == ReturnDish.GOOD_PACKAGE ? 1 : 0
                            , returnDishes.get(viewHolder.position).getType()
                            , temp);
                    returnDishes.get(viewHolder.position).setNeed_num(money + "");
                }
            });

            viewHolder.imageSub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (returnDishes.get(viewHolder.position) != null) {

                        // Lowers need_num by one and floors it at 0. For example, 2.5 becomes 1.5,
                        // and 0.5 becomes 0 with the box showing "0". setText fires the watcher
                        // first, and then the line below overwrites need_num with num.
                        double num = Double.valueOf(returnDishes.get(viewHolder.position).getNeed_num());
                        num = DoubleUtils.subDouble(num, 1);
                        if (num <= 0) {
                            num = 0;
                            viewHolder.textMoreNum.setText("0");
                        } else {
                            viewHolder.textMoreNum.setText(DoubleUtils.removeZero(num));
                        }

                        returnDishes.get(viewHolder.position).setNeed_num(num + "");
                    }
                }
            });

            viewHolder.imageAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (returnDishes.get(viewHolder.position) != null) {

                        // Raises need_num by one. Outside option 11, the result is capped at
                        // item_num, so with item_num 3 a value of 2.5 becomes 3. Any result of
                        // 10000 or more is set to 9999.99, so in option 11 a value of 9999.5
                        // becomes 9999.99.
                        double num = Double.valueOf(returnDishes.get(viewHolder.position).getNeed_num());
                        double maxNum = Double.parseDouble(returnDishes.get(viewHolder.position).getItem_num());
                        num = DoubleUtils.addDouble(num, 1);
                        if (option != 11) {
                            if (num >= maxNum) {
                                num = maxNum;
                            }
                        }

                        if (num >= 10000) {
                            num = 9999.99;
                            viewHolder.textMoreNum.setText("9999.99");
                        } else {
                            viewHolder.textMoreNum.setText(DoubleUtils.removeZero(num));
                        }

                        returnDishes.get(viewHolder.position).setNeed_num(num + "");
                    }
                }
            });

            // Cancel only reports type 9. Closing the panel is left to the callback receiver.
            viewHolder.textMoreCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.itemClick(9, viewHolder.position);
                    }
                }
            });

            viewHolder.textMoreConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The selected cause is saved on the item whatever the option is, even when
                    // the spinner is hidden. For option 4 that saved cause is the chosen reason.
                    Cause cause = (Cause) viewHolder.spinnerReason.getSelectedItem();
                    if (cause != null) {
                        String reasonStr = cause.getReasonName();
                        int reasonId = cause.getId();
                        returnDishes.get(viewHolder.position).setReturnReason(reasonStr);
                        returnDishes.get(viewHolder.position).setReasonId(reasonId);
                    }
                    // The discount must be non-empty and no more than 100. The "0" prefix makes
                    // "120" parse as 120, so it is rejected and the box is cleared, while "85" is
                    // stored as discount_num before the callback fires. The panel stays open after
                    // either error toast.
                    if (option == 8) {
                        String discount = viewHolder.editDiscount.getText().toString();
                        if (TextUtils.isEmpty(discount)) {
                            //折扣
                            CommonUtil.showToast(mActivity, mActivity.getString(R.string.check_dishdiscount_et));
                        } else if (Double.parseDouble("0" + discount) > 100) {
                            viewHolder.editDiscount.setText("");
                            CommonUtil.showToast(mActivity, mActivity.getString(R.string.check_discount_max));
                        } else {
                            returnDishes.get(viewHolder.position).setDiscount_num(discount);
                            if (callBack != null) {
                                callBack.itemClick(option, viewHolder.position);
                            }
                        }
                    } else if (option == 11) {
                        // A quantity change writes the typed text directly as the new item
                        // quantity before calling back, so the caller reads the updated item_num.
                        // An empty amount is not stored and does not call back, so the panel stays open.
                        String num = viewHolder.textMoreNum.getText().toString().trim();
                        if (!TextUtils.isEmpty(num)) {
                            returnDishes.get(viewHolder.position).setItem_num(num);
                            if (callBack != null) {
                                callBack.itemClick(option, viewHolder.position);
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.itemClick(option, viewHolder.position);
                        }
                    }
                }
            });
        }
    }

    /**
     * 是否提示无品牌规则折扣
     *
     * @param keyStr
     * @param viewHolder
     */
    private void showNoRuleCouponHint(final String keyStr, final ViewHolder viewHolder) {
        // Checks the order before opening the present or discount panel. A sharingStatus of 0
        // shows one notice, and otherwise an isSpecialOrder of 1 shows another. Pressing OK goes
        // on to noRuleCouponHintHandle. Because the dialogs can be cancelled, dismissing one with
        // back leaves the panel closed.
        if (mActivity == null) {
            return;
        }

        if (mOrder.getSharingStatus() == 0) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.hint_str)
                    .setMessage(R.string.coupon_select_order_operating)
                    .setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            noRuleCouponHintHandle(keyStr, viewHolder);
                        }
                    }).create().show();

        } else if (mOrder.getIsSpecialOrder() == 1) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.hint_str)
                    .setMessage(R.string.coupon_select_order_member_special)
                    .setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            noRuleCouponHintHandle(keyStr, viewHolder);
                        }
                    }).create().show();
        } else {
            noRuleCouponHintHandle(keyStr, viewHolder);
        }
    }

    /**
     * 繼續處理
     *
     * @param keyStr
     * @param viewHolder
     */
    @SuppressLint("SetTextI18n")
    private void noRuleCouponHintHandle(String keyStr, ViewHolder viewHolder) {
        // Maps the key text to a panel option. Any other key does nothing.
        switch (keyStr) {
            case "赠品":
                setMoreStatus(viewHolder, 5);
                break;
            case "折扣":
                setMoreStatus(viewHolder, 8);
                // An itemDiscount of 100 leaves the box empty. Any other value, such as 85,
                // pre-fills "85" for editing.
                int brandDiscount = returnDishes.get(viewHolder.position).getItemDiscount();
                if (brandDiscount == 100) {
                    viewHolder.editDiscount.setText("");
                } else {
                    viewHolder.editDiscount.setText("" + returnDishes.get(viewHolder.position).getItemDiscount());
                }
                break;
            case "改量":
                setMoreStatus(viewHolder, 11);
                break;
        }
    }

    /**
     * 刷新
     */
    private void refreshShow(final ViewHolder viewHolder, ReturnDish returnDish) {
        // Package children are indented by 10 px and drawn on a grey background. Every other item
        // is reset to no indent and white, because recycled views keep their old padding and
        // color.
        if (returnDish.getGoodStatus() == ReturnDish.GOOD_PACKAGE_CHILD) {
            viewHolder.textName.setPadding(10, 0, 0, 0);
            if (viewHolder != null && viewHolder.textName != null) {
                viewHolder.textName.setText(returnDish.getName());
            }
            if (viewHolder != null && viewHolder.linearItem != null) {
                viewHolder.linearItem.setBackgroundColor(Color.parseColor("#F5F5F5"));
            }
        } else {
            viewHolder.textName.setPadding(0, 0, 0, 0);
            if (viewHolder != null && viewHolder.textName != null) {
                viewHolder.textName.setText(returnDish.getName());
            }
            if (viewHolder != null && viewHolder.linearItem != null) {
                viewHolder.linearItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

        if (viewHolder != null && viewHolder.textPrice != null) {
            viewHolder.textPrice.setText(getPrice(returnDish));
        }

        if (viewHolder != null && viewHolder.textNum != null) {
            viewHolder.textNum.setText(DoubleUtils.removeZero(returnDish.getItem_num()) + returnDish.getItem_unit());
        }

        // Dine-in rows show a status icon chosen by status. In status 0 the icon also depends on
        // isServe. Takeaway rows swap the icon for the two-decimal line total.
        if (!isOut) {
            if (viewHolder != null && viewHolder.textPrice != null) {
                viewHolder.textPrice.setText(getPrice(returnDish));
            }
            if (viewHolder != null && viewHolder.imageStatus != null) {
                if (returnDish.getStatus() == 1) {
                    viewHolder.imageStatus.setImageResource(R.mipmap.status_wait);
                } else if (returnDish.getStatus() == 2) {
                    viewHolder.imageStatus.setImageResource(R.mipmap.status_retreat);
                } else if (returnDish.getStatus() == 4) {
                    viewHolder.imageStatus.setImageResource(R.mipmap.status_refund);
                } else if (returnDish.getStatus() == 3) {
                    viewHolder.imageStatus.setImageResource(R.mipmap.status_present);
                } else if (returnDish.getStatus() == 0) {
                    if (returnDish.getIsServe() == 1) {
                        viewHolder.imageStatus.setImageResource(R.mipmap.status_served);
                    } else {
                        viewHolder.imageStatus.setImageResource(R.mipmap.status_no);
                    }
                }
            }
        } else {
            if (viewHolder != null && viewHolder.textPrice != null) {
                viewHolder.textPrice.setText(getPrice(returnDish));
            }

            if (viewHolder != null && viewHolder.textTotal != null) {
                viewHolder.imageStatus.setVisibility(View.GONE);
                viewHolder.textTotal.setVisibility(View.VISIBLE);
                viewHolder.textTotal.setText(DoubleUtils.getTwoSize(returnDish.getItemTotal()));
            }
        }

        // Only the selected row shows its operation bar. Every other row collapses both panels, so
        // an open more panel closes whenever the list redraws.
        if (viewHolder != null && viewHolder.linearOperation != null) {
            if (viewHolder.position == selectPostion) {
                viewHolder.linearOperation.setVisibility(View.VISIBLE);
                viewHolder.linearMore.setVisibility(View.GONE);
                showOperation(viewHolder, returnDish);
            } else {
                viewHolder.linearOperation.setVisibility(View.GONE);
                viewHolder.linearMore.setVisibility(View.GONE);
            }
        }

        // Preselects the item's saved reason, or the first cause when none matches.
        int name = getReasonName(returnDish.getReasonId());
        if (name < caList.size() || (viewHolder != null && viewHolder.spinnerReason != null)) {
            viewHolder.spinnerReason.setSelection(name);
        }

        // For type 1 items, need_num is reset to the full item_num on every bind. For other types
        // it is reset only when it parses to 0, so "0" with item_num "3" becomes "3", and a value
        // already edited is kept.
        if (returnDish.getType() == 1) {
            returnDish.setNeed_num(returnDish.getItem_num());
            viewHolder.textMoreNum.setText(DoubleUtils.removeZero(returnDish.getNeed_num()));
        } else {
            if (Double.parseDouble(returnDish.getNeed_num()) == 0) {
                returnDish.setNeed_num("" + returnDish.getItem_num());
            }
            viewHolder.textMoreNum.setText(DoubleUtils.removeZero(returnDish.getNeed_num()));
        }

        // Clears any typed but unconfirmed discount on each redraw, both in the box and on the
        // item.
        viewHolder.editDiscount.setText("");
        returnDish.setDiscount_num("");

        //退菜 退单 赠菜不显示折扣 是有优惠的才显示
        if (returnDish.getItemDiscount() != 100 && returnDish.getStatus() != 4 && returnDish.getStatus() != 2
                && returnDish.getStatus() != 3) {
            viewHolder.textOldPrice.setVisibility(View.VISIBLE);
            double mDishtotal = Double.parseDouble("0" + returnDish.getItemPrice()) + getFlavorPrice(returnDish.getFlavor());
            mDishtotal = mDishtotal * Double.parseDouble("0" + returnDish.getItem_num());
            viewHolder.textOldPrice.setText(String.format("%.2f", mDishtotal));
            viewHolder.textPrice.setTextColor(mActivity.getResources().getColor(R.color.color_0E9D58));
        } else {
            viewHolder.textPrice.setTextColor(mActivity.getResources().getColor(R.color.color_706F6F));
            viewHolder.textOldPrice.setVisibility(View.GONE);
        }

    }

    /**
     * 菜品总价
     *
     * @param returnDish
     * @return
     */
    private String getPrice(ReturnDish returnDish) {
        // Items already presented show a price of "0". Every other item shows itemTotal at two
        // decimals.
        if (returnDish.getStatus() == 3) {
            return "0";
        }
        return DoubleUtils.getTwoSize(returnDish.getItemTotal());
    }

    /**
     * 计算口味
     */
    private double getFlavorPrice(List<Flavor.FlavorItem> flavorItems) {
        // Adds only positive flavor prices, so flavors priced 2, -1 and 0.5 add 2.5. A null or
        // empty list gives 0.
        double flavorPrice = 0;
        if (flavorItems != null && flavorItems.size() > 0) {
            for (Flavor.FlavorItem flavor : flavorItems) {
                if (flavor.getPrice() > 0) {
                    flavorPrice += flavor.getPrice();
                }
            }
        }
        return flavorPrice;
    }

    /**
     * 点击更多
     */
    public interface ItemClickBack {

        /**
         * type is one of the codes sent above: 1, 2, 3, 6, 9 or 10 directly, or the panel option
         * (4, 5, 7, 8 or 11) from confirm. position indexes this adapter's rows.
         */
        void itemClick(int type, int position);
    }

    /**
     * 设置所有的为外卖订单
     */
    public void setTagOrderOut(boolean isOut) {
        // Does not call notifyDataSetChanged, so the change shows only once rows are next bound.
        this.isOut = isOut;
    }
}
