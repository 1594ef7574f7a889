package net.meldarix.app.shop.prepaid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.sellmode.SellMainActivity;
import net.meldarix.app.shop.service.AppStart;

/** The retail shop's start as a user goes through it: log in, pick the shop without brand (103, retail), start the shift. */
final class Retail {

    private Retail() {
    }

    /** Login → select shop 103 → petty cash → the sell home the login screen opens for a retail shop. */
    static SellMainActivity home() {
        // The lambda picks the shop on the select screen.
        return AppStart.home(select -> {
            select.findViewById(R.id.but_nobrand).performClick();
            // Runs the main looper so the shop list is bound before its first row is taken.
            shadowOf(Looper.getMainLooper()).idle();
            ((RecyclerView) select.findViewById(R.id.rv_shop)).getChildAt(0).findViewById(R.id.rl_content).performClick();
        }, "100", SellMainActivity.class);
    }
}
