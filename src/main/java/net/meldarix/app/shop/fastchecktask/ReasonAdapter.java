/*
 * Shows the reasons as a single-choice list of tags, highlighting the one whose id equals the
 * current selection. Tapping a tag makes it the selection, reports it through ItemOnClickListener
 * and redraws every row so the previous highlight is cleared.
 */
package net.meldarix.app.shop.fastchecktask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Cause;

public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

    private Context mContext;
    /**
     * The caller's reasons are copied into this list, so later changes to the caller's list do not
     * appear here.
     */
    private List<Cause> mCauseList = new ArrayList<>();
    private ReasonAdapter.ItemOnClickListener itemOnClickListener;
    /**
     * May be null, in which case no row is highlighted; each tap replaces it.
     */
    private Cause mSelectCause;

    public ReasonAdapter(Context context, List<Cause> causeList, Cause selectCause) {
        this.mContext = context;
        if (causeList != null) {
            mCauseList.clear();
            mCauseList.addAll(causeList);
        }
        this.mSelectCause = selectCause;
    }

    public void setReasonListener(ReasonAdapter.ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    @NonNull
    @Override
    public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_text_table_number, parent, false);
        return new ReasonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReasonViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Cause c = mCauseList.get(position);
        holder.tv_tag.setText(c.getReasonName());
        if (mSelectCause != null) {
            if (c.getId() == mSelectCause.getId()) {
                holder.rl_tag.setBackgroundResource(R.drawable.table_number_select);
                holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.color_9C9C9C));
                holder.rl_tag.setBackgroundResource(R.drawable.table_number);
            }
        } else {
            holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.color_9C9C9C));
            holder.rl_tag.setBackgroundResource(R.drawable.table_number);
        }
        holder.rl_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // c is the Cause bound to this row, so the tap does not depend on the position
                // value.
                mSelectCause = c;
                // The listener must be set through setReasonListener before a tap, since it is
                // called without a null check.
                itemOnClickListener.selectReason(mSelectCause);
                // A full refresh, so both the old and the new selected row are rebound with the
                // right style.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mCauseList == null) {
            return 0;
        }
        return mCauseList.size();
    }

    class ReasonViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_tag;
        private RelativeLayout rl_tag;

        ReasonViewHolder(View itemView) {
            super(itemView);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
            rl_tag = (RelativeLayout) itemView.findViewById(R.id.rl_tag);
        }
    }

    public interface ItemOnClickListener {
        void selectReason(Cause cause);
    }
}
