/*
 * Keeps one background task that fetches the WebSocket address through WebSocketManager, and
 * restarts that task when asked. The static helpers start the service with a "command" extra.
 * onStartCommand always restarts the task for a start command; for an alive command it restarts
 * only when the service is new or the executor or task is gone. Every restart, and onDestroy,
 * first closes the manager's socket and shuts the old executor down. mIntent keeps the last
 * delivered intent so that stopLocalBaseService can stop the service from outside.
 */
package net.meldarix.app.shop.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.meldarix.app.shop.utils.CommonUtil;

/**
 * 本地服务，用于获取WebSocket地址并建立连接
 */

public class LocalBaseService extends Service {
    private final String TAG = LocalBaseService.class.getSimpleName();

    /**
     * Holds the last intent given to onStartCommand, even a null one, and is cleared in onDestroy;
     * until a non-null intent arrives, stopLocalBaseService does nothing.
     */
    private static Intent mIntent;

    /**
     * True from onCreate until the first onStartCommand ends, so the first alive command after
     * creation always restarts the task.
     */
    private boolean isReStart = true;

    /**
     * Values carried in the "command" extra; a missing value is read as SERVICE_START.
     */
    private static final int SERVICE_START = 1;
    private static final int SERVICE_ALIVE = 2;

    /**
     * 任务执行类
     */
    private ExecutorService mSingleExecutorService;

    public LocalBaseService() {

    }

    public static void stopLocalBaseService(Context context) {
        if (mIntent != null) {
            context.stopService(mIntent);
        }
    }

    /**
     * 通过 WeakReference来维护一个弱引用Context
     *
     * @param context
     */
    public static void startLocalBaseService(Context context) {
        WeakReference<Context> weakReference = new WeakReference<>(context);
        Intent intent = new Intent(weakReference.get(), LocalBaseService.class);
        intent.putExtra("command", SERVICE_START);
        weakReference.get().startService(intent);
    }

    /**
     * 通过 WeakReference来维护一个弱引用Context
     *
     * @param context
     */
    public static void aliveLocalBaseService(Context context) {
        WeakReference<Context> weakReference = new WeakReference<>(context);
        Intent intent = new Intent(weakReference.get(), LocalBaseService.class);
        intent.putExtra("command", SERVICE_ALIVE);
        weakReference.get().startService(intent);
    }

    /**
     * 用于将service 切换到 前台
     */
    public void setServiceInForeground() {
        // Below Android O nothing is done and the service stays in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("net.meldarix.app.shop", "DATA_SERVICE", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, "net.meldarix.app.shop")
                    .build();
            // The notification has only its channel set; id 1 is the id passed to startForeground.
            startForeground(1, notification);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtil.debug(TAG, "====onCreate====");
        isReStart = true;
        //初始化数据库
        DatabaseManager.getInstance().initDatabase(LocalBaseService.this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a kill, START_STICKY may restart the service with a null intent, and storing that
        // null leaves stopLocalBaseService with nothing to stop.
        mIntent = intent;
        // A null intent or one without "command" skips the switch, so no task is started for it.
        if (null != intent && intent.hasExtra("command")) {
            int command = intent.getIntExtra("command", SERVICE_START);
            switch (command) {
                case SERVICE_START:
                    //启动线程
                    startSingleService();
                    break;
                case SERVICE_ALIVE:
                    // For example, the first alive command after onCreate restarts the task
                    // because isReStart is true; a later alive command, with the executor running
                    // and baseRunnable set, does nothing.
                    if (isReStart == true || mSingleExecutorService == null || mSingleExecutorService.isShutdown() || (null == baseRunnable)) {
                        //启动线程
                        startSingleService();
                    }
                    break;
            }
        }
        // Cleared after the first command of any kind, including a null intent.
        if (isReStart) {//第一次就开启,第二次停止
            isReStart = false;
        }

        //Service被kill后自动重启
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        CommonUtil.debug(TAG, "========onDestroy=======");
        //发送服务死亡广播
        LocalBroadcastManager.getInstance(LocalBaseService.this).sendBroadcast(new Intent("local_service_closed"));
        super.onDestroy();
        mIntent = null;
        isReStart = false;
        // Also closes the manager's WebSocket, so stopping the service ends the connection.
        cancelScheduleService();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * 任务的执行方法
     */
    class BaseRunnable implements Runnable {

        @Override
        public void run() {
            CommonUtil.debug(TAG, "======正在运行获取WebSocket的URL单线程======");
            WebSocketManager.getInstance().getWebSocketUrl(true);
        }
    }


    /**
     * Only read as a non-null marker in the SERVICE_ALIVE check.
     */
    private BaseRunnable baseRunnable;

    /**
     * 当前方法用于开启轮训方法
     */
    public synchronized void startSingleService() {
        // shutdown does not interrupt a task that is already running, so a fetch in progress may
        // still finish on the old thread.
        cancelScheduleService();//开启轮训前先结束上一个轮训
        createSingleService();//实例化轮训对象SingleExecutorService
        // cancelScheduleService has just set the executor to null, so a new one was created and
        // this guard normally passes.
        if (null == mSingleExecutorService || mSingleExecutorService.isShutdown()) {
            return;
        }
        baseRunnable = new BaseRunnable();
        mSingleExecutorService.execute(baseRunnable);//线程开始
    }

    /**
     * 实例化轮训对象SingleExecutorService
     */
    private void createSingleService() {
        if (null == mSingleExecutorService) {
            mSingleExecutorService = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * 用于关闭线程
     */
    private void cancelScheduleService() {
        WebSocketManager.getInstance().closeWebSocket();

        if (null != mSingleExecutorService && !mSingleExecutorService.isShutdown()) {
            mSingleExecutorService.shutdown();
        }
        // Setting this to null makes createSingleService build a new executor, because a shut-down
        // executor cannot accept tasks.
        mSingleExecutorService = null;
        baseRunnable = null;
    }


}
