package net.meldarix.app.shop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.http.HttpCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The CommonUtil HTTP helpers against a local server given by the shop.server setting: the
 * request keeps its path and query, and the envelope reaches the callback the way the http
 * package hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilHttpTest {
    private HttpServer server;
    private final AtomicReference<String> requested = new AtomicReference<>();
    private volatile String answer = "{}";

    /** What a helper hands to its callback. */
    private static class Result implements HttpCallBack {
        volatile JSONObject data;
        volatile String method;
        volatile Integer code;

        @Override
        public void back(JSONObject object, String method) {
            this.data = object;
            this.method = method;
        }

        @Override
        public void updateUI(int code, String message) {
            this.code = code;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.set(exchange.getRequestURI().toString());
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("shop.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        System.clearProperty("shop.server");
        server.stop(0);
    }

    private static void awaitUpdate(Result result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.code == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestGoesToTheServerSettingAndTheDataReachesTheCallback() throws Exception {
        answer = "{\"time\":1700000000,\"method\":\"showOrderDetail\",\"data\":{\"oid\":\"A1\"}}";
        Result result = new Result();
        CommonUtil.makeThreadGetForUI(result, "pos/order/showOrderDetail", "shopId=3", "oid=A1");
        awaitUpdate(result);

        String uri = requested.get();
        assertTrue(uri, uri.startsWith("/pos/order/showOrderDetail?"));
        assertTrue(uri, uri.contains("&shopId=3&oid=A1"));
        assertEquals("A1", result.data.getString("oid"));
        assertEquals("showOrderDetail", result.method);
        assertEquals(0, (int) result.code);
        assertTrue(Math.abs(CommonUtil.getServerTime() - 1700000000L) < 5);
    }

    @Test
    public void notLoggedInSendsTheNoLoginBroadcast() throws Exception {
        final AtomicReference<String> broadcast = new AtomicReference<>();
        LocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.set(intent.getAction());
            }
        }, new IntentFilter("nologindialog"));
        answer = "{\"error\":{\"code\":1002,\"message\":\"请重新登录\"}}";
        Result result = new Result();
        CommonUtil.makeThreadGetForUI(result, "pos/order/showOrderDetail", "oid=A1");
        awaitUpdate(result);

        assertEquals("nologindialog", broadcast.get());
        assertNull(result.data);
        assertEquals("", result.method);
        assertEquals(1002, (int) result.code);
    }
}
