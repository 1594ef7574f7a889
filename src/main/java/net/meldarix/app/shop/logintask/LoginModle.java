/*
 * Backs the login screen's data calls: it fetches the latest POS app version, posts the login form
 * and downloads an update package to external storage. The version and login requests go through
 * CommonUtil's threaded helpers and answer through the contract callbacks. For login, the back()
 * callback stores the raw JSON response in savaInfo and refreshes the cached user, and updateUI()
 * reports success only when status is 0 and a stored response exists. The download runs in an
 * AsyncTask whose lifecycle hooks forward start, progress and completion to the caller's callback.
 */
package net.meldarix.app.shop.logintask;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.meldarix.app.shop.http.CallBack;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModle implements LoginContract.Modle {

    /**
     * Holds the most recent non-null login response; nothing here clears it, so it stays set
     * across later requests on the same instance.
     */
    JSONObject savaInfo;

    @Override
    public void requestVersion(final LoginContract.Modle.VersionCallBack versionCallBack) {
        // GET on the version endpoint with type=ANDROID-POS; a null JSON body and a JSONException
        // from UpdateInfo.setData both end in failure(), and with a null callback the response is
        // simply ignored.
        CommonUtil.makeThreadGetRequest(new CallBack() {
            @Override
            public void back(JSONObject jsonObject, String errorType) {
                try {
                    if (jsonObject != null) {
                        if (versionCallBack != null) {
                            UpdateInfo updateInfo = new UpdateInfo().setData(jsonObject);
                            versionCallBack.backVersionInfo(updateInfo);
                        }
                    } else {
                        if (versionCallBack != null) {
                            versionCallBack.failure();
                        }
                    }
                } catch (JSONException e) {
                    if (versionCallBack != null) {
                        versionCallBack.failure();
                    }
                }
            }
        }, false, "pos/version/apk", "type=ANDROID-POS");
    }

    @Override
    public void downLoadApk(String fileName, String appUrl, LoginContract.Modle.DownLoadApkCallBack back) {
        // A new task is built per call because an AsyncTask instance can be executed only once;
        // execute() runs onPreExecute before the background work starts.
        new VersionDeaWithWebTask(fileName, appUrl, back).execute();
    }

    @Override
    public void requestLogin(String mobile, final String password, final LoginContract.Modle.LoginCallBack loginCallBack) {
        // Sends mobile, password and loginType=0 as form fields; any outcome other than status 0
        // with a stored response passes the error text to failure().
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int status, String error) {
                if (status == 0 && savaInfo != null) {
                    //存储登录
                    if (loginCallBack != null) {
                        loginCallBack.success();
                    }
                } else {
                    if (loginCallBack != null) {
                        loginCallBack.failure(error);
                    }
                }
            }

            @Override
            public void back(JSONObject job, String errorInfo) {
                if (job != null) {
                    // The cached user is cleared before being refreshed from this response and the
                    // password, so no fields from a previously logged-in account carry over.
                    savaInfo = job;
                    //清空原始登录信息
                    UserInfoManager.getInstance().clearUserInfo();
                    UserInfoManager.getInstance().refreshUserInfo(savaInfo, password);
                    UserInfoManager.getInstance().getShopId();
                }
            }
        }, "shop/entry/login", "mobile=" + mobile, "password=" + password, "loginType=0");
    }

    /**
     * Writes appurl into /sdcard/update/<fileName> and returns 1 on success or 0 on a malformed
     * URL or I/O error; only a result of 1 reaches the caller's onPostExecute.
     */
    class VersionDeaWithWebTask extends AsyncTask<Void, Integer, Integer> {
        private String fileName;
        private String appurl;
        private DownLoadApkCallBack downLoadApkCallBack;

        public VersionDeaWithWebTask(String fileName, String appurl, DownLoadApkCallBack downLoadApkCallBack) {
            this.fileName = fileName;
            this.appurl = appurl;
            this.downLoadApkCallBack = downLoadApkCallBack;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // mkdir creates just this one directory, not missing parents.
            File file = new File("/sdcard/update");
            if (!file.exists()) {
                file.mkdir();
            }
            File apkFile = new File("/sdcard/update/" + fileName);
            try {
                URL url = new URL(appurl);
                HttpURLConnection conn;
                InputStream is;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    byte[] buf = new byte[256];
                    //通过网络接口建立连接
                    conn.connect();
                    //每读取多少次更新一次进度
                    int divisor = conn.getContentLength() / 256 / 100;
                    // divisor is the number of 256-byte reads per progress step, aiming at about
                    // 100 steps: a 2,560,000-byte body gives 2,560,000 / 256 / 100 = 100 reads per
                    // step. Integer division makes it 0 for bodies under 25,600 bytes or an
                    // unknown length of -1, and then counter never equals it, so no intermediate
                    // progress is published.
                    int counter = 0;
                    int progress = 0;
                    // Only a response code below 400 streams the body; otherwise the
                    // already-created output file stays empty and the method still goes on to
                    // return 1.
                    if (conn.getResponseCode() < 400) {
                        //连接成功，得到文件信息
                        while (is != null) {
                            // read returns -1 at end of stream; the counter is checked before that
                            // test, so the final read can still publish a progress step.
                            int items = is.read(buf);
                            counter++;
                            if (counter == divisor) {
                                publishProgress(progress);
                                progress++;
                                counter = 0;
                            }
                            if (items <= 0) {
                                break;
                            }
                            fos.write(buf, 0, items);
                        }
                    }
                    //断开连接
                    conn.disconnect();
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return 0;
            }
            // The closing 100 is published after the loop, so the view ends at 100 even when fewer
            // than 100 steps were counted.
            publishProgress(100);//apk下载完成
            return 1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (downLoadApkCallBack != null) {
                downLoadApkCallBack.onPreExecute();
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A result of 0 sends nothing to the callback.
            if (integer == 1) {//成功
                if (downLoadApkCallBack != null) {
                    downLoadApkCallBack.onPostExecute();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (downLoadApkCallBack != null) {
                // Only the first published value is forwarded.
                downLoadApkCallBack.onProgressUpdate(values[0]);
            }
        }
    }
}
