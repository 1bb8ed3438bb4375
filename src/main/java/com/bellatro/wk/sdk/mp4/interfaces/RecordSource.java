package com.bellatro.wk.sdk.mp4.interfaces;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * The muxer side the encoders write to (implemented by RecordManager).
 */
public interface RecordSource {
    /**
     * The returned index is the one to pass to writeSampleData for this format's samples.
     */
    int addTrack(MediaFormat format);

    void writeSampleData(int trackIndex, ByteBuffer buf, MediaCodec.BufferInfo bufferInfo);

    /** true while recording runs. */
    boolean isRecording();

    /** true while recording is paused. */
    boolean isPaused();

    /**
     * Separate from isRecording, so the two states are asked for apart.
     */
    boolean isFinished();

    /** Each encoder calls this once when its stream has ended. */
    void signalEndOfStream();

    /** Recording time in microseconds, pauses left out. */
    long getPresentationTime();

    /**
     * Colour used to fill the video background.
     */
    int getBackgroundColor();

    Bitmap[] getRecordSources();
}
