/*
 * Shared engine for the encoders: each instance starts its own thread on construction, and that
 * thread sleeps on lock until the RecordSource is recording and not paused, then repeatedly drains
 * the MediaCodec's encoded output into the source. Subclasses create the codec in configure() and
 * push raw data with feedInput(), which stamps each input buffer with the source's presentation
 * time. wakeUp() has to follow each start, pause, resume or stop so the thread re-checks the
 * flags; releaseCodec() tears the codec down and reports end of stream, and the thread exits once
 * the source is finished.
 */
package com.bellatro.wk.sdk.mp4.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.bellatro.wk.sdk.mp4.interfaces.RecordSource;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 提供公共的编码方法，实现{@link Runnable}接口抽象类，用于编码
 *  - 接收音视频数据，并将其添加到codec的缓存区
 *  - 使用线程同步drain编码器的输出缓存区，并将其输出到混合器中
 */
public abstract class BaseEncoder implements Runnable {
    /**
     * TAG
     *
     */
    private final String tag = BaseEncoder.class.getSimpleName();
    // 是否使能
    private final boolean enabled = true;
    /**
     * 混合器
     *
     */
    protected RecordSource muxerSink;
    /**
     * lock
     */
    protected final Object lock = new Object();
    /**
     * 超时时间
     *
     */
    protected final int timeoutUs = 10000;
    /**
     * 多媒体的媒体信息：
     * - 偏移量：缓冲区中数据有效部分的位置偏移
     * - 长度
     * - 当前采样帧的时间戳（以微秒为单位）
     * - 与此缓冲区关联的标志，可能是下面的组合
     * BUFFER_FLAG_SYNC_FRAME or BUFFER_FLAG_KEY_FRAME and
     * BUFFER_FLAG_END_OF_STREAM
     */
    protected MediaCodec.BufferInfo bufferInfo;
    /**
     * MediaCodec是Android提供的用于对音视频进行编解码的类，常用方法：
     * - 调用createByCodecName()（指定特定的 Codec Component）、
     * createDecoderByType()（创建能够处理指定格式的解码器）、
     * createEncoderByType()（创建能够处理指定格式的编码器）
     * 用来创建MediaCodec
     * - 调用configure()方法配置MediaCodec。
     * - 调用start()方法开始编解码过程。
     * - 调用stop()方法停止编解码过程。
     * - 编解码完成后，调用release()方法来释放MediaCodec。
     */
    protected MediaCodec codec;
    /**
     * 轨迹索引
     *
     */
    protected int trackIndex = -1;

    /**
     * 构造函数
     *
     * @param muxerSink 混合器
     */
    public BaseEncoder(final RecordSource muxerSink) {
        this.muxerSink = muxerSink;
        // The thread starts while lock is held and after bufferInfo exists; its first awaitData()
        // blocks on the same lock until the constructor leaves it.
        synchronized (lock) {
            // 创建多媒体信息
            bufferInfo = new MediaCodec.BufferInfo();
            // 启动编码线程
            new Thread(this, getClass().getSimpleName()).start();
        }
    }

    /**
     * 未在录制或已暂停时，等待被唤醒
     */
    private void awaitData() {
        synchronized (lock) {
            try {
                // 线程处于等待还未启动状态
                if (muxerSink != null && (!muxerSink.isRecording() || muxerSink.isPaused()) && !muxerSink.isFinished()) {
                    // Waits when the recording flag is false or the paused flag is true, unless
                    // stopped, until wakeUp() notifies the lock. An interrupt is swallowed and run()
                    // loops again.
                    lock.wait();
                }
            } catch (final InterruptedException e) {
            }
        }
    }

    /**
     * 启动
     */
    protected abstract void onStart();

    /**
     * 根据特定的MediaFormat进行编解码器配置
     *
     * @param format 视频编码器格式或音频编码器格式
     * @throws IOException
     */
    protected abstract void configure(final MediaFormat format) throws IOException;

    /**
     * 将数据送入编解码器的输入缓冲区
     *
     * @param buf input from audio recorder audio recorder的录音缓存区
     * @param length 长度
     */
    protected void feedInput(final ByteBuffer buf, final int length) {
        // Called from a producer thread; input is dropped unless the source is recording, and the
        // loop below also needs it not paused and not finished.
        if (muxerSink != null && muxerSink.isRecording()) {
            // 通过getInputBuffers()获得编解码器所内部使用输入缓冲区列表（非直接缓冲区）
            final ByteBuffer[] inputBuffers = codec.getInputBuffers();
            // 当前采样帧的时间戳（以微秒为单位）
            final long presentationTimeUs = muxerSink.getPresentationTime();
            // The timestamp is taken once before the loop, so a buffer that waits for a free input
            // slot keeps the time it was read, not the time it is queued.
            while (muxerSink.isRecording() && !muxerSink.isPaused() && !muxerSink.isFinished()) {
                if (presentationTimeUs >= 0) {
                    synchronized (lock) {
                        // 如果codec不存在，编解码器没有进行配置
                        if (codec == null) break;
                    }
                    try {
                        // 1. 通过dequeueInputBuffer查询可用的输入缓存索引，
                        // 超时时间为特定的时间（-1表示无限等待，0表示必须立刻返回），
                        // 将等待（阻塞）直到有可用缓存区的时候才返回，如果失败，将返回负值
                        final int inputBufferIndex = codec.dequeueInputBuffer(timeoutUs);
                        // A negative index means no input slot freed within 10 ms; the loop then
                        // retries while the flags still allow, so the caller blocks until the data
                        // is queued or recording pauses or stops.
                        if (inputBufferIndex >= 0) {
                            // 2. 根据返回的inputBufferIndex获得相应的有效输入缓冲区
                            final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                            ((Buffer) inputBuffer).clear();
                            if (buf != null) {
                                // 3. 将需要编码的数据存入输入缓冲区
                                inputBuffer.put(buf);
                            }
                            // 4 .将输入数据放入编码器所管理的输入缓冲区
                            if (length <= 0) {
                                // send EOS
                                // 通过queueInputBuffer()将数据压入编解码器中的输入缓存
                                codec.queueInputBuffer(inputBufferIndex, 0,
                                        0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            } else {
                                // Normal data is queued from offset 0 with the caller's byte
                                // count; a length of zero or less took the branch above, which
                                // queues an empty buffer flagged END_OF_STREAM.
                                codec.queueInputBuffer(inputBufferIndex, 0,
                                        length, presentationTimeUs, 0);
                            }
                            break;
                        }
                    } catch (final Exception e) {
                        Log.d(tag, "encode audio data exception:" + e.getMessage());
                        break;
                    }
                }
            }
        }
    }

    /**
     * 判断编码器是否支持 mime type
     *
     * @param mime mime type
     * @return
     */
    protected abstract boolean isSupported(final String mime);

    /**
     * drain encoded data and write them to muxerSink
     */
    protected synchronized void drainOutput() {
        // Synchronized on this instance so only one drain pass runs at a time; it returns at once
        // when there is no codec yet, for example before configure().
        if (codec == null || muxerSink == null) return;
        // 通过getOutputBuffers()获得编解码器内部输出缓冲区的列表（非直接缓冲区）
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        // count tracks consecutive empty polls; with a 10 ms timeout, six in a row (about 60 ms)
        // end the pass, and run() then calls it again after re-checking the flags.
        int encoderStatus, count = 0;
        while (muxerSink.isRecording() && !muxerSink.isPaused()) {
            synchronized (lock) {
                // 如果编解码器没有进行配置，就返回
                if (codec == null || bufferInfo == null) break;
            }
            try {
                // 1. 通过dequeueOutputBuffer查询编码器管理的输出缓存，
                // 超时时间为特定的时间（-1表示无限等待，0表示必须立刻返回），
                // 将等待（阻塞）直到有可用缓存区的时候才返回，如果失败，将返回负值
                encoderStatus = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    count++;
                    if (count > 5) break;    // out of while
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // 编码器的输出缓存发生改变
                    encoderOutputBuffers = codec.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // 改变编码器输出的格式
                    if (trackIndex == -1) {
                        // 2. 获得添加媒体轨迹的格式
                        final MediaFormat format = codec.getOutputFormat();
                        // 3. 调用addTrack()，将添加媒体轨迹
                        trackIndex = muxerSink.addTrack(format);
                    }
                    // After registering the track the pass ends and the next buffer is read in a
                    // fresh pass; trackIndex stays -1 until this happens, and writeSampleData
                    // drops samples for -1.
                    break;
                } else if (encoderStatus < 0) {
                    // unexpected status
                } else {
                    // 2. 根据返回的轨迹encoderStatus获得相应的有效输出缓冲区，即编码后的数据
                    final ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData != null) {
                        // Codec-config buffers hold codec-specific data that MediaCodec also
                        // reports in its output format, so their size is zeroed to keep them out
                        // of the file while the buffer is still returned.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // 编解码器标志。
                            bufferInfo.size = 0;
                        }
                        if (bufferInfo.size != 0) {
                            // The codec's own timestamp is replaced by the source's pause-adjusted
                            // clock at drain time, so the tracks share one timeline and paused
                            // spans leave no gap.
                            count = 0;
                            // adjust the ByteBuffer values to match BufferInfo
                            bufferInfo.presentationTimeUs = muxerSink.getPresentationTime();
                            // 3. 将有效输出缓冲区写入到混合器
                            muxerSink.writeSampleData(trackIndex, encodedData, bufferInfo);
                        }
                        // 4. 调用releaseOutputBuffer()归还有效输出缓冲区，并将之压入队列
                        codec.releaseOutputBuffer(encoderStatus, false);
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break; //out of while
                        }
                    }
                }
            } catch (final Exception e) {
                Log.d(tag, "drain data exception:" + e.getMessage());
                break;
            }
        }
    }

    /**
     * 暂停
     */
    protected abstract void onPause();

    /**
     * 唤醒线程等待状态
     */
    protected void wakeUp() {
        // Needed after every change of the source's recording, paused or finished flags, because
        // awaitData waits without a timeout and would otherwise keep the drain thread asleep.
        synchronized (lock) {
            // 唤醒在lock对象上等待的所有线程
            lock.notifyAll();
        }
    }

    /**
     * 释放codec
     */
    protected void releaseCodec() {
        if (codec != null) {
            // stop() comes before release(), as MediaCodec requires, and codec is cleared only
            // after both succeed.
            try {
                // 调用stop()方法停止编解码过程
                // 编解码完成后，调用release()方法来释放MediaCodec
                codec.stop();
                codec.release();
                codec = null;
            } catch (final Exception e) {
                Log.e(tag, "failed releasing MediaCodec", e);
            }
        }

        if (muxerSink != null) {
            // Reported even when releasing the codec failed, so the source's count of ended tracks
            // still reaches its total and the file can be finalized.
            muxerSink.signalEndOfStream();
        }
        // Clearing bufferInfo makes a drain pass that is still running stop at its next loop
        // check.
        bufferInfo = null;
    }

    /**
     * 恢复
     */
    protected abstract void onResume();

    /**
     * 进行异步编码的线程实体
     *
     */
    @Override
    public void run() {
        // The thread lives as long as the encoder, alternating between waiting and draining, and
        // leaves only when the source reports finished after a wake-up.
        while (true) {
            // 等待数据准备好后继续进行
            awaitData();
            // 录制已停止则退出
            if (muxerSink != null && muxerSink.isFinished()) {
                break;
            }
            // 否则，循环不断地drain编码数据
            drainOutput();
        }
    }

    /**
     * 停止
     */
    protected abstract void onStop();

}
