package net.meldarix.app.shop.coupontask;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;

/** Finding and tapping on the coupon screens. */
final class Coupons {

    private Coupons() {
    }

    /** A shown TextView with exactly this text, the screen laid out large enough to show all of it. */
    static TextView find(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 6000);
        return find(root, text);
    }

    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the nearest view listening for clicks around the text. */
    static void tapRow(Activity screen, String text) {
        Waits.until(text, () -> find(screen, text) != null);
        View v = find(screen, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Waits.until("the tap", () -> true);
    }

    /** Taps the coupon (drawn by CustomCouponView) at this position of a coupon list. */
    static void tapCoupon(Activity screen, RecyclerView list, int position) {
        Waits.until("coupon " + position, () -> {
            find(screen, "");
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.couponView).performClick();
        Waits.until("the tap", () -> true);
    }

    /** 确定 on the confirm dialog (DFHintText) the screen shows. */
    static void ensure(FragmentActivity screen) {
        DialogFragment[] shown = new DialogFragment[1];
        Waits.until("the confirm dialog", () -> {
            shown[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DFHintText");
            return shown[0] != null && shown[0].getDialog() != null;
        });
        shown[0].getDialog().findViewById(R.id.ensure_tv).performClick();
        Waits.until("the dialog to close", () -> true);
    }
}
