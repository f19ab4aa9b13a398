package com.garvolix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvolix.app.R;
import com.garvolix.app.auth.AuthManager;

/**
 * 激活页：激活码和 CMS 地址交给 AuthManager.activate。
 * 服务器确认后保存该地址为 cms_url 并进入首页；被拒绝时显示服务器返回的原因。
 */
public class AuthActivity extends AppCompatActivity {

    private EditText etInviteCode;
    private EditText etCmsUrl;
    private Button btnActivate;
    private AuthManager authManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        authManager = new AuthManager(this);
        etInviteCode = findViewById(R.id.et_invite_code);
        etCmsUrl = findViewById(R.id.et_cms_url);
        btnActivate = findViewById(R.id.btn_activate);

        etCmsUrl.setText(getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("cms_url", ""));
        btnActivate.setOnClickListener(v -> activate());
        etInviteCode.requestFocus();
    }

    private void activate() {
        String code = etInviteCode.getText().toString().trim();
        String cmsUrl = etCmsUrl.getText().toString().trim();
        if (code.isEmpty() || cmsUrl.isEmpty()) {
            Toast.makeText(this, "请输入激活码和 CMS 地址", Toast.LENGTH_SHORT).show();
            return;
        }
        // AuthManager 直接在地址后拼接路径，去掉末尾的 /
        while (cmsUrl.endsWith("/")) {
            cmsUrl = cmsUrl.substring(0, cmsUrl.length() - 1);
        }
        final String url = cmsUrl;

        btnActivate.setEnabled(false);
        btnActivate.setText("激活中…");
        // 回调在 OkHttp 线程
        authManager.activate(code, url, new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(String message) {
                runOnUiThread(() -> {
                    getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("cms_url", url).apply();
                    Toast.makeText(AuthActivity.this, message, Toast.LENGTH_SHORT).show();
                    // 首页 MainActivity 按类名启动
                    startActivity(new Intent().setClassName(AuthActivity.this, "com.garvolix.app.ui.MainActivity"));
                    finish();
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    btnActivate.setEnabled(true);
                    btnActivate.setText("激活");
                    Toast.makeText(AuthActivity.this, error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }
}
