/*
 * Checks WebViewActivity with a logged-in session. Built with url and token extras, it loads the
 * url with "&token=" and the access token appended. A bridge call to closeActivity from a thread
 * other than the main one finishes it. It also holds login helpers for other tests, which call
 * LoginModle directly and wait for its callback by idling the main looper.
 */
package net.meldarix.app.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.base.JavaScriptObject;
import net.meldarix.app.shop.logintask.LoginContract;
import net.meldarix.app.shop.logintask.LoginModle;
import net.meldarix.app.shop.manager.UserInfoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13: WebViewActivity started by the intent its manifest entry takes loads the page with the session's token. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void pageLoadsWithTokenAndPageCanCloseTheScreen() throws Exception {
        login();
        String token = UserInfoManager.getInstance().getAccessToken();
        assertFalse(token.isEmpty());
        // The url already has a query, so the token is appended with & rather than ?.
        String url = System.getProperty("shop.server") + "h5/member?shopId=1";

        WebViewActivity screen = open(url, true);
        WebView web = screen.findViewById(R.id.wv_common);
        assertEquals(url + "&token=" + token, shadowOf(web).getLastLoadedUrl());

        // the page's script calls the bridge on its own thread
        Thread script = new Thread(() -> ((JavaScriptObject) shadowOf(web).getJavascriptInterface("JavaScriptInterface")).closeActivity());
        // join() returns only after the bridge call has run, so isFinishing is checked once that
        // thread is done.
        script.start();
        script.join();
        assertTrue(screen.isFinishing());
    }

    /**
     * The boolean is sent as the "token" extra. With true the screen appends the session token, as
     * the test above shows.
     */
    static WebViewActivity open(String url, boolean token) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("token", token);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** Logs in through the app's login model. */
    public static void login() {
        assertNull(login("123456"));
    }

    /** Logs in through the app's login model with this password; null on success, else the failure message. */
    public static String login(String password) {
        // Slot 0 marks that a callback arrived, and slot 1 holds the failure message. Success
        // leaves slot 1 null, which is what the method returns for a successful login.
        String[] result = new String[2];
        new LoginModle().requestLogin("13800000001", password, new LoginContract.Modle.LoginCallBack() {
            @Override
            public void success() {
                result[0] = "ok";
            }

            @Override
            public void failure(String msg) {
                result[0] = "failed";
                result[1] = msg;
            }
        });
        // Waits.until idles the main looper on each try, so a callback posted there can run and
        // fill slot 0.
        Waits.until("the login", () -> result[0] != null);
        return result[1];
    }
}
