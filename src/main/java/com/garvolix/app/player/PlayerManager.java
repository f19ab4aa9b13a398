/*
 * Puts two playback engines behind one set of controls: play stores the URL and sends it to the
 * ExoPlayer or the IjkPlayer path based on currentType. Each path builds its engine once, merges a
 * default User-Agent with the caller's headers and shows its own view while hiding the other. The
 * URL, speed, headers, prepared flag and callback are shared by both paths, so a new or reset
 * engine picks up the current speed and a switch can replay the last URL. setViews must run before
 * play because both paths use both views. An ExoPlayer error switches to IjkPlayer, which releases
 * both engines and plays the stored URL again.
 */
package com.garvolix.app.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放器管理器：集成 ExoPlayer (AndroidX Media3) 与 IjkPlayer
 * 支持：播放器切换、硬解码、倍速播放、缓冲内存控制
 */
public class PlayerManager {

    public enum PlayerType {
        EXO_PLAYER,  // Google ExoPlayer
        IJK_PLAYER   // IjkPlayer
    }

    private Context context;
    /**
     * Picks the engine that play and every control method dispatch to; it starts as ExoPlayer.
     */
    private PlayerType currentType = PlayerType.EXO_PLAYER;
    private PlayerView exoPlayerView;
    private SurfaceView ijkSurfaceView;
    private ExoPlayer exoPlayer;
    private IjkMediaPlayer ijkPlayer;
    private String currentUrl;
    /**
     * setHeaders replaces null with an empty map. The map itself is stored, not copied, so later
     * changes by the caller show up on the next play, where it is merged again.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * Cleared on every play and release and set by the Exo READY state or the Ijk prepared
     * listener; setPlayerType reads it to skip a switch to the same type.
     */
    private boolean isPrepared = false;
    /**
     * Stored so that a newly built or reset engine starts at the chosen speed, and so cycleSpeed
     * can find its place in SPEEDS.
     */
    private float currentSpeed = 1.0f;
    /**
     * Kept so that the next Ijk play can remove the previous holder callback before it adds a new
     * one.
     */
    private android.view.SurfaceHolder.Callback ijkSurfaceCallback;

    // 倍速列表（索引0-6对应：0.5x, 0.75x, 1.0x, 1.25x, 1.5x, 2.0x, 3.0x）
    public static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f, 3.0f};

    /**
     * Events from both engines go through this interface, and each call site checks for a null
     * callback, so events are dropped while none is set.
     */
    public interface PlayerCallback {
        void onPrepared();
        void onError(String msg);
        void onCompletion();
        void onProgress(long current, long total);
        void onBuffering(boolean buffering);
    }

    private PlayerCallback callback;

    /**
     * The context is used to build the ExoPlayer parts and as the context for the Ijk data source.
     */
    public PlayerManager(Context context) {
        this.context = context;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers != null ? headers : new HashMap<>();
    }

    /**
     * 设置当前使用的播放器类型
     */
    public void setPlayerType(PlayerType type) {
        // The early return needs both the same type and a prepared engine; otherwise both engines
        // are released, even for the same type, and the stored URL is played on the chosen engine.
        if (type == currentType && isPrepared) return;
        release();
        currentType = type;
        if (currentUrl != null) {
            play(currentUrl);
        }
    }

    /**
     * 播放指定 URL (自动判断 HLS 流或普通流，附带 UA 与自定义请求头)
     */
    public void play(String url) {
        // The URL is saved before dispatch so that a later engine switch can replay it.
        currentUrl = url;
        isPrepared = false;

        if (currentType == PlayerType.EXO_PLAYER) {
            playWithExo(url);
        } else {
            playWithIjk(url);
        }
    }

    /**
     * Builds a new media source on each call but the ExoPlayer only once; later calls stop and
     * clear that player and reuse it.
     */
    private void playWithExo(String url) {
        // 生成模拟 Chrome 浏览器的请求头
        Map<String, String> finalHeaders = new HashMap<>();
        // Caller headers are copied after this default, so a User-Agent in headers replaces it.
        finalHeaders.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
        if (headers != null) {
            finalHeaders.putAll(headers);
        }

        // 1. 构建 OkHttpDataSource，使用 DoH Client
        okhttp3.OkHttpClient okHttpClient = com.garvolix.app.util.NetworkUtils.getDoHClient();
        
        // Every network read for ExoPlayer goes through the OkHttp client returned by
        // NetworkUtils.getDoHClient.
        OkHttpDataSource.Factory okHttpFactory = new OkHttpDataSource.Factory(okHttpClient)
                .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .setDefaultRequestProperties(finalHeaders);

        // DefaultDataSource sends http and https URIs to the OkHttp factory and handles other
        // schemes such as file or content itself.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, okHttpFactory);

        // 2. 构建 MediaSource (按 URL 特征判断是否为 HLS 流)
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        MediaSource mediaSource;
        // The test matches substrings anywhere in the URL, so a path such as /hls/a.mp4 or any URL
        // containing /play/ also takes the HLS source; the endsWith check is already covered by
        // the first contains.
        if (url.endsWith("m3u8") || url.contains("m3u8") || url.contains(".m3u") || url.contains("/play/") || url.contains("hls")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true) // Chunkless 预解码提速
                    .createMediaSource(mediaItem);
        } else {
            // Any other URL lets DefaultMediaSourceFactory choose the source type from the media
            // item.
            mediaSource = new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(mediaItem);
        }

        // The view binding and the listener are added only here, so a reused player keeps the one
        // listener it got when it was built.
        if (exoPlayer == null) {
            // 单例初始化并注入
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
            
            // 缓冲策略：降低起播门槛，加快首次起播
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            25_000, // minBufferMs
                            90_000, // maxBufferMs
                            1_500,  // bufferForPlaybackMs
                            2_500   // bufferForPlaybackAfterRebufferMs
                    )
                    .setTargetBufferBytes(32 * 1024 * 1024) // 上限 32MB
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build();

            // 优先使用扩展解码器
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

            // Playback starts once 1.5 s is buffered, or 2.5 s after a rebuffer, and loading goes
            // on up to 90 s. Because time is prioritized over size, reaching the 32 MB target does
            // not stop loading while less than 25 s is buffered.
            exoPlayer = new ExoPlayer.Builder(context)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setRenderersFactory(renderersFactory)
                    .build();
            // 新建的播放器沿用已设置的倍速
            exoPlayer.setPlaybackSpeed(currentSpeed);
            
            // exoPlayerView must already be set through setViews, or this call throws a
            // NullPointerException.
            exoPlayerView.setPlayer(exoPlayer);
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // READY fires onPrepared on every return to that state, such as after each
                    // rebuffer, not only on first load, and ends the buffering started by
                    // BUFFERING. The last branch is reached only for IDLE.
                    if (playbackState == Player.STATE_READY) {
                        isPrepared = true;
                        if (callback != null) callback.onBuffering(false);
                        if (callback != null) callback.onPrepared();
                    } else if (playbackState == Player.STATE_ENDED) {
                        if (callback != null) callback.onCompletion();
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        if (callback != null) callback.onBuffering(true);
                    } else {
                        if (callback != null) callback.onBuffering(false);
                    }
                }

                @Override
                public void onPlayerError(androidx.media3.common.PlaybackException error) {
                    // ExoPlayer 播放出错时自动切换至 IjkPlayer 重新播放
                    android.util.Log.w("PlayerManager", "ExoPlayer failed on VOD stream: " + error.getMessage() + ", switching to IjkPlayer...");
                    // Errors are not passed to callback.onError here; setPlayerType releases both
                    // engines and replays currentUrl on IjkPlayer, whose own errors do reach
                    // onError.
                    setPlayerType(PlayerType.IJK_PLAYER);
                }
            });
        } else {
            // Stopping and clearing removes the previous item before the new source is set on the
            // reused player.
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }
        // Only one of the two views is visible at a time; the Ijk path does the reverse.
        exoPlayerView.setVisibility(View.VISIBLE);
        ijkSurfaceView.setVisibility(View.GONE);
        // prepare followed by play starts playback as soon as the load control allows, and the
        // READY state then calls onPrepared.
        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
        exoPlayer.play();
    }

    /**
     * As on the Exo path, the player with its options and listeners is built once, on first use;
     * each call then resets it and loads the new URL.
     */
    private void playWithIjk(String url) {
        if (ijkPlayer == null) {
            ijkPlayer = new IjkMediaPlayer();

            // 1. 允许加载的协议
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "rtmp,crypto,file,http,https,tcp,tls,udp");
            
            // 2. 安卓 MediaCodec 硬解码 (模拟器环境下使用软解码)
            boolean isEmulator = isEmulator();
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", isEmulator ? 0 : 1);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
            
            // 3. 流媒体分析优化
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 256 * 1024);      // 256KB 快速探测
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 2_000_000);  // 2秒流分析时长
            
            // 模拟器环境开启 OpenSL ES 音频输出
            if (isEmulator) {
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
            }
            
            // 4. 准备完成后自动起播，断线重连
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10_000_000); // 10秒超时
            
            // 5. 控制内存占用
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1); // 开启缓冲
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 15 * 1024 * 1024); // 限制最大内存为 15MB
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 50);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);          // 允许卡顿时丢帧，保流畅
            
            // 6. 关闭 HTTP Range 支持检测
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
            
            // 7. 解码微调
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

            // Because start-on-prepared is set, playback starts by itself, so this listener only
            // records the state and notifies.
            ijkPlayer.setOnPreparedListener(mp -> {
                isPrepared = true;
                if (callback != null) callback.onPrepared();
            });
            // Only the what code is passed on, as the text "Error: " followed by that number;
            // extra is dropped.
            ijkPlayer.setOnErrorListener((mp, what, extra) -> {
                if (callback != null) callback.onError("Error: " + what);
                return true;
            });
            ijkPlayer.setOnCompletionListener(mp -> {
                if (callback != null) callback.onCompletion();
            });
            // Only buffering start and end are mapped to onBuffering; returning false leaves all
            // other info codes unhandled.
            ijkPlayer.setOnInfoListener((mp, what, extra) -> {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (callback != null) callback.onBuffering(true);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (callback != null) callback.onBuffering(false);
                }
                return false;
            });
        }
        
        exoPlayerView.setVisibility(View.GONE);
        ijkSurfaceView.setVisibility(View.VISIBLE);
        
        // 绑定 SurfaceHolder，Surface 创建后设置为 IjkPlayer 的显示输出（先移除上次加的，回调只留一个）
        if (ijkSurfaceCallback != null) ijkSurfaceView.getHolder().removeCallback(ijkSurfaceCallback);
        // The callback reads the ijkPlayer field when the surface is created, so it does nothing
        // once release has set that field to null.
        ijkSurfaceView.getHolder().addCallback(ijkSurfaceCallback = new android.view.SurfaceHolder.Callback() {
            @Override public void surfaceCreated(android.view.SurfaceHolder holder) { 
                if (ijkPlayer != null) ijkPlayer.setDisplay(holder); 
            }
            @Override public void surfaceChanged(android.view.SurfaceHolder holder, int format, int width, int height) {}
            @Override public void surfaceDestroyed(android.view.SurfaceHolder holder) {}
        });
        
        // A null URL still shows the Ijk view and binds the surface but loads nothing.
        // setPlayerType never passes null, because it checks currentUrl first.
        if (url == null) return;
        try {
            // reset puts a reused player back into the idle state, which setDataSource needs.
            ijkPlayer.reset();
            // 新建或 reset 后的播放器沿用已设置的倍速
            ijkPlayer.setSpeed(currentSpeed);
            Map<String, String> finalHeaders = new HashMap<>();
            finalHeaders.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");
            if (headers != null) {
                finalHeaders.putAll(headers);
            }
            // Here too caller headers override the default User-Agent; this default string is
            // shorter than the one merged for ExoPlayer.
            ijkPlayer.setDataSource(context, Uri.parse(url), finalHeaders);
            ijkPlayer.prepareAsync();
        } catch (Exception e) {
            // Failures from reset, setDataSource or prepareAsync are reported with the exception
            // message, which may be null.
            if (callback != null) callback.onError(e.getMessage());
        }
    }

    /**
     * The control methods all dispatch the same way: ExoPlayer only when it is selected and built,
     * otherwise IjkPlayer if it exists, and nothing when neither engine exists.
     */
    public void pause() {
        if (currentType == PlayerType.EXO_PLAYER && exoPlayer != null) {
            exoPlayer.pause();
        } else if (ijkPlayer != null) {
            ijkPlayer.pause();
        }
    }

    public void resume() {
        if (currentType == PlayerType.EXO_PLAYER && exoPlayer != null) {
            exoPlayer.play();
        } else if (ijkPlayer != null) {
            ijkPlayer.start();
        }
    }

    /**
     * Returns false when no engine exists.
     */
    public boolean isPlaying() {
        if (currentType == PlayerType.EXO_PLAYER && exoPlayer != null) {
            return exoPlayer.isPlaying();
        } else if (ijkPlayer != null) {
            return ijkPlayer.isPlaying();
        }
        return false;
    }

    public void seekTo(long ms) {
        if (currentType == PlayerType.EXO_PLAYER && exoPlayer != null) {
            exoPlayer.seekTo(ms);
        } else if (ijkPlayer != null) {
            ijkPlayer.seekTo(ms);
        }
    }

    public long getCurrentPosition() {
        if (currentType == PlayerType.EXO_PLAYER && exoPlayer != null) {
            return exoPlayer.getCurrentPosition();
        } else if (ijkPlayer != null) {
            return ijkPlayer.getCurrentPosition();
        }
        return 0L;
    }

    /**
     * Returns 0 without an engine; ExoPlayer returns C.TIME_UNSET, a negative value, while the
     * duration is still unknown.
     */
    public long getDuration() {
        if (currentType == PlayerType.EXO_PLAYER && exoPlayer != null) {
            return exoPlayer.getDuration();
        } else if (ijkPlayer != null) {
            return ijkPlayer.getDuration();
        }
        return 0L;
    }

    /**
     * 设置播放倍速
     */
    public void setSpeed(float speed) {
        // The speed is stored even when no engine exists, so the next built or reset engine uses
        // it.
        this.currentSpeed = speed;
        if (currentType == PlayerType.EXO_PLAYER && exoPlayer != null) {
            exoPlayer.setPlaybackSpeed(speed);
        } else if (ijkPlayer != null) {
            ijkPlayer.setSpeed(speed);
        }
    }

    /**
     * 循环切换倍速
     */
    public float cycleSpeed() {
        // Starts at index 0, so a speed that matches no entry within 0.01, such as 1.1, moves on
        // to SPEEDS[1], which is 0.75.
        int currentIndex = 0;
        for (int i = 0; i < SPEEDS.length; i++) {
            if (Math.abs(SPEEDS[i] - currentSpeed) < 0.01f) {
                currentIndex = i;
                break;
            }
        }
        // The modulo wraps the last entry back to the first: from 3.0 at index 6, (6 + 1) % 7 = 0
        // gives 0.5.
        int nextIndex = (currentIndex + 1) % SPEEDS.length;
        setSpeed(SPEEDS[nextIndex]);
        return currentSpeed;
    }

    /**
     * The target type always differs from the current one, so setPlayerType always releases both
     * engines, and it replays the last URL when one exists.
     */
    public void switchPlayer() {
        if (currentType == PlayerType.EXO_PLAYER) {
            setPlayerType(PlayerType.IJK_PLAYER);
        } else {
            setPlayerType(PlayerType.EXO_PLAYER);
        }
    }

    /**
     * Both engines are stopped, released and set to null, so the next play builds a new one with
     * new listeners. currentUrl, speed, headers and callback stay as they are.
     */
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        if (ijkPlayer != null) {
            ijkPlayer.stop();
            ijkPlayer.release();
            ijkPlayer = null;
        }
        isPrepared = false;
    }

    /**
     * 环境识别：判断当前运行设备是否是 Android 模拟器。
     * 用于在真机上启用硬解码、在模拟器上使用软解码。
     */
    private boolean isEmulator() {
        // A single match among these build fields is enough to return true; the result turns off
        // hardware decoding and turns on OpenSL ES output in playWithIjk.
        return android.os.Build.FINGERPRINT.contains("generic")
                || android.os.Build.FINGERPRINT.contains("unknown")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86")
                || android.os.Build.MANUFACTURER.contains("Genymotion")
                || (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(android.os.Build.PRODUCT)
                || android.os.Build.HARDWARE.contains("goldfish")
                || android.os.Build.HARDWARE.contains("ranchu");
    }

    public PlayerType getPlayerType() { return currentType; }
    public float getSpeed() { return currentSpeed; }
    public boolean isPrepared() { return isPrepared; }

    /**
     * Holds one listener at a time; a new one replaces the old, and null silences all events.
     */
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be called before the first play, because both play paths dereference both views.
     */
    public void setViews(PlayerView exoPlayerView, SurfaceView ijkSurfaceView) {
        this.exoPlayerView = exoPlayerView;
        this.ijkSurfaceView = ijkSurfaceView;
    }
}
