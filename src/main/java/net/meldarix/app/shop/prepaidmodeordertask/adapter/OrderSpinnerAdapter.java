/*
 * Backs a spinner whose entries are OrderListSearchDialog.SpinnerBean objects. getItem unwraps
 * each entry to its value, and the dropdown marks the row at selectedPosition with img_select. The
 * selection is held only in this adapter, so the caller must keep it in step through
 * setSelectedPosition.
 */
package net.meldarix.app.shop.prepaidmodeordertask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.dialogs.OrderListSearchDialog;

public class OrderSpinnerAdapter extends ArrayAdapter {

    private  int selectedPosition = 0;
    public OrderSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    @Override
    public View getDropDownView(final int position, @Nullable View convertView,
                                @NonNull final ViewGroup parent) {
        View view =  super.getDropDownView(position, convertView, parent);
        // Only the selected row shows the check image; the right view is hidden in both cases.
        if (selectedPosition==position){
            view.findViewById(R.id.img_select).setVisibility(View.VISIBLE);
            view.findViewById(R.id.right).setVisibility(View.INVISIBLE);
        }else {
        view.findViewById(R.id.img_select).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.right).setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        // Items must be SpinnerBean or this cast throws. ArrayAdapter builds its row text from
        // getItem, so rows display the value rather than the bean.
        return ((OrderListSearchDialog.SpinnerBean)super.getItem(position)).getValue();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not notify; open dropdown rows pick up the change only when they are next built.
        this.selectedPosition = selectedPosition;
    }
}
