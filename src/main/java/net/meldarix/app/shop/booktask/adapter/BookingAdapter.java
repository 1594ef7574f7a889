/*
 * Feeds a ListView of reservations in which the first row is a fixed add entry and every other row
 * is a reservation card. Each card is coloured by whether it has expired, by its source and by its
 * status. getItemViewType records the row type in chooseview and getView switches on that field,
 * so getView relies on getItemViewType having just been called for the same position. Cards read
 * reserveList at their own position, so the reservation at index 0 is never drawn.
 */
package net.meldarix.app.shop.booktask.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.ReserveConfig;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.RotateTextView;

public class BookingAdapter extends BaseAdapter {

    private Activity context;
    private List<Reserve> reserveList = new ArrayList<>();
    /**
     * Row type last computed by getItemViewType and read by getView: 0 for position 0, 1 for every
     * other position.
     */
    private int chooseview;

    public BookingAdapter(Activity context, ArrayList<Reserve> bookinglist) {
        this.context = context;
        if (bookinglist != null) {
            reserveList.addAll(bookinglist);
        }
    }

    /**
     * The list is cleared first, so passing null empties the adapter.
     */
    public void refreshData(List<Reserve> bookinglist) {
        reserveList.clear();
        if (bookinglist != null) {
            reserveList.addAll(bookinglist);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (reserveList == null) {
            return 0;
        } else {
            return reserveList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return reserveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Two view types keep ListView from recycling the add row as a card or the reverse;
     * getViewTypeCount must stay 2 to match.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            chooseview = 0;
        } else {
            chooseview = 1;
        }
        return chooseview;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /* 展示View中具体数据 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        BookingViewHolder bookingViewHolder = null;
        switch (chooseview) {
            // The add row gets an empty holder and binds no data, so all of its content comes from
            // the bookingadditem layout.
            case 0:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.bookingadditem, parent, false);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            case 1:
                if (convertView == null) {
                    bookingViewHolder = new BookingViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.bookingitem, parent, false);
                    bookingViewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.booking_rl);
                    bookingViewHolder.booking_name = (TextView) convertView.findViewById(R.id.booking_name);
                    bookingViewHolder.booking_people = (TextView) convertView.findViewById(R.id.booking_people);
                    bookingViewHolder.booking_time = (TextView) convertView.findViewById(R.id.booking_time);
                    bookingViewHolder.booking_tel = (TextView) convertView.findViewById(R.id.booking_tel);
                    bookingViewHolder.status = (RotateTextView) convertView.findViewById(R.id.booking_satuts);
                    bookingViewHolder.iv_wechat = (ImageView) convertView.findViewById(R.id.iv_wechat);
                    convertView.setTag(bookingViewHolder);
                } else {
                    bookingViewHolder = (BookingViewHolder) convertView.getTag();
                }
                // Any exception while binding a card is caught and ignored, so the card can be
                // left partly filled.
                try {
                    Reserve reserve = reserveList.get(position);
                    // A card counts as expired when its time is older than the server time minus
                    // the extend-seat setting times 60, in whatever unit both times share.
                    // Example: a server time of 10000 and a setting of 15 give a cutoff of 9100; a
                    // reservation at 9000 is expired and one at 9200 is not. Math.abs makes a
                    // negative setting widen the window just as a positive one does.
                    if (reserve.getReserveTime() < CommonUtil.getServerTime() - Math.abs(ReserveConfig.getReserveConfig().getIsExtendSeat() * 60)) {
                        bookingViewHolder.rl.setBackgroundResource(R.color.color_595757);
                        bookingViewHolder.status.setText("已过期");
                        bookingViewHolder.status.setTextSize(35);
                        bookingViewHolder.iv_wechat.setVisibility(View.GONE);
                    } else if (reserve.getFrom() == 1 || reserve.getFrom() == 2) {
                        if (reserve.getStatus() == 1 || reserve.getStatus() == 5) {
                            bookingViewHolder.rl.setBackgroundResource(R.color.color_EF9A9A);
                            bookingViewHolder.status.setText("NEW");
                            bookingViewHolder.status.setTextSize(50);
                            bookingViewHolder.iv_wechat.setVisibility(View.GONE);
                        } else if (reserve.getStatus() == 2) {
                            bookingViewHolder.rl.setBackgroundResource(R.color.color_E6AB4E);
                            bookingViewHolder.iv_wechat.setVisibility(View.VISIBLE);
                            bookingViewHolder.status.setText("");
                        }
                    } else if (reserve.getFrom() == 3) {
                        bookingViewHolder.rl.setBackgroundResource(R.color.color_00BCD4);
                        bookingViewHolder.iv_wechat.setVisibility(View.GONE);
                        bookingViewHolder.status.setText("");
                    }
                    bookingViewHolder.booking_name.setText(reserve.getName());
                    bookingViewHolder.booking_tel.setText(reserve.getPhone());
                    bookingViewHolder.booking_people.setText(reserve.getPerson() + "人用餐");
                    bookingViewHolder.booking_time.setText(CommonUtil.toTimeString(reserve.getReserveTime()));
                    // The badge is turned 90 degrees on every bind.
                    bookingViewHolder.status.setDegrees(90);
                } catch (Exception e) {

                }
                break;
        }
        return convertView;
    }

    private class ViewHolder {

    }

    private class BookingViewHolder {
        RelativeLayout rl;
        TextView booking_name;
        TextView booking_people;
        TextView booking_time;
        TextView booking_tel;
        RotateTextView status;
        ImageView iv_wechat;
    }
}
