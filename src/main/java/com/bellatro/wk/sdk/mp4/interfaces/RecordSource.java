package com.bellatro.wk.sdk.mp4.interfaces;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * The muxer side the encoders write to (implemented by RecordManager). Mind the names:
 * isPaused() answers whether recording runs and isRecording() whether it is paused, and the
 * encoders rely on that meaning.
 */
public interface RecordSource {
    int addTrack(MediaFormat format);

    void writeSampleData(int trackIndex, ByteBuffer buf, MediaCodec.BufferInfo bufferInfo);

    /** true while recording runs. */
    boolean isPaused();

    /** true while recording is paused. */
    boolean isRecording();

    boolean isFinished();

    /** Each encoder calls this once when its stream has ended. */
    void signalEndOfStream();

    /** Recording time in microseconds, pauses left out. */
    long getPresentationTime();

    int getBackgroundColor();

    Bitmap[] getRecordSources();
}
