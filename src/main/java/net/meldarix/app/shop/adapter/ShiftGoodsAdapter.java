/*
 * Backs a list with the goods list it is given and inflates one item_shift_good row per entry.
 * getView caches a ViewHolder in each new row's tag and reads that holder back when a recycled row
 * is passed in.
 */
package net.meldarix.app.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;

/**
 * 换菜
 */
public class ShiftGoodsAdapter extends BaseAdapter {

    /**
     * Stored as passed, not copied, so getCount and getItem follow later changes to the caller's
     * list once the list view redraws.
     */
    private ArrayList<Good> goods;
    private LayoutInflater mInflater;

    public ShiftGoodsAdapter(Activity context, ArrayList<Good> goods) {
        this.goods = goods;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the list has no recycled row to offer, so a row is inflated and
        // tagged with a new holder.
        if (convertView == null) {
            holder = new ViewHolder();
            // 设置tag
            convertView = mInflater.inflate(R.layout.item_shift_good, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    private class ViewHolder {

        private TextView txt_name;
    }
}
