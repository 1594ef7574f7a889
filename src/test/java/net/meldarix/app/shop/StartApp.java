/*
 * Runs the app from its launcher activity under Robolectric and reports what the last screen
 * shows. It starts a ShopServer and puts the address it returns into the shop.server system
 * property. It then follows each activity that the current one starts until none is left, and
 * gives that screen's start-up requests time to come back. Finally it prints the visible text of
 * the view tree and draws the decor view into target/start.png. The server is stopped and the
 * property cleared in finally, so a failed run leaves neither behind.
 */
package net.meldarix.app.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.meldarix.app.shop.activity.LoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.ShopServer;

/**
 * The start example (README): the app under Robolectric, its host here, against the stand-in server.
 * Starts the launcher activity, follows the activities the app starts, prints what the last screen
 * shows and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowBuild.setSerial("PT2026000101"); // the terminal the seeded shop's front-desk printer is set up on
        ShopServer server = new ShopServer();
        // The property is set before the launcher activity is built, so the app sees the server's
        // address from its first screen on.
        System.setProperty("shop.server", server.start());
        try {
            Activity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
            Intent next;
            // getNextStartedActivity hands out each recorded intent once, so the loop ends when
            // the newest activity has started nothing further.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                // An intent without a component is a request to the system, such as a permission
                // dialog. It is only logged, and the loop keeps draining the same activity's
                // queue.
                if (next.getComponent() == null) {
                    System.out.println(activity.getClass().getSimpleName() + " asks the system: " + next.getAction());
                    continue;
                }
                System.out.println(activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
                // The started intent is passed on, so the next screen gets its extras. asSubclass
                // throws ClassCastException if the named class is not an Activity.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            // let the requests the screen made on start come back
            for (int i = 0; i < 20 && server.requestCount() == 0; i++) {
                // This polls at most 20 times, 100 ms apart (about 2 s), and stops as soon as the
                // server has counted one request.
                Thread.sleep(100);
            }
            // The extra 300 ms lets replies on background threads arrive. idle() then runs what
            // they posted to the main looper, so the views show the loaded data.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            print(screen);
            // A decor view that was never laid out has width or height 0, and createBitmap throws
            // IllegalArgumentException on that.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target directory does not exist.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            server.stop();
            System.clearProperty("shop.server");
        }
    }

    /**
     * This is a depth-first walk. A view that is not VISIBLE returns before the recursion, so its
     * whole subtree is left out.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses, and a null hint prints as
            // "(null)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
