/*
 * A single shared manager that fetches a WebSocket endpoint over HTTP, connects to it, logs in,
 * and turns incoming JSON into local broadcasts and table updates. getWebSocketUrl stores the
 * parsed bean and calls startWebSocket. onOpen sends the login, the selected table and any
 * buffered messages, and each received text goes to doMessageHandler. Errors, failures and most
 * closes go to ReconnectSocket, which waits, resets the login state and fetches again up to a
 * limit, then broadcasts "socket_connect_show_df". Most methods synchronize on the instance, so
 * the service thread and the socket callbacks take turns with the shared fields.
 */
package net.meldarix.app.shop.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.entity.WebSocketBean;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.utils.CommonUtil;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {

    private final String TAG = WebSocketManager.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static volatile WebSocketManager webSocketManager;
    /**
     * The counter goes back to 0 when getWebSocketUrl(true) is called, when a login succeeds, and
     * in closeWebSocket().
     */
    private final int SOCKET_CONNECTION_MAX_TIMES = 5;
    private int mSocketConnectionTimes = 0;
    private WebSocketBean mWebSocketBean;
    private WebSocket mSocket;
    /**
     * Set when the server confirms login; while it is true, startWebSocket returns early, so a
     * second fetch does not replace a connection that is logged in.
     */
    private boolean mWebSocketLogin = false;
    private boolean mKitchenLogin = false;

    public WebSocketManager() {
        // The buffer is created here because its field, declared further down, has no initializer.
        socketBuffer = new ArrayList<>();
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static WebSocketManager getInstance() {
        if (null == webSocketManager) {
            synchronized (WebSocketManager.class) {
                if (null == webSocketManager) {
                    webSocketManager = new WebSocketManager();
                }
            }
        }
        return webSocketManager;
    }


    /**
     * 获取WebSocket的根据地址和端口号
     */
    public synchronized void getWebSocketUrl(boolean isOpenThread) {

        // Reconnects pass false, so the counter keeps growing across repeated failures.
        if (isOpenThread) {
            //重置重连次数
            mSocketConnectionTimes = 0;
        }


        OkHttpUtils.get()
                .url("pos/otherconfig/getWebsocketPath")
                .build()
                .execute(new OkHttpCallback() {
                    @Override
                    public void onError(int id, String message, int statusCode, OkHttpRequest request) {
                        super.onError(id, message, statusCode, request);
                        ReconnectSocket();
                    }

                    @Override
                    public void onResponse(int id, Object response, int statusCode) {
                        // A null result, such as an empty body, ends the attempt here without
                        // calling ReconnectSocket.
                        if (response == null) {
                            return;
                        }
                        mWebSocketBean = (WebSocketBean) response;
                        // Resets the stored "tableVer" to "0" and refreshes the tables before
                        // connecting.
                        CommonUtil.saveSharedPreferences("tableVer", "0");
                        DatabaseManager.getInstance().refreshShowTable();
                        startWebSocket();
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int id, OkHttpRequest okHttpRequest) throws IOException {
                        if (null == response) {
                            return null;
                        }
                        ResponseBody responseBody = response.body();
                        if (null == responseBody) {
                            return null;
                        }
                        Gson gson = new Gson();
                        // string() reads the whole body, and it can only be read once.
                        String data = responseBody.string();
                        return gson.fromJson(data, WebSocketBean.class);
                    }
                });
    }

    private synchronized void startWebSocket() {
        if (mWebSocketLogin) {
            return;
        }

        if (null == mWebSocketBean || null == mWebSocketBean.getData()) {
            return;
        }

        // Closes any earlier socket with the normal closure code 1000 and sets mSocket to null, so
        // sends made before onOpen go into socketBuffer.
        closeWebSocket(1000, "开始前关闭原socket");
        String url = mWebSocketBean.getData().getClient();
        if (null == url) {
            Log.e("WebSocketManager", "URL IS NULL");
            return;
        }

        OkHttpUtils.WebSocket()
                .url(url)
                .newBuild()
                .execute(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        super.onOpen(webSocket, response);
                        // mSocket is only set here, once the handshake has succeeded.
                        mSocket = webSocket;
                        StringBuilder builder = new StringBuilder();
                        builder.append("{\"cmd\":\"login\",\"roomId\":\"")
                                .append(UserInfoManager.getInstance().getShopId())
                                .append("\",\"token\":\"")
                                .append(UserInfoManager.getInstance().getAccessToken())
                                .append("\"}");
                        // The login goes out first, so it reaches the server before the table
                        // change and before the buffered messages.
                        sendWebSocketText(builder.toString());
                        // Uses "-1" when no table was saved.
                        sendChangeTableCmd(CommonUtil.getSharedPreferences("selected_table", "-1"));
                        if (socketBuffer.size() > 0) {
                            //发送缓存中未发送的消息
                            Iterator<String> iterator = socketBuffer.iterator();
                            while (iterator.hasNext()) {
                                String message = iterator.next();
                                sendWebSocketText(message);
                                iterator.remove();
                            }

                        }
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        super.onMessage(webSocket, text);
                        CommonUtil.debug(TAG, "onMessage: -接收到数据=" + text);
                        doMessageHandler(text);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        super.onClosing(webSocket, code, reason);
                        CommonUtil.debug(TAG, "onClosing: 正要准备关闭->code:" + code + " --reason:" + reason);
                        // Answers the peer's close, else onClosed (and its reconnect) never comes.
                        webSocket.close(1000, null);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        super.onClosed(webSocket, code, reason);
                        CommonUtil.debug(TAG, "onClosed: 关闭->code:" + code + " --reason:" + reason);
                        switch (code) {
                            // Code 1005 means no status code was received; that close is left
                            // without a reconnect, every other code reconnects unless this socket
                            // was already closed or replaced by this manager.
                            case 1005:
                                //不重连
                                break;
                            default:
                                boolean current;
                                synchronized (WebSocketManager.this) {
                                    current = webSocket == mSocket;
                                }
                                if (current) {
                                    ReconnectSocket();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                        super.onFailure(webSocket, t, response);
                        CommonUtil.debug(TAG, "onFailure: 失败->Throwable:" + t.getMessage());
                        // Unlike onClosed, this reconnects without checking whether the socket is
                        // still the current one.
                        ReconnectSocket();
                    }
                });
    }


    //修改餐点Table
    public static void sendChangeTableCmd(String tableId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "changeTable");
            // Fast login mode always reports "-1" whatever the table id is.
            jsonObject.put("tableId", UserInfoManager.getInstance().isFastLoginMode() ? "-1" : tableId);
            jsonObject.put("roomId", UserInfoManager.getInstance().getShopId());
            // Goes through the singleton, so the command is buffered if the socket is not open
            // yet.
            WebSocketManager.getInstance().sendWebSocketText(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存WebSocket未连接时待发送的消息
     */
    private List<String> socketBuffer;

    public synchronized void sendWebSocketText(String message) {
        if (null == mSocket) {
            socketBuffer.add(message);
            CommonUtil.debug(TAG, "onOpen: mSocket--> null, length=" + message.length());
            return;
        }
        CommonUtil.debug(TAG, "onOpen: 发送的消息->length=" + message.length());
        mSocket.send(message);
        CommonUtil.debug(TAG, "onOpen: 连接成功!");
    }


    /**
     * Sleeps 3 s while holding the instance monitor, so the other synchronized calls wait. Trace:
     * the first fetch fails and the count becomes 1, then fetches run at 1 to 4, and the fifth
     * failure gives 5 and sends the broadcast instead.
     */
    private synchronized void ReconnectSocket() {
        SystemClock.sleep(3000);
        CommonUtil.debug(TAG, "ReconnectSocket: 重新连接!");

        mWebSocketLogin = false;
        mKitchenLogin = false;
        mWebSocketBean = null;
        mSocketConnectionTimes++;
        if (!CommonUtil.isNetworkAvailable()) {
            // With no network, the count is set to the limit, so no fetch is made until a call
            // with isOpenThread true resets it.
            mSocketConnectionTimes = SOCKET_CONNECTION_MAX_TIMES;
            CommonUtil.debug(TAG, "ReconnectSocket: 重新连接,无网络状态!");
            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("socket_connect_show_df"));
            return;
        }

        if (mSocketConnectionTimes < SOCKET_CONNECTION_MAX_TIMES) {
            getWebSocketUrl(false);
        } else {
            //通知显示默认的Table
            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("socket_connect_show_df"));
        }
    }

    /**
     * A full reset: besides closing, it clears both login flags and the bean and gives the counter
     * a new set of attempts.
     */
    public synchronized void closeWebSocket() {
        closeWebSocket(1000, "手动关闭");
        mWebSocketLogin = false;
        mKitchenLogin = false;
        mSocketConnectionTimes = 0;
        mWebSocketBean = null;
    }

    public synchronized void closeWebSocket(int code, String reason) {
        if (mSocket != null) {
            // mSocket is set to null before onClosed runs, so that callback sees the socket is no
            // longer current and does not reconnect.
            boolean boo = mSocket.close(code, reason);
            CommonUtil.debug(TAG, "是否关闭成功=" + boo);
            mSocket = null;
        }
    }

    private synchronized void doMessageHandler(String json) {
        try {
            // Missing keys stay as empty strings, so "type", "value" and "version" are never null.
            String type = "";
            String value = "";
            String version = "";
            JSONObject object = new JSONObject(json);
            if (object.has("type")) {
                type = object.getString("type");
            }

            if (object.has("value")) {
                value = object.getString("value");
            }

            if (object.has("version")) {
                version = object.getString("version");
            }

            // A successful login resets the reconnect count and asks for a kitchen connection
            // unless one is already logged in.
            if ("login".equals(type) && "success".equals(value)) {
                mWebSocketLogin = true;
                mSocketConnectionTimes = 0;
                if (!mKitchenLogin) {
                    LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("kitchen_web_socket_need_connect"));
                }
                return;
            } else if ("kitchenLogin".equals(type) && "success".equals(value)) {
                // Broadcasts success only once, until a kitchenLogout or a reset clears the flag.
                if (!mKitchenLogin) {
                    mKitchenLogin = true;
                    LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("kitchen_web_socket_connect_success"));
                }
                return;
            } else if ("kitchenLogout".equals(type) && "success".equals(value)) {
                // Logout falls through to the general handling below.
                mKitchenLogin = false;
            }


            if (!"".equals(type)) {
                JSONObject jsonObject = new JSONObject();

                switch (type) {
                    case "tableVer":
                        jsonObject.put("tableUpdate", true);
                        if (object.has("data")) {
                            jsonObject.put("tableList", object.getJSONArray("data"));
                        }
                        break;
                    case "otherConfigVer":
                        jsonObject.put("tableUpdate", true);
                        break;
                    case "kitchen":
                        if (object.has("data")) {
                            Intent intent = new Intent("kitchen_web_socket_update");
                            intent.putExtra("data", json);
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
                        }
                        break;
                }

                // contains matches any type that includes "OrderTrolley".
                if (type.contains("OrderTrolley")) {
                    Intent intent = new Intent("order_trolley_changed");
                    intent.putExtra("data", json);
                    intent.putExtra("type", "OrderTrolley");
                    LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
                }

                if (type.equals("closeTable")) {
                    Intent intent = new Intent("action_close_table");
                    intent.putExtra("data", json);
                    intent.putExtra("type", "closeTable");
                    LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
                }

                //厨房消息或无版本号时不更新餐桌
                if ("kitchen".equals(type) || "".equals(version)) {
                    return;
                }

                // A "tableVer" message with a version only triggers refreshShowTable; jsonObject
                // is not passed on here.
                if (type.equals("tableVer")) {
                    DatabaseManager.getInstance().refreshShowTable();
                    return;
                } else {
                    // Any other type with a version is added under its own name; for example, type
                    // "otherConfigVer" with version "7" gives
                    // {"tableUpdate":true,"otherConfigVer":"7"}.
                    jsonObject.put(type, version);
                }

                //显示餐桌
                DatabaseManager.getInstance().parseShowTableData(jsonObject, true);
            }

        } catch (JSONException e) {
            // Bad JSON, or a "data" field that is not an array, ends up here and the message is
            // dropped.
            e.printStackTrace();
        }
    }
}
