/*
 * Issues lock-related server requests. Each request method builds a path from LockApi, sometimes a
 * parameter map, and hands both to the shared HttpProxy as GET or POST, with LockApi's header map
 * and the caller's ICallBack. download works differently: it fetches a URL directly with
 * HttpURLConnection, writes the body to nordic_update.zip under OTAConfig.OTA_PACKAGE_DIR, and
 * reports the file's absolute path or an error message to the callback. getAgent lazily creates
 * one shared instance, but the public constructor also allows separate ones.
 */
package cn.com.dravavia.gnblelib.modules.lock;

import android.os.Environment;
import android.util.Log;

import cn.com.dravavia.gnblelib.http.HttpProxy;
import cn.com.dravavia.gnblelib.http.ICallBack;
import cn.com.dravavia.gnblelib.modules.lock.dfu.OTAConfig;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class LockAgent {
    private static LockAgent DEVICE_DELEGATE;
    private final String TAG = "LockAgent";
    private LockApi lockApi;

    public LockAgent() {
        lockApi = new LockApi();
    }

    public static LockAgent getAgent() {
        if (DEVICE_DELEGATE == null) {
            DEVICE_DELEGATE = new LockAgent();
        }
        return DEVICE_DELEGATE;
    }

    public void getLockLastIndex(String deviceCode, int actionType, ICallBack callBack) {
        HttpProxy.getInstance().get(lockApi.GET_LOCK_LAST_INDEX(deviceCode, actionType), null, lockApi.getHead(), callBack);
    }

    public void syncNtp(String deviceCode, String time, ICallBack callBack) {
        HttpProxy.getInstance().get(lockApi.SYNC_NTP(deviceCode, time), null, lockApi.getHead(), callBack);
    }

    /**
     * deviceCode goes in the path; actionType and data go in the POST body.
     */
    public void syncLockData(String deviceCode, String data, int actionType, ICallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actionType", actionType);
        params.put("data", data);
        HttpProxy.getInstance().post(lockApi.SYNC_LOCK_DATA(deviceCode), params, lockApi.getHead(), callBack);
    }

    public void verifyShareUser(String deviceCode, ICallBack callBack) {
        HttpProxy.getInstance().get(lockApi.VERIFY_SHARE_USER(deviceCode), null, lockApi.getHead(), callBack);
    }

    /**
     * clientId is derived as deviceName:productKey, so deviceName "lock1" and productKey "pk9"
     * give "lock1:pk9"; token is sent as "sign".
     */
    public void authDevice(String productKey, String deviceName, long currentTimeMillis, String token, String clientId, int mResetStatus, ICallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("productKey", productKey);
        params.put("deviceName", deviceName);
        params.put("timestamp", currentTimeMillis);
        params.put("sign", token);
        params.put("clientId", deviceName + ":" + productKey);
        params.put("reset", mResetStatus);
        HttpProxy.getInstance().post(lockApi.AUTH_DEVICE(), params, lockApi.getHead(), callBack);
    }

    /**
     * The array is sent under the single body key "devices".
     */
    public void bindLock(JSONArray params, ICallBack callBack) {
        HashMap<String, Object> ps = new HashMap<>();
        ps.put("devices", params);
        HttpProxy.getInstance().post(lockApi.BIND_LOCK(), ps, lockApi.getHead(), callBack);
    }

    public void applyEncryptSk(String deviceCode, String agreement, ICallBack callBack) {
        HttpProxy.getInstance().get(lockApi.APPLY_ENCRYPT_SK(deviceCode, agreement), null, lockApi.getHead(), callBack);
    }

    /**
     * Runs synchronously: connecting, reading and writing the file all happen on the caller's
     * thread before the callback fires.
     */
    public void download(String url, ICallBack callBack) {

        HttpURLConnection urlConnection = null;
        try {
            URL url1 = new URL(url);
            urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setRequestMethod("GET");
            // Connect timeout is 5000 ms.
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();
            // Only status 200 counts as success, so a 206 or 304 also reports "请求url失败".
            if (urlConnection.getResponseCode() != 200) {
                callBack.onFailure("请求url失败");
                urlConnection.disconnect();
                return;
            }
            // A null here means the body could not be written, reported as "download error".
            File fileResponse = writeResponseBodyToDisk(urlConnection.getInputStream());

            if (fileResponse != null) {
                callBack.onSuccess(fileResponse.getAbsolutePath());
            } else {
                callBack.onFailure("download error");
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            callBack.onFailure(e.getMessage());
        }
    }

    /**
     * The file name is fixed, so each download overwrites the previous one; any IOException,
     * including one from closing the streams, returns null.
     */
    private File writeResponseBodyToDisk(InputStream body) {
        try {
            if (body == null) return null;
            // fileDir only feeds the log line below; the file itself goes under OTA_PACKAGE_DIR.
            File fileDir = Environment.getExternalStorageDirectory();
            File dwnLoadFileDir = new File(OTAConfig.OTA_PACKAGE_DIR);
            if (!dwnLoadFileDir.exists()) {
                // If the directory cannot be created, FileOutputStream throws and the method
                // returns null.
                dwnLoadFileDir.mkdirs();
            }
            File futureStudioIconFile = new File(dwnLoadFileDir, "nordic_update.zip");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            Log.d(TAG, "writeResponseBodyToDisk: " + fileDir.getAbsolutePath());

            try {
                inputStream = body;

                byte[] fileReader = new byte[4096];

                // available() counts only the bytes readable without blocking, so the logged total
                // can be smaller than the real size.
                long fileSize = body.available();
                long fileSizeDownloaded = 0;

                outputStream = new FileOutputStream(futureStudioIconFile);

                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return futureStudioIconFile;
            } catch (IOException e) {
                return null;
            } finally {
                // Closing inputStream also closes the connection's response stream passed in as
                // body.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

}
