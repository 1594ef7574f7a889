/*
 * Shows a list of brands, each row expanding into two nested lists of that brand's direct and
 * franchise shops, and tracks which shop is selected. Three indices hold the choice: the brand
 * row, plus a position in either the direct or the franchise list, with -1 meaning none.
 * filterData seeds them from the current shop in UserInfoManager, setLastPosition sets them
 * directly, and a tap in a nested list updates them and reports the ShopInfo. Each of these
 * changes ends in notifyDataSetChanged, so onBindViewHolder redraws every row from the stored
 * indices.
 */
package net.meldarix.app.shop.selectshoptask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Brand;
import net.meldarix.app.shop.entity.ShopInfo;
import net.meldarix.app.shop.manager.UserInfoManager;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.ShopViewHolder> {

    /**
     * The adapter's own list; incoming lists are copied in with addAll, never kept by reference.
     */
    private List<Brand> brandList;
    /**
     * Brand row drawn expanded on bind; -1 expands none.
     */
    private int lastParentPosition;
    /**
     * Index within the expanded brand's directs, paired with lastChildFPosition for franchises. A
     * click in one nested list sets the other's index to -1.
     */
    private int lastChildDPosition;
    private int lastChildFPosition;
    private Context mContext;
    /**
     * Receives the chosen ShopInfo; onSelect2Linstener gets only a brand row index when a header
     * is tapped.
     */
    private OnSelectListener onSelectLinstener;
    private OnSelect2Listener onSelect2Linstener;

    /**
     * Starts with no selection. A null list leaves the adapter empty and skips filterData.
     */
    public BrandAdapter(Context context, List<Brand> list) {
        this.brandList = new ArrayList<>();
        this.lastParentPosition = -1;
        this.lastChildDPosition = -1;
        this.lastChildFPosition = -1;
        this.mContext = context;
        if (list != null) {
            brandList.addAll(list);
            filterData();
        }
    }

    /**
     * Overwrites all three indices without checking them against brandList, then rebinds every
     * row.
     */
    public void setLastPosition(int parentP, int childDP, int childFP) {
        lastParentPosition = parentP;
        lastChildDPosition = childDP;
        lastChildFPosition = childFP;
        notifyDataSetChanged();
    }
    /**
     * A null list keeps the current brands but still rebinds. Otherwise the data is replaced and
     * the selection is re-seeded from the current shop.
     */
    public void refreshData(List<Brand> list){
        if (list != null) {
            brandList.clear();
            brandList.addAll(list);
            filterData();
        }
        notifyDataSetChanged();
    }

    /**
     * Scans brands in list order, checking directs before franchises within each brand, and stops
     * at the first shop whose id equals the current shop's. For example, a match at franchise 2 of
     * brand 1 sets lastParentPosition to 1 and lastChildFPosition to 2, leaving lastChildDPosition
     * unchanged. With no current shop or no match, all three indices keep their earlier values.
     */
    public void filterData() {
        ShopInfo shopInfo = UserInfoManager.getInstance().getmShopInfo();
        if (shopInfo != null) {
            for (int i = 0; i < brandList.size(); i++) {
                for (int j = 0; j < brandList.get(i).getDirects().size(); j++) {
                    if (shopInfo.getShopId().equals(brandList.get(i).getDirects().get(j).getShopId())) {
                        lastChildDPosition = j;
                        lastParentPosition = i;
                        // Returning here means that within one brand, a direct match wins over a
                        // franchise match.
                        return;
                    }
                }
                for (int j = 0; j < brandList.get(i).getFranchises().size(); j++) {
                    if (shopInfo.getShopId().equals(brandList.get(i).getFranchises().get(j).getShopId())) {
                        lastChildFPosition = j;
                        lastParentPosition = i;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return brandList.size();
    }

    @Override
    public void onBindViewHolder(final ShopViewHolder viewHolder, final int position) {
        Brand brand = brandList.get(position);
        viewHolder.tvShopName.setText(brand.getName());
        // Shows the count followed by the selectshop_home string; for example, three directs give
        // "3" then that text.
        viewHolder.tvDirect.setText(String.format("%d%s", brand.getDirects().size(), mContext.getString(R.string.selectshop_home)));
        viewHolder.tvFranchise.setText(String.format("%d%s", brand.getFranchises().size(), mContext.getString(R.string.selectshop_home)));
        // A new layout manager and ShopAdapter are built for both nested lists on every bind, so
        // each nested list is rebuilt from the brand each time.
        LinearLayoutManager directManager = new LinearLayoutManager(mContext);
        directManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewHolder.rvBrandDirect.setLayoutManager(directManager);
        ShopAdapter directAdapter = new ShopAdapter(mContext, brand.getDirects());
        viewHolder.rvBrandDirect.setAdapter(directAdapter);
        LinearLayoutManager franchiseManager = new LinearLayoutManager(mContext);
        franchiseManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewHolder.rvBrandFranchise.setLayoutManager(franchiseManager);
        ShopAdapter franchiseAdapter = new ShopAdapter(mContext, brand.getFranchises());
        viewHolder.rvBrandFranchise.setAdapter(franchiseAdapter);
        // Only the brand at lastParentPosition is drawn expanded. Each child adapter receives its
        // stored index, which is -1 when the selection lies in the other list.
        if (lastParentPosition == position) {
            viewHolder.brandView.setVisibility(View.GONE);
            viewHolder.llSelectShop.setVisibility(View.VISIBLE);
            viewHolder.ivBrand.setImageResource(R.mipmap.img_up_yellow);
            directAdapter.setLastPosition(lastChildDPosition);
            franchiseAdapter.setLastPosition(lastChildFPosition);
        } else {
            viewHolder.brandView.setVisibility(View.VISIBLE);
            viewHolder.llSelectShop.setVisibility(View.GONE);
            viewHolder.ivBrand.setImageResource(R.mipmap.img_down_gray);
        }
        // Header taps flip visibility here without touching lastParentPosition, so any later
        // rebind redraws from the stored indices. The row index goes to onSelect2Linstener whether
        // the row opens or closes.
        viewHolder.rlItemShop.setOnClickListener(v -> {
            if (viewHolder.llSelectShop.getVisibility() == View.VISIBLE) {
                viewHolder.llSelectShop.setVisibility(View.GONE);
                viewHolder.ivBrand.setImageResource(R.mipmap.img_down_gray);
                viewHolder.brandView.setVisibility(View.VISIBLE);
                if (onSelect2Linstener != null) {
                    onSelect2Linstener.select(position);
                }
            } else {
                viewHolder.llSelectShop.setVisibility(View.VISIBLE);
                viewHolder.ivBrand.setImageResource(R.mipmap.img_up_yellow);
                viewHolder.brandView.setVisibility(View.GONE);
                if (onSelect2Linstener != null) {
                    onSelect2Linstener.select(position);
                }
            }
        });

        // Picking a direct shop selects this brand and clears any franchise index before reporting
        // the shop.
        directAdapter.setOnSelectLinstener((childPosition, shop) -> {
            lastChildDPosition = childPosition;
            lastChildFPosition = -1;
            lastParentPosition = position;
            if (onSelectLinstener != null) {
                onSelectLinstener.select(shop);
            }
            // Rebinding all rows collapses whichever brand was expanded before, since it no longer
            // matches lastParentPosition.
            notifyDataSetChanged();

        });
        // Mirrors the direct case: it sets the franchise index and clears the direct one.
        franchiseAdapter.setOnSelectLinstener((childPosition, shop) -> {
            lastChildFPosition = childPosition;
            lastChildDPosition = -1;
            lastParentPosition = position;
            if (onSelectLinstener != null) {
                onSelectLinstener.select(shop);
            }
            notifyDataSetChanged();
        });

    }

    @Override
    public ShopViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the RecyclerView adds the row view itself.
        return new ShopViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_brand, parent, false));
    }

    public void setOnSelect2Linstener(OnSelect2Listener onSelect2Linstener) {
        this.onSelect2Linstener = onSelect2Linstener;
    }

    public void setOnSelectLinstener(OnSelectListener onSelectLinstener) {
        this.onSelectLinstener = onSelectLinstener;
    }

    /**
     * Looks up the row's views once per holder, so binding avoids repeated findViewById calls.
     */
    class ShopViewHolder extends RecyclerView.ViewHolder {
        private TextView tvShopName;
        private ImageView ivBrand;

        private TextView tvFranchise;
        private TextView tvDirect;
        private RecyclerView rvBrandDirect;
        private RecyclerView rvBrandFranchise;
        private LinearLayout llSelectShop;
        private RelativeLayout rlItemShop;
        private View brandView;

        public ShopViewHolder(View itemView) {
            super(itemView);
            tvShopName = itemView.findViewById(R.id.tv_shop_name);
            ivBrand = itemView.findViewById(R.id.brand_image);
            tvFranchise = itemView.findViewById(R.id.franchise_tv);
            tvDirect = itemView.findViewById(R.id.direct_tv);
            rvBrandDirect = itemView.findViewById(R.id.brand_direct);
            rvBrandFranchise = itemView.findViewById(R.id.brand_franchise);
            llSelectShop = itemView.findViewById(R.id.select_shop);
            rlItemShop = itemView.findViewById(R.id.itemshop_rl_r1);
            brandView = itemView.findViewById(R.id.brand_view);
        }
    }

    /**
     * Called with the ShopInfo picked in either nested list.
     */
    public interface OnSelectListener {
        void select(ShopInfo shopInfo);
    }

    /**
     * Called with the brand row index whose header was tapped.
     */
    public interface OnSelect2Listener {
        void select(int position);
    }
}
