/*
 * Shows estimate-clear goods as tiles in a RecyclerView and reports taps to an Es listener through
 * tagClick. getItemViewType returns a layout id as the view type. Plain goods, and group or
 * package goods with no estimate-cleared member, use the single-good tile. Goods with at least one
 * cleared member use the group tile, which lists the cleared members' names. For packages,
 * getItemViewType also loads package tags from SQLManager and stores them on the good, where
 * setShowsStandardGood reads them during binding.
 */
package net.meldarix.app.shop.estimateclear.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.utils.CommonUtil;

public class EstimateClearGoodAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own list, filled with addAll, so later adds or removes on the caller's list
     * object are not seen until setRefreshData.
     */
    private List<Good> mGoodList = new ArrayList<>();
    private Context mContext;
    /**
     * May be null; taps then only log or do nothing.
     */
    private Es mTagListener;

    public EstimateClearGoodAdapter(Context context, List<Good> goodList, Es tagListener) {
        mContext = context;
        mTagListener = tagListener;
        mGoodList.clear();
        if (goodList != null) {
            mGoodList.addAll(goodList);
        }
    }

    /**
     * 初始商品数据
     */
    public void setRefreshData(List<Good> goodList) {
        // Clears before adding, so a null argument empties the grid; every row is then redrawn.
        mGoodList.clear();
        if (goodList != null) {
            mGoodList.addAll(goodList);
        }
        //更新数据
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mGoodList == null ? 0 : mGoodList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType; any other value inflates the
        // group tile.
        if (viewType == R.layout.item_estimate_clear_good) {
            return new GoodViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_estimate_clear_good, parent, false));
        } else {
            return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_estimate_clear_group, parent, false));
        }
    }

    static class GoodViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRl;
        private TextView mUpTv;
        private TextView mDownTv;
        private View mUpLeftV;
        private View mUpRightV;

        public GoodViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            mRl = view.findViewById(R.id.rl);
            mUpTv = view.findViewById(R.id.up_tv);
            mDownTv = view.findViewById(R.id.down_tv);
            mUpLeftV = view.findViewById(R.id.up_left_v);
            mUpRightV = view.findViewById(R.id.up_right_v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GoodViewHolder) {
            final GoodViewHolder typeHolder = (GoodViewHolder) holder;
            // A null entry is logged and the holder is left unbound, so it shows whatever it last
            // displayed.
            final Good good = mGoodList.get(position);
            if (good == null) {
                CommonUtil.debug("123===", "估清界面获得商品数据为null");
                return;
            }
            //商品状态
            setShowGood(typeHolder, good, position);
            //估清事件
            setEvent(typeHolder, good);
        } else if (holder instanceof GroupViewHolder) {
            //统一规格类型的商品
            final GroupViewHolder standardTypeHolder = (GroupViewHolder) holder;
            final Good good = mGoodList.get(position);
            if (good == null) {
                CommonUtil.debug("123===", "估清界面获得商品数据为null");
                return;
            }
            //显示商品的不同状态
            setShowsStandardGood(standardTypeHolder, good);
            //设置事件
            setStandardEvent(position, standardTypeHolder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Good good = mGoodList.get(position);
        int type = getGoodType(good);
        // Type 0 goods always use the single-good tile, without checking any members.
        if (type == 0) {
            return R.layout.item_estimate_clear_good;
        }
        boolean result = false;
        // For a spec group, the group tile is chosen as soon as one spec good has status 1; for
        // example, specs with statuses 0, 1, 0 give the group tile.
        if (getGoodType(good) == 1) {
            //有一个估清的
            for (Good g : mGoodList.get(position).getNormsGoods()) {
                if (g.getStatus() == 1) {
                    result = true;
                    break;
                }
            }
        } else {
            // The database is queried on every call and the tags are attached to the good; only
            // the first tag's goods are checked.
            List<PackageTag> packageTag = SQLManager.getInstance().queryPackageTagsBypackageId(good.getId());
            good.setPackageTagList(packageTag);
            if (packageTag.size() > 0) {
                for (Good g : packageTag.get(0).getGoodList()) {
                    if (g.getStatus() == 1) {
                        result = true;
                        break;
                    }
                }
            }
        }
        if (result) {
            return R.layout.item_estimate_clear_group;
        } else {
            return R.layout.item_estimate_clear_good;
        }
    }

    // 0 一般商品 1 规格组合 2 套餐商品
    private int getGoodType(Good good) {
        // Type 1 needs isGroup 1 and a non-empty spec list. A group with no specs falls through,
        // and counts as a package only with isPackage 1 and type 2, otherwise as 0.
        if (good.getIsGroup() == 1 && good.getNormsGoods() != null && good.getNormsGoods().size() > 0) {
            return 1;
        } else if (good.getIsPackage() == 1 && good.getType() == 2) {
            return 2;
        } else {
            return 0;
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRl;
        private TextView goodName;
        private TextView groupName;

        public GroupViewHolder(View view) {
            super(view);
            mRl = view.findViewById(R.id.rl);
            goodName = view.findViewById(R.id.good_name);
            groupName = view.findViewById(R.id.group_name);
        }
    }

    /**
     * 统一规格商品的事件
     */
    private void setStandardEvent(final int position, final GroupViewHolder holder) {
        // position is captured at bind time and looked up again on click; the tap always reports
        // true, whatever the member statuses are.
        holder.mRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTagListener == null) return;
                mTagListener.tagClick(true, mGoodList.get(position));
            }
        });
    }


    /**
     * 统一规格(套餐)类型状态切换
     */
    private void setShowsStandardGood(GroupViewHolder holder, Good good) {
        holder.goodName.setText(good.getGoodsName());
        // The text is rebuilt from "(" on every bind, so a reused holder does not keep earlier
        // names.
        holder.groupName.setText("(");
        if (getGoodType(good) == 1) {
            int i = 0;
            for (int j = 0; j < good.getNormsGoods().size(); j++) {
                //选择估清的商品(status = 1)
                Good g = good.getNormsGoods().get(j);
                if (g.getStatus() == 1) {
                    i++;
                    String name = g.getGoodsName();
                    // Keeps the text between the last '(' and the final character, so
                    // "Noodles(Large)" gives "Large".
                    name = name.substring(name.lastIndexOf("(") + 1, name.length() - 1);
                    // The separator is written before every name except the first.
                    if (i != 1) {
                        holder.groupName.append("、");
                    }
                    holder.groupName.append(name);
                }
            }
        } else {
            int j = 0;
            // Reads the tags stored by getItemViewType and only the first tag's goods; with no
            // tags the text stays "()".
            for (int i = 0; good.getPackageTagList() != null && good.getPackageTagList().size() > 0 &&
                    i < good.getPackageTagList().get(0).getGoodList().size(); i++) {
                Good g = good.getPackageTagList().get(0).getGoodList().get(i);
                if (g.getStatus() == 1) {
                    j++;
                    String name = g.getGoodsName();
                    name = name.substring(name.lastIndexOf("(") + 1, name.length() - 1);
                    if (j != 1) {
                        holder.groupName.append("、");
                    }
                    holder.groupName.append(name);
                }
            }
        }
        holder.groupName.append(")");
        String groupText = holder.groupName.getText().toString();
        // Font size shrinks with text length. "(Large、Small)" has 13 characters and keeps size 15;
        // 15 characters give 12; more than 20 give 9.
        if (groupText.length() > 20) {
            holder.groupName.setTextSize(9);
        } else if (groupText.length() > 18) {
            holder.groupName.setTextSize(10);
        } else if (groupText.length() > 16) {
            holder.groupName.setTextSize(11);
        } else if (groupText.length() > 14) {
            holder.groupName.setTextSize(12);
        } else if (groupText.length() > 13) {
            holder.groupName.setTextSize(13);
        } else {
            holder.groupName.setTextSize(15);
        }
    }

    /**
     * 设置事件
     */
    private void setEvent(final GoodViewHolder holder, final Good good) {
        holder.mRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTagListener == null) {
                    CommonUtil.debug("123===", "未调用----setTagClick()方法");
                    return;
                }
                // Status 0 reports true, status 1 reports false, and any other status only logs.
                if (good.getStatus() == 0) {
                    mTagListener.tagClick(true, good);
                } else if (1 == good.getStatus()) {
                    mTagListener.tagClick(false, good);
                } else if (-1 == good.getStatus()) {
                    CommonUtil.debug("123===", "估清界面--》商品状态：为删除状态，没有做处理");
                } else {
                    CommonUtil.debug("123===", "估清界面--》商品状态：为其他" + good.getStatus() + "状态，没有做处理");
                }
            }
        });
    }

    /**
     * 统一判断商品的状态
     */
    private void setShowGood(final GoodViewHolder holder, Good good, int position) {
        // Each handled branch sets lines, background colour, sizes and texts, because holders are
        // reused. Status -1 and other values only log and leave the tile as a previous bind set
        // it.
        if (good.getStatus() == 0) {
            //剩余状态
            isShowLine(holder, false);
            // The background must be a GradientDrawable in the layout, or the cast throws. The
            // drawable is mutated so each tile keeps its own colour.
            GradientDrawable drawable = (GradientDrawable) holder.mRl.getBackground().mutate();
            drawable.setColor(mContext.getResources().getColor(R.color.white));
            holder.mUpTv.setTextSize(16);
            holder.mUpTv.setTextColor(mContext.getResources().getColor(R.color.color_4C4C4C));
            holder.mUpTv.setText(good.getGoodsName());
            holder.mDownTv.setTextColor(mContext.getResources().getColor(R.color.color_4C4C4C));
            //当为规格商品时显示价格(￥3|￥5)
            if (good.getIsGroup() == 1) {
                // Cleared first because the prices below are appended. For example, prices 3 and 5
                // give "¥3|¥5".
                holder.mDownTv.setText("");
                if (good.getNormsGoods() != null) {
                    for (int i = 0; i < good.getNormsGoods().size(); i++) {
                        Good g = good.getNormsGoods().get(i);
                        if (i != 0) {
                            holder.mDownTv.append("|");
                        }
                        holder.mDownTv.append("¥" + g.getPrice());
                    }
                }
            } else {
                //非规格商品显示保留两位小数的价格
                holder.mDownTv.setText(mContext.getString(R.string.price_dot2, good.getPrice()));
            }
        } else if (1 == good.getStatus()) {
            //估清状态
            isShowLine(holder, true);
            // The cleared tile gets a dark background, a large "估清" label and the good's name
            // underneath.
            GradientDrawable drawable = (GradientDrawable) holder.mRl.getBackground().mutate();
            drawable.setColor(mContext.getResources().getColor(R.color.black_77));
            holder.mUpTv.setTextSize(23);
            holder.mUpTv.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.mUpTv.setText("估清");
            holder.mDownTv.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.mDownTv.setText(good.getGoodsName());
        } else if (-1 == good.getStatus()) {
            //-1为删除的状态，没有做处理
            CommonUtil.debug("123===", "估清界面--》商品状态：为删除状态，没有做处理");
        } else {
            //记录商品其他的状态值
            CommonUtil.debug("123===", "估清界面--》商品状态：为其他" + good.getStatus() + "状态，没有做处理");
        }
    }

    /**
     * Shows or hides both side lines together; true is passed for estimate-cleared tiles, and the
     * setters run only when at least one line differs from the target.
     */
    private void isShowLine(GoodViewHolder holder, boolean visibility) {
        if (visibility) {
            if (View.GONE == holder.mUpLeftV.getVisibility() ||
                    View.GONE == holder.mUpRightV.getVisibility()) {
                holder.mUpLeftV.setVisibility(View.VISIBLE);
                holder.mUpRightV.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.mUpLeftV.getVisibility() == View.VISIBLE ||
                    holder.mUpRightV.getVisibility() == View.VISIBLE) {
                holder.mUpLeftV.setVisibility(View.GONE);
                holder.mUpRightV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tap listener: isEstimate is true for status-0 goods and for group tiles, and false for
     * status-1 goods.
     */
    public interface Es {
        void tagClick(boolean isEstimate, Good good);
    }
}
