/*
 * Stand-in for ijkplayer's IjkMediaPlayer: the real one is a native (FFmpeg) player that no
 * registry serves here. It renders nothing. It fetches the data source over HTTP as a player
 * would, reports prepared (buffering start/end around it), errors and completion through the
 * listeners on the caller's looper, and keeps a play clock: an HLS playlist with #EXT-X-ENDLIST
 * gives the duration (sum of #EXTINF), anything else plays as a live stream without an end.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler;
    private final Map<String, Object> options = new HashMap<>();
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private String dataSource;
    private Map<String, String> headers = new HashMap<>();
    private int generation;          // reset/release 后丢弃旧的异步结果
    private boolean prepared;
    private boolean playing;
    private long durationMs;         // 0 = 直播流，无结束
    private long basePositionMs;
    private long startedAt;
    private float speed = 1f;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static void loadLibrariesOnce(Object libLoader) {
        // 无本地库可加载
    }

    public static void native_profileBegin(String libName) {
        // 无本地库可加载
    }

    /**
     * Options are only stored here, whereas the real IjkMediaPlayer passes them to its native
     * FFmpeg player. Of them, prepareAsync acts only on player-category start-on-prepared, and
     * only when it is set through the long overload with 1.
     */
    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOnPreparedListener(OnPreparedListener listener) { onPreparedListener = listener; }
    public void setOnCompletionListener(OnCompletionListener listener) { onCompletionListener = listener; }
    public void setOnErrorListener(OnErrorListener listener) { onErrorListener = listener; }
    public void setOnInfoListener(OnInfoListener listener) { onInfoListener = listener; }

    public void setDisplay(SurfaceHolder holder) {
        // 不渲染画面
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) throw new IOException("empty data source");
        dataSource = path;
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(uri.toString());
        this.headers = headers != null ? new HashMap<>(headers) : new HashMap<>();
    }

    /**
     * Every failure is reported as MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO, whereas the real
     * player passes on the codes its native layer gives.
     */
    public void prepareAsync() {
        if (dataSource == null) throw new IllegalStateException("no data source");
        final int gen = ++generation;
        final String url = dataSource;
        info(MEDIA_INFO_BUFFERING_START);
        new Thread(() -> {
            try {
                long duration = probe(url);
                handler.post(() -> {
                    if (gen != generation) return;
                    prepared = true;
                    durationMs = duration;
                    info(MEDIA_INFO_BUFFERING_END);
                    if (onPreparedListener != null) onPreparedListener.onPrepared(this);
                    if (Long.valueOf(1).equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) start();
                });
            } catch (IOException e) {
                handler.post(() -> {
                    if (gen != generation) return;
                    if (onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                });
            }
        }, "ijk-stub-prepare").start();
    }

    /** 读取数据源；HLS 点播列表返回总时长（毫秒），其它返回 0 */
    private long probe(String url) throws IOException {
        // Only http and https sources are opened, and only about the first MiB is read, whereas
        // the real player streams the media through FFmpeg.
        if (!url.startsWith("http")) throw new IOException("unsupported protocol: " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
        try {
            if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0 && out.size() < 1 << 20) out.write(buf, 0, n);
            }
            String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            if (!body.startsWith("#EXTM3U") || !body.contains("#EXT-X-ENDLIST")) return 0;
            double seconds = 0;
            for (String line : body.split("\n")) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                }
            }
            return (long) (seconds * 1000);
        } finally {
            conn.disconnect();
        }
    }

    private void info(int what) {
        if (onInfoListener != null) onInfoListener.onInfo(this, what, 0);
    }

    public void start() {
        if (!prepared || playing) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (!playing) return;
        basePositionMs = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        generation++;
        stop();
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
        basePositionMs = 0;
        durationMs = 0;
    }

    /**
     * Here release only resets the player and drops the listeners; the real player also frees its
     * native player.
     */
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long ms) {
        basePositionMs = durationMs > 0 ? Math.max(0, Math.min(ms, durationMs)) : Math.max(0, ms);
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public long getCurrentPosition() {
        long pos = basePositionMs;
        if (playing) pos += (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    public long getDuration() {
        return durationMs;
    }

    public void setSpeed(float speed) {
        if (playing) {
            basePositionMs = getCurrentPosition();
            startedAt = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (playing) scheduleCompletion();
    }

    private final Runnable completion = () -> {
        if (!playing) return;
        basePositionMs = durationMs;
        playing = false;
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    };

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (durationMs > 0) {
            handler.postDelayed(completion, (long) ((durationMs - getCurrentPosition()) / speed));
        }
    }
}
