/*
 * Adapter for a ListView-style list of tables. Each row shows the area and table name, seat and
 * person counts, and a price, and is coloured by the table's status and by whether it is the row
 * chosen through setSeclection. Inflated views cache their child lookups in a ViewHolder stored as
 * the view tag.
 */
package net.meldarix.app.shop.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.widget.RotateTextView;

public class ChangeOneAdapter extends BaseAdapter {
	private ArrayList<Table> tables;
	private Activity context;
	
	public ChangeOneAdapter(Activity context,ArrayList<Table> tables){
		this.context=context;
		this.tables=tables;
	}
	/**
	 * -1 means no row is chosen; positions start at 0, so no row matches it.
	 */
	private int clickTemp = -1;

	/**
	 * Only records the position; the caller must call notifyDataSetChanged for the highlight to
	 * appear.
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
    private class ViewHolder{
    	private TextView name,seat,price,time;
    	private ImageView people,priceim;
		private RotateTextView status;
		private RelativeLayout rl;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A row is inflated only when no recycled view is offered. The holder saved in the tag
		// lets recycled views skip findViewById.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.together_item, parent,false);
			holder.name=convertView.findViewById(R.id.tstatus1_name);
			holder.seat=convertView.findViewById(R.id.textseat);
			holder.price=convertView.findViewById(R.id.textprice);
			holder.time=convertView.findViewById(R.id.text_time);
			holder.people=convertView.findViewById (R.id.tstatus1_im);
			holder.priceim = convertView.findViewById (R.id.tstatus1_im2);
			holder.status=convertView.findViewById(R.id.text_satuts);
			holder.rl=convertView.findViewById(R.id.text_rl);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Table table=tables.get(position);

		holder.name.setText(table.getAreaName()+"—"+table.getTableName());
		// Example: 4 normal seats and 2 people gives "4座/2人".
		holder.seat.setText(table.getNormalSeat()+"座/"+table.getTableprenson()+"人");
		holder.price.setText(table.getTablePrice());
		// Time and status text are blanked on every bind, so a recycled view shows none of its
		// earlier text.
		holder.time.setText("");
		holder.status.setText("");
		// On the chosen row, status 2 and status 3 each get their own drawable background; for any
		// other status this branch sets nothing.
		if(clickTemp==position){
			if(2==table.getStatus()){
				holder.rl.setBackgroundResource(R.drawable.changeontdish2);
			}else if(3==table.getStatus()){
				holder.rl.setBackgroundResource(R.drawable.changeontdish);
			}
		}else{
			// Unchosen rows with status 1 to 4 get white text, a colour per status and the people
			// icon. Status 2 hides the price and its icon, while 1, 3 and 4 show them. Other
			// status values set nothing here.
			if(1==table.getStatus()){
				holder.name.setTextColor(context.getResources().getColor(R.color.white));
				holder.seat.setTextColor(context.getResources().getColor(R.color.white));
				holder.rl.setBackgroundResource(R.color.color_DB4436);
				holder.price.setVisibility(View.VISIBLE);
				holder.priceim.setVisibility(View.VISIBLE);
				holder.people.setImageResource(R.mipmap.table_p2);
			}else if(2==table.getStatus()){
				holder.name.setTextColor(context.getResources().getColor(R.color.white));
				holder.seat.setTextColor(context.getResources().getColor(R.color.white));
				holder.rl.setBackgroundResource(R.color.color_0E9D58);
				holder.price.setVisibility(View.GONE);
				holder.priceim.setVisibility(View.GONE);
				holder.people.setImageResource(R.mipmap.table_p2);
			}else if(3==table.getStatus()){
				holder.name.setTextColor(context.getResources().getColor(R.color.white));
				holder.seat.setTextColor(context.getResources().getColor(R.color.white));
				holder.rl.setBackgroundResource(R.color.color_E6AB4E);
				holder.price.setVisibility(View.VISIBLE);
				holder.priceim.setVisibility(View.VISIBLE);
				holder.people.setImageResource(R.mipmap.table_p2);
			}else if(4==table.getStatus()){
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

}
