/*
 * Startup screen that runs two steps in order: a blocking update check on a background thread,
 * then an activation refresh. It ends in MainActivity, in AuthActivity, or by closing itself. When
 * the update page is shown, the forceUpdate field carries its kind to onActivityResult, which
 * either finishes or moves on to checkActivation.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garvolix.app.R;
import com.garvolix.app.auth.AuthManager;
import com.garvolix.app.util.UpdateChecker;

/**
 * 启动页：先检查更新（有未暂缓的新版本时先打开更新页，强制更新不装就退出），再向服务器刷新激活状态，
 * 已激活进入首页，否则进入激活页。
 */
public class SplashActivity extends AppCompatActivity {

    private static final int REQUEST_UPDATE = 1;
    /**
     * Kept in a field because onActivityResult runs later and needs to know which kind of update
     * page was shown.
     */
    private boolean forceUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // UpdateChecker.check is synchronous, so it runs off the main thread.
        new Thread(() -> {
            UpdateChecker.UpdateInfo info = UpdateChecker.check(this);
            runOnUiThread(() -> {
                // Skips everything if the activity began finishing while the check was running.
                if (isFinishing()) return;
                if (info != null && !UpdateChecker.shouldSkipVersion(this, info.version, info.forceUpdate)) {
                    // 更新页关闭（稍后提醒/返回）后继续进入；强制更新未安装就关闭时退出应用
                    forceUpdate = info.forceUpdate;
                    startActivityForResult(UpdateActivity.newIntent(this, info), REQUEST_UPDATE);
                } else {
                    checkActivation();
                }
            });
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not inspected, so every return from the update page is handled the
        // same way.
        if (requestCode == REQUEST_UPDATE) {
            if (forceUpdate) finish();
            else checkActivation();
        }
    }

    /**
     * 激活门槛：checkStatus 按服务器结果刷新本地状态（网络失败时保留原状态），然后只看 isActivated。
     */
    private void checkActivation() {
        AuthManager authManager = new AuthManager(this);
        // With no saved CMS address there is no server to ask, so the locally stored activation
        // state decides directly.
        String cmsUrl = getSharedPreferences("app_settings", MODE_PRIVATE).getString("cms_url", "");
        if (cmsUrl.isEmpty()) {
            enter(authManager);
            return;
        }
        // Both callbacks lead to enter, so a failed status request never blocks startup.
        authManager.checkStatus(cmsUrl, new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(String message) {
                runOnUiThread(() -> enter(authManager));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> enter(authManager));
            }
        });
    }

    private void enter(AuthManager authManager) {
        // Prevents a second navigation if enter is reached after the activity is already closing.
        if (isFinishing()) return;
        startActivity(new Intent(this, authManager.isActivated() ? MainActivity.class : AuthActivity.class));
        finish();
    }
}
