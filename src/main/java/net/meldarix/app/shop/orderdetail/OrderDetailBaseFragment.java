/*
 * Base for order detail pages that show a key/value table (arrays) and a column list (detailList).
 * Subclasses build their views in createView and fill both collections in onRefresh. setData
 * stores a new bean, calls onRefresh and pushes the results into the adapters. Reload requests go
 * up through the activity's callback via updateData.
 */
package net.meldarix.app.shop.orderdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.meldarix.app.shop.orderdetail.adapter.CommonAdapter;
import net.meldarix.app.shop.orderdetail.adapter.DetailListAdapter;
import net.meldarix.app.shop.orderdetail.bean.DataBean;
import net.meldarix.app.shop.orderdetail.bean.OrderDetailResponseBean;

public abstract class OrderDetailBaseFragment extends Fragment {
    public RecyclerView rcv_order_detail;
    public RecyclerView rcv_common;
    /**
     * LinkedHashMap keeps insertion order, so rows appear in the order subclasses put them.
     */
    public LinkedHashMap<String, String> arrays = new LinkedHashMap<>();
    public List<DataBean> detailList = new ArrayList<>();
    public OrderDetailResponseBean responseBean;
    public CommonAdapter commonAdapter;
    public DetailListAdapter detailListAdapter;
    public OrderDetailActivity.OrderActivityCallBack orderActivityCallBack;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Picks up a bean the activity already holds, for pages whose view is built after the
        // reply arrived.
        if (getActivity() instanceof OrderDetailActivity) {
            responseBean = ((OrderDetailActivity) getActivity()).getResponseBean();
        }
        commonAdapter = new CommonAdapter(arrays, getContext());
        detailListAdapter = new DetailListAdapter(detailList, getContext());
        // Default adapters exist before createView runs; subclasses may replace them there.
        return createView(inflater, container, savedInstanceState);
    }

    public void setData(OrderDetailResponseBean responseBean) {
        this.responseBean = responseBean;
        onRefresh();

        // Adapters are null before the view is created, so an early setData only updates the bean
        // and the collections.
        if (commonAdapter != null) {
            commonAdapter.setData(arrays);
        }
        if (detailListAdapter != null && rcv_order_detail != null) {
            detailListAdapter.setTitle(getTitles());
            // Setting the adapter again, with refreshed titles, makes the list redraw from the
            // rebuilt detailList.
            rcv_order_detail.setAdapter(detailListAdapter);
        }
    }

    @Nullable
    public abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public void setOrderActivityCallBack(OrderDetailActivity.OrderActivityCallBack callBack) {
        this.orderActivityCallBack = callBack;
    }

    public void updateData() {
        if (orderActivityCallBack != null) {
            orderActivityCallBack.updateData();
        }
    }

    public abstract String[] getTitles();


    public abstract void onRefresh();

    /**
     * Appends one four-column row per attribute name, marked isAttr; for example "Spicy:Mild"
     * becomes ["Spicy（口味）", "", "", "Mild"], and "Spicy" alone gives three empty cells after the
     * label.
     */
    public void addAttrs(OrderDetailResponseBean.OrderDetail.Goods goods) {
        if (goods.attr == null || goods.attr.isEmpty()) {
            return;
        }

        for (OrderDetailResponseBean.OrderDetail.Goods.Attr attr : goods.attr) {
            if (attr.name == null || attr.name.isEmpty()) {
                continue;
            }

            for (String s : attr.name) {
                DataBean dataBean = new DataBean();

                List<String> data = new ArrayList<>();

                String[] strings = s.split(":");
                // split drops trailing empty strings, so a name of ":" yields an empty array and
                // is skipped; any parts beyond the second are ignored.
                if (strings == null || strings.length < 1) {
                    continue;
                }
                data.add(strings[0] + "（口味）");
                if (strings.length < 2) {
                    data.add("");
                    data.add("");
                    data.add("");
                } else {
                    data.add("");
                    data.add("");
                    data.add(strings[1]);
                }
                dataBean.data = data;
                dataBean.isAttr = true;
                detailList.add(dataBean);
            }

        }
    }
}
