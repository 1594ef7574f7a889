/*
 * Receives JPush broadcasts, routes each by its action string, and turns a pushed notification's
 * extras into a call on JPushRoundCheck.INSTANCE.sendPlayRound. onReceive reads the intent's
 * extras bundle once and passes it to one of three handlers, while registration and unrecognised
 * actions are only logged. Custom messages and opened notifications only have their title, message
 * and extras logged. The notification handler parses the extras as JSON, picks an amount and a
 * mode number from the price, memberPrice and payTypeId fields, and then logs the same three
 * values.
 */
package net.meldarix.app.shop.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.meldarix.app.shop.jpushround.JPushRoundCheck;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;

public class JPushShanDianReceiver extends BroadcastReceiver {
    private static final String TAG = "LYBReceiver";
    /**
     * Fetched on the first broadcast and kept for later calls on this receiver instance.
     */
    private NotificationManager nm;


    @Override
    public void onReceive(Context context, Intent intent) {

        if (null == nm) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Read once and passed to whichever handler matches the action; the handlers call
        // getString on it without a null check.
        Bundle bundle = intent.getExtras();

        CommonUtil.debug(TAG, "onReceive - " + intent.getAction());
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            CommonUtil.debug(TAG, "JPush 用户注册成功");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            CommonUtil.debug(TAG, "接受到推送下来的自定义消息");
            processCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            CommonUtil.debug(TAG, "接受到推送下来的通知");
            processNotificationMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            CommonUtil.debug(TAG, "用户点击打开了通知");
            processNotificationOpened(context, bundle);
        } else {
            CommonUtil.debug(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    private void processCustomMessage(final Context context, final Bundle bundle) {

        String title = bundle.getString("cn.jpush.android.TITLE");
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");

        CommonUtil.debug(TAG, "extra -----  " + extras);
        CommonUtil.debug(TAG, "title -----  " + title);
        CommonUtil.debug(TAG, "message ----- " + message);
    }

    private void processNotificationMessage(final Context context, final Bundle bundle) {

        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String message = bundle.getString("cn.jpush.android.ALERT");
        String extras = bundle.getString("cn.jpush.android.EXTRA");

        // Without extras there is no amount to send, so the method returns before any of the
        // logging below.
        if (null == extras || extras.isEmpty()) {


            return;
        }


        try {

            // A malformed JSON string throws here; the catch below prints the stack trace and the
            // method still goes on to the logging.
            JSONObject json = new JSONObject(extras);

            // Each missing field defaults to zero, and that zero then decides which branch below
            // is taken.
            double price = 0;
            if (json.has("price")) {
                price = json.getDouble("price");
            }

            double memberPrice = 0;
            if (json.has("memberPrice")) {
                memberPrice = json.getDouble("memberPrice");
            }

            int payTypeId = 0;
            if (json.has("payTypeId")) {
                payTypeId = json.getInt("payTypeId");
            }

            // Both amounts are non-zero. They are added before being turned into text because + is
            // evaluated left to right, so price 10 and memberPrice 5 send "15.0" with mode 3.
            if (memberPrice != 0 && price != 0) {

                JPushRoundCheck.INSTANCE.sendPlayRound(price + memberPrice + "", 3);

            } else if (memberPrice == 0 && price != 0) {


                // Only price is set. The payTypeId values listed here send mode 0 and any other id
                // sends mode 1, so price 12.5 with payTypeId 6 sends "12.5" and mode 0.
                if (payTypeId == 39 || payTypeId == 3 || payTypeId == 6 ||
                        payTypeId == 14 || payTypeId == 23 || payTypeId == 25
                        || payTypeId == 27 || payTypeId == 30) {
                    JPushRoundCheck.INSTANCE.sendPlayRound(price + "", 0);
                } else {
                    JPushRoundCheck.INSTANCE.sendPlayRound(price + "", 1);
                }

            } else if (memberPrice != 0 && price == 0) {

                // Only memberPrice is set, and it is sent alone with mode 2.
                JPushRoundCheck.INSTANCE.sendPlayRound(memberPrice + "", 2);
            } else {

                // Both amounts are zero, so price goes out as "0.0", with the mode chosen by the
                // same payTypeId list as the price-only case.
                if (payTypeId == 39 || payTypeId == 3 || payTypeId == 6 ||
                        payTypeId == 14 || payTypeId == 23 || payTypeId == 25
                        || payTypeId == 27 || payTypeId == 30) {
                    JPushRoundCheck.INSTANCE.sendPlayRound(price + "", 0);
                } else {
                    JPushRoundCheck.INSTANCE.sendPlayRound(price + "", 1);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonUtil.debug(TAG, "extra --Notification---  " + extras);
        CommonUtil.debug(TAG, "title ---Notification--  " + title);
        CommonUtil.debug(TAG, "message --Notification--- " + message);

    }

    private void processNotificationOpened(final Context context, final Bundle bundle) {

        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String message = bundle.getString("cn.jpush.android.ALERT");
        String extras = bundle.getString("cn.jpush.android.EXTRA");

        CommonUtil.debug(TAG, "extra --opened---  " + extras);
        CommonUtil.debug(TAG, "title ---opened--  " + title);
        CommonUtil.debug(TAG, "message --opened--- " + message);
    }

}
