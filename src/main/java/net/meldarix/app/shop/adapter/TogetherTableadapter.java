/*
 * Shows tables as tiles in an AdapterView and marks one selected position that setSeclection
 * chooses. getView reuses rows through a tagged ViewHolder and fills name, seats, price and time
 * for every row. The selected row gets a drawable background only if its status is 2 or 3; other
 * rows are coloured by status 1 to 4. A new selection appears only when the list redraws its rows,
 * for example after notifyDataSetChanged.
 */
package net.meldarix.app.shop.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.RotateTextView;

public class TogetherTableadapter extends BaseAdapter {
    private Activity context;
    private ArrayList<Table> tables;
    /**
     * -1 matches no position, so no tile starts out selected.
     */
    private int clickTemp = -1;

    public  TogetherTableadapter(Activity context,ArrayList<Table> tables){
        this.context = context;
        this.tables = tables;
    }

    /**
     * Only records the position and does not redraw anything.
     */
    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
	public int getCount() {
		return tables.size();
	}

	@Override
	public Object getItem(int position) {
		return tables.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its views once, then keeps them in the holder for later
        // reuse.
        if(convertView==null){
            holder=new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.together_item,parent,false);
            holder.name = convertView.findViewById(R.id.tstatus1_name);
            holder.seat = convertView.findViewById(R.id.textseat);
            holder.price = convertView.findViewById(R.id.textprice);
            holder.time = convertView.findViewById(R.id.text_time);
            holder.people = convertView.findViewById(R.id.tstatus1_im);
            holder.priceim = convertView.findViewById(R.id.tstatus1_im2);
            holder.status = convertView.findViewById(R.id.text_satuts);
            holder.rl = convertView.findViewById(R.id.text_rl);

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        Table table = tables.get(position);
        holder.name.setText(table.getAreaName() + "—" + table.getTableName());

        // The seat and person labels are literal text here, for example 4 and 6 give "4座/6人".
        holder.seat.setText(table.getNormalSeat() + "座/" + table.getTableprenson() + "人");
        holder.price.setText(table.getTablePrice());
        holder.time.setText(CommonUtil.getHourMinbyTime(table.getTabletime()));
        // The status text is cleared on every row.
        holder.status.setText("");
        // The selected row changes only its background. Text colour, price visibility and the
        // people icon keep whatever the reused row last showed, and a selected row whose status is
        // not 2 or 3 keeps its old background too.
        if (clickTemp == position) {
            if (2 == table.getStatus()) {
                holder.rl.setBackgroundResource(R.drawable.changeontdish2);
            } else if (3 == table.getStatus()) {
                holder.rl.setBackgroundResource(R.drawable.changeontdish);
            }
        } else {
            // Unselected rows use the same colours as the table tiles elsewhere: red for 1, green
            // with price hidden for 2, amber for 3 and dark grey for 4. Status 0, or any value
            // outside 1 to 4, gets no styling and keeps the reused row's look.
            if (1 == table.getStatus()) {//红色
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
                holder.seat.setTextColor(context.getResources().getColor(R.color.white));
                holder.rl.setBackgroundResource(R.color.color_DB4436);
                holder.price.setVisibility(View.VISIBLE);
                holder.priceim.setVisibility(View.VISIBLE);
                holder.people.setImageResource(R.mipmap.table_p2);
            } else if (2 == table.getStatus()) {//绿色
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
                holder.seat.setTextColor(context.getResources().getColor(R.color.white));
                holder.rl.setBackgroundResource(R.color.color_0E9D58);
                holder.price.setVisibility(View.GONE);
                holder.priceim.setVisibility(View.GONE);
                holder.people.setImageResource(R.mipmap.table_p2);
            } else if (3 == table.getStatus()) {
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
                holder.seat.setTextColor(context.getResources().getColor(R.color.white));
                holder.rl.setBackgroundResource(R.color.color_E6AB4E);
                holder.price.setVisibility(View.VISIBLE);
                holder.priceim.setVisibility(View.VISIBLE);
                holder.people.setImageResource(R.mipmap.table_p2);
            } else if (4 == table.getStatus()) {
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
                holder.seat.setTextColor(context.getResources().getColor(R.color.white));
                holder.rl.setBackgroundResource(R.color.color_595757);
                holder.price.setVisibility(View.VISIBLE);
                holder.priceim.setVisibility(View.VISIBLE);
                holder.people.setImageResource(R.mipmap.table_p2);
            }
        }
        return convertView;
    }
	/**
	 * Holds the views looked up when the row was inflated, so reused rows skip the lookups.
	 */
	private class ViewHolder{
		private TextView name;
        private TextView seat;
        private TextView price;
        private TextView time;
        private ImageView people;
        private ImageView priceim;
        private RotateTextView status;
        private LinearLayout status_ll;
        private Button status_but1;
        private RelativeLayout rl;
	}
}
