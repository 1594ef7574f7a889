/*
 * The "added to cart" animation adds a temporary 16 dp red dot to the window's decor view. The dot
 * moves from the centre of the tapped view to the centre of the cart icon in 500 ms, then it is
 * removed, and the cart and its count each scale up and back. Both ends are measured in window
 * coordinates, the same space as the decor view, so the dot can be placed with setX/setY directly.
 */
package net.meldarix.app.shop.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The "added to cart" animation: a dot flies from the tapped view to the cart icon, then the cart
 * and its count give a short pulse.
 */
public class AnimationUtil {
    private final Activity activity;
    private final ImageView cart;
    private final TextView count;

    public AnimationUtil(Activity activity, ImageView cart, TextView count) {
        this.activity = activity;
        this.cart = cart;
        this.count = count;
    }

    public void setAnim(View view) {
        // No animation is started for a missing view or cart, or while the activity is finishing.
        if (view == null || cart == null || activity.isFinishing()) {
            return;
        }
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int size = CommonUtil.dp2px(activity, 16);
        int[] start = new int[2];
        int[] end = new int[2];
        view.getLocationInWindow(start);
        cart.getLocationInWindow(end);

        final View dot = new View(activity);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.RED);
        dot.setBackground(drawable);
        root.addView(dot, new FrameLayout.LayoutParams(size, size));
        // Centres the dot on the tapped view: a 100 px wide view at window x 200 with a 48 px dot
        // puts the dot at x 226.
        dot.setX(start[0] + (view.getWidth() - size) / 2f);
        dot.setY(start[1] + (view.getHeight() - size) / 2f);
        dot.animate()
                .x(end[0] + (cart.getWidth() - size) / 2f)
                .y(end[1] + (cart.getHeight() - size) / 2f)
                .setDuration(500)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The dot is removed only when the flight ends, so the decor view holds
                        // one extra dot per tap that is still in flight.
                        root.removeView(dot);
                        pulse(cart);
                        pulse(count);
                    }
                })
                .start();
    }

    /**
     * Scales up to 1.2 in 100 ms and back to 1 in another 100 ms; a null count view is skipped.
     */
    private static void pulse(final View view) {
        if (view == null) {
            return;
        }
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
        }).start();
    }
}
