package com.bellatro.wk.sdk.mp4.interfaces;

import android.graphics.Bitmap;

/**
 * What the MP4 recorder reports to its user, and what it asks of it (the video background
 * colour and the bitmaps to record). Result codes: 1 success, 0 failure.
 */
public interface IMp4RecordListener {
    /**
     * Called with 1 on success and 0 on failure, as for the other result callbacks.
     */
    void initResult(int result);

    void prepareResult(int result);

    void startResult(int result);

    void pauseResult(int result);

    void resumeResult(int result);

    /**
     * Reports how stopping ended, together with a path string.
     */
    void stopResult(int status, String path);

    /** Recorded time in seconds, ticked while recording. */
    void recordTime(long time);

    /**
     * Reports an error by code and message, outside the result callbacks.
     */
    void exception(int code, String msg);

    int getDefaultBgColor();

    Bitmap[] getRecordSources();
}
