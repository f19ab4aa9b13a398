package com.garvolix.app.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.garvolix.app.model.MatchBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 90zhibo.com 赛事列表抓取与直播源解析工具。
 */
public class Zhibo90Parser {
    private static final String TAG = "Zhibo90Parser";
    private static final String DEFAULT_BASE_URL = "https://www.90zhibo.com";
    private static String currentBaseUrl = DEFAULT_BASE_URL;

    public static void setBaseUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.trim().isEmpty()) return;
        currentBaseUrl = baseUrl.trim();
        if (currentBaseUrl.endsWith("/")) {
            currentBaseUrl = currentBaseUrl.substring(0, currentBaseUrl.length() - 1);
        }
    }
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    private static OkHttpClient getClient() {
        return NetworkUtils.getDoHClient();
    }

    public interface FetchMatchesCallback {
        void onSuccess(List<MatchBean.DataBean.ListBean> matches);
        void onError(String error);
    }

    public interface ResolveCallback {
        void onSuccess(String streamUrl);
        void onError(String error);
    }

    /**
     * 爬取指定分类的赛事列表（分类为空或 "all" 时抓取首页）
     */
    public static void fetchCategoryMatches(String category, FetchMatchesCallback callback) {
        new Thread(() -> {
            try {
                String url = currentBaseUrl;
                if (category != null && !category.trim().isEmpty() && !category.equals("all")) {
                    url += "/live/" + category.trim() + "/";
                }

                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", USER_AGENT)
                        .header("Referer", currentBaseUrl + "/")
                        .build();

                Response response = getClient().newCall(request).execute();
                if (response.isSuccessful() && response.body() != null) {
                    String html = response.body().string();
                    response.close();

                    List<MatchBean.DataBean.ListBean> matches = parseMatchesFromHtml(html);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null) callback.onSuccess(matches);
                    });
                } else {
                    if (response.body() != null) response.close();
                    notifyFetchError(callback, "网络请求失败 (" + response.code() + ")");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error fetching 90zhibo category: " + category, e);
                notifyFetchError(callback, "加载赛事列表失败: " + e.getMessage());
            }
        }).start();
    }

    private static void notifyFetchError(FetchMatchesCallback callback, String error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onError(error);
        });
    }

    private static List<MatchBean.DataBean.ListBean> parseMatchesFromHtml(String html) {
        List<MatchBean.DataBean.ListBean> list = new ArrayList<>();
        if (html == null || html.isEmpty()) return list;

        Pattern liPattern = Pattern.compile(
                "<li>\\s*" +
                "<div class=['\"]tit fl['\"]>\\s*<i>([^<]*)</i>\\s*<strong><a[^>]*>([^<]*)</a></strong>\\s*<a[^>]*>([^<]*)</a>\\s*</div>\\s*" +
                "<div class=['\"]con adshow['\"]>(.*?)</div>\\s*" +
                "</li>", Pattern.DOTALL);

        Matcher matcher = liPattern.matcher(html);
        while (matcher.find()) {
            String time = matcher.group(1).trim();
            String league = matcher.group(2).trim();
            String versus = matcher.group(3).trim();
            String playLinks = matcher.group(4);

            MatchBean.DataBean.ListBean bean = new MatchBean.DataBean.ListBean();
            bean.setMatchtime(time);
            bean.setLeague_name(league);
            // Every scraped match is given status_up=2
            bean.setStatus_up(2);

            if (versus.contains(" vs ") || versus.contains(" VS ")) {
                String[] teams = versus.split(" (?i)vs ");
                if (teams.length >= 2) {
                    bean.setHteam_name(teams[0].trim());
                    bean.setAteam_name(teams[1].trim());
                } else {
                    bean.setHteam_name(versus);
                    bean.setAteam_name("");
                }
            } else {
                bean.setHteam_name(versus);
                bean.setAteam_name("");
            }

            List<MatchBean.DataBean.ListBean.UrlBean> liveUrls = new ArrayList<>();
            Pattern aPattern = Pattern.compile("<a[^>]+href=['\"]([^'\"]+)['\"][^>]*>([^<]*)</a>");
            Matcher aMatcher = aPattern.matcher(playLinks);
            int index = 1;
            while (aMatcher.find()) {
                String href = aMatcher.group(1).trim();
                String name = aMatcher.group(2).trim();
                if (href.startsWith("//")) {
                    // 协议相对地址只补上协议
                    href = (currentBaseUrl.startsWith("http://") ? "http:" : "https:") + href;
                } else if (!href.startsWith("http")) {
                    href = currentBaseUrl + (href.startsWith("/") ? href : "/" + href);
                }
                MatchBean.DataBean.ListBean.UrlBean urlBean = new MatchBean.DataBean.ListBean.UrlBean();
                urlBean.setName(name.isEmpty() ? "线路 " + index : name);
                urlBean.setUrl(href);
                liveUrls.add(urlBean);
                index++;
            }
            if (!liveUrls.isEmpty()) {
                bean.setLive_urls(liveUrls);
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 爬取并解密 90zhibo 直播源地址（直接 HTTP 请求，不使用 WebView）
     */
    public static void resolveStreamUrl(String url, ResolveCallback callback) {
        if (url == null || url.isEmpty()) {
            notifyResolveError(callback, "播放链接为空");
            return;
        }
        
        // If it's a direct .m3u8 or stream url, return it directly
        if (url.endsWith(".m3u8") || url.contains(".m3u8?") || url.endsWith(".flv") || url.contains(".flv?")) {
            notifyResolveSuccess(callback, url);
            return;
        }

        new Thread(() -> {
            try {
                // Step 1: Fetch source channel page
                String html1 = fetchHtml(url, currentBaseUrl + "/");
                if (html1 == null) {
                    notifyResolveError(callback, "无法连接直播源页面");
                    return;
                }

                // Step 2: Parse hidden goto() function Base64 URL
                Pattern hiddenUrlPattern = Pattern.compile("goto\\(\\)\\{window\\.location=atob\\(['\"]([^'\"]+)['\"]\\)\\}");
                Matcher matcher = hiddenUrlPattern.matcher(html1);
                if (!matcher.find()) {
                    notifyResolveError(callback, "未找到有效的播放通道");
                    return;
                }
                String b64 = matcher.group(1);
                String nextTargetUrl = new String(Base64.decode(b64, Base64.DEFAULT), StandardCharsets.UTF_8).trim();

                // Step 3: Follow to channel scheduler page
                String html2 = fetchHtml(nextTargetUrl, currentBaseUrl + "/");
                if (html2 == null) {
                    notifyResolveError(callback, "直播通道调度失败");
                    return;
                }

                // Step 4: Parse redirect URL from channel scheduler
                Pattern schedulePattern = Pattern.compile("window\\.location=atob\\(['\"]([^'\"]+)['\"]\\)");
                Matcher scheduleMatcher = schedulePattern.matcher(html2);
                if (!scheduleMatcher.find()) {
                    notifyResolveError(callback, "直播信号已结束或未开始");
                    return;
                }
                String notifyBase64 = scheduleMatcher.group(1);
                String notifyPath = new String(Base64.decode(notifyBase64, Base64.DEFAULT), StandardCharsets.UTF_8).trim();

                // Step 5: Get real media source token from wikisport
                String authUrl = nextTargetUrl.startsWith("https://wikisport.cc") || nextTargetUrl.startsWith("http://wikisport.cc") 
                        ? "https://wikisport.cc" + notifyPath 
                        : nextTargetUrl + notifyPath;
                String html3 = fetchHtml(authUrl, "https://wikisport.cc/");
                if (html3 == null) {
                    notifyResolveError(callback, "获取直播鉴权失败");
                    return;
                }

                Pattern tokenPattern = Pattern.compile("data-token=['\"]([^'\"]+)['\"]");
                Matcher tokenMatcher = tokenPattern.matcher(html3);
                if (!tokenMatcher.find()) {
                    notifyResolveError(callback, "直播鉴权凭证缺失");
                    return;
                }
                String token = tokenMatcher.group(1);

                // Step 6: Call wikisport media server API to get real streaming sources
                FormBody formBody = new FormBody.Builder()
                        .add("api", "stream")
                        .add("token", token)
                        .add("cc", "HK")
                        .add("sf", "0")
                        .build();

                Request apiRequest = new Request.Builder()
                        .url("https://ns.wikisport.cc/api")
                        .post(formBody)
                        .header("User-Agent", USER_AGENT)
                        .header("Referer", "https://wikisport.cc/")
                        .header("Origin", "https://wikisport.cc")
                        .build();

                Response apiResponse = getClient().newCall(apiRequest).execute();
                if (!apiResponse.isSuccessful() || apiResponse.body() == null) {
                    if (apiResponse.body() != null) apiResponse.close();
                    notifyResolveError(callback, "直播线路调度服务器无响应");
                    return;
                }
                String jsonBody = apiResponse.body().string();
                apiResponse.close();

                JSONObject jsonObj = new JSONObject(jsonBody);
                int code = jsonObj.optInt("code", 0);
                if (code != 200 && code != 0) {
                    notifyResolveError(callback, "当前信号暂不可用 (Code: " + code + ")");
                    return;
                }

                JSONArray streams = jsonObj.optJSONArray("streams");
                if (streams == null || streams.length() == 0) {
                    notifyResolveError(callback, "暂无可用直播信号线路");
                    return;
                }

                JSONObject firstStream = streams.getJSONObject(0);
                String streamToken = firstStream.optString("token");

                // Step 7: Fetch standalone play page and extract obfuscated stream data
                String playPageUrl = "https://wikisport.cc/play?token=" + streamToken;
                String html4 = fetchHtml(playPageUrl, "https://wikisport.cc/");
                if (html4 == null) {
                    notifyResolveError(callback, "拉取流播放器失败");
                    return;
                }

                Pattern dataPattern = Pattern.compile("const data = (\\[.*?\\]);");
                Matcher dataMatcher = dataPattern.matcher(html4);
                if (!dataMatcher.find()) {
                    notifyResolveError(callback, "解密流媒体数据失败");
                    return;
                }
                String rawDataJson = dataMatcher.group(1);

                // Step 8: Decrypt video player data
                String videoUrl = decodePlayerData(rawDataJson);
                if (videoUrl == null || videoUrl.isEmpty()) {
                    notifyResolveError(callback, "解析直播流地址失败");
                    return;
                }

                notifyResolveSuccess(callback, videoUrl);
            } catch (Exception e) {
                Log.e(TAG, "Error resolving 90zhibo stream: " + url, e);
                notifyResolveError(callback, "解析异常: " + e.getMessage());
            }
        }).start();
    }

    private static String fetchHtml(String url, String referer) {
        try {
            Request req = new Request.Builder()
                    .url(url)
                    .header("User-Agent", USER_AGENT)
                    .header("Referer", referer)
                    .build();
            Response resp = getClient().newCall(req).execute();
            if (resp.isSuccessful() && resp.body() != null) {
                String htmlStr = resp.body().string();
                resp.close();
                return htmlStr;
            } else {
                if (resp.body() != null) resp.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "fetchHtml failed for " + url + ": " + e.getMessage());
        }
        return null;
    }

    private static String decodePlayerData(String vArr) {
        try {
            JSONArray jsonArr = new JSONArray(vArr);
            Map<Character, Character> maps = new HashMap<>();
            maps.put('l', 'a');
            maps.put('s', 'b');
            maps.put('k', 'c');
            maps.put('v', 'd');
            maps.put('z', 'e');
            maps.put('o', 'f');

            List<String> mappedItems = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                String item = jsonArr.getString(i);
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < item.length(); j++) {
                    char c = item.charAt(j);
                    if (maps.containsKey(c)) {
                        c = maps.get(c);
                    }
                    sb.append(c);
                }
                mappedItems.add(sb.toString());
            }

            // Items are read in reverse order; each pair of hex digits is one character
            StringBuilder hexChars = new StringBuilder();
            for (int i = mappedItems.size() - 1; i >= 0; i--) {
                String hexSeq = mappedItems.get(i).replace("_0x", "");
                for (int j = 0; j < hexSeq.length(); j += 2) {
                    if (j + 2 <= hexSeq.length()) {
                        String hexByte = hexSeq.substring(j, j + 2);
                        hexChars.append((char) Integer.parseInt(hexByte, 16));
                    }
                }
            }

            String b64Str = hexChars.toString();
            byte[] decoded = Base64.decode(b64Str, Base64.DEFAULT);
            String decodedStr = new String(decoded, StandardCharsets.UTF_8);
            
            JSONObject finalJson = new JSONObject(decodedStr);
            String urlRaw = finalJson.optString("url", "");
            if (urlRaw.contains("url=")) {
                urlRaw = urlRaw.substring(urlRaw.indexOf("url=") + 4);
            }
            return urlRaw;
        } catch (Exception e) {
            Log.e(TAG, "decodePlayerData error", e);
            return null;
        }
    }

    private static void notifyResolveSuccess(ResolveCallback callback, String url) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onSuccess(url);
        });
    }

    private static void notifyResolveError(ResolveCallback callback, String err) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onError(err);
        });
    }

    public static String getBaseUrl() {
        return currentBaseUrl;
    }
}
