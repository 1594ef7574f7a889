/*
 * Robolectric tests of four rules WebViewActivity keeps. The first is when the access token is
 * added to the loaded URL. The second is that a trip to the background and back keeps the page the
 * user moved to. The third is that the JavaScript bridge's back() steps back in history or else
 * closes the screen. The fourth is that SSL errors are cancelled. login and open come from
 * WebViewTest, and each test reads what the shadow WebView recorded rather than any network
 * result.
 */
package net.meldarix.app.shop.activity;

import static net.meldarix.app.shop.activity.WebViewTest.login;
import static net.meldarix.app.shop.activity.WebViewTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.base.JavaScriptObject;
import net.meldarix.app.shop.manager.UserInfoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** J13's rules: the token in the URL, a return to the screen, the bridge's back(), and SSL errors. */
@RunWith(RobolectricTestRunner.class)
public class WebViewRulesTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void tokenOnlyWhenAskedAndAnOldOneIsRenamed() {
        login();
        String token = UserInfoManager.getInstance().getAccessToken();
        // The query already has shopId, so any parameter the activity adds joins with &.
        String base = System.getProperty("shop.server") + "h5/member?shopId=1";

        // With the flag false the URL is loaded as given. With it true, an existing token
        // parameter is kept under the name old and the current one is appended, so
        // base&token=stale becomes base&old=stale&token=<access token>.
        assertEquals(base, loaded(open(base, false)));
        assertEquals(base + "&old=stale&token=" + token, loaded(open(base + "&token=stale", true)));
    }

    @Test
    public void aReturnToTheScreenKeepsThePageWhereTheUserWas() {
        login();
        String base = System.getProperty("shop.server") + "h5/member?shopId=1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", base).putExtra("token", true);
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView view = screen.get().findViewById(R.id.wv_common);
        // The shadow records this as the last loaded URL, standing in for navigation inside the
        // page.
        view.loadUrl(base + "&page=2"); // the user went on to another page in it

        // If any restart or resume step reloaded the start URL, the last loaded URL would be base
        // again and not page 2.
        screen.pause().stop().restart().start().resume(); // away to another app and back
        assertEquals(base + "&page=2", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageThenClosesTheScreen() throws Exception {
        WebViewActivity screen = open("https://example.org/a?x=1", false);
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.wv_common));
        // The bridge object the activity registered under the name page scripts call it by.
        JavaScriptObject bridge = (JavaScriptObject) web.getJavascriptInterface("JavaScriptInterface");

        // With history to go back to, back() must call goBack exactly once and leave the screen
        // open.
        web.setCanGoBack(true);
        // The call runs on another thread, so its effect can arrive later on the main looper; the
        // checks therefore poll with Waits.until.
        script(bridge::back);
        Waits.until("the page to go back", () -> web.getGoBackInvocations() == 1);
        assertFalse(screen.isFinishing());

        // With no history, back() finishes the activity. The goBack count staying at 1 shows it
        // did not also step back.
        web.setCanGoBack(false);
        script(bridge::back);
        Waits.until("the screen to close", screen::isFinishing);
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void sslErrorIsCancelled() {
        WebViewActivity screen = open("https://example.org/a?x=1", false);
        WebView view = screen.findViewById(R.id.wv_common);
        // Slot 0 records cancel and slot 1 records proceed, so the test can tell which one the
        // client chose.
        boolean[] cancelled = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public void proceed() {
                cancelled[1] = true;
            }
        };
        // Called directly on the client the activity installed, with a null SslError, so the
        // client must decide without reading the error.
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, null);
        assertTrue(cancelled[0]);
        assertFalse(cancelled[1]);
    }

    private static String loaded(WebViewActivity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.wv_common)).getLastLoadedUrl();
    }

    /** The page's script calls the bridge on its own thread. */
    private static void script(Runnable call) throws InterruptedException {
        // join waits only for the bridge call itself to return, not for work it posts to the main
        // thread.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }
}
