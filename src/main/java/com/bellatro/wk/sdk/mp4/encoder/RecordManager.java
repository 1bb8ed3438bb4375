/*
 * Owns the MediaMuxer and two encoders and acts as their RecordSource, holding the recording,
 * paused and finished flags, the pause-adjusted clock, and the track counts that decide when the
 * muxer starts and stops. The expected order is configure(width, height), which builds the formats
 * and configures the encoders' codecs, then startRecord, optional pause and resume pairs, and
 * stopRecord; once a stopped file is finalized, the next startRecord builds a fresh muxer and
 * encoders at the same path. Encoder threads call addTrack and signalEndOfStream, and when their
 * count reaches the number of configured tracks the muxer is started or finalized. Results from
 * those threads reach the listener through a Handler, while the control methods call it directly
 * on the caller's thread.
 */
package com.bellatro.wk.sdk.mp4.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bellatro.wk.sdk.mp4.interfaces.IMp4RecordListener;
import com.bellatro.wk.sdk.mp4.interfaces.RecordSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 录制管理服务
 */
public class RecordManager implements RecordSource {
    private final String tag = RecordManager.class.getSimpleName();
    // 媒体合成器，使用混合器来生成多媒体文件。
    private MediaMuxer muxer;
    // 音频编码器
    private BaseEncoder audioEncoder;
    // 视频编码器
    private BaseEncoder videoEncoder;
    // 监听回调
    private IMp4RecordListener listener;
    // 视频格式
    private MediaFormat videoFormat;
    // 音频格式
    private MediaFormat audioFormat;
    // 视频宽度
    private int width;
    // 视频高度
    private int height;
    // 视频保存路径
    private String savePath;
    private final boolean initialized = true;
    /**
     * Defaults are AVC video and AAC audio; the protected constructor can replace them.
     */
    protected String videoMime = "video/avc", audioMime = "audio/mp4a-latm";
    /**
     * volatile because encoder, capture and caller threads all read these flags without sharing
     * one lock.
     */
    private volatile boolean recording = false, paused = false, stopped = false;
    // 累计暂停时长
    private volatile long pausedDurationUs = 0;
    // 当前暂停点
    private volatile long pauseStartUs = 0;
    // 开始录像时间
    private volatile long startUs = 0L;
    // 录制文件的路数
    private int expectedTracks = 0;
    // 添加录制文件的路数
    private int addedTracks = 0;
    // stop的数量
    private int stopCount = 0;

    // 处理器
    private Handler handler = new Handler();

    /**
     * Creates a recorder with the given video and audio mime types.
     *
     * @param outputPath the path of the output file.
     */
    protected RecordManager(final Context context, final String outputPath,
                            final String videoMime, final String audioMime) {
        // A missing mime type returns before initOutput, so no muxer or encoders are created.
        if (videoMime == null || TextUtils.isEmpty(videoMime)) {
            if (listener != null) listener.exception(1, "Video mime type must not be null or empty");
            return;
        }
        if (audioMime == null || TextUtils.isEmpty(audioMime)) {
            if (listener != null) listener.exception(1, "Audio mime type must not be null or empty");
            return;
        }
        this.videoMime = videoMime;
        this.audioMime = audioMime;
        initOutput(outputPath);
    }

    /**
     * Creates a recorder with the default mime types.
     *
     * @param outputPath the path of the output file.
     */
    public RecordManager(final Context context, final String outputPath) {
        // The handler field is built with the no-argument Handler constructor, which binds to the
        // Looper of the thread constructing this object, so that thread needs a Looper and posted
        // listener callbacks run on it.
        initOutput(outputPath);
    }

    /**
     * Initializes the video data recording.
     *
     * @param outputPath the path of the output file.
     */
    private void initOutput(final String outputPath) {
        if (outputPath == null || TextUtils.isEmpty(outputPath)) {
            if (listener != null) listener.exception(1, "Video save path must not be null or empty");
            return;
        }
        // The parent folder is created if needed. A path with no separator has no parent folder.
        String parentPath = outputPath.substring(0, Math.max(0, outputPath.lastIndexOf(File.separator)));
        // For example dir/sub/out.mp4 gives dir/sub.
        File parentFile = new File(parentPath);
        if (!parentFile.exists()) parentFile.mkdirs();
        savePath = outputPath;
        boolean initial = createMuxer();
        if (listener != null) listener.initResult(initial ? 1 : 0);
    }

    /**
     * Resets every flag, clock and counter before creating a new muxer and a new pair of encoders,
     * each of which starts its own drain thread; their codecs are not configured here, so
     * addTracks has to follow.
     */
    private boolean createMuxer() {
        recording = false;
        paused = false;
        stopped = false;
        pausedDurationUs = 0;
        pauseStartUs = 0;
        startUs = 0L;
        expectedTracks = 0;
        addedTracks = 0;
        stopCount = 0;

        boolean result = false;
        try {
            // 创建用于生成MP4文件的混合器
            muxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            videoEncoder = new Mp4Encoder(this);
            audioEncoder = new AudioEncoder(this);
            result = true;
        } catch (final IOException e) {
            if (listener != null) listener.exception(2, "Init failed - message:" + e.getMessage());
        }
        return result;
    }

    /**
     * Configures each existing encoder with the stored format, which starts its codec, and counts
     * one expected track per encoder; on an exception it stops at that encoder, so expectedTracks
     * counts only the ones before it.
     */
    private boolean addTracks() {
        boolean result;
        try {
            if (videoEncoder != null) {
                // 配置编码器并启动codec
                videoEncoder.configure(videoFormat);
                expectedTracks++;
            }
            if (audioEncoder != null) {
                audioEncoder.configure(audioFormat);
                expectedTracks++;
            }
            result = true;
        } catch (final IOException e) {
            if (listener != null) listener.exception(2, e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Elapsed time in microseconds, excluding paused spans.
     * @return
     */
    private synchronized long elapsedUs() {
        // While paused the clock is frozen at the pause point, so paused time never advances
        // timestamps; for example pausedDurationUs 2000000 and a pause at 9000000 give 7000000
        // until resume.
        final long now = isPaused() ? pauseStartUs : nowUs();
        return now - pausedDurationUs;
    }

    /**
     * Current time in microseconds.
     * @return
     */
    private synchronized long nowUs() {
        return System.nanoTime() / 1000;
    }

    /**
     * Checks if the main thread is currently running .
     *
     * @return If the current thread is running as MainThread.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    // Both encoder threads call this; MediaMuxer and the track count are not thread-safe.
    @Override
    public synchronized int addTrack(final MediaFormat format) {
        int trackIndex = -1;
        if (muxer != null) {
            try {
                // 获得添加媒体轨迹的格式之后，调用addTrack()，将添加媒体轨迹
                trackIndex = muxer.addTrack(format);
            } catch (final Exception e) {
                if (handler != null && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.exception(3, "Media add track index failed!");
                        }
                    });
                }
                return trackIndex;
            }
            // The muxer can start only once every track is added, so the call that adds the last
            // expected track starts it; with two configured encoders that is the second call, from
            // whichever thread gets there.
            if (++addedTracks == expectedTracks) {
                try {
                    // 所有轨道都已添加，调用muxer.start()启动混合器
                    muxer.start();
                    if (handler != null && listener != null) handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.startResult(1);
                        }
                    });
                    // recording is already true from startRecord; a start failure clears it, which
                    // halts both feed and drain loops.
                    recording = true;
                } catch (final Exception e) {
                    recording = false;
                    Log.d(tag, "Start record failed - message:" + e.getMessage());
                    if (handler != null && listener != null) handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.startResult(0);
                        }
                    });
                }
            }
        }
        return trackIndex;
    }

    /**
     * 配置资源
     */
    public void configure(final int width, final int height) {
        // Does nothing while recording, and reports no listener result in that case.
        if (!isRecording()) {
            if (width > 0 && height > 0) {
                this.width = width;
                this.height = height;
                // Reset so addTracks counts the tracks of this configuration from zero.
                expectedTracks = 0;
                // 在创建编解码器需要的Format，在该程序中包括以下必要参数
                // 音频：采样率、通道数、通道总线状态、比特率
                // 视频：宽、高、彩色格式、比特率、帧率、关键帧间格式
                audioFormat = MediaFormat.createAudioFormat(audioMime, 44100, 1);
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
                audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
                audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                
                videoFormat = MediaFormat.createVideoFormat(videoMime, width, height);
                videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                // Bit rate is 6.25 bits per second for each pixel; for 640x480 that is 6.25 *
                // 307200 = 1920000.
                videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) (6.25 * width * height));
                videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
                // A key frame every 10 seconds, since MediaFormat takes this interval in seconds.
                videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
                boolean prepared = addTracks();
                if (listener != null) listener.prepareResult(prepared ? 1 : 0);
            } else {
                if (listener != null) {
                    listener.exception(1, "Width and height shoule be positive(> 0)");
                    listener.prepareResult(0);
                }
            }
        }
    }

    // 向混合器中写入经编码后的视频及音频数据
    @Override
    public void writeSampleData(final int trackIndex, final ByteBuffer buf,
                                final MediaCodec.BufferInfo bufferInfo) {
        // Samples from an encoder whose track has not been added yet carry index -1 and are
        // dropped here.
        if (trackIndex != -1 && muxer != null) {
            // 将数据添加到容器中
            try {
                // 向混合器中写入经编码后的视频及音频数据的信息
                muxer.writeSampleData(trackIndex, buf, bufferInfo);
            } catch (final Exception e) {
                if (handler != null && listener != null) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.exception(3, "Media write data failed!");
                    }
                });
            }
        }
    }

    /**
     * 视频录制回调
     *
     * @param listener
     */
    public void setListener(IMp4RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Get available audio mime type.
     *
     * @return
     */
    public boolean isAudioSupported() {
        return audioEncoder != null ? audioEncoder.isSupported(audioMime) : false;
    }

    /**
     * Get available video mime type.
     *
     * @return
     */
    public boolean isVideoSupported() {
        return videoEncoder != null ? videoEncoder.isSupported(videoMime) : false;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isFinished() {
        return stopped;
    }

    // Synchronized like addTrack, so no signal is lost from the count.
    @Override
    public synchronized void signalEndOfStream() {
        // Each encoder's releaseCodec() counts once; the muxer is finalized only when the count
        // reaches the configured track total and a stop has set the finished flag, so with two
        // tracks the second call does it.
        if (++stopCount == expectedTracks && isFinished() && muxer != null) {
            try {
                // 表示合成混合器停止工作，此时音视频相关工作（音视频编码、音频采样/录音，视频帧绘制等）也应同步停止。
                muxer.stop();
                // 对MediaMuxer调用.release()释放音视频资源。
                muxer.release();
                // 相关MediaMuxer指针置为null使之数值回收。
                muxer = null;
                if (handler != null && listener != null) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.stopResult(1, savePath);
                    }
                });
            } catch (final Exception e) {
                Log.d(tag, "Stop record failed - message:" + e.getMessage());
                if (handler != null && listener != null) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.stopResult(0, savePath);
                    }
                });
            }
        }
    }

    @Override
    public synchronized long getPresentationTime() {
        return elapsedUs();
    }

    /**
     * Get background color by call IMp4RecordListener.getDefaultBgColor
     *
     * @return
     */
    @Override
    public int getBackgroundColor() {
        return listener != null ? listener.getDefaultBgColor() : Color.BLACK;
    }

    /**
     * Get record sources by call IMp4RecordListener.getRecordSources
     *
     * @return
     */
    @Override
    public Bitmap[] getRecordSources() {
        return listener != null ? listener.getRecordSources() : null;
    }

    // 用于录制
    public synchronized void startRecord() {
        // Width and height are non-zero only after configure() received positive values, so this
        // rejects a start before prepare.
        if (width <= 0 || height <= 0) {
            if (listener != null) {
                listener.exception(2, "Please prepare first!");
                listener.startResult(0);
            }
            return;
        }
        if (isRecording()) {
            if (listener != null) listener.startResult(0);
        } else {
            // After a finalized stop the muxer is null, so a new start recreates the muxer and
            // encoders and configures them with the formats from the last configure().
            if (muxer == null) {
                boolean created = createMuxer();
                boolean added = addTracks();
                if (!created || !added) {
                    if (listener != null) listener.startResult(0);
                    return;
                }
            }
            // The flags are set before onStart because the audio capture thread reads recording
            // once when it begins and ends at once if it is false.
            recording = true;
            paused = false;
            stopped = false;
            // tickRunnable subtracts startUs from the pause-adjusted clock to give the elapsed
            // recording time.
            startUs = nowUs();
            if (videoEncoder != null) videoEncoder.onStart();
            if (audioEncoder != null) audioEncoder.onStart();
            if (handler != null && tickRunnable != null) {
                handler.post(tickRunnable);
            }
        }
    }

    /**
     * 暂停录制
     */
    public synchronized void pauseRecord() {
        if (!isRecording()) {
            if (listener != null) listener.pauseResult(0);
        } else if (isPaused()) {
            if (listener != null) listener.pauseResult(0);
        } else {
            paused = true;
            // Time from here to resumeRecord is measured and then left out of all timestamps.
            pauseStartUs = nowUs();
            if (videoEncoder != null) {
                videoEncoder.onPause();
            }
            if (audioEncoder != null) {
                audioEncoder.onPause();
            }
            if (listener != null) listener.pauseResult(1);
            if (handler != null && tickRunnable != null) {
                handler.removeCallbacks(tickRunnable);
            }
        }
    }

    /**
     * 重启录制
     */
    public synchronized void resumeRecord() {
        if (!isRecording()) {
            if (listener != null) listener.resumeResult(0);
        } else if (!isPaused()) {
            if (listener != null) listener.resumeResult(0);
        } else {
            paused = false;
            final long now = nowUs();
            // For example, paused at 5000000 and resumed at 7000000 adds 2000000 microseconds to
            // the paused total.
            pausedDurationUs += now - pauseStartUs;
            // 唤醒编码线程
            if (videoEncoder != null) videoEncoder.onResume();
            if (audioEncoder != null) audioEncoder.onResume();
            if (listener != null) listener.resumeResult(1);
            if (handler != null && tickRunnable != null) {
                handler.post(tickRunnable);
            }
        }
    }

    /**
     * 停止录制
     */
    public synchronized void stopRecord() {
        if (isFinished()) {
            if (listener != null) listener.stopResult(0, savePath);
        } else if (!isRecording()) {
            if (listener != null) listener.stopResult(0, savePath);
        } else {
            // finished is set before onStop because the drain threads exit on it and
            // signalEndOfStream finalizes the muxer only when it is true.
            recording = false;
            paused = false;
            stopped = true;
            if (videoEncoder != null) {
                videoEncoder.onStop();
                videoEncoder = null;
            }
            if (audioEncoder != null) {
                audioEncoder.onStop();
                audioEncoder = null;
            }
            if (handler != null && tickRunnable != null) {
                handler.removeCallbacks(tickRunnable);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Unlike stopRecord this runs in any state and also stops the muxer directly if the
        // end-of-stream signals did not; an exception there, such as from a muxer that was never
        // started, is ignored.
        recording = false;
        paused = false;
        stopped = true;
        if (videoEncoder != null) {
            videoEncoder.onStop();
            videoEncoder = null;
        }
        if (audioEncoder != null) {
            audioEncoder.onStop();
            audioEncoder = null;
        }
        if (muxer != null) {
            try {
                muxer.stop();
                muxer.release();
                muxer = null;
            } catch (final Exception e) {
            }
        }
        if (handler != null) {
            // Passing null removes every pending callback and message, including the tick and
            // queued listener results, and clearing the field makes all later posts no-ops.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                // For example, a clock of 1010000000 with 2000000 paused and startUs 1000000000
                // gives 8000000 us, 8000 ms, 8 s; integer division drops the fraction.
                long spendTime = elapsedUs() - startUs;
                long millis = spendTime / 1000;
                long seconds = millis / 1000;
                listener.recordTime(seconds);
            }
            if (handler != null) {
                // Reposts itself every 800 ms until pauseRecord, stopRecord or release removes it.
                handler.postDelayed(this, 800);
            }
        }
    };
}
