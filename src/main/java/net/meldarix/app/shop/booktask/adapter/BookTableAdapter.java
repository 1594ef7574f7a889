/*
 * Shows tables with their area and seat count, lets the user pick one and hands the picked list to
 * TableItemOnClick. A table passed at construction starts picked. A tap replaces the pick with the
 * tapped table, or clears it when that table was already picked. It then redraws all rows, so the
 * border follows useTables by id.
 */
package net.meldarix.app.shop.booktask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Table;

public class BookTableAdapter extends RecyclerView.Adapter<BookTableAdapter.TableViewHolder> {

    private ArrayList<Table> tables = new ArrayList<>();
    private Context mContext;
    private Table updateTable;
    private TableItemOnClick tableItemOnClick;
    /**
     * Picked tables; the listener receives this same list object, not a copy, so its contents
     * change on later taps.
     */
    private ArrayList<Table> useTables = new ArrayList<>();
    private ArrayList<Table> list = new ArrayList<>();

    /**
     * updatetable, when non-null, seeds the pick so its row shows the border from the first bind.
     */
    public BookTableAdapter(Context context, List<Table> tableList, Table updatetable) {
        mContext = context;
        if (tableList != null) {
            tables.clear();
            tables.addAll(tableList);
        }

        if (updatetable != null) {
            updateTable = updatetable;
            useTables.add(updateTable);
        }

    }

    public void setTableItemOnClick(TableItemOnClick itemOnClick) {
        tableItemOnClick = itemOnClick;
    }

    public void setRefeshData(ArrayList<Table> tableList) {
        if (tableList != null) {
            tables.clear();
            tables.addAll(tableList);
        }
        notifyDataSetChanged();
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TableViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_book_table, parent, false));
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, final int position) {
        // Reset first, since recycled holders keep the last row's background; then any picked id
        // gets the bordered drawable.
        holder.creat_book_table_rl.setBackgroundResource(R.drawable.status0);
        if(useTables.size()!=0){
            for (int i = 0;i<useTables.size();i++){
                if(useTables.get(i).getId()==tables.get(position).getId()){
                    holder.creat_book_table_rl.setBackgroundResource(R.drawable.bg_border);
                }
            }
        }

        // The name reads as area name, a hyphen, then table name; the seat line is the normal seat
        // count followed by 座.
        holder.book_table_name.setText(tables.get(position).getAreaName() + "-" + tables.get(position).getTableName());
        holder.book_table_seat.setText(tables.get(position).getNormalSeat() +  "座");
        holder.creat_book_table_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = tables.get(position).getId();
                if (useTables.size() == 0) {
                    useTables.add(tables.get(position));

                } else {
                    // Every entry is removed; list is cleared on each pass and gets the tapped
                    // table only when that entry's id differs. Example: picked [T1], tap T2: T1 is
                    // removed, list is [T2], result [T2]. Tap T1 while [T1] is picked: T1 is
                    // removed, list stays empty, result [], so the pick toggles off.
                    for (Iterator iterator = useTables.iterator(); iterator.hasNext(); ) {
                        list.clear();
                        Table table = (Table) iterator.next();
                        if (table.getId() == id) {
                            iterator.remove();
                        } else {
                            iterator.remove();
                            list.add(tables.get(position));
                        }
                    }
                    if (list.size() != 0) {
                        useTables.addAll(list);
                    }
                }
                if (useTables != null) {
                    // The listener is called without a null check, so setTableItemOnClick must run
                    // before the first tap.
                    tableItemOnClick.itemClick(useTables);
                }
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        if (tables == null) {
            return 0;
        } else {
            return tables.size();
        }
    }

    class TableViewHolder extends RecyclerView.ViewHolder {
        private TextView book_table_name;
        private TextView book_table_seat;
        private RelativeLayout creat_book_table_rl;

        public TableViewHolder(View itemView) {
            super(itemView);
            book_table_name = (TextView) itemView.findViewById(R.id.book_table_name);
            book_table_seat = (TextView) itemView.findViewById(R.id.book_table_seat);
            creat_book_table_rl = (RelativeLayout) itemView.findViewById(R.id.creat_book_table_rl);
        }
    }

    public interface TableItemOnClick {
        void itemClick(ArrayList<Table> tables);
    }
}
