/*
 * Draws each table as a RecyclerView tile whose colours, icons, status text and info lines depend
 * on its status code, 0 to 4. onBindViewHolder first resets the views that only some statuses use,
 * then styles the tile in one branch per status, then fills the name, seats, price, call icon and
 * time that all statuses share. A tap on the tile is passed to an optional TableItemOnClick with
 * the bound position. The table list is held by reference and may be null.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.widget.RotateTextView;

public class TableAdapter extends RecyclerView.Adapter<TableAdapter.TableViewHolder> {

    private Context context;
    private ArrayList<Table> tableArrayList;

    /**
     * Optional; while it is null, taps on tiles do nothing.
     */
    private TableItemOnClick tableItemOnClick;

    public void setTableItemOnClick(TableItemOnClick tableItemOnClick) {
        this.tableItemOnClick = tableItemOnClick;
    }

    public TableAdapter(Context context, ArrayList<Table> tableArrayList) {
        this.context = context;
        this.tableArrayList = tableArrayList;
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TableViewHolder(LayoutInflater.from(context).inflate(R.layout.table_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TableViewHolder holder, final int position) {
        final Table table = tableArrayList.get(position);
        // Holders are recycled and status 0 hides the time, so it is made visible again before the
        // status branches run.
        holder.time.setVisibility(View.VISIBLE);
        if (table.isReserveShow()) {
            holder.iv_yuliu.setVisibility(View.VISIBLE);
        } else {
            holder.iv_yuliu.setVisibility(View.GONE);
        }
        // Only statuses 1 to 3 reveal these info lines, so each bind starts with all three hidden.
        holder.tv_one.setVisibility(View.GONE);
        holder.tv_two.setVisibility(View.GONE);
        holder.tv_three.setVisibility(View.GONE);
        // Status 0 gives a grey tile with black text, no price and no time, and the text "空"
        // padded with spaces.
        if (table.getStatus() == 0) {
            holder.name.setTextColor(context.getResources().getColor(R.color.black));
            holder.seat.setTextColor(context.getResources().getColor(R.color.black));
            holder.rl.setBackgroundResource(R.color.color_DCDDDD);
            holder.price.setVisibility(View.GONE);
            holder.priceim.setVisibility(View.GONE);
            holder.people.setImageResource(R.mipmap.table_p1);
            holder.status.setText("空        ");
            holder.time.setVisibility(View.INVISIBLE);
        } else if (1 == table.getStatus()) {
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            holder.seat.setTextColor(context.getResources().getColor(R.color.white));
            holder.rl.setBackgroundResource(R.color.color_DB4436);
            holder.price.setVisibility(View.VISIBLE);
            holder.priceim.setVisibility(View.VISIBLE);
            holder.people.setImageResource(R.mipmap.table_p2);
            holder.status.setText(context.getString(R.string.status_1));
            holder.tv_one.setVisibility(View.VISIBLE);
            holder.tv_two.setVisibility(View.VISIBLE);
            holder.tv_three.setVisibility(View.VISIBLE);
            // The opener line is filled only when getCreateType is non-null; otherwise it is
            // cleared.
            if (table.getCreateType() != null) {
                holder.tv_one.setText("开台人：" + table.getCreateName());
            } else {
                holder.tv_one.setText("");
            }
            holder.tv_two.setText("待确认：" + DoubleUtils.removeZero(table.getWaitConfirmedNum()));
            holder.tv_three.setText("未下单：" + DoubleUtils.removeZero(table.getUnconfirmedNum()));
        } else if (2 == table.getStatus()) {
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            holder.seat.setTextColor(context.getResources().getColor(R.color.white));
            holder.rl.setBackgroundResource(R.color.color_0E9D58);
            holder.price.setVisibility(View.GONE);
            holder.priceim.setVisibility(View.GONE);
            holder.people.setImageResource(R.mipmap.table_p2);
            holder.status.setText(context.getString(R.string.status_2));
            holder.tv_one.setVisibility(View.VISIBLE);
            holder.tv_two.setVisibility(View.VISIBLE);

            if (table.getCreateType() != null) {
                holder.tv_one.setText("开台人：" + table.getCreateName());
            } else {
                holder.tv_one.setText("");
            }
            holder.tv_two.setText("未下单：" + DoubleUtils.removeZero(table.getUnconfirmedNum()));
        } else if (3 == table.getStatus()) {
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            holder.seat.setTextColor(context.getResources().getColor(R.color.white));
            holder.rl.setBackgroundResource(R.color.color_E6AB4E);
            holder.price.setVisibility(View.VISIBLE);
            holder.priceim.setVisibility(View.VISIBLE);
            holder.people.setImageResource(R.mipmap.table_p2);
            holder.status.setText(context.getString(R.string.status_3));
            holder.tv_one.setVisibility(View.VISIBLE);
            holder.tv_two.setVisibility(View.VISIBLE);

            if (table.getCreateType() != null) {
                holder.tv_one.setText("开台人：" + table.getCreateName());
            } else {
                holder.tv_one.setText("");
            }

            holder.tv_two.setText("未下单：" + DoubleUtils.removeZero(table.getUnconfirmedNum()));
        } else if (4 == table.getStatus()) {
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            holder.seat.setTextColor(context.getResources().getColor(R.color.white));
            holder.rl.setBackgroundResource(R.color.color_595757);
            holder.price.setVisibility(View.VISIBLE);
            holder.priceim.setVisibility(View.VISIBLE);
            holder.people.setImageResource(R.mipmap.table_p2);
            holder.status.setText(context.getString(R.string.status_4));
            if (table.getCreateType() != null) {
                holder.tv_one.setText("开台人：" + table.getCreateName());
            }
        }
        // Joins area and table name with a dash, for example area "A" and table "3" give "A—3".
        holder.name.setText(table.getAreaName() + "—" + table.getTableName());


        // Builds "<normal seats><seat label>/<people><people label>", with both labels taken from
        // string resources.
        holder.seat.setText(table.getNormalSeat() + context.getString(R.string.open_seat_zuo) + "/" + table.getTableprenson() + context.getString(R.string.open_seat_people));
        holder.price.setText(table.getTablePrice());
        // isCall must be non-null. Only "1" shows the waiting icon; any other value hides it but
        // keeps its space, because INVISIBLE is used rather than GONE.
        if (table.getIsCall().equals("1")) {
            holder.imageWait.setVisibility(View.VISIBLE);
        } else {
            holder.imageWait.setVisibility(View.INVISIBLE);
        }

        holder.time.setText(CommonUtil.getHourMinbyTime(table.getTabletime()));
        //设置顺时针旋转90度 90度即（90 /360 =  0.25 ）
        holder.status.setDegrees(90);
        // A new listener is set on every bind and reports the position captured at that bind. It
        // reads tableItemOnClick when the tap happens, so a listener set after binding still
        // receives clicks.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tableItemOnClick != null) {
                    tableItemOnClick.itemClick(holder.rl, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        if (tableArrayList == null) return 0;
        return tableArrayList.size();
    }

    /**
     * Receives the tapped tile layout and its adapter position.
     */
    public interface TableItemOnClick {
        void itemClick(RelativeLayout rl, int i);
    }


    /**
     * Looks up each child view once per inflated tile, so binding never searches the view tree.
     */
    class TableViewHolder extends RecyclerView.ViewHolder {
        TextView name, seat, price, time;
        ImageView people, priceim;
        RotateTextView status;
        RelativeLayout rl;
        private ImageView imageWait;
        /**
         * 预留
         */
        private ImageView iv_yuliu;
        private TextView tv_one;
        private TextView tv_two;
        private TextView tv_three;


        public TableViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tstatus1_name);
            seat = (TextView) itemView.findViewById(R.id.textseat);
            price = (TextView) itemView.findViewById(R.id.textprice);
            time = (TextView) itemView.findViewById(R.id.text_time);
            people = (ImageView) itemView.findViewById(R.id.tstatus1_im);
            priceim = (ImageView) itemView.findViewById(R.id.tstatus1_im2);
            status = (RotateTextView) itemView.findViewById(R.id.text_satuts);
            rl = (RelativeLayout) itemView.findViewById(R.id.text_rl);
            imageWait = (ImageView) itemView.findViewById(R.id.image_wait);
            iv_yuliu = itemView.findViewById(R.id.iv_yuliu);

            tv_one = itemView.findViewById(R.id.tv_one);
            tv_two = itemView.findViewById(R.id.tv_two);
            tv_three = itemView.findViewById(R.id.tv_three);
        }
    }
}
