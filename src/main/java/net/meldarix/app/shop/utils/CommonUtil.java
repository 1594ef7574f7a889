package net.meldarix.app.shop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.meldarix.app.shop.BuildConfig;
import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.http.CallBack;
import net.meldarix.app.shop.http.DealWithWebTask;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.http.HttpRunnable;
import net.meldarix.app.shop.manager.ThreadPoolManager;
import net.meldarix.app.shop.manager.UserInfoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: toasts, log, preferences, units, number and time formatting, keyboard, and the
 * HTTP helpers that hand requests to the http package.
 * <p>
 * Times from the server are Unix seconds. Requests carry the common query
 * {@code format=json&source=1&token=<accessToken>}; parameters are "key=value" strings, joined with
 * "&" (empty ones are left out): in the query for GET, as the body for POST.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";
    private static final String PREFERENCES_NAME = "shop_config";
    /**
     * Used to move work from background threads to the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Matches runs of non-ASCII characters, so each run is encoded in one piece.
     */
    private static final Pattern NON_ASCII = Pattern.compile("[^\\x00-\\x7F]+");

    /** Serial id of the member recharge waiting for its push confirmation. */
    public static String serialId = "";
    /** Order being paid; the table board refreshes the check screen when it changes. */
    public static String payoid = "";
    /** 1 when the check screen must be refreshed. */
    public static int refreshCheck = 0;
    /** True while a screen runs that must not be covered by the new-order dialog. */
    public static boolean isRun = false;
    /** Drops typed text that holds emoji. */
    public static InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                // Surrogates cover characters beyond the basic plane, where most emoji are;
                // OTHER_SYMBOL catches the rest.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    // "" drops the whole inserted text, not only the emoji; returning null keeps
                    // the input as typed.
                    return "";
                }
            }
            return null;
        }
    };

    /** Server time minus local time, in seconds. */
    private static long serverTimeOffset = 0;

    /**
     * The shop.server setting: when the system property is set, an absolute http(s) URL is sent to
     * that address with the same path and query; otherwise the URL is returned unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("shop.server");
        Matcher host = Pattern.compile("^(https?|wss?)://[^/?#]*/*").matcher(url == null ? "" : url);
        if (server == null || server.isEmpty() || !host.find()) {
            return url;
        }
        // host.end() lies past the path's leading slashes, so exactly one slash joins the server
        // and the path.
        return (server.endsWith("/") ? server : server + "/") + url.substring(host.end());
    }

    // ------------------------------------------------------------------ toast / log

    public static void showToast(String msg) {
        showToast(MyApplication.getContext(), msg);
    }

    public static void showToast(int resId) {
        Context context = MyApplication.getContext();
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    /** Can be called from any thread; the toast is shown on the main thread. */
    public static void showToast(final Context context, final String msg) {
        // Null or empty input shows nothing.
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding a screen that may close.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void debug(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(tag, msg == null ? "null" : msg);
        }
    }

    // ------------------------------------------------------------------ preferences

    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSharedPreferences(String key, String value) {
        // apply writes to disk in the background; reads see the new value at once.
        preferences().edit().putString(key, value).apply();
    }

    /** The stored value, or "" when there is none. */
    public static String getSharedPreferences(String key) {
        return getSharedPreferences(key, "");
    }

    public static String getSharedPreferences(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    // ------------------------------------------------------------------ views / device

    public static int dp2px(Context context, int dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px and gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no such resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setShowModel(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void closeKeyboard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Keeps a money field a valid amount while typing: digits and one point, at most two decimals,
     * "." becomes "0.", and no leading zeros.
     */
    public static void judgeNumber(EditText editText) {
        // "0012.345" becomes "12.34", ".5" becomes "0.5", "1.2.3" becomes "1.23".
        String text = editText.getText().toString();
        StringBuilder sb = new StringBuilder();
        boolean point = false;
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                sb.append(c);
            } else if (c == '.' && !point) {
                point = true;
                sb.append(c);
            }
        }
        String fixed = sb.toString();
        if (fixed.startsWith(".")) {
            fixed = "0" + fixed;
        }
        int dot = fixed.indexOf('.');
        if (dot >= 0 && fixed.length() - dot - 1 > 2) {
            fixed = fixed.substring(0, dot + 3);
        }
        // A single "0" and "0." are kept; only zeros before another digit go.
        while (fixed.length() > 1 && fixed.charAt(0) == '0' && fixed.charAt(1) != '.') {
            fixed = fixed.substring(1);
        }
        // Text is set only when it changed, so a text watcher that calls this sees equal text on
        // the second pass and stops.
        if (!fixed.equals(text)) {
            editText.setText(fixed);
            editText.setSelection(fixed.length());
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service or no active network counts as offline.
        return info != null && info.isConnected();
    }

    /** Plays the notification sound (new order). */
    public static void playSound(Context context) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // The device may have no notification sound, in which case nothing is played.
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Counts an analytics event; the analytics service is not part of this build, so it is logged. */
    public static void setUmeng(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    // ------------------------------------------------------------------ strings / numbers

    public static boolean isNullOrEmpty(String s) {
        // Text of spaces only counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /** null or empty text is shown as "-". */
    public static String changeNullToLine(String s) {
        // The text "null" from the server is shown as "-" too.
        return isNullOrEmpty(s) || "null".equals(s) ? "-" : s;
    }

    /** Money with two decimals, half up: 115 gives "115.00". */
    public static String DecimalFormat(double value) {
        // BigDecimal.valueOf goes through the double's shortest text, so 2.675 gives "2.68", where
        // new BigDecimal(2.675) would give "2.67".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Weight with three decimals, half up: 1.5 gives "1.500". */
    public static String Decima3lFormat(double value) {
        return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    public static String Decima3lFormat(String value) {
        try {
            return Decima3lFormat(Double.parseDouble(value));
        } catch (Exception e) {
            // Text that is not a number, or null, is returned as it came.
            return value;
        }
    }

    /** Money with thousands separators and two decimals: "1234.5" gives "1,234.50". */
    public static String geThousands(String value) {
        try {
            // US symbols keep "," and "." whatever the device language.
            return new java.text.DecimalFormat("#,##0.00", java.text.DecimalFormatSymbols.getInstance(Locale.US))
                    .format(new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP));
        } catch (Exception e) {
            return value;
        }
    }

    /** Rounds half up to the given number of decimals. */
    public static double getMathRound1(double value, int scale) {
        // 1.005 to 2 decimals gives 1.01.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static String utf8Encode(String s) {
        try {
            // null gives ""; URLEncoder form-encodes, so a space becomes "+".
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The order number as shown and printed; "" when there is none. */
    public static String outPutOid(String oid) {
        // The text "null" from the server counts as no number.
        return oid == null || "null".equals(oid) ? "" : oid.trim();
    }

    public static boolean isMobileNO(String mobile) {
        // Eleven digits starting with 1 and then 3 to 9.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /** A 32-character MD5 hex string of the seed and a random number (order tokens). */
    public static String getRandomMD5(String seed) {
        try {
            // The random suffix makes two calls with the same seed differ; if hashing fails, the
            // seed itself is returned.
            byte[] digest = MessageDigest.getInstance("MD5").digest((seed + new Random().nextLong()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, so 16 bytes give 32 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return seed;
        }
    }

    /** The card id bytes as an unsigned little-endian number (the number printed on the card). */
    public static long getDec(byte[] bytes) {
        long result = 0;
        long factor = 1;
        for (byte b : bytes) {
            // The first byte is the lowest: {0x01, 0x02} gives 1 + 2 * 256 = 513.
            result += (b & 0xffL) * factor;
            // After eight bytes the factor shifts out to 0, so only the first eight bytes count.
            factor <<= 8;
        }
        return result;
    }

    /** Deep copy through serialization. */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T obj) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Every object reachable from obj must be Serializable, or writeObject throws.
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /**
     * One cart line for pos/order/setOrderTrolley: a good gives {id, gid, num, waitNum, remark, attr};
     * a package gives {id, packageId, num, waitNum, remark, goods:[{id, gid, num, waitNum,
     * packageTagId, attr}]}, its goods taken from packageGoods, or when that is empty from the
     * package's tags (those with a quantity). id is the cart detail id, left out when there is none.
     */
    public static JSONObject formatGoodAndPackage(Good good, ArrayList<Good> packageGoods) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", good.detailId);
        json.put("num", good.getOrderNum());
        // With isCall the whole quantity is sent as waitNum, else 0.
        json.put("waitNum", good.isCall() ? good.getOrderNum() : 0);
        json.put("remark", good.getGoodRemark() == null ? "" : good.getGoodRemark());
        if (good.getIsPackage() == 1) {
            json.put("packageId", good.getId());
            JSONArray goods = new JSONArray();
            // Explicit package goods win; the package's tags are used only when none are given.
            if (packageGoods != null && !packageGoods.isEmpty()) {
                for (Good g : packageGoods) {
                    goods.put(packageGoodJson(g, 0));
                }
            } else if (good.getPackageTagList() != null) {
                for (PackageTag tag : good.getPackageTagList()) {
                    for (Good g : tag.getGoodList() == null ? new ArrayList<Good>() : tag.getGoodList()) {
                        // Null goods and goods with no quantity are left out of the package.
                        if (g != null && g.getOrderNum() > 0) {
                            goods.put(packageGoodJson(g, tag.getId()));
                        }
                    }
                }
            }
            json.put("goods", goods);
        } else {
            json.put("gid", good.getId());
            json.put("attr", attrJson(good.getSelectFlavor()));
        }
        return json;
    }

    private static JSONObject packageGoodJson(Good g, int packageTagId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", g.detailId);
        json.put("gid", g.getId());
        json.put("num", g.getOrderNum());
        json.put("waitNum", g.isCall() ? g.getOrderNum() : 0);
        // Tag id 0 means no tag and leaves the key out; goods taken from packageGoods never carry
        // one.
        if (packageTagId != 0) {
            json.put("packageTagId", packageTagId);
        }
        json.put("attr", attrJson(g.getSelectFlavor()));
        return json;
    }

    /** The flavours as sent with an order, each with its chosen (isSelected) items only, as OrderPresenter.flavorFilter leaves them. */
    private static JSONArray attrJson(List<Flavor> flavors) throws JSONException {
        JSONArray attr = new JSONArray();
        for (Flavor flavor : flavors == null ? new ArrayList<Flavor>() : flavors) {
            JSONArray names = new JSONArray();
            for (Flavor.FlavorItem item : flavor.getSelectedItemList()) {
                // Each chosen item goes as its name and price joined by a colon.
                if (item.isSelected()) {
                    names.put(item.getItemName() + ":" + item.getPrice());
                }
            }
            // A flavour with nothing chosen is still sent, with an empty name list.
            attr.put(new JSONObject().put("id", flavor.getId()).put("name", names));
        }
        return attr;
    }

    // ------------------------------------------------------------------ time

    /** Remembers the server time (seconds) of a response. */
    public static void setServerTime(long time) {
        // Server 1000 and device 990 give an offset of 10, added to every later getServerTime.
        serverTimeOffset = time - System.currentTimeMillis() / 1000;
    }

    /** The current server time in seconds (the local time until a response gave one). */
    public static long getServerTime() {
        return System.currentTimeMillis() / 1000 + serverTimeOffset;
    }

    /** Formats a time in milliseconds. */
    public static String getTimeFormat(long millis, String pattern) {
        // The locale fixes digits and names only; the device's time zone still applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** Formats a time in seconds given as text; "" when it is empty or not a number. */
    public static String getTimes(String seconds, String pattern) {
        try {
            // Surrounding spaces are allowed; null or non-numeric text gives "".
            return getTimes(Long.parseLong(seconds.trim()), pattern);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTimes(long seconds, String pattern) {
        return getTimeFormat(seconds * 1000, pattern);
    }

    public static String getSTime(String seconds, String pattern) {
        return getTimes(seconds, pattern);
    }

    public static String toDateString(String seconds) {
        return getTimes(seconds, "yyyy-MM-dd HH:mm:ss");
    }

    public static String toTimeString(long seconds) {
        return getTimes(seconds, "yyyy-MM-dd HH:mm");
    }

    public static String getHourMinbyTime(String seconds) {
        return getTimes(seconds, "HH:mm");
    }

    public static String getDayHourMinbyTime(String seconds) {
        return getTimes(seconds, "MM-dd HH:mm");
    }

    public static String getYearDayHourMinbyTime(String seconds) {
        return getTimes(seconds, "yyyy-MM-dd HH:mm");
    }

    public static String getYearMonthDay(String seconds) {
        return getTimes(seconds, "yyyy-MM-dd");
    }

    public static String getYearMonthDayHMS(String seconds) {
        return getTimes(seconds, "yyyy-MM-dd HH:mm:ss");
    }

    /** The date (yyyy-MM-dd) of a time in seconds, the form getLongTimeByString reads back. */
    public static String getYearDayByTime(long seconds) {
        return getTimes(seconds, "yyyy-MM-dd");
    }

    /** Parses "yyyy-MM-ddHH:mm:ss" (date and time with no separator) to seconds; 0 when unreadable. */
    public static Long getLongTimeByString(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.CHINA).parse(text).getTime() / 1000;
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Midnight (seconds) of the day that holds the given time in seconds. */
    public static long getAm0Bytime(long seconds) {
        // Midnight in the device's time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    // ------------------------------------------------------------------ http

    /** The API URL of a path: base URL + path + the common query (ends in a query, so "&k=v" can follow). */
    public static String getApiURL(String path) {
        return commonUrl(BuildConfig.REQUEST_BASE_URL, path);
    }

    /** "&k=v&k2=v2" of the non-empty parameters, to follow getApiURL. */
    public static String getURLParams(String[] params) {
        String joined = joinParams(params);
        return joined.isEmpty() ? "" : "&" + joined;
    }

    private static String commonUrl(String base, String path) {
        String token = UserInfoManager.getInstance().getAccessToken();
        // serverUrl sees base and path before the query is added; the token is URL-encoded and
        // left out while there is none.
        return serverUrl(base + path) + "?format=json&source=1"
                + (token == null || token.isEmpty() ? "" : "&token=" + utf8Encode(token));
    }

    /**
     * "k=v&k2=v2" of the non-empty "k=v" parameters. Non-ASCII text (Chinese names, remarks) is
     * form-encoded in UTF-8 here, as HttpUtil sends only the low byte of each char; the ASCII rest
     * stays as the caller wrote it (values with "&", "+" or "=" come through utf8Encode).
     */
    private static String joinParams(String[] params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String p : params) {
                if (p != null && !p.isEmpty()) {
                    // "remark=辣" becomes "remark=%E8%BE%A3".
                    Matcher text = NON_ASCII.matcher(p);
                    StringBuffer encoded = new StringBuffer();
                    while (text.find()) {
                        // URLEncoder output holds no "$" or "\", which appendReplacement would
                        // treat as group references.
                        text.appendReplacement(encoded, utf8Encode(text.group()));
                    }
                    text.appendTail(encoded);
                    // "&" goes only between kept parameters, so skipped ones leave no empty pair.
                    sb.append(sb.length() == 0 ? "" : "&").append(encoded);
                }
            }
        }
        return sb.toString();
    }

    private static String[] params(String first, String[] rest) {
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, so it runs before the caller continues.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * Builds and starts a DealWithWebTask on the main thread (its dialog needs it): back() runs on
     * the task's worker thread, updateUI on the main thread. Empty params make it a GET.
     */
    private static void execute(final HttpCallBack callBack, final Context context, final boolean isShow,
                                final boolean drawable, final String url, final String params) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Without a context the task runs with no progress dialog.
                DealWithWebTask task = context == null ? new DealWithWebTask(callBack, url, params)
                        : new DealWithWebTask(callBack, context, isShow, drawable, url, params);
                // The thread pool lets requests run side by side instead of queueing on
                // AsyncTask's serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private static void getForUI(HttpCallBack callBack, Context context, boolean isShow, boolean drawable, String base, String path, String[] params) {
        String joined = joinParams(params);
        // A GET carries its parameters in the URL and an empty body.
        execute(callBack, context, isShow, drawable, commonUrl(base, path) + (joined.isEmpty() ? "" : "&" + joined), "");
    }

    private static void postForUI(HttpCallBack callBack, Context context, boolean isShow, boolean drawable, String base, String path, String[] params) {
        // A POST keeps only the common query in the URL; the parameters are the body.
        execute(callBack, context, isShow, drawable, commonUrl(base, path), joinParams(params));
    }

    /** GET of an API path; results on the UI thread. */
    public static void makeThreadGetForUI(HttpCallBack callBack, String path, String[] params) {
        getForUI(callBack, null, false, false, BuildConfig.REQUEST_BASE_URL, path, params);
    }

    public static void makeThreadGetForUI(HttpCallBack callBack, String path, String param, String... params) {
        makeThreadGetForUI(callBack, path, params(param, params));
    }

    /** GET with a progress dialog on the given activity; isShow toasts the error message. */
    public static void makeThreadGetForUI(HttpCallBack callBack, boolean isShow, Context context, boolean drawable, String path, String... params) {
        getForUI(callBack, context, isShow, drawable, BuildConfig.REQUEST_BASE_URL, path, params);
    }

    /** GET of a path on another host. */
    public static void makeThreadGetForUIBase(HttpCallBack callBack, String baseUrl, String path, String... params) {
        getForUI(callBack, null, false, false, baseUrl, path, params);
    }

    /** POST of an API path; results on the UI thread. */
    public static void makeThreadPostForUI(HttpCallBack callBack, String path, String[] params) {
        postForUI(callBack, null, false, false, BuildConfig.REQUEST_BASE_URL, path, params);
    }

    public static void makeThreadPostForUI(HttpCallBack callBack, String path, String param, String... params) {
        makeThreadPostForUI(callBack, path, params(param, params));
    }

    public static void makeThreadPostForUI(HttpCallBack callBack, boolean isShow, Context context, boolean drawable, String path, String... params) {
        postForUI(callBack, context, isShow, drawable, BuildConfig.REQUEST_BASE_URL, path, params);
    }

    /** POST of a path on the ZISHI host. */
    public static void makeZSThreadPostForUI(HttpCallBack callBack, String path, String... params) {
        postForUI(callBack, null, false, false, BuildConfig.ZISHI_URL, path, params);
    }

    /** GET on a pool thread; back() runs on that thread, isShow toasts the server's error message. */
    public static void makeThreadGetRequest(CallBack callBack, boolean isShow, String path, String... params) {
        ThreadPoolManager.executeTask(new HttpRunnable(callBack, isShow, commonUrl(BuildConfig.REQUEST_BASE_URL, path), joinParams(params), false));
    }

    /** POST on a pool thread; back() runs on that thread. */
    public static void makeThreadPostRequest(CallBack callBack, boolean isShow, String path, String... params) {
        ThreadPoolManager.executeTask(new HttpRunnable(callBack, isShow, commonUrl(BuildConfig.REQUEST_BASE_URL, path), joinParams(params), true));
    }
}
