/*
 * Downloads one file over HTTP on a new thread for each call and reports back on the main thread
 * through DownloadListener. startDownload clears SDKAppService.downUrlLocation. The worker then
 * opens the URL without following redirects. A 3xx answer with a Location header stores the
 * resolved target and reports failure, any other non-200 status fails with its code, and a 200
 * streams the body to filePath, posting progress whenever the whole percent changes. Each outcome
 * ends in one onSuccess or onFailure post.
 */
package com.game.sdk.ui.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.SDKAppService;
import com.game.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新包下载：后台线程下载，结果回到主线程；3xx 时把 Location 记在 SDKAppService.downUrlLocation 并回调失败
 */
public class DownloadManager {
    public static boolean downloading = false;

    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess(String filePath);

        void onFailure(String message);
    }

    public static void startDownload(final DownloadListener listener, final String url, Context context, final String filePath) {
        // Bound to the main looper, so every listener call runs on the UI thread whichever thread
        // called startDownload.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Cleared before the thread starts, so a caller never sees a redirect left from an earlier
        // download; only a redirect answer sets it again.
        SDKAppService.downUrlLocation = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    // With redirects not followed, the 3xx answer reaches the check below instead
                    // of being handled inside HttpURLConnection.
                    con.setInstanceFollowRedirects(false);
                    // Allows 30 s to connect and 30 s for each blocked read; a timeout throws and
                    // ends in the generic failure.
                    con.setConnectTimeout(30 * 1000);
                    con.setReadTimeout(30 * 1000);
                    int status = con.getResponseCode();
                    if (status >= 300 && status < 400 && con.getHeaderField("Location") != null) {
                        SDKAppService.downUrlLocation = new URL(new URL(url), con.getHeaderField("Location")).toString();
                        postFailure("下载地址已重定向");
                        return;
                    }
                    if (status != HttpURLConnection.HTTP_OK) {
                        postFailure("下载失败：" + status);
                        return;
                    }
                    File file = new File(filePath);
                    // filePath must have a parent folder; any missing folders on that path are
                    // created here.
                    file.getParentFile().mkdirs();
                    // Returns -1 when the server sends no length, and progress then stays at 0
                    // until success.
                    long total = con.getContentLengthLong();
                    long done = 0;
                    int lastPercent = -1;
                    InputStream in = con.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8 * 1024];
                        int length;
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                            done += length;
                            // Gives a whole percent from the bytes read, so 4,096 of 10,000 gives
                            // 40. Posting only on change keeps a download to about 101 progress
                            // posts.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(percent);
                                    }
                                });
                            }
                        }
                    } finally {
                        // The file is closed before the network stream, and both are closed even
                        // when a read or write throws.
                        out.close();
                        in.close();
                    }
                    // Posted only after both streams are closed, so the listener receives a
                    // complete file.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(filePath);
                        }
                    });
                } catch (Exception e) {
                    // Bad URLs, network errors and file errors all end here with one message; the
                    // cause goes only to the log.
                    LogUtil.getInstance("-----DownloadManager-----").e("下载失败 " + e);
                    postFailure("下载失败，请稍后重试");
                } finally {
                    // Runs on every path, including the early returns for redirects and bad
                    // statuses.
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }

            // Declared on the anonymous Runnable so that each exit of the worker reports through
            // the same main-thread post.
            private void postFailure(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(message);
                    }
                });
            }
        }).start();
    }
}
