/*
 * Downloads a URL to a local path synchronously with OkHttp, blocking the calling thread, and
 * returns a File for that path. On a non-2xx response, a failed write or an IOException, the file
 * is deleted, so callers must check exists() rather than null.
 */
package cn.com.dravavia.ble.ota.http;

import cn.com.dravavia.utils.log.GNSmartLog;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    public static File downloadSmallFile(String url, String localPath) {
        // A new client is built on every call.
        OkHttpClient client = new OkHttpClient();
        // 创建一个Request
        Request request = new Request.Builder().url(url).build();
        File file=new File(localPath);
        // Removes an earlier file so stale content is not taken for the new download; File.delete
        // does not remove a non-empty directory.
        if(file.exists()||file.isDirectory()){
            file.delete();
        }
        try {
            // 通过Request的对象去构造得到一个Call对象
            Call call = client.newCall(request);
            Response response = call.execute();
            java.io.InputStream inputStream = response.body().byteStream();
            // isSuccessful means a 2xx status; if it is false, the short-circuit skips reading the
            // body.
            boolean b = response.isSuccessful() && FileIOUtils.writeFileFromIS(localPath, inputStream);
            if(!b){
                response.close();
                file.delete();
            }
            GNSmartLog.d("<==DownLoad==>","下载完成==:结果"+b);
        } catch (IOException e) {
            //下载遇到了异常进行提醒
            GNSmartLog.d("<==DownLoad==>","下载失败");
            e.printStackTrace();
            // Deleting here keeps a partial file from looking like a finished download.
            file.delete();
        }
        return file;
    }

}
