/*
 * Lists dining areas, each as a title above a nested three-column grid of its tables built with
 * TableAdapter. Tapping a table routes by its status to the order keypad, the shopping cart or a
 * clean-table dialog. For every status except 4, the tap also records the table as selected in
 * shared preferences and announces it to the server over the WebSocket.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.KeyBoardActivity;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.service.WebSocketManager;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AllAreaAdapter extends RecyclerView.Adapter<AllAreaAdapter.AllAreaAdapterViewHolder> {
    private Context mContext;
    /**
     * The adapter keeps its own list, and the constructor and refreshData copy items into it.
     * Later changes to the caller's list show only after refreshData.
     */
    private ArrayList<Area> areaslist = new ArrayList<>();

    public AllAreaAdapter(Context context, ArrayList<Area> areaslist) {
        this.mContext = context;
        if (null != areaslist) {
            this.areaslist.addAll(areaslist);
        }
    }

    /**
     * A null argument keeps the current items but still triggers a full redraw.
     */
    public void refreshData(ArrayList<Area> areaslist) {
        if (null != areaslist) {
            this.areaslist.clear();
            this.areaslist.addAll(areaslist);
        }
        notifyDataSetChanged();
    }


    @Override
    public AllAreaAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AllAreaAdapterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.allareaitem, parent, false));
    }

    @Override
    public void onBindViewHolder(AllAreaAdapterViewHolder holder, int position) {
        final Area area = areaslist.get(position);
        // A new TableAdapter and layout manager are built on every bind, so a recycled row's grid
        // always matches the area now bound to it.
        TableAdapter tableAdapter = new TableAdapter(mContext, area.getChildtables());
        holder.table_rv.setAdapter(tableAdapter);
        // Vertical scrolling is turned off so the grid lays out all its tables at full height
        // inside the outer list instead of scrolling on its own.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return false;//禁止滑动
            }
        };
        holder.table_rv.setLayoutManager(staggeredGridLayoutManager);
        tableAdapter.setTableItemOnClick(new TableAdapter.TableItemOnClick() {
            @Override
            public void itemClick(RelativeLayout relativeLayout, int posi) {
                final Table table = area.getChildtables().get(posi);
                // Statuses 0, 1 and 2 open KeyBoardActivity with the table and type 0. Status 3
                // opens the cart for that table, marked as coming from the area list. Status 4
                // shows the cleaning dialog, and any other status opens nothing.
                if (table.getStatus() == 0 || 2 == table.getStatus() || 1 == table.getStatus()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, KeyBoardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("table", table);
                    bundle.putInt("type", 0);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else if (3 == table.getStatus()) {//点餐中
                    Intent intent = new Intent();
                    intent.setClass(mContext, ShoppingCarActivity.class);
                    intent.putExtra("tableId", table.getId());
                    intent.putExtra("table", table);
                    intent.putExtra("source", "area");
                    mContext.startActivity(intent);
                } else if (4 == table.getStatus()) {//待清理
                    DialogUtils.showcleantableDialog(mContext, table, mContext.getString(R.string.table_iscleanonetable), 1);
                }
                // Runs after the navigation above, so a status 3 table, for example, both opens
                // the cart and sends {"cmd":"changeTable","tableId":<id>,"roomId":<shop id>}. The
                // selected_table preference is saved before the message is sent.
                if (table.getStatus() != 4) {//选取餐位时，通知后台
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cmd", "changeTable");
                        jsonObject.put("tableId", null == table ? "-1" : table.getId());
                        jsonObject.put("roomId", UserInfoManager.getInstance().getShopId());
                        CommonUtil.saveSharedPreferences("selected_table", null == table ? "-1" : String.valueOf(table.getId()));
                        WebSocketManager.getInstance().sendWebSocketText(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        holder.allarea_areaname.setText(area.getAreaName());
    }

    @Override
    public int getItemCount() {
        return areaslist != null ? areaslist.size() : 0;
    }

    class AllAreaAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView allarea_areaname;
        RecyclerView table_rv;

        public AllAreaAdapterViewHolder(View itemView) {
            super(itemView);
            allarea_areaname = (TextView) itemView.findViewById(R.id.allarea_areaname);
            table_rv = (RecyclerView) itemView.findViewById(R.id.table_rv);
        }
    }

}
