/*
 * Downloads a URL to a file path with resume support, reporting progress through each task's
 * DownloadListener on the main thread. startTask sends a plain request only to read the content
 * length, then preDownload uses the existing file's length as the resume offset and
 * executeDownload streams a ranged request into the file. taskMap and taskCallMap are keyed by
 * task id and hold the live task and its current OkHttp call, so pauseTask and cancelTask can
 * reach whichever request is running. Network callbacks run on OkHttp threads and clean up their
 * own entries with two-argument removes, so a newer task reusing the same id keeps its entries.
 */
package com.garvolix.app.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.channels.FileChannel;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载管理器
 * 使用 OkHttp 实现断点续传下载
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static volatile DownloadManager mInstance;
    private OkHttpClient client;
    // 网络线程的回调与调用方线程同时改动这两张表
    private ConcurrentHashMap<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Call> taskCallMap = new ConcurrentHashMap<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    /**
     * Double-checked locking over the volatile field means the lock is taken only until the first
     * instance is published.
     */
    public static DownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 开始下载
     */
    public void startTask(DownloadTask task) {
        // Restarting an id first cancels its running call and drops its old entries, so only one
        // call per id stays tracked.
        if (taskMap.containsKey(task.getTaskId())) {
            cancelTask(task.getTaskId());
        }
        taskMap.put(task.getTaskId(), task);

        Request request = new Request.Builder().url(task.getUrl()).build();
        // This first request only learns the total size. Its body is closed unread, and
        // preDownload makes a second, ranged request that does the transfer. It is kept in
        // taskCallMap as well, so that pauseTask and cancelTask can stop it too.
        Call sizeCall = getClient().newCall(request);
        taskCallMap.put(task.getTaskId(), sizeCall);
        sizeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 暂停或取消造成的失败不报连接失败；只移除本任务的记录，不碰同 id 的新任务
                if (!call.isCanceled()) runOnUiThread(() -> task.getListener().onError(e, "Connection failed"));
                // The two-argument remove deletes the entry only while it still maps to this task
                // object.
                taskMap.remove(task.getTaskId(), task);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // OkHttp reports -1 when the server sends no length; the copy loop's
                    // greater-than-zero check then treats the size as unbounded.
                    task.setTotalSize(response.body().contentLength());
                    response.close();
                    preDownload(task);
                } else {
                    runOnUiThread(() -> task.getListener().onConnectedFail(response.code()));
                    taskMap.remove(task.getTaskId());
                    response.close();
                }
            }
        });
    }

    /**
     * 暂停任务
     */
    public void pauseTask(String taskId) {
        // Cancels whichever call is tracked, the size probe or the transfer, and posts onPaused if
        // the task is still recorded. The taskMap entry stays, while the call entry is always
        // removed in finally.
        try {
            Call call = taskCallMap.get(taskId);
            if (call != null) {
                call.cancel();
            }
            DownloadTask task = taskMap.get(taskId);
            if (task != null) {
                runOnUiThread(() -> task.getListener().onPaused());
            }
        } catch (Exception e) {
            Log.d(TAG, "pauseTask error " + e.toString(), e);
        } finally {
            taskCallMap.remove(taskId);
        }
    }

    /**
     * 取消任务
     */
    public void cancelTask(String taskId) {
        // Unlike pauseTask, this clears both maps and posts no listener callback.
        try {
            Call call = taskCallMap.get(taskId);
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            taskCallMap.remove(taskId);
            taskMap.remove(taskId);
        }
    }

    /**
     * Built lazily from the DoH client with 60-second connect, write and read timeouts, then
     * reused for every later request.
     */
    private OkHttpClient getClient() {
        if (client == null) {
            client = NetworkUtils.getDoHClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * OkHttp delivers enqueue callbacks on its own threads, so every listener call is posted to
     * the main looper here.
     */
    private void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * An existing file's length becomes the resume offset; for example a 3000-byte partial file
     * leads to "bytes=3000-". The channel is opened only to read that size, and any failure here
     * reports an error and drops the task.
     */
    private void preDownload(DownloadTask downloadTask) {
        File file = new File(downloadTask.getPath());
        if (file.exists()) {
            FileInputStream fis = null;
            FileChannel fileChannel = null;
            try {
                fis = new FileInputStream(file);
                fileChannel = fis.getChannel();
                executeDownload(downloadTask, fileChannel.size());
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> downloadTask.getListener().onError(e, "preDownload error"));
                taskMap.remove(downloadTask.getTaskId());
            } finally {
                try {
                    if (fis != null) fis.close();
                    if (fileChannel != null) fileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            executeDownload(downloadTask, 0);
        }
    }

    private void executeDownload(DownloadTask downloadTask, long startPos) {
        // startPos is the resume offset, and the total is the probed size, which may be -1.
        runOnUiThread(() -> downloadTask.getListener().onStarted(startPos, downloadTask.getTotalSize()));

        Request request = new Request.Builder()
                .url(downloadTask.getUrl())
                .header("RANGE", "bytes=" + startPos + "-")
                .build();
        Call call = getClient().newCall(request);
        // This replaces the size probe's entry, so pause and cancel now stop the transfer.
        taskCallMap.put(downloadTask.getTaskId(), call);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> downloadTask.getListener().onError(e, "Download failed"));
                // 只移除本次的记录：同 id 重新开始后，被取消的旧请求不能删掉新任务的记录
                taskMap.remove(downloadTask.getTaskId(), downloadTask);
                taskCallMap.remove(downloadTask.getTaskId(), call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[8192];
                int len;
                FileOutputStream fos = null;
                long total = 0;
                long lastUpdate = 0;
                // 206 才是从 startPos 续传；200 表示服务器忽略了 Range，送来的是整个文件
                long offset = response.code() == 206 ? startPos : 0;
                try {
                    if (!response.isSuccessful()) {
                        // 失败状态的内容不写入文件。416 且起点等于总大小：文件本已完整
                        response.close();
                        taskMap.remove(downloadTask.getTaskId(), downloadTask);
                        taskCallMap.remove(downloadTask.getTaskId(), call);
                        // Example: a complete 5000-byte file sends "bytes=5000-", the server
                        // answers 416, and since startPos equals the total size this counts as
                        // finished.
                        if (response.code() == 416 && startPos == downloadTask.getTotalSize()) {
                            runOnUiThread(() -> downloadTask.getListener().onFinished());
                        } else {
                            runOnUiThread(() -> downloadTask.getListener().onConnectedFail(response.code()));
                        }
                        return;
                    }
                    is = response.body().byteStream();
                    File file = new File(downloadTask.getPath());
                    // Append only for a 206 answer, whose data starts at the Range offset. A 200
                    // answer holds the whole file, so it is written from the start.
                    fos = new FileOutputStream(file, response.code() == 206);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        total += len;
                        // This is the absolute position in the file. For example, offset 1000
                        // plus 500 bytes read this session gives 1500.
                        long current = offset + total;
                        downloadTask.setCompletedSize(current);
                        long now = System.currentTimeMillis();
                        // 限制进度回调频率，最多每 200ms 一次
                        if (now - lastUpdate > 200 || current == downloadTask.getTotalSize()) {
                            runOnUiThread(() -> downloadTask.getListener().onDownloading(current, downloadTask.getTotalSize()));
                            lastUpdate = now;
                        }
                        // 总大小未知时只在流结束时停止
                        if (downloadTask.getTotalSize() > 0 && current >= downloadTask.getTotalSize()) {
                            break;
                        }
                    }
                    // Both entries are cleared before onFinished is posted, so a listener that
                    // restarts the same id from that callback gets fresh entries.
                    taskMap.remove(downloadTask.getTaskId(), downloadTask);
                    taskCallMap.remove(downloadTask.getTaskId(), call);
                    runOnUiThread(() -> downloadTask.getListener().onFinished());
                    fos.flush();
                } catch (SocketException e) {
                    Log.d(TAG, "Task cancelled");
                    runOnUiThread(() -> downloadTask.getListener().onError(e, "Download cancelled"));
                } catch (Exception e) {
                    runOnUiThread(() -> downloadTask.getListener().onError(e, "Download error"));
                    taskMap.remove(downloadTask.getTaskId(), downloadTask);
                    taskCallMap.remove(downloadTask.getTaskId(), call);
                } finally {
                    try {
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 下载监听器
     */
    public interface DownloadListener {
        /**
         * progress here is the byte offset the transfer resumes from, not bytes received.
         */
        void onStarted(long progress, long total);

        void onConnectedFail(int httpCode);

        void onDownloading(long progress, long total);

        void onFinished();

        void onResumed();

        void onPaused();

        void onError(Exception exception, String message);
    }
}
