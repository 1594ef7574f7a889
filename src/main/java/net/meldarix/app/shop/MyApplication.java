package net.meldarix.app.shop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import com.rennemex.jfpalpay.pos.RennemexEnvironment;
import com.rennemex.jfpalpay.pos.RennemexPay;
import net.meldarix.app.shop.jpushround.JPushRoundCheck;

/**
 * The Application: keeps the context for the classes that have none, and the open order screens so
 * that one can be closed from another. At start it starts push (JPush), loads the payment announcement sounds and initialises the bank-card pay SDK.
 */
public class MyApplication extends Application {

    private static Context context;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept rather than an activity's, so this static field never
        // holds a finished screen; getContext returns null until this runs.
        context = getApplicationContext();
        JPushInterface.init(this);
        JPushRoundCheck.INSTANCE.initSound(this);
        RennemexEnvironment payEnvironment = new RennemexEnvironment();
        payEnvironment.setPayURL("https://openpay.pay-acquirer.example/");
        payEnvironment.setUploadURL("https://openpay.pay-acquirer.example/");
        try {
            // If init throws, the error is only printed and the app starts without bank-card pay.
            RennemexPay.getInstance().init(this, payEnvironment);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void addActivity(Activity activity) {
        // An activity added twice is kept once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes and forgets every kept activity of the given class. */
    public static void removeAndCloseActivity(String className) {
        // Iterating a copy lets the loop remove entries without a ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // className must be the fully qualified name that getName returns, package included.
            if (activity.getClass().getName().equals(className)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
