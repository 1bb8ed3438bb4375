/*
 * Wraps a RecordManager as a small public recorder: the constructor builds the manager for one
 * output path, prepare() sets the video size, and startRecord, pauseRecord, resumeRecord and
 * stopRecord drive it, with results reported through the listener set by setMp4RecordListener.
 * Every method forwards only while the manager exists; after release() drops it, each call does
 * nothing and each status query returns false.
 */
package com.bellatro.wk.sdk.mp4;

import android.content.Context;
import android.os.Build;

import com.bellatro.wk.sdk.mp4.encoder.RecordManager;
import com.bellatro.wk.sdk.mp4.interfaces.IMp4RecordListener;

/**
 * MP4录制器
 */
public class WKMp4Recorder {
    private RecordManager recordManager;

    public WKMp4Recorder(Context context, String savePath) {
        recordManager = new RecordManager(context, savePath);
    }

    /**
     * 获取录制的暂停状态
     *
     * @return
     */
    public boolean isPauseRecord() {
        // It returns false once release() has run.
        return recordManager != null ? recordManager.isPaused() : false;
    }

    /**
     * 判断当前录制器是否可用
     *
     * @return
     */
    public boolean isRecorderAvailable() {
        // MediaMuxer, which the manager writes the MP4 with, exists only from API level 18, so
        // older devices report the recorder as unavailable even when both encoders are found.
        return null != recordManager
                && recordManager.isAudioSupported()
                && recordManager.isVideoSupported()
                && Build.VERSION.SDK_INT >= 18;
    }

    /**
     * 获取录制的启动状态
     *
     * @return
     */
    public boolean isRecording() {
        // It returns false once release() has run.
        return recordManager != null ? recordManager.isRecording() : false;
    }

    /**
     * 获取录制的停止状态
     *
     * @return
     */

    public boolean isStoppedRecord() {
        return recordManager != null ? recordManager.isFinished() : false;
    }

    /**
     * 暂停录制
     */
    public synchronized void pauseRecord() {
        if (null != recordManager) {
            recordManager.pauseRecord();
        }
    }

    /**
     * 录制开始之前创建对象之后，必须准备资源
     *
     * @param width  输出视频宽度
     * @param height 输出视频高度
     */
    public void prepare(int width, int height) {
        if (null != recordManager) {
            // Must run before startRecord, because the manager refuses to start while its width or
            // height is still zero.
            recordManager.configure(width, height);
        }
    }

    /**
     * 使用完之后必须释放资源，类似于Camera、AudioRecord等系统类
     */
    public void release() {
        if (null != recordManager) {
            recordManager.release();
            // Dropping the reference is what turns every later call into a no-op, so a released
            // recorder cannot be restarted and a new instance is needed.
            recordManager = null;
        }
    }

    /**
     * 继续录制
     */
    public synchronized void resumeRecord() {
        if (null != recordManager) {
            recordManager.resumeRecord();
        }
    }

    /**
     * 设置监听器，将结果通过监听器返回
     *
     * @param listener
     */
    public void setMp4RecordListener(IMp4RecordListener listener) {
        if (null != recordManager) {
            recordManager.setListener(listener);
        }
    }

    /**
     * 启动录制
     */
    public synchronized void startRecord() {
        if (null != recordManager) {
            recordManager.startRecord();
        }
    }

    /**
     * 停止录制
     */
    public synchronized void stopRecord() {
        if (null != recordManager) {
            recordManager.stopRecord();
        }
    }
}
