package com.garvolix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvolix.app.R;
import com.garvolix.app.api.CMSApiService;
import com.garvolix.app.util.CMSSourceManager;
import com.garvolix.app.util.NetworkUtils;
import com.garvolix.app.util.UpdateChecker;

import java.util.List;

/**
 * 设置页：CMS 源、DNS、搜索键盘、播放器内核、清除缓存、检查更新。
 * 改动首页内容（CMS 源）时置 settingsChanged，MainActivity 返回时据此清缓存并重载。
 */
public class SettingsActivity extends AppCompatActivity {

    public static boolean settingsChanged = false;

    private static final String[] DNS_MODES = {"doh", "system"};
    private static final String[] DNS_NAMES = {"DNS-over-HTTPS", "系统 DNS"};
    private static final String[] KEYBOARD_MODES = {"builtin", "system"};
    private static final String[] KEYBOARD_NAMES = {"内置遥控键盘", "系统输入法"};
    private static final String[] PLAYER_ENGINES = {"exo", "ijk"};
    private static final String[] PLAYER_NAMES = {"ExoPlayer", "IjkPlayer"};

    private SharedPreferences prefs;
    private CMSSourceManager sourceManager;
    private TextView tvCmsUrl;
    private TextView tvDns;
    private TextView tvKeyboardMode;
    private TextView tvPlayerEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        sourceManager = new CMSSourceManager(this);

        tvCmsUrl = findViewById(R.id.tv_cms_url);
        tvDns = findViewById(R.id.tv_dns);
        tvKeyboardMode = findViewById(R.id.tv_keyboard_mode);
        tvPlayerEngine = findViewById(R.id.tv_player_engine);
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("当前版本 v" + UpdateChecker.getCurrentVersion(this));

        findViewById(R.id.setting_cms_url).setOnClickListener(v -> showSourceList());
        findViewById(R.id.setting_dns).setOnClickListener(v ->
                choose("DNS 解析", NetworkUtils.PREF_DNS_MODE, DNS_MODES, DNS_NAMES));
        findViewById(R.id.setting_keyboard_mode).setOnClickListener(v ->
                choose("搜索键盘", "search_keyboard_mode", KEYBOARD_MODES, KEYBOARD_NAMES));
        findViewById(R.id.setting_player_engine).setOnClickListener(v ->
                choose("播放器内核", "player_engine", PLAYER_ENGINES, PLAYER_NAMES));
        findViewById(R.id.setting_clear_cache).setOnClickListener(v -> {
            CMSApiService.getInstance(this).clearCache();
            Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
        });
        // 布局里检查更新一项可以没有
        LinearLayout settingCheckUpdate = findViewById(R.id.setting_check_update);
        if (settingCheckUpdate != null) {
            settingCheckUpdate.setOnClickListener(v -> checkUpdate());
        }

        refresh();
        findViewById(R.id.setting_cms_url).requestFocus();
    }

    private void refresh() {
        String url = sourceManager.getCurrentUrl();
        String name = url;
        for (CMSSourceManager.CMSSource s : sourceManager.getSources()) {
            if (s.url.equals(url)) name = s.name;
        }
        tvCmsUrl.setText(name);
        tvDns.setText(nameOf(NetworkUtils.PREF_DNS_MODE, DNS_MODES, DNS_NAMES));
        tvKeyboardMode.setText(nameOf("search_keyboard_mode", KEYBOARD_MODES, KEYBOARD_NAMES));
        tvPlayerEngine.setText(nameOf("player_engine", PLAYER_ENGINES, PLAYER_NAMES));
    }

    /** 第一项是默认值 */
    private int indexOf(String key, String[] values) {
        String value = prefs.getString(key, values[0]);
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) return i;
        }
        return 0;
    }

    private String nameOf(String key, String[] values, String[] names) {
        return names[indexOf(key, values)];
    }

    private void choose(String title, String key, String[] values, String[] names) {
        ModernDialog.showSelection(this, title, names, indexOf(key, values), position -> {
            prefs.edit().putString(key, values[position]).apply();
            refresh();
        });
    }

    /**
     * CMS 源列表：选一个源后可使用、编辑或删除，末项添加新源
     */
    private void showSourceList() {
        List<CMSSourceManager.CMSSource> sources = sourceManager.getSources();
        String current = sourceManager.getCurrentUrl();
        String[] items = new String[sources.size() + 1];
        int selected = -1;
        for (int i = 0; i < sources.size(); i++) {
            items[i] = sources.get(i).name + "  " + sources.get(i).url;
            if (sources.get(i).url.equals(current)) selected = i;
        }
        items[sources.size()] = "＋ 添加源";
        ModernDialog.showSelection(this, "CMS 源", items, selected, position -> {
            if (position == sources.size()) {
                addSource();
            } else {
                showSourceActions(position, sources.get(position));
            }
        });
    }

    private void showSourceActions(int index, CMSSourceManager.CMSSource source) {
        ModernDialog.showList(this, source.name, new String[]{"使用此源", "编辑", "删除"}, action -> {
            if (action == 0) {
                changeUrl(() -> sourceManager.setCurrentUrl(source.url));
            } else if (action == 1) {
                ModernDialog.showInput(this, "源名称", source.name, name ->
                        ModernDialog.showInput(this, "源地址", source.url, url ->
                                changeUrl(() -> sourceManager.updateSource(index, name.trim(), url.trim()))));
            } else {
                ModernDialog.showConfirm(this, "删除 " + source.name + "？",
                        () -> changeUrl(() -> sourceManager.deleteSource(index)), null);
            }
        });
    }

    private void addSource() {
        if (sourceManager.getSources().size() >= sourceManager.getMaxSources()) {
            Toast.makeText(this, "最多 " + sourceManager.getMaxSources() + " 个源", Toast.LENGTH_SHORT).show();
            return;
        }
        ModernDialog.showInput(this, "源名称", "", name ->
                ModernDialog.showInput(this, "源地址", "https://", url -> {
                    if (!sourceManager.addSource(name.trim(), url.trim())) {
                        Toast.makeText(this, "最多 " + sourceManager.getMaxSources() + " 个源", Toast.LENGTH_SHORT).show();
                    }
                    refresh();
                }));
    }

    /** cms_url 变了首页就要重载 */
    private void changeUrl(Runnable change) {
        String before = sourceManager.getCurrentUrl();
        change.run();
        if (!before.equals(sourceManager.getCurrentUrl())) {
            settingsChanged = true;
        }
        refresh();
    }

    private void checkUpdate() {
        Toast.makeText(this, "正在检查更新…", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            UpdateChecker.UpdateInfo info = UpdateChecker.check(this);
            runOnUiThread(() -> {
                if (info == null) {
                    Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, UpdateActivity.class);
                intent.putExtra(UpdateActivity.EXTRA_VERSION, info.version);
                intent.putExtra(UpdateActivity.EXTRA_CHANGELOG, info.changelog);
                intent.putExtra(UpdateActivity.EXTRA_APK_URL, info.apkUrl);
                intent.putExtra(UpdateActivity.EXTRA_FORCE_UPDATE, info.forceUpdate);
                startActivity(intent);
            });
        }).start();
    }
}
