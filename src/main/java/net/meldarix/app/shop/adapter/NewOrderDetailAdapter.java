/*
 * Shows a single row whose nested ListView lists an order's dishes through a NewDetailAdapter, and
 * passes dish clicks on to a callback supplied by the caller. The row's inner adapter is created
 * on the first bind and cached by position. The ListView is then sized to the sum of its
 * children's heights, so every dish shows without scrolling inside the row. The count is fixed at
 * one, so only key 0 is ever cached; the two refresh methods read that key and rely on the row
 * having been bound first.
 */
package net.meldarix.app.shop.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;

public class NewOrderDetailAdapter extends RecyclerView.Adapter {

    private FragmentActivity activity;
    /**
     * Inner adapters keyed by row position; a rebind reuses the cached adapter, so its state is
     * kept instead of a fresh adapter being built each time.
     */
    private HashMap<Integer, NewDetailAdapter> adapters = new HashMap<>();
    private Order mOrder;
    private NewOrderDetailAdapterCallback callback;
    private ArrayList<ReturnDish> returnDishs;

    public NewOrderDetailAdapter(Order order, ArrayList<ReturnDish> returnDishs, FragmentActivity activity, NewOrderDetailAdapterCallback callback) {
        mOrder=order;
        this.activity = activity;
        this.callback = callback;
        this.returnDishs=returnDishs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = View.inflate(activity, R.layout.adapter_new_shop_car, null);
        return new Holder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Holder holder1 = (Holder) holder;
        final int currentPosition = position;
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // The inner adapter is created only once per position; its item callback relays clicks to
        // the outer callback when one is set.
        if(adapters.get(position)==null) {
            NewDetailAdapter newDetailAdapter = new NewDetailAdapter(activity,returnDishs, new NewDetailAdapter.ItemClickBack() {
                @Override
                public void itemClick(int position, int type) {
                    if (callback != null) {
                        callback.onOperationItemClick(position, type);
                    }
                }
            });
            adapters.put(position, newDetailAdapter);
        }
        holder1.lv.setAdapter(adapters.get(position));
        // Called after setAdapter so that the measurement sees the adapter's current items.
        setListViewHeightBasedOnChildren(holder1.lv);
        // A tap in the list passes the tapped index to this row's cached adapter through
        // refreshPosition, but only while a callback is set; currentPosition picks the row, while
        // the listener's own position is the index inside the list.
        holder1.lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (callback != null) {
                    adapters.get(currentPosition).refreshPosition(position);
                }
            }
        });
    }

    /**
     * Pushes new dishes and the order into the row 0 adapter, the only one that exists, and then
     * stores the order here too.
     */
    public void setDetailRefreshData(ArrayList<ReturnDish> returnDishs, Order mOrder){

        adapters.get(0).setRefreshData(returnDishs,mOrder);
        this.mOrder=mOrder;
    }

    public void refreshDetailPosition(int position){
        adapters.get(0).refreshPosition(position);
    }

    /**
     * Measures each child with no size constraint, adds up the heights, and adds one divider
     * between each pair of items. For example, three items of 40 px with a 1 px divider give 40*3
     * + 1*2 = 122 px. Returns without change when the list or its adapter is null.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        NewDetailAdapter listAdapter = (NewDetailAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        // Always a single row, so the adapters map only ever holds position 0.
        return 1;
    }

    /**
     * Reuses the shared layout but hides its RecyclerView and shows the ListView in its place.
     */
    private class Holder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView imgIcon;
        private ListView lv;

        public Holder(@NonNull View itemView) {
            super(itemView);
            // init view  初始化布局
            tvName = (TextView) itemView.findViewById(R.id.tv_server_name);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_serve);
            itemView.findViewById(R.id.rcv).setVisibility(View.GONE);
            lv=(ListView)itemView.findViewById(R.id.lv);
            lv.setVisibility(View.VISIBLE);
        }
    }

    public interface NewOrderDetailAdapterCallback {
        void onOperationItemClick(int content, int position);
        void onItemClick(AdapterView<?> parent, View view, int position,
                                long id);
    }
}
