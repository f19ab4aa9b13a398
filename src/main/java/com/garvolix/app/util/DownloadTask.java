/*
 * Bundles the fixed parameters of one download (ID, source URL, target path and listener) with two
 * mutable sizes. Only the sizes change after construction.
 */
package com.garvolix.app.util;

/**
 * 下载任务：DownloadManager 按 taskId 管理，path 处已有的文件大小即续传起点
 */
public class DownloadTask {

    private final String taskId;
    private final String url;
    private final String path;
    private final DownloadManager.DownloadListener listener;
    /**
     * Both sizes start at 0 and change only through their setters.
     */
    private long totalSize;
    private long completedSize;

    /**
     * Stores the arguments as given without checking them.
     */
    public DownloadTask(String taskId, String url, String path, DownloadManager.DownloadListener listener) {
        this.taskId = taskId;
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public DownloadManager.DownloadListener getListener() {
        return listener;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }
}
