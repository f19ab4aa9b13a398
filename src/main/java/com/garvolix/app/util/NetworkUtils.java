/*
 * Builds one lazily created OkHttpClient whose resolver is SwitchDns, which reads app_settings on
 * every lookup through the context saved by prefetchDns. Until prefetchDns runs, appContext is
 * null and lookups use DoH. prefetchDns also resolves the saved CMS host once on a background
 * thread.
 */
package com.garvolix.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

/**
 * 网络工具：所有网络请求共用的 OkHttpClient，域名经 DNS-over-HTTPS 或系统 DNS 解析
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    // 设置页写入 app_settings/dns_mode："doh"（默认）或 "system"
    public static final String PREF_DNS_MODE = "dns_mode";
    private static final String DOH_URL = "https://dns.alidns.com/dns-query";

    /**
     * volatile because it is written by prefetchDns and read by whichever thread resolves a name.
     */
    private static volatile Context appContext;
    /**
     * Guarded by the synchronized getter, which builds it on the first call.
     */
    private static OkHttpClient client;

    /**
     * 共用客户端。调用方用 newBuilder() 派生自己的超时和拦截器，连接池与线程池仍然共享。
     */
    public static synchronized OkHttpClient getDoHClient() {
        if (client == null) {
            // The DoH endpoint is queried through this bootstrap client, whose default DNS
            // resolves the endpoint host without going through SwitchDns.
            OkHttpClient bootstrap = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            DnsOverHttps doh = new DnsOverHttps.Builder()
                    .client(bootstrap)
                    .url(HttpUrl.get(DOH_URL))
                    .build();
            // Derived with newBuilder, so the DoH queries and the returned client share one
            // connection pool and dispatcher.
            client = bootstrap.newBuilder().dns(new SwitchDns(doh)).build();
        }
        return client;
    }

    /**
     * 启动时在后台预解析 CMS 域名，首个请求不再等 DNS
     */
    public static void prefetchDns(Context context) {
        // Saved before the early return, so the DNS setting is honored even when no CMS address is
        // stored.
        appContext = context.getApplicationContext();
        String cmsUrl = appContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("cms_url", "");
        // An address without a scheme parses with no host, so nothing is prefetched.
        String host = cmsUrl.isEmpty() ? null : Uri.parse(cmsUrl).getHost();
        if (host == null || host.isEmpty()) return;
        new Thread(() -> {
            try {
                getDoHClient().dns().lookup(host);
                Log.d(TAG, "DNS prefetched: " + host);
            } catch (Exception e) {
                Log.w(TAG, "DNS prefetch failed: " + host + " " + e.getMessage());
            }
        }).start();
    }

    /**
     * 每次解析时读取设置：localhost 与 IP 直接交给系统，其余按设置走 DoH（失败回退系统 DNS）或系统 DNS
     */
    private static class SwitchDns implements Dns {
        private final Dns doh;

        SwitchDns(Dns doh) {
            this.doh = doh;
        }

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            if (!useDoh() || "localhost".equalsIgnoreCase(hostname) || isIpLiteral(hostname)) {
                return Dns.SYSTEM.lookup(hostname);
            }
            try {
                return doh.lookup(hostname);
            } catch (UnknownHostException e) {
                // Only UnknownHostException leads to the system fallback; other exceptions from
                // the DoH lookup propagate to the caller.
                Log.w(TAG, "DoH failed for " + hostname + ", using system DNS");
                return Dns.SYSTEM.lookup(hostname);
            }
        }
    }

    private static boolean useDoh() {
        Context ctx = appContext;
        if (ctx == null) return true;
        SharedPreferences prefs = ctx.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // Any value other than "system", including a missing key, selects DoH.
        return !"system".equals(prefs.getString(PREF_DNS_MODE, "doh"));
    }

    private static boolean isIpLiteral(String host) {
        return host.contains(":") || host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }
}
