/*
 * Saves snapshots and recordings where the system gallery can see them. saveBitmap writes a PNG
 * and asks the media scanner to index it. saveVideoToSystemAlbum inserts a MediaStore row built by
 * getVideoContentValues and, on Android 10 and later targets, copies the bytes into it through
 * copyFile. Errors are printed and swallowed rather than thrown.
 */
package com.dravavia.WelviZo.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static String TAG = "FILEUTILS";

    /**
     * packageName is used as the directory path. The file is named from the current millisecond
     * time, e.g. snapShot_<millis>.png, and its path is returned even if the write failed.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String packageName) {
        File path = new File(packageName);
        if (!path.exists())
            path.mkdirs();
        String pename = "snapShot_" + System.currentTimeMillis() + ".png";
        File file = new File(packageName, pename);
        // Only a save within the same millisecond could collide; in that case the old file is
        // replaced.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    // This second close matters only when an exception skipped the first one.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The scan broadcast makes the new file visible to gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
        context.sendBroadcast(intent);

        return file.getAbsolutePath();
    }

    public static ContentValues getVideoContentValues(File videoFile, long time) {
        ContentValues values = new ContentValues();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            retriever.setDataSource(videoFile.getPath());
            // If the file has no duration metadata, this throws before any value is put, so the
            // method returns an empty ContentValues.
            long duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // The same time value fills the taken, modified and added dates.
            values.put(MediaStore.Video.Media.DATE_TAKEN, time);
            values.put(MediaStore.Video.Media.DATE_MODIFIED, time);
            values.put(MediaStore.Video.Media.DATE_ADDED, time);
            values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
            values.put(MediaStore.Video.Media.SIZE, videoFile.length());

            values.put(MediaStore.Video.Media.DURATION, duration);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * Returns true once the row is inserted and the scan is sent, even if the byte copy below
     * failed.
     */
    public static boolean saveVideoToSystemAlbum(String videofile, Context context) {
        try {
            //保存视频到系统相册
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = getVideoContentValues(new File(videofile), System.currentTimeMillis());
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // The copy runs only when both the device and the app's target are Android 10 or
            // later; otherwise the row relies on the DATA path pointing at the existing file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                try {
                    OutputStream out = context.getContentResolver().openOutputStream(uri);
                    copyFile(videofile,out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Here the scan request carries the content URI returned by insert, not a file URI.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制单个文件
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param out OutputStream 写入目标
     * @return boolean
     */
    public static boolean copyFile(String oldPath, OutputStream out) {
        // Closes both streams, including the caller's out, whether or not the copy succeeds, so
        // the caller must not reuse out. Returns true only after a full copy; a missing source
        // file or any exception gives false.
        InputStream inStream = null;
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                inStream = new FileInputStream(oldPath); //读入原文件
                // Reads 1444 bytes at a time and prints the running byte total after each read.
                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    out.write(buffer, 0, byteread);
                }
                inStream.close();
                out.close();
                return true;
            } else {
                Log.w(TAG, String.format("文件(%s)不存在。", oldPath));
            }
        } catch (Exception e) {
            Log.e(TAG, "复制单个文件操作出错");
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
