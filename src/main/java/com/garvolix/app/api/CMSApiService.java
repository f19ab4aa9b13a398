/*
 * Wraps a video CMS HTTP API behind asynchronous calls that fetch, parse and cache video lists,
 * single video details, search results and categories, plus a synchronous raw-detail fetch. Public
 * async methods build a URL from the server address stored in settings, run the request on a
 * shared pool of eight threads, parse the JSON into beans, and post the outcome to the main thread
 * through a single Handler. List calls first consult an in-memory LRU keyed by URL; getVideos also
 * consults a disk cache before the network. When most sampled list items lack an image, a second
 * detail request for all listed ids replaces the list. The singleton must be created once through
 * getInstance(Context) before the no-argument accessor is used.
 */
package com.garvolix.app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garvolix.app.model.CategoryBean;
import com.garvolix.app.model.VideoBean;
import com.garvolix.app.util.DiskCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CMS API 服务封装
 */
public class CMSApiService {
    private static final String TAG = "CMSApiService";
    /**
     * Single shared instance, set only by the Context variant of getInstance and read by both
     * accessors.
     */
    private static CMSApiService instance;

    /**
     * Builds the service once from the application context; on later calls the passed context is
     * ignored and the existing instance is returned.
     */
    public static synchronized CMSApiService getInstance(Context context) {
        if (instance == null) {
            instance = new CMSApiService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the instance created earlier and throws IllegalStateException until
     * getInstance(Context) has run at least once.
     */
    public static CMSApiService getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CMSApiService not initialized. Call getInstance(Context) first.");
        }
        return instance;
    }

    /**
     * Shared by every request here, so the dispatcher lookups in searchVideos see the calls made
     * by the other methods as well.
     */
    private final OkHttpClient client;

    /**
     * Bound to the main looper; results reach callbacks through it, so callers receive them on the
     * main thread.
     */
    private final Handler mainHandler;

    // 线程池 - 用于并行执行网络请求
    private final ExecutorService executorService;

    // 内存缓存 - API 响应缓存 (最多缓存 100 条记录)
    private final android.util.LruCache<String, List<VideoBean>> videoCache;

    // 磁盘缓存 - 过期记录也用于快速显示
    private final DiskCache diskCache;

    /**
     * Application context, kept so the server address can be read from preferences on every call.
     */
    private final android.content.Context appContext;

    /**
     * 回调接口
     */
    public interface ApiCallback<T> {
        /**
         * Receives the parsed result; every path in this class reaches it on the main thread.
         */
        void onSuccess(T result);

        /**
         * Receives a readable message built from the HTTP status code or the exception message.
         */
        void onError(String error);
    }

    private CMSApiService(Context context) {
        this.appContext = context;

        // The device id is read once here and captured by the interceptor, so every later request
        // carries the same value.
        OkHttpClient baseClient = com.garvolix.app.util.NetworkUtils.getDoHClient();
        String deviceId = new com.garvolix.app.auth.AuthManager(context).getDeviceId();

        this.client = baseClient.newBuilder()
                .addInterceptor(chain -> {
                    okhttp3.Request original = chain.request();
                    okhttp3.Request.Builder builder = original.newBuilder();
                    // When no device id is available the request goes out unchanged, without the
                    // header.
                    if (deviceId != null) {
                        builder.header("Device-ID", deviceId);
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // At most eight requests run at once; further tasks wait in the pool's queue.
        this.executorService = Executors.newFixedThreadPool(8);

        // 内存缓存 - API 响应缓存 (最多缓存 100 条记录)
        this.videoCache = new android.util.LruCache<>(100);

        // 磁盘缓存
        this.diskCache = DiskCache.getInstance(context);
    }

    /**
     * 清除所有缓存（内存+磁盘），强制从网络获取最新数据
     */
    public void clearCache() {
        // Empties both levels, so the next getVideos call finds nothing on disk or in memory and
        // goes to the network.
        if (videoCache != null) {
            videoCache.evictAll();
        }
        if (diskCache != null) {
            diskCache.clear();
        }
        Log.d(TAG, "Memory and disk caches cleared");
    }

    /**
     * 获取当前配置的 API 地址
     */
    private String getBaseUrl() {
        // 这里直接从 SharedPreferences 读取
        android.content.SharedPreferences prefs = appContext.getSharedPreferences("app_settings",
                Context.MODE_PRIVATE);
        // Read on each call rather than cached, so a server address changed in settings applies to
        // the next request; a loopback default is used when none is saved.
        return prefs.getString("cms_url", "https://127.0.0.1");
    }

    /**
     * 获取视频列表（支持缓存 + 后备详情获取）
     * 策略: 先从缓存读取 → 有缓存立即显示 → 后台刷新
     * 使用 final 变量存储 URL，避免闭包捕获方法参数的问题
     */
    public void getVideos(String categoryFilter, int page, int limit, ApiCallback<List<VideoBean>> callback) {
        String baseUrl = getBaseUrl();
        String fullUrl;

        // A filter starting with "?" is a complete query string and replaces the default one, so
        // page and limit are ignored in that case.
        if (categoryFilter != null && categoryFilter.startsWith("?")) {
            fullUrl = baseUrl + "/api.php/provide/vod/" + categoryFilter;
        } else {
            fullUrl = baseUrl + "/api.php/provide/vod/?ac=list&pg=" + page + "&pagesize=" + limit;
            if (categoryFilter != null && !categoryFilter.isEmpty()) {
                fullUrl += categoryFilter;
            }
        }

        // The timestamp makes every request URL distinct, while the cache key below stays without
        // it, so later calls with the same arguments find the same cache entry.
        String requestUrl = fullUrl + "&_t=" + System.currentTimeMillis();
        Log.d(TAG, "getVideos URL: " + requestUrl);

        // 使用 final 变量避免闭包捕获问题
        final String cacheKey = fullUrl;

        // ===== Step 1: 检查内存缓存 =====
        List<VideoBean> memCached = videoCache.get(fullUrl);
        // Only a non-empty memory entry counts as a hit; an empty one falls through to the disk
        // and network steps.
        if (memCached != null && !memCached.isEmpty()) {
            Log.d(TAG, "Memory cache hit for: " + fullUrl);
            // Posted even on a hit, so the callback always runs later on the main thread and never
            // inside this call.
            mainHandler.post(() -> callback.onSuccess(memCached));
            return;
        }

        // ===== Step 2: 检查磁盘缓存（使用 final 变量 cacheKey）=====
        executorService.execute(() -> {
            // Returns stored text regardless of age; freshness is checked separately below, so an
            // old entry can still be shown at once.
            String diskCached = diskCache.getAnyAge(cacheKey);
            boolean hasDiskCache = false;
            if (diskCached != null && !diskCached.isEmpty()) {
                try {
                    List<VideoBean> videos = parseVideoList(diskCached);
                    if (!videos.isEmpty()) {
                        Log.d(TAG, "Disk cache hit! Showing " + videos.size() + " videos instantly");
                        // Promotes the disk entry into memory so the next call with this key is
                        // answered without touching disk.
                        videoCache.put(cacheKey, videos);
                        hasDiskCache = true;
                        // Delivered before any network work, so with a stale entry the callback
                        // can fire twice: first the cached list, then the refreshed list or an
                        // error.
                        mainHandler.post(() -> callback.onSuccess(videos));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error parsing disk cache: " + e.getMessage());
                }
            }

            // ===== Step 2.5: 检查磁盘缓存是否将要过期，过期则再次刷新网络 =====
            if (hasDiskCache) {
                // 15 * 60 * 1000 = 900000 ms; only entries older than that trigger a network
                // refresh after being shown.
                boolean isStale = diskCache.isStale(cacheKey, 15 * 60 * 1000L); // 15 分钟检查一次新数据
                if (!isStale) {
                    Log.d(TAG, "Cache is fresh (<15m), skipping network refresh.");
                    // Fresh cache: the cached list is the only result delivered for this call.
                    return; // 缓存很新，不需要打扰用户
                }
                Log.d(TAG, "Cache is stale (>15m), refreshing from network in background...");
            }

            // ===== Step 3: 后台执行网络请求 =====
            Log.d(TAG, "No cache, starting network request for: " + requestUrl);
            try {
                Request request = new Request.Builder().url(requestUrl).build();
                Response response = client.newCall(request).execute();

                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    Log.d(TAG, "Network response: " + body.substring(0, Math.min(200, body.length())) + "...");
                    // The raw body is stored before parsing, so even a response that parses to an
                    // empty list overwrites the disk entry.
                    diskCache.put(cacheKey, body);
                    List<VideoBean> videos = parseVideoList(body);
                    Log.d(TAG, "Parsed " + videos.size() + " videos from network");

                    // 检查是否有视频缺少图片，如果是则尝试获取详情
                    if (!videos.isEmpty() && needsDetailFetch(videos)) {
                        Log.d(TAG, "Videos missing images, fetching details...");
                        fetchDetailsForVideos(baseUrl, videos, new ApiCallback<List<VideoBean>>() {
                            @Override
                            public void onSuccess(List<VideoBean> detailedVideos) {
                                // 即使 diskCache 已经命中，如果现在获取到了更加详细的数据，也重新写入一把
                                if (!detailedVideos.isEmpty()) {
                                    // This runs on the main thread because fetchDetailsForVideos
                                    // posts its result there; memory and disk are both updated
                                    // with the detailed list.
                                    videoCache.put(cacheKey, detailedVideos);
                                    // Stores the re-serialized list in the same "list" layout
                                    // parseVideoList reads, so a later disk hit yields the
                                    // detailed fields.
                                    diskCache.put(cacheKey, serializeVideoList(detailedVideos));
                                }
                                // Posted again, so the caller's callback runs in a later
                                // main-thread message.
                                mainHandler.post(() -> callback.onSuccess(detailedVideos));
                            }

                            @Override
                            public void onError(String error) {
                                // fetchDetailsForVideos reports only success, falling back to the
                                // original list, so this path is not reached by the shown code.
                                mainHandler.post(() -> callback.onError(error));
                            }
                        });
                    } else {
                        // 直接缓存并返回
                        if (!videos.isEmpty()) {
                            // Empty results are not cached in memory, so the next call repeats the
                            // disk and network steps.
                            videoCache.put(cacheKey, videos);
                        }
                        mainHandler.post(() -> callback.onSuccess(videos));
                    }
                } else {
                    // A non-2xx status or missing body becomes an error carrying the status code;
                    // the response is closed because its body is not consumed.
                    String error = "Request failed: " + response.code();
                    Log.e(TAG, error);
                    response.close();
                    mainHandler.post(() -> callback.onError(error));
                }
            } catch (IOException e) {
                String error = "Network error: " + e.getMessage();
                Log.e(TAG, error, e);
                mainHandler.post(() -> callback.onError(error));
            } catch (Exception e) {
                String error = "Exception: " + e.getMessage();
                Log.e(TAG, error, e);
                mainHandler.post(() -> callback.onError(error));
            }
        });
    }

    /**
     * 序列化视频列表为JSON字符串（用于缓存）
     */
    private String serializeVideoList(List<VideoBean> videos) {
        // Writes the same field names parseVideoList reads, except that the type id goes only
        // under "type_id".
        try {
            org.json.JSONArray array = new org.json.JSONArray();
            for (VideoBean v : videos) {
                org.json.JSONObject obj = new org.json.JSONObject();
                obj.put("vod_id", v.getVodId());
                obj.put("vod_name", v.getVodName());
                obj.put("vod_pic", v.getVodPic());
                obj.put("vod_remarks", v.getVodRemarks());
                obj.put("vod_year", v.getVodYear());
                obj.put("vod_area", v.getVodArea());
                obj.put("vod_actor", v.getVodActor());
                obj.put("vod_director", v.getVodDirector());
                obj.put("vod_content", v.getVodContent());
                obj.put("vod_play_from", v.getVodPlayFrom());
                obj.put("vod_play_url", v.getVodPlayUrl());
                obj.put("type_id", v.getTypeId());
                array.put(obj);
            }
            org.json.JSONObject wrapper = new org.json.JSONObject();
            wrapper.put("list", array);
            return wrapper.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error serializing video list: " + e.getMessage());
            return "";
        }
    }

    /**
     * 检查视频列表是否需要获取详情（图片缺失超过一半）
     */
    private boolean needsDetailFetch(List<VideoBean> videos) {
        // Guards the division and indexing below; an empty list never triggers a detail fetch.
        if (videos.isEmpty())
            return false;
        int noPic = 0;
        // Only the first one to three items are inspected, so a long list costs no more than three
        // checks.
        int sample = Math.min(3, videos.size());
        for (int i = 0; i < sample; i++) {
            String pic = videos.get(i).getVodPic();
            if (pic == null || pic.isEmpty()) {
                noPic++;
            }
        }
        // More than half of the sample must lack a picture: sample 3 needs 2, sample 2 needs 2 (2
        // > 1), and sample 1 needs 1 (1 > 0).
        return noPic > sample / 2;
    }

    /**
     * 获取选中视频的详情（图片等）
     */
    private void fetchDetailsForVideos(String baseUrl, List<VideoBean> videos,
            ApiCallback<List<VideoBean>> callback) {
        // 提取所有视频 ID
        StringBuilder ids = new StringBuilder();
        // Joins ids with commas, e.g. ids 5, 9 and 12 give "5,9,12", so one request covers the
        // whole list.
        for (int i = 0; i < videos.size(); i++) {
            if (i > 0)
                ids.append(",");
            ids.append(videos.get(i).getVodId());
        }

        String detailUrl = baseUrl + "/api.php/provide/vod/?ac=detail&ids=" + ids.toString();
        Log.d(TAG, "Fetching details URL: " + detailUrl);

        // Runs on the caller's thread, which in this class is always a pool thread, so the
        // blocking execute is off the main thread.
        try {
            Request request = new Request.Builder().url(detailUrl).build();
            Response response = client.newCall(request).execute();

            if (response.isSuccessful() && response.body() != null) {
                // The detail response replaces the original list entirely; its order and length
                // are whatever the server returns.
                List<VideoBean> detailedVideos = parseVideoList(response.body().string());
                Log.d(TAG, "Fetched details for " + detailedVideos.size() + " videos");
                mainHandler.post(() -> callback.onSuccess(detailedVideos));
            } else {
                // 详情获取失败，仍然返回原列表
                Log.w(TAG, "Detail fetch failed, using original list");
                response.close();
                // A failed status still counts as success with the original, image-less list, so
                // the caller keeps what it already had.
                mainHandler.post(() -> callback.onSuccess(videos));
            }
        } catch (Exception e) {
            Log.e(TAG, "Detail fetch error: " + e.getMessage());
            // Any exception, including a parse or network failure, also falls back to the original
            // list instead of reporting an error.
            mainHandler.post(() -> callback.onSuccess(videos));
        }
    }

    /**
     * 获取视频详情
     */
    public void getVideoDetail(int videoId, ApiCallback<VideoBean> callback) {
        String baseUrl = getBaseUrl();
        // The id goes into the same detail endpoint used for batches, so the response is a list
        // and only its first item is used.
        String url = baseUrl + "/api.php/provide/vod/?ac=detail&ids=" + videoId;

        Log.d(TAG, "getVideoDetail URL: " + url);

        executorService.execute(() -> {
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();

                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    List<VideoBean> videos = parseVideoList(body);
                    if (!videos.isEmpty()) {
                        // Only the first parsed entry is returned; further entries, if any, are
                        // dropped.
                        mainHandler.post(() -> callback.onSuccess(videos.get(0)));
                    } else {
                        // Reported when the server answers successfully but the list is missing,
                        // empty or unparsable.
                        mainHandler.post(() -> callback.onError("Video not found"));
                    }
                } else {
                    response.close();
                    mainHandler.post(() -> callback.onError("Request failed: " + response.code()));
                }
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError("Network error: " + e.getMessage()));
            } catch (Exception e) {
                // 例如保存的服务器地址无法解析成 URL
                mainHandler.post(() -> callback.onError("Exception: " + e.getMessage()));
            }
        });
    }

    /**
     * 搜索视频
     */
    public void searchVideos(String query, int page, ApiCallback<List<VideoBean>> callback) {
        String baseUrl = getBaseUrl();
        try {
            // Encodes the query for the URL; if the encoding is refused the raw text is used,
            // though UTF-8 is always supported on the platform.
            query = java.net.URLEncoder.encode(query, "UTF-8");
        } catch (java.io.UnsupportedEncodingException ignore) {
        }
        // Uses the detail action with a 100-item page, so search results come back with full
        // fields and no second detail request is made.
        String url = baseUrl + "/api.php/provide/vod/?ac=detail&wd=" + query + "&pg=" + page + "&pagesize=100";

        Log.d(TAG, "searchVideos URL: " + url);

        // Cancel any pending search requests
        try {
            // Cancels earlier searches still queued or running in this client's dispatcher,
            // matched by the tag set below, so a newer query's request is not held back by older
            // ones.
            for (okhttp3.Call call : client.dispatcher().queuedCalls()) {
                if ("SEARCH_CALL".equals(call.request().tag())) {
                    call.cancel();
                }
            }
            // The dispatcher also lists synchronous calls started by execute(), so in-flight
            // blocking searches on pool threads are cancelled here too.
            for (okhttp3.Call call : client.dispatcher().runningCalls()) {
                if ("SEARCH_CALL".equals(call.request().tag())) {
                    call.cancel();
                }
            }
        } catch (Exception ignore) {
        }

        executorService.execute(() -> {
            try {
                // The tag is what lets a later search find and cancel this request.
                Request request = new Request.Builder().url(url).tag("SEARCH_CALL").build();
                Response response = client.newCall(request).execute();

                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    List<VideoBean> videos = parseVideoList(body);
                    // The result list may be empty; unlike list calls, search results are never
                    // cached.
                    mainHandler.post(() -> callback.onSuccess(videos));
                } else {
                    response.close();
                    mainHandler.post(() -> callback.onError("Request failed: " + response.code()));
                }
            } catch (IOException e) {
                // A cancelled call throws an IOException whose message mentions cancel; it is
                // dropped silently so a superseded search reports nothing, and an IOException with
                // a null message is dropped as well.
                if (e.getMessage() != null && !e.getMessage().toLowerCase().contains("cancel")) {
                    mainHandler.post(() -> callback.onError("Network error: " + e.getMessage()));
                }
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError("Exception: " + e.getMessage()));
            }
        });
    }

    /**
     * 获取筛选后的视频列表
     * 
     * @param typeId    分类ID (0=全部)
     * @param area      地区筛选 (null=全部)
     * @param year      年份筛选 (null=全部)
     * @param lang      语言筛选 (null=全部)
     * @param sort      排序方式: 最新/最热/评分 (null=默认)
     * @param page      页码
     * @param pageSize  每页数量
     * @param callback  回调
     */
    public void getFilteredVideos(int typeId, String area, String year, String lang,
            String sort, int page, int pageSize,
            ApiCallback<List<VideoBean>> callback) {
        String baseUrl = getBaseUrl();
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        urlBuilder.append("/api.php/provide/vod/?ac=list&pg=").append(page)
                .append("&pagesize=").append(pageSize);

        // 分类筛选
        if (typeId > 0) {
            urlBuilder.append("&t=").append(typeId);
        }

        // 地区筛选
        if (area != null && !area.isEmpty() && !area.equals("全部")) {
            try {
                String encodedArea = java.net.URLEncoder.encode(area, "UTF-8");
                urlBuilder.append("&area=").append(encodedArea);
            } catch (java.io.UnsupportedEncodingException e) {
                urlBuilder.append("&area=").append(area);
            }
        }

        // 年份筛选
        if (year != null && !year.isEmpty() && !year.equals("全部")) {
            // Unlike area and language, the year is appended without encoding.
            urlBuilder.append("&year=").append(year);
        }

        // 语言筛选
        if (lang != null && !lang.isEmpty() && !lang.equals("全部")) {
            try {
                String encodedLang = java.net.URLEncoder.encode(lang, "UTF-8");
                urlBuilder.append("&lang=").append(encodedLang);
            } catch (java.io.UnsupportedEncodingException e) {
                urlBuilder.append("&lang=").append(lang);
            }
        }

        // 排序方式（未知取值原样传递）
        if (sort != null && !sort.isEmpty() && !sort.equals("默认")) {
            // Known labels map to API values, e.g. "最热" gives "&by=hits"; any other label is
            // passed through unchanged.
            String by = sort;
            switch (sort) {
                case "最新":
                    by = "time";
                    break;
                case "最热":
                    by = "hits";
                    break;
                case "评分":
                    by = "score";
                    break;
            }
            urlBuilder.append("&by=").append(by);
        }

        // The key is the full URL with filters but without the timestamp, so identical filter
        // choices share one memory entry.
        String cacheKey = urlBuilder.toString();
        String requestUrl = cacheKey + "&_t=" + System.currentTimeMillis();
        Log.d(TAG, "getFilteredVideos URL: " + requestUrl);

        // ===== Step 1: Check memory cache =====
        List<VideoBean> memCached = videoCache.get(cacheKey);
        if (memCached != null && !memCached.isEmpty()) {
            Log.d(TAG, "Cache hit for URL: " + cacheKey);
            mainHandler.post(() -> callback.onSuccess(memCached));
            return;
        } else if (memCached != null) {
            Log.d(TAG, "Evicting empty cache entry for URL: " + cacheKey);
            videoCache.remove(cacheKey);
        }

        // ===== Step 2: Fetch from network (background) =====
        executorService.execute(() -> {
            try {
                Request request = new Request.Builder().url(requestUrl).build();
                Response response = client.newCall(request).execute();

                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    List<VideoBean> videos = parseVideoList(body);

                    // 检查是否有视频缺少图片，如果是则尝试获取详情
                    if (!videos.isEmpty() && needsDetailFetch(videos)) {
                        Log.d(TAG, "Filtered videos missing images, fetching details...");
                        fetchDetailsForVideos(baseUrl, videos, new ApiCallback<List<VideoBean>>() {
                            @Override
                            public void onSuccess(List<VideoBean> detailedVideos) {
                                // Only the memory cache is updated here; nothing is written to
                                // disk for filtered lists.
                                if (!detailedVideos.isEmpty()) {
                                    videoCache.put(cacheKey, detailedVideos);
                                }
                                // Called directly because fetchDetailsForVideos already delivers
                                // this on the main thread.
                                callback.onSuccess(detailedVideos);
                            }

                            @Override
                            public void onError(String error) {
                                callback.onError(error);
                            }
                        });
                    } else {
                        if (!videos.isEmpty()) {
                            videoCache.put(cacheKey, videos);
                        }
                        mainHandler.post(() -> callback.onSuccess(videos));
                    }
                } else {
                    response.close();
                    mainHandler.post(() -> callback.onError("Request failed: " + response.code()));
                }
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError("Network error: " + e.getMessage()));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError("Exception: " + e.getMessage()));
            }
        });
    }

    /**
     * 解析视频列表 JSON
     */
    private List<VideoBean> parseVideoList(String json) {
        // Never returns null: malformed JSON or a missing "list" array gives an empty list.
        List<VideoBean> videos = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray list = root.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    // A malformed item throws out of the loop to the outer catch, so items parsed
                    // before it are kept and later ones are lost.
                    JSONObject item = list.getJSONObject(i);
                    VideoBean video = new VideoBean();
                    // Missing fields become 0 for the id and an empty string for text fields.
                    video.setVodId(item.optInt("vod_id"));
                    video.setVodName(item.optString("vod_name"));
                    video.setVodPic(item.optString("vod_pic"));
                    video.setVodRemarks(item.optString("vod_remarks"));
                    video.setVodYear(item.optString("vod_year"));
                    video.setVodArea(item.optString("vod_area"));
                    video.setVodActor(item.optString("vod_actor"));
                    video.setVodDirector(item.optString("vod_director"));
                    video.setVodContent(item.optString("vod_content"));
                    video.setVodPlayFrom(item.optString("vod_play_from"));
                    video.setVodPlayUrl(item.optString("vod_play_url"));
                    // type_id 为 0 时回退到 vod_type_id
                    int tid = item.optInt("type_id", 0);
                    if (tid == 0)
                        tid = item.optInt("vod_type_id", 0);
                    video.setTypeId(tid);

                    videos.add(video);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Parse error: " + e.getMessage(), e);
        }
        return videos;
    }

    /**
     * Fetch video detail JSON
     */
    public String fetchVideoDetail(int videoId) throws IOException {
        // Blocks on the calling thread, so it must not be called from the main thread, where the
        // platform refuses network access.
        String url = getBaseUrl() + "/api.php/provide/vod/?ac=detail&ids=" + videoId;
        Log.d(TAG, "fetchVideoDetail URL: " + url);

        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        // Returns the raw JSON body on success; the caller parses it.
        if (response.isSuccessful() && response.body() != null) {
            return response.body().string();
        }
        // A non-2xx status or missing body yields null rather than an exception; only network
        // failures throw.
        response.close();
        return null;
    }

    /**
     * 获取分类列表
     */
    public void getCategories(ApiCallback<List<CategoryBean>> callback) {
        String baseUrl = getBaseUrl();
        // Requests one item of page 1, since only the category array that accompanies the list
        // response is read.
        String url = baseUrl + "/api.php/provide/vod/?ac=list&pg=1&pagesize=1";

        Log.d(TAG, "getCategories URL: " + url);

        executorService.execute(() -> {
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();

                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    List<CategoryBean> categories = parseCategoryList(body);
                    Log.d(TAG, "Parsed " + categories.size() + " categories");
                    mainHandler.post(() -> callback.onSuccess(categories));
                } else {
                    String error = "Request failed: " + response.code();
                    Log.e(TAG, error);
                    response.close();
                    mainHandler.post(() -> callback.onError(error));
                }
            } catch (IOException e) {
                String error = "Network error: " + e.getMessage();
                Log.e(TAG, error, e);
                mainHandler.post(() -> callback.onError(error));
            } catch (Exception e) {
                String error = "Exception: " + e.getMessage();
                Log.e(TAG, error, e);
                mainHandler.post(() -> callback.onError(error));
            }
        });
    }

    /**
     * 解析分类列表 JSON
     */
    private List<CategoryBean> parseCategoryList(String json) {
        List<CategoryBean> categories = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            // Categories come from the "class" array; a response without it gives an empty list,
            // delivered as success.
            JSONArray classList = root.optJSONArray("class");
            if (classList != null) {
                for (int i = 0; i < classList.length(); i++) {
                    JSONObject item = classList.getJSONObject(i);
                    CategoryBean category = new CategoryBean();
                    category.setTypeId(item.optInt("type_id"));
                    // A missing parent id defaults to 0.
                    category.setTypePid(item.optInt("type_pid", 0));
                    category.setTypeName(item.optString("type_name"));
                    categories.add(category);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Parse category error: " + e.getMessage(), e);
        }
        return categories;
    }

    /**
     * 检查 /app/version 接口是否可用
     */
    public void checkAppVersion(ApiCallback<Boolean> callback) {
        String baseUrl = getBaseUrl();

        // 去掉最后的 / 
        if (baseUrl.endsWith("/")) {
            // The slash is removed first so an address ending in "/api.php/" also loses its
            // "/api.php" below; only one trailing slash is removed.
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        // 去掉末尾的 /api.php
        if (baseUrl.endsWith("/api.php")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 8);
        }

        String url = baseUrl + "/app/version";
        Log.e(TAG, "checkAppVersion checking URL: " + url);

        executorService.execute(() -> {
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();
                // Any 2xx status counts as available; the body is only logged and never checked.
                boolean success = response.isSuccessful();

                // 输出日志供检查
                if (success && response.body() != null) {
                    try {
                        String data = response.body().string();
                        Log.d(TAG, "/app/version response: " + data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closed here whether or not the body was read, so the connection is released in
                // every non-throwing path.
                response.close();

                // The result is always delivered through onSuccess; onError is never called by
                // this method.
                mainHandler.post(() -> callback.onSuccess(success));
            } catch (Exception e) {
                Log.e(TAG, "checkAppVersion failed: " + e.toString());
                // Network, URL and other failures all collapse into false, so callers cannot tell
                // an unreachable server from a missing endpoint.
                mainHandler.post(() -> callback.onSuccess(false)); // 失败不往回传错误，只抛false
            }
        });
    }
}
