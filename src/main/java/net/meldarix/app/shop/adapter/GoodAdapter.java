/*
 * Shows a list of goods in a RecyclerView, either as image cards or as text-only tiles, chosen by
 * a global picture switch read from UserInfoManager. The adapter keeps its own copies of the goods
 * list, a price-override list and two maps keyed by good id; setRefeashData replaces them and
 * redraws every row. Binding works out the price text, the sold-out state and the tag icons, then
 * showOrdered marks selected goods and their order counts. Clicks on goods that are not sold out
 * go to OnClickGoodListener along with the count view, and image loads are cleared when a row is
 * recycled.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * Uses the layout resource id as the view type, so one adapter can serve both row layouts.
 */
public class GoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows shown, one per position; getItemCount reads its size.
     */
    private List<Good> mGoodList = new ArrayList<>();
    /**
     * Price overrides: any entry here whose id matches a shown good, or a spec of a group,
     * replaces that price.
     */
    private List<Good> mGoods = new ArrayList<>();
    private List<Good> shopCars = new ArrayList<>();
    private Context mContext;
    private OnClickGoodListener onClickGoodListener;

    /**
     * Cell width in pixels, used for the row width and for the square image (width minus 10).
     */
    private int mWidth;

    /**
     * Goods marked as selected, keyed by good id; a key match alone shows tvSelected.
     */
    private Map<Integer, Good> orderedData = new HashMap<>();
    /**
     * Goods with order counts, keyed by good id; the value's getOrderNum drives the count badge.
     */
    private Map<Integer, Good> unOrderedData = new HashMap<>();

    /**
     * Copies every list and map into fields owned by the adapter (a shallow copy, so the Good
     * objects are shared), so later changes to the caller's collections do not reach the rows
     * until setRefeashData is called.
     */
    public GoodAdapter(Context context,
                       List<Good> mGoodList,
                       List<Good> mGoods,
                       List<Good> shopCars,
                       int width,
                       Map<Integer, Good> orderedData,
                       Map<Integer, Good> unOrderedData) {
        this.mContext = context;
        this.mWidth = width;
        // A null argument leaves the matching list empty rather than null, so binding never needs
        // a null check on the fields.
        if (mGoodList != null) {
            this.mGoodList.addAll(mGoodList);
        }
        if (mGoods != null) {
            this.mGoods.addAll(mGoods);
        }
        if (shopCars != null) {
            this.shopCars.addAll(shopCars);
        }
        // The maps start empty, so clear is a no-op here; a null map simply leaves them empty.
        this.orderedData.clear();
        if (orderedData != null)
            this.orderedData.putAll(orderedData);

        this.unOrderedData.clear();
        if (unOrderedData != null)
            this.unOrderedData.putAll(unOrderedData);
    }

    /**
     * Only one listener is kept; setting it again replaces it, and null turns click delivery off.
     */
    public void setOnClickGoodListener(OnClickGoodListener listener) {
        this.onClickGoodListener = listener;
    }

    /**
     * A null list keeps that list's previous contents, but a null map empties its map, so a caller
     * can refresh only the selection state by passing null lists.
     */
    public void setRefeashData(List<Good> mGoodList,
                               List<Good> mGoods,
                               List<Good> shopCars,
                               Map<Integer, Good> orderedData,
                               Map<Integer, Good> unOrderedData) {
        if (mGoodList != null) {
            this.mGoodList.clear();
            this.mGoodList.addAll(mGoodList);
        }
        if (mGoods != null) {
            this.mGoods.clear();
            this.mGoods.addAll(mGoods);
        }
        if (shopCars != null) {
            this.shopCars.clear();
            this.shopCars.addAll(shopCars);
        }
        this.orderedData.clear();
        if (orderedData != null)
            this.orderedData.putAll(orderedData);

        this.unOrderedData.clear();
        if (unOrderedData != null)
            this.unOrderedData.putAll(unOrderedData);
        // Rebinds every visible row, because positions, prices and badges may all have changed.
        notifyDataSetChanged();
    }

    /**
     * The view type comes from getItemViewType; any value other than the image layout id falls
     * back to the text-only layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == R.layout.item_good_have_image)
            return new GoodViewImageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_good_have_image, parent, false));
        else
            return new GoodViewNoImageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_good_no_image, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels a pending Glide load so a late image from the previous good cannot land in the
        // reused ImageView.
        if(holder instanceof GoodViewImageHolder) {
            ImageView image = ((GoodViewImageHolder) holder).ivGood;
            if (image != null) {
                Glide.with(mContext).clear(image);
            }
        }
    }

    /**
     * Both branches follow the same order: price text, order badge, sold-out state, tags, then the
     * click handler. Each branch sets every view it uses in both cases, so recycled rows carry no
     * stale state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof  GoodViewImageHolder) {
            // A null entry returns early, which leaves the recycled views showing whatever they
            // held before.
            final Good good = mGoodList.get(position);
            if(good == null) {
                return;
            }

            GoodViewImageHolder goodViewImageHolder = (GoodViewImageHolder) holder;

            //重置大小
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The outer padding of 5 on each side is why the image below is mWidth - 10 square;
            // for example, mWidth 200 gives a 190 x 190 image.
            goodViewImageHolder.llContent.setLayoutParams(lp);
            goodViewImageHolder.llContent.setPadding(5, 5, 5, 5);

            RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(mWidth - 10, mWidth - 10);
            goodViewImageHolder.ivGood.setLayoutParams(imageLp);
            // The sold-out overlay shares the image's size, so it covers exactly the picture.
            goodViewImageHolder.rlGuqing.setLayoutParams(imageLp);

            goodViewImageHolder.tvName.setText(good.getGoodsName());

            // Turns true once any spec of a group is on special, which colours the whole joined
            // price line.
            boolean isSpecial = false;

            //判断是不是套餐
            if (good.getIsGroup() == 1) {
                // Group goods list one price per spec, joined by "|"; two specs at 12.0 and 15.5
                // give "￥12.0|￥15.5".
                double remianPrice = 0.0;
                String norms = "";

                if (good.getNormsGoods() != null) {
                    for (Good v : good.getNormsGoods()) {
                        // Starts from the spec's normal price, swaps in the special price when
                        // flagged, and then lets a matching mGoods entry override both.
                        remianPrice = v.getPrice();
                        if(v.getIsSpecial() == 1){
                            remianPrice = v.getSpecialPrice();
                            isSpecial = true;
                        }

                        // The whole list is scanned with no break, so when ids repeat the last
                        // match wins.
                        if(mGoods != null){
                            for(Good m : mGoods){
                                if(v.getId() == m.getId()){
                                    remianPrice = m.getPrice();
                                }
                            }
                        }
                        norms += "|￥" + remianPrice;
                    }
                    // Drops the leading "|" left by the first append; with no specs the text stays
                    // empty.
                    if(norms.length() > 0)
                        norms = norms.substring(1);
                }
                if (isSpecial) {
                    goodViewImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_DB4436));
                } else {
                    goodViewImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_5B5857));
                }
                goodViewImageHolder.tvPrice.setText(norms);
            }else {
                // Same rule for a single good: the special price if flagged, then any mGoods
                // override. The colour still follows the special flag even when an override has
                // replaced the price.
                double price = good.getIsSpecial() == 1 ? good.getSpecialPrice() : good.getPrice();
                if(mGoods != null){
                    for(Good m : mGoods){
                        if(good.getId() == m.getId()){
                            price = m.getPrice();
                        }
                    }
                }
                goodViewImageHolder.tvPrice.setText("￥" + price);
                if (good.getIsSpecial() == 1) {
                    goodViewImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_DB4436));
                } else {
                    goodViewImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_5B5857));
                }
            }

            // Hidden first, then decided again by the package and type test further down.
            goodViewImageHolder.customGoodImg.setVisibility(View.GONE);

            // Must come after the holder is set up, since it drives tvSelected and tvSum on the
            // same holder.
            showOrdered(goodViewImageHolder, good);

            // Uses the same drawable as placeholder and error image, so a failed load looks the
            // same as one still pending. The override size comes from CommonUtil.dp2px applied to
            // mWidth.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.mipmap.ic_default_good)
                    .override(CommonUtil.dp2px(mContext, mWidth), CommonUtil.dp2px(mContext, mWidth))
                    .error(R.mipmap.ic_default_good)
                    .centerCrop();
            Glide.with(mContext)
                    .load(good.getImageName(Good.GOODIMAGE.MIDDLE))
                    .apply(options)
                    .into(goodViewImageHolder.ivGood);

            // A group counts as sold out only when every spec has status 1; for example, 3 specs
            // with 2 at status 1 stay available. A group with no specs falls back to its own
            // status.
            boolean isClear = false;
            if (good.getIsGroup() == 1 && good.getNormsGoods() != null && good.getNormsGoods().size() > 0) {
                int status = 0;
                for (Good v : good.getNormsGoods()) {
                    if (v.getStatus() == 1) {
                        status++;
                    }
                }
                if (status == good.getNormsGoods().size()) {
                    isClear = true;
                }
            } else {
                if (good.getStatus() == 1) {
                    isClear = true;
                }
            }
            // Sold-out cards show the overlay and hide both tags.
            if (isClear) {
                goodViewImageHolder.rlGuqing.setVisibility(View.VISIBLE);
                goodViewImageHolder.ivWeightTag.setVisibility(View.GONE);
                goodViewImageHolder.ivZiTag.setVisibility(View.GONE);

            } else {
                goodViewImageHolder.rlGuqing.setVisibility(View.GONE);
                // Self goods show the self tag in the first slot and the weight tag in the second.
                // Other goods move the weight icon into the first slot (ivZiTag) and leave the
                // second hidden.
                if (good.getIsSelf() == 1) {
                    goodViewImageHolder.ivZiTag.setVisibility(View.VISIBLE);
                    goodViewImageHolder.ivZiTag.setImageResource(R.mipmap.ic_zi_tag);
                    if (good.getIsPackage() == 0 && good.getType() == 1) {
                        goodViewImageHolder.ivWeightTag.setVisibility(View.VISIBLE);
                        goodViewImageHolder.ivWeightTag.setImageResource(R.mipmap.ic_weight_tag);
                    } else {
                        goodViewImageHolder.ivWeightTag.setVisibility(View.GONE);
                    }
                } else {
                    goodViewImageHolder.ivWeightTag.setVisibility(View.GONE);
                    if (good.getIsPackage() == 0 && good.getType() == 1) {
                        goodViewImageHolder.ivZiTag.setVisibility(View.VISIBLE);
                        goodViewImageHolder.ivZiTag.setImageResource(R.mipmap.ic_weight_tag);
                    } else {
                        goodViewImageHolder.ivZiTag.setVisibility(View.GONE);
                    }
                }
            }

            // Package 0 with type 2 shows the custom marker; package 0 with type 1 is what earns
            // the weight tag above.
            if(good.getIsPackage() == 0 && good.getType() == 2){
                goodViewImageHolder.customGoodImg.setVisibility(View.VISIBLE);
            }else {
                goodViewImageHolder.customGoodImg.setVisibility(View.GONE);
            }

            // Captured at bind time, so a sold-out state changed later takes effect only after a
            // rebind.
            final boolean finalIsClear = isClear;
            goodViewImageHolder.llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sold-out cards ignore taps; the listener receives the count view, presumably
                    // so the caller can update the badge.
                    if (finalIsClear) return;

                    if (onClickGoodListener != null) {
                        onClickGoodListener.onClick(goodViewImageHolder.tvSum, good);
                    }
                }
            });

        } else {
            // Any holder that is not an image card is cast here, which relies on
            // onCreateViewHolder creating only these two types.
            GoodViewNoImageHolder goodViewNoImageHolder = (GoodViewNoImageHolder) holder;

            // Text tiles are square, mWidth by mWidth, unlike image cards whose height wraps their
            // content.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth, mWidth);
            goodViewNoImageHolder.llContent.setLayoutParams(lp);
            goodViewNoImageHolder.llContent.setPadding(5, 5, 5, 5);

            // Layout params are set before the null check, so even a null entry gets the tile
            // size.
            final Good good = mGoodList.get(position);
            if (good == null) {
                return;
            }
            goodViewNoImageHolder.tvName.setText(good.getGoodsName());
            boolean isSpecial = false;
            double remianPrice = 0.0;

            // Same joined per-spec price rule as the image card, written as an explicit if/else
            // for the special price.
            if (good.getIsGroup() == 1) {
                String norms = "";
                if (good.getNormsGoods() != null) {
                    for (Good v : good.getNormsGoods()) {
                        if (v.getIsSpecial() == 1) {
                            remianPrice = v.getSpecialPrice();
                            isSpecial = true;
                        }else {
                            remianPrice = v.getPrice();
                        }
                        if(mGoods != null){
                            for(Good m : mGoods){
                                if(v.getId() == m.getId()){
                                    remianPrice = m.getPrice();
                                }
                            }
                        }
                        norms += "|￥" + remianPrice;
                    }
                    if(norms.length() > 0)
                        norms = norms.substring(1);
                }

                if (isSpecial) {
                    goodViewNoImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_DB4436));
                } else {
                    goodViewNoImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_5B5857));
                }
                goodViewNoImageHolder.tvPrice.setText(norms);
            } else {
                // Logs the name, special flag and id of each single good through CommonUtil.debug.
                CommonUtil.debug("LYB==="," name=== "+good.getGoodsName()+" IsSpecial=== "+good.getIsSpecial()+" id=== "+good.getId());
                double price = good.getIsSpecial() == 1 ? good.getSpecialPrice() : good.getPrice();
                if(mGoods != null){
                    for(Good m : mGoods){
                        if(good.getId() == m.getId()){
                            price = m.getPrice();
                        }
                    }
                }
                goodViewNoImageHolder.tvPrice.setText("￥" + price);
                if (good.getIsSpecial() == 1) {
                    goodViewNoImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_DB4436));
                } else {
                    goodViewNoImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_5B5857));
                }
            }

            // Called after the price colour is set; the sold-out block below may recolour the
            // price again.
            showOrdered(goodViewNoImageHolder, good);

            // Same sold-out rule as the image card: all specs at status 1 for a non-empty group,
            // otherwise the good's own status.
            boolean isClear = false;
            if (good.getIsGroup() == 1 && good.getNormsGoods() != null && good.getNormsGoods().size() > 0) {
                int status = 0;
                for (Good v : good.getNormsGoods()) {
                    if (v.getStatus() == 1) {
                        status++;
                    }
                }
                if (status == good.getNormsGoods().size()) {
                    isClear = true;
                }
            } else {
                if (good.getStatus() == 1) {
                    isClear = true;
                }
            }
            // Sold-out tiles switch to a dark background with a white name and a white price,
            // keeping the special colour for specials, and hide both tags.
            if (isClear) {
                goodViewNoImageHolder.rlContent.setBackgroundResource(R.color.black_77);
                goodViewNoImageHolder.tvGu.setVisibility(View.VISIBLE);
                goodViewNoImageHolder.tvName.setTextColor(Color.parseColor("#FFFFFF"));
                if (good.getIsSpecial() == 1) {
                    goodViewNoImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_DB4436));
                } else {
                    goodViewNoImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }
                goodViewNoImageHolder.ivZiTag.setVisibility(View.GONE);
                goodViewNoImageHolder.ivWeightTag.setVisibility(View.GONE);
            } else {
                // Available tiles restore the bordered background and normal text colours, since a
                // recycled tile may have been sold out before.
                goodViewNoImageHolder.rlContent.setBackgroundResource(R.drawable.bg_border);
                goodViewNoImageHolder.tvGu.setVisibility(View.GONE);
                goodViewNoImageHolder.tvName.setTextColor(Color.parseColor("#5B5857"));
                if (good.getIsSpecial() == 1) {
                    goodViewNoImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_DB4436));
                } else {
                    goodViewNoImageHolder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_5B5857));
                }
                // Same two-slot tag rule as the image card.
                if (good.getIsSelf() == 1) {
                    goodViewNoImageHolder.ivZiTag.setVisibility(View.VISIBLE);
                    goodViewNoImageHolder.ivZiTag.setImageResource(R.mipmap.ic_zi_tag);
                    if (good.getIsPackage() == 0 && good.getType() == 1) {
                        goodViewNoImageHolder.ivWeightTag.setVisibility(View.VISIBLE);
                        goodViewNoImageHolder.ivWeightTag.setImageResource(R.mipmap.ic_weight_tag);
                    } else {
                        goodViewNoImageHolder.ivWeightTag.setVisibility(View.GONE);
                    }
                } else {
                    goodViewNoImageHolder.ivWeightTag.setVisibility(View.GONE);
                    if (good.getIsPackage() == 0 && good.getType() == 1) {
                        goodViewNoImageHolder.ivZiTag.setVisibility(View.VISIBLE);
                        goodViewNoImageHolder.ivZiTag.setImageResource(R.mipmap.ic_weight_tag);
                    } else {
                        goodViewNoImageHolder.ivZiTag.setVisibility(View.GONE);
                    }
                }
            }

            final boolean finalIsClear = isClear;
            goodViewNoImageHolder.llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, so this guards against the list
                    // having shrunk since then.
                    if (position >= mGoodList.size()) return;
                    if (finalIsClear) return;
                    // Unlike the image card, this also rereads the good's status from the list at
                    // that position and fires only when it is 0, but it still passes the good
                    // captured at bind time.
                    if (mGoodList.get(position).getStatus() == 0) {
                        if (onClickGoodListener != null) {
                            onClickGoodListener.onClick(goodViewNoImageHolder.tvSum,good);
                        }
                    }
                }
            });

        }

    }


    /**
     * Row count always comes from the adapter's own copy, which only the constructor and
     * setRefeashData change.
     */
    @Override
    public int getItemCount() {
        return mGoodList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The picture switch is read for every position, so changing it takes effect only when
        // rows are rebound.
        if (UserInfoManager.getInstance().isOpenPic()) {
            return R.layout.item_good_have_image;
        } else {
            return R.layout.item_good_no_image;
        }
    }

    /**
     * Views of the text-only tile, looked up once per inflated layout.
     */
    class GoodViewNoImageHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivWeightTag;
        private ImageView ivZiTag;
        private TextView tvPrice;
        private TextView tvSum;
        private LinearLayout llContent;
        private RelativeLayout rlContent;
        private TextView tvGu;
        private TextView tvSelected;
        public GoodViewNoImageHolder(View view) {
            super(view);
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.ivWeightTag = (ImageView) view.findViewById(R.id.iv_weight_tag);
            this.ivZiTag = (ImageView) view.findViewById(R.id.iv_zi_tag);
            this.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            this.tvSum = (TextView) view.findViewById(R.id.tv_sum);
            this.llContent = (LinearLayout) view.findViewById(R.id.ll_content);
            this.rlContent = (RelativeLayout) view.findViewById(R.id.rl_c);
            this.tvGu = (TextView) view.findViewById(R.id.tv_gu);

            this.tvSelected = (TextView) view.findViewById(R.id.tv_selected);
        }
    }

    /**
     * Views of the image card; rlGuqing is the sold-out overlay sized to match ivGood.
     */
    class GoodViewImageHolder extends RecyclerView.ViewHolder {
        private ImageView ivGood;
        private TextView tvName;
        private ImageView ivWeightTag;
        private ImageView ivZiTag;
        private ImageView customGoodImg;
        private TextView tvPrice;
        private TextView tvSum;
        private LinearLayout llContent;
        private RelativeLayout rlGuqing;
        private TextView tvSelected;
        public GoodViewImageHolder(View view) {
            super(view);
            this.ivGood = (ImageView) view.findViewById(R.id.iv_good);
            this.ivWeightTag = (ImageView) view.findViewById(R.id.iv_weight_tag);
            this.ivZiTag = (ImageView) view.findViewById(R.id.iv_zi_tag);
            this.customGoodImg = (ImageView) view.findViewById(R.id.custom_good_img);
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            this.tvSum = (TextView) view.findViewById(R.id.tv_sum);
            this.llContent = (LinearLayout) view.findViewById(R.id.ll_content);
            this.rlGuqing = (RelativeLayout) view.findViewById(R.id.rl_guqing);
            this.tvSelected = (TextView) view.findViewById(R.id.tv_selected);
        }
    }

    /**
     * Receives the row's count view and the good that was tapped.
     */
    public interface OnClickGoodListener {
        void onClick(View view , Good good);
    }

    /**
     * Badge logic for image cards: tvSelected follows orderedData, and tvSum follows the count in
     * unOrderedData. INVISIBLE keeps each view's space, so the layout does not shift.
     */
    private void showOrdered(GoodViewImageHolder holder, Good good) {
        if (orderedData == null || orderedData.isEmpty() || !orderedData.containsKey(good.getId())) {
            holder.tvSelected.setVisibility(View.INVISIBLE);
        } else {
            holder.tvSelected.setVisibility(View.VISIBLE);
        }

        // A good with no entry, or with a count of 0 or less, hides the badge.
        if (unOrderedData == null || unOrderedData.isEmpty() || !unOrderedData.containsKey(good.getId())) {
            holder.tvSum.setVisibility(View.INVISIBLE);
        } else {
            Good orderGood = unOrderedData.get(good.getId());
            if (orderGood.getOrderNum() > 0) {
                // Counts above 99 use text size 10 so three digits fit; smaller counts use size
                // 13.
                if (orderGood.getOrderNum() > 99) {
                    holder.tvSum.setTextSize(10);
                } else {
                    holder.tvSum.setTextSize(13);
                }
                holder.tvSum.setVisibility(View.VISIBLE);

                // Whole-number counts are shown through String.valueOf with no formatting.
                if(orderGood.getOrderNum() == (int) orderGood.getOrderNum()){
                    holder.tvSum.setText(String.valueOf(orderGood.getOrderNum()));
                }else {
                    // Fractional counts are first formatted with the order_sum_two resource at
                    // size 10.
                    String numberTwo = mContext.getString(R.string.order_sum_two, orderGood.getOrderNum());
                    {
                        holder.tvSum.setTextSize(10);
                    }
                    // When the formatted text contains a dot, it is replaced by String.valueOf of
                    // the raw count, at size 14 if the formatted text ended in "0" and size 10
                    // otherwise. Without a dot, the formatted text is kept.
                    if (numberTwo.contains(".")) {
                        if (numberTwo.substring(numberTwo.length() - 1, numberTwo.length()).equals("0")) {
                            numberTwo = String.valueOf(orderGood.getOrderNum());
                            holder.tvSum.setTextSize(14);
                        }else {
                            numberTwo = String.valueOf(orderGood.getOrderNum());
                            holder.tvSum.setTextSize(10);
                        }
                    }
                    holder.tvSum.setText(numberTwo);
                }

            } else {
                holder.tvSum.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same selection and badge rules as the image card version, but whole counts go through the
     * order_sum resource at size 13, and there is no separate size step for counts above 99.
     */
    private void showOrdered(GoodViewNoImageHolder holder, Good good) {
        if (orderedData == null || orderedData.isEmpty() || !orderedData.containsKey(good.getId())) {
            holder.tvSelected.setVisibility(View.INVISIBLE);
        } else {
            holder.tvSelected.setVisibility(View.VISIBLE);
        }

        if (unOrderedData == null || unOrderedData.isEmpty() || !unOrderedData.containsKey(good.getId())) {
            holder.tvSum.setVisibility(View.INVISIBLE);
        } else {
            Good orderGood = unOrderedData.get(good.getId());
            if (orderGood.getOrderNum() > 0) {
                holder.tvSum.setVisibility(View.VISIBLE);
                if(orderGood.getOrderNum() == (int) orderGood.getOrderNum()){
                    holder.tvSum.setTextSize(13);
                    holder.tvSum.setText(mContext.getString(R.string.order_sum, orderGood.getOrderNum()));
                }else {
                    String numberTwo = mContext.getString(R.string.order_sum_two, orderGood.getOrderNum());
                    // If the formatted text ends in "0", the raw count is shown at size 13;
                    // otherwise it is shown at size 10. Formatted text without a dot is kept
                    // unchanged.
                    if (numberTwo.contains(".")) {
                        if (numberTwo.substring(numberTwo.length() - 1, numberTwo.length()).equals("0")) {
                            numberTwo = String.valueOf(orderGood.getOrderNum());
                            holder.tvSum.setTextSize(13);
                        }else {
                            numberTwo = String.valueOf(orderGood.getOrderNum());
                            holder.tvSum.setTextSize(10);;
                        }
                    }
                    holder.tvSum.setText(numberTwo);
                }
            } else {
                holder.tvSum.setVisibility(View.INVISIBLE);
            }
        }
    }
}
