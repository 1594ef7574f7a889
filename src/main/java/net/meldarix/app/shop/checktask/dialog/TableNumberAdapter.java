/*
 * Renders TableCard names as tappable tags in a RecyclerView and highlights the one whose id
 * matches the current selection. The adapter keeps its own copy of the list and only reports taps
 * through ItemOnClickListener; the caller decides the new selection and passes it back through
 * refreshAdapter to redraw.
 */
package net.meldarix.app.shop.checktask.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.TableCard;

public class TableNumberAdapter extends RecyclerView.Adapter<TableNumberAdapter.TableNumberViewHolder> {
    /**
     * Private copy; later changes to the caller's list are not seen until refreshAdapter copies it
     * again.
     */
    private List<TableCard> mTableNumbers = new ArrayList<>();
    private Context mContext;
    private TableCard selectTableNumber;

    public TableNumberAdapter(Context context, List<TableCard> tableNumbers) {
        this.mContext = context;
        if (tableNumbers != null) {
            mTableNumbers.clear();
            mTableNumbers.addAll(tableNumbers);
        }
    }

    private ItemOnClickListener itemOnClickListener;

    public void setTextTableNumberListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    public interface ItemOnClickListener {
        void selectTableNumber(TableCard tableAreaEntity);
    }

    /**
     * Changes only the selection and rebinds every row, so the old highlight clears and the new
     * one appears.
     */
    public void refreshAdapter(TableCard selectTableNumber) {
        this.selectTableNumber = selectTableNumber;
        TableNumberAdapter.this.notifyDataSetChanged();
    }

    /**
     * A null list leaves the rows and the selection unchanged and triggers no redraw.
     */
    public void refreshAdapter(List<TableCard> tableNumbers, TableCard selectTableNumber) {
        if (tableNumbers != null) {
            mTableNumbers.clear();
            mTableNumbers.addAll(tableNumbers);

            this.selectTableNumber = selectTableNumber;
           TableNumberAdapter.this.notifyDataSetChanged();
        }
    }

    class TableNumberViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_tag;
        private TextView tv_tag;

        public TableNumberViewHolder(View view) {
            super(view);
            this.tv_tag = view.findViewById(R.id.tv_tag);
            this.rl_tag = view.findViewById(R.id.rl_tag);
        }
    }

    @Override
    public TableNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_text_table_number, parent, false);
        TableNumberViewHolder sViewHolder = new TableNumberViewHolder(view);
        return sViewHolder;
    }

    @Override
    public void onBindViewHolder(TableNumberViewHolder holder, final int position) {
        holder.tv_tag.setText(mTableNumbers.get(position).getName());

        // Selection is matched by getId with ==, not by TableCard identity. With rows of id 3 and
        // 5 and a selected card of id 5, only the second row gets table_number_select and white
        // text; every other row is reset to the plain style, which recycled holders need.
        if (mTableNumbers.get(position) != null && selectTableNumber != null && (mTableNumbers.get(position).getId() == (selectTableNumber.getId()))) {
            holder.rl_tag.setBackgroundResource(R.drawable.table_number_select);
            holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.color_9C9C9C));
            holder.rl_tag.setBackgroundResource(R.drawable.table_number);
        }

        holder.rl_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; setTextTableNumberListener must be
                // called before any row can be tapped.
                itemOnClickListener.selectTableNumber(mTableNumbers.get(position));
            }
        });
    }

    /**
     * 获取item的个数
     */
    @Override
    public int getItemCount() {
        return mTableNumbers == null ? 0 : mTableNumbers.size();
    }
}
