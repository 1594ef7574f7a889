/*
 * Shows a list of areas, highlights the chosen one and reports taps to a listener. The first bind
 * marks the first area as chosen. A tap swaps the chosen area for the tapped one, calls
 * AreaItemOnClick with the row's layout and position, and then redraws every row. Binding and the
 * click handler share useAreas, and rows are matched against it by id.
 */
package net.meldarix.app.shop.booktask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Area;

public class BookAreaAdapter extends RecyclerView.Adapter<BookAreaAdapter.AreaViewHolder> {
    private List<Area> areaslist = new ArrayList<>();
    private Context mContext;
    private AreaItemOnClick areaItemOnClick;
    /**
     * Areas currently shown as chosen, matched to rows by id; in practice it holds one entry.
     */
    private List<Area> useAreas = new ArrayList<>();
    /**
     * Scratch list reused by each tap to carry the tapped area into useAreas after the removal
     * loop.
     */
    private ArrayList<Area> list = new ArrayList<>();
    private int slsl = 0;

    public BookAreaAdapter(Context context, List<Area> areas) {
        mContext = context;
        if (areas != null) {
            areaslist.clear();
            areaslist.addAll(areas);
        }

    }

    public void setAreaItemOnClick(AreaItemOnClick itemOnClick) {
        areaItemOnClick = itemOnClick;
    }

    /**
     * A non-null list replaces the rows; a null list keeps the old rows but still redraws.
     * useAreas is not touched, so the chosen id carries over.
     */
    public void setRefeshData(ArrayList<Area> areas) {
        if (areas != null) {
            areaslist.clear();
            areaslist.addAll(areas);
        }
        notifyDataSetChanged();
    }


    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_book_area, parent, false));
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, final int position) {
        holder.areaName.setText(areaslist.get(position).getAreaName());
        // With nothing chosen yet, the first area becomes chosen, so the first row starts
        // highlighted; binding only happens when there is at least one row, so index 0 exists.
        if (useAreas.size() == 0) {
            useAreas.add(areaslist.get(0));
        }
        holder.book_area_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until a listener is set; position is the value captured when the
                // row was bound.
                if (areaItemOnClick != null) {
                    int id = areaslist.get(position).getId();
                    if (useAreas.size() == 0) {
                        useAreas.add(areaslist.get(position));
                    } else {
                        // Removes each chosen area whose id differs from the tapped one; list is
                        // cleared at the start of each pass, so the tapped area is re-added only
                        // if the last entry checked was removed. Example: useAreas [A id 1], tap B
                        // id 2: A is removed, list is [B], useAreas ends as [B]; tapping A while
                        // [A] is chosen leaves it as is.
                        for (Iterator iterator = useAreas.iterator(); iterator.hasNext(); ) {
                            list.clear();
                            Area area = (Area) iterator.next();
                            if (area.getId() != id) {
                                iterator.remove();
                                list.add(areaslist.get(position));
                            }
                        }
                        if (list.size() != 0) {
                            useAreas.addAll(list);
                        }
                    }
                    if (useAreas != null) {
                        areaItemOnClick.itemClick(holder.book_area_lv, position);
                    }
                    notifyDataSetChanged();
                }
            }
        });


        // Defaults are set first because recycled holders keep the colours of their earlier row; a
        // matching id then turns the text and indicator bar blue.
        holder.areaName.setTextColor(mContext.getResources().getColor(R.color.color_3D3A39));
        holder.index_entry.setBackgroundResource(R.color.color_EEEEEE);
        if (useAreas.size() != 0) {
            for (int i = 0; i < useAreas.size(); i++) {
                if (useAreas.get(i).getId() == areaslist.get(position).getId()) {
                    holder.areaName.setTextColor(mContext.getResources().getColor(R.color.color_00A0E9));
                    holder.index_entry.setBackgroundResource(R.color.color_00A0E9);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (areaslist == null) {
            return 0;
        } else {
            return areaslist.size();
        }
    }

    class AreaViewHolder extends RecyclerView.ViewHolder {

        protected TextView areaName;
        protected LinearLayout book_area_lv;
        protected View index_entry;

        public AreaViewHolder(View itemView) {
            super(itemView);
            areaName = (TextView) itemView.findViewById(R.id.book_area_title);
            book_area_lv = (LinearLayout) itemView.findViewById(R.id.book_area_lv);
            index_entry = itemView.findViewById(R.id.daohaotiao);
        }
    }

    //返回区域类型
    public interface AreaItemOnClick {
        void itemClick(LinearLayout linearLayout, int position);
    }

}
