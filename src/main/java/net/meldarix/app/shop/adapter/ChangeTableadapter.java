/*
 * Adapter for a list of tables. Each row shows the area and table name and the seat count, and the
 * row chosen through setSeclection gets a different background.
 */
package net.meldarix.app.shop.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Table;

public class ChangeTableadapter extends BaseAdapter{
	private ArrayList<Table> tables;
	private Activity context;
	
	public ChangeTableadapter(Activity context,ArrayList<Table> tables){
		this.context=context;
		this.tables=tables;
	}
	/**
	 * -1 matches no position, so no row starts highlighted.
	 */
	private int clickTemp = -1;

	/**
	 * Does not redraw; the caller must call notifyDataSetChanged afterwards.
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
    	private TextView name,seat;
    	private RelativeLayout table_rl;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.changetable, parent,false);
			holder.name=convertView.findViewById(R.id.tstatus0_name);
			holder.seat=convertView.findViewById(R.id.tstatus0_seat);
			holder.table_rl=convertView.findViewById(R.id.table_rl);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Table table=tables.get(position);

		holder.name.setText(table.getAreaName()+"—"+table.getTableName());
		// Example: 6 normal seats gives "6座".
		holder.seat.setText(table.getNormalSeat()+"座");
		// Every row sets its background in one branch or the other, so a recycled view never keeps
		// an old highlight.
		if(clickTemp == position){
			holder.table_rl.setBackgroundResource(R.drawable.status2);
		}else{
			holder.table_rl.setBackgroundResource(R.drawable.status0);
		}
		return convertView;
	}

}
