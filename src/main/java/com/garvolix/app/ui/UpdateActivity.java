package com.garvolix.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.garvolix.app.R;
import com.garvolix.app.util.DownloadManager;
import com.garvolix.app.util.DownloadTask;
import com.garvolix.app.util.UpdateChecker;

import java.io.File;

/**
 * 更新页：显示 UpdateChecker 找到的新版本和更新日志。
 * 立即更新：DownloadManager 下载 APK（可暂停、继续，按已下载的文件大小续传），完成后交给系统安装；
 * 稍后提醒：该版本 24 小时内不再提示（强制更新时不提供）；手动下载：用浏览器打开 APK 地址。
 */
public class UpdateActivity extends AppCompatActivity {

    public static final String EXTRA_VERSION = "version";
    public static final String EXTRA_CHANGELOG = "changelog";
    public static final String EXTRA_APK_URL = "apk_url";
    public static final String EXTRA_FORCE_UPDATE = "force_update";

    private static final String TASK_ID = "app_update";

    private Button btnNow;
    private LinearLayout progressContainer;
    private ProgressBar progressBar;
    private TextView tvProgressTitle;
    private TextView tvProgressPercent;

    private String version;
    private String apkUrl;
    private DownloadTask task;
    private boolean downloading;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        version = getIntent().getStringExtra(EXTRA_VERSION);
        apkUrl = getIntent().getStringExtra(EXTRA_APK_URL);
        boolean forceUpdate = getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false);

        TextView tvTitle = findViewById(R.id.update_tv_title);
        TextView tvMessage = findViewById(R.id.update_tv_message);
        btnNow = findViewById(R.id.update_btn_now);
        Button btnLater = findViewById(R.id.update_btn_later);
        Button btnManual = findViewById(R.id.update_btn_manual);
        progressContainer = findViewById(R.id.update_progress_container);
        progressBar = findViewById(R.id.update_progress_bar);
        tvProgressTitle = findViewById(R.id.update_tv_progress_title);
        tvProgressPercent = findViewById(R.id.update_tv_progress_percent);

        tvTitle.setText((forceUpdate ? "发现新版本（强制更新） v" : "发现新版本 v") + version);
        tvMessage.setText(getIntent().getStringExtra(EXTRA_CHANGELOG));

        // 强制更新不提供"稍后提醒"
        if (forceUpdate) {
            btnLater.setVisibility(View.GONE);
        }

        btnNow.setOnClickListener(v -> onNowClick());
        btnLater.setOnClickListener(v -> {
            UpdateChecker.snoozeVersion(this, version);
            finish();
        });
        btnManual.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl))));

        btnNow.requestFocus();
    }

    /**
     * 立即更新按钮：开始 → 暂停 → 继续 …，下载完成后变为安装
     */
    private void onNowClick() {
        if (finished) {
            installApk();
            return;
        }
        if (downloading) {
            DownloadManager.getInstance().pauseTask(TASK_ID);
            return;
        }
        if (task == null) {
            // 文件名带版本号：同一版本的残留文件作为续传起点，其它版本的不会混进来
            File apk = new File(getCacheDir(), "GarvoLix_" + version + ".apk");
            task = new DownloadTask(TASK_ID, apkUrl, apk.getPath(), downloadListener);
            progressContainer.setVisibility(View.VISIBLE);
        }
        downloading = true;
        btnNow.setText("暂停");
        tvProgressTitle.setText("正在下载…");
        DownloadManager.getInstance().startTask(task);
    }

    private final DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onStarted(long progress, long total) {
            showProgress(progress, total);
        }

        @Override
        public void onConnectedFail(int httpCode) {
            stopped("下载失败: HTTP " + httpCode);
        }

        @Override
        public void onDownloading(long progress, long total) {
            showProgress(progress, total);
        }

        @Override
        public void onFinished() {
            downloading = false;
            finished = true;
            btnNow.setText("安装");
            tvProgressTitle.setText("下载完成");
            progressBar.setProgress(100);
            tvProgressPercent.setText("100%");
            installApk();
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onPaused() {
            stopped(null);
            tvProgressTitle.setText("已暂停");
        }

        @Override
        public void onError(Exception exception, String message) {
            // 暂停时被取消的读取也会报 "Download cancelled"，onPaused 已处理
            if (!"Download cancelled".equals(message)) {
                stopped(message);
            }
        }
    };

    private void stopped(String error) {
        downloading = false;
        btnNow.setText("继续");
        if (error != null) {
            tvProgressTitle.setText(error);
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgress(long progress, long total) {
        if (total <= 0) return;
        int percent = (int) (progress * 100 / total);
        progressBar.setProgress(percent);
        tvProgressPercent.setText(percent + "%");
    }

    /**
     * 经 xml/file_paths 的 FileProvider 把 APK 交给系统安装器
     */
    private void installApk() {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(task.getPath()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面即停止下载，已下载部分留给下次续传
        DownloadManager.getInstance().cancelTask(TASK_ID);
    }
}
