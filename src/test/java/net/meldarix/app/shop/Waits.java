package net.meldarix.app.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Bounded wait for work on background threads that posts back to the main looper. */
public final class Waits {

    private Waits() {
    }

    /** Idles the main looper until the condition holds; fails after 20 s (a loaded machine is slow). */
    public static void until(String what, BooleanSupplier condition) {
        until(what, 20000, condition);
    }

    /** The same with a bound of its own, for work that takes its time (e.g. the socket's reconnect tries, 3 s apart). */
    public static void until(String what, long millis, BooleanSupplier condition) {
        // The condition is checked before the deadline is, so one that holds on the first round
        // passes even with a bound of 0.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idles first, so callbacks that background threads posted run before the condition is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // 20 ms between rounds gives background threads time to post.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the activity starts (waited for), passing over requests to the system such as permissions. */
    public static Intent nextScreen(Activity activity) {
        // A one-element array, so the lambda can write the intent it found.
        Intent[] next = new Intent[1];
        until("the next screen", () -> {
            // Each call takes an intent off the queue, so the system requests passed over here are
            // gone for later callers.
            while ((next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() == null) {
                // a system request (e.g. the permission dialog), not a screen of the app
            }
            return next[0] != null;
        });
        return next[0];
    }
}
