package net.meldarix.app.shop.coupontask;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.tabletask.Tables;

/** Finding and tapping on the coupon screens. */
final class Coupons {

    private Coupons() {
    }

    /** Taps the coupon (drawn by CustomCouponView) at this position of a coupon list. */
    static void tapCoupon(Activity screen, RecyclerView list, int position) {
        Waits.until("coupon " + position, () -> {
            Tables.find(screen, "");
            // The holder is null until that row is laid out, and clicking it before then would
            // throw.
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.couponView).performClick();
        Waits.until("the tap", () -> true);
    }

    /** 确定 on the confirm dialog (DFHintText) the screen shows. */
    static void ensure(FragmentActivity screen) {
        // An array lets the lambda hand back the fragment it found.
        DialogFragment[] shown = new DialogFragment[1];
        Waits.until("the confirm dialog", () -> {
            shown[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DFHintText");
            // The dialog itself, not just the fragment, must exist before ensure_tv is looked up.
            return shown[0] != null && shown[0].getDialog() != null;
        });
        shown[0].getDialog().findViewById(R.id.ensure_tv).performClick();
        Waits.until("the dialog to close", () -> true);
    }
}
