/*
 * Feeds video frames to a MediaCodec through its input surface. configure reads the size and frame
 * rate and starts the codec. onStart runs a thread that, every frame interval, paints the
 * background colour and then each live record-source bitmap scaled to the full frame. The thread
 * draws only while the muxer sink reports recording and not paused, and it exits when the sink is
 * finished. onStop ends the thread, signals end of input and releases the surface.
 */
package com.bellatro.wk.sdk.mp4.encoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.bellatro.wk.sdk.mp4.interfaces.RecordSource;

import java.io.IOException;

/**
 * 视频编码器: draws the record sources over the background colour into the codec's input
 * surface at the configured size and frame rate while recording runs.
 */
public class Mp4Encoder extends BaseEncoder {
    private final String tag = Mp4Encoder.class.getSimpleName();
    private Surface inputSurface;
    private int width, height;
    /**
     * The default of 40 ms between frames gives 25 frames per second and is used when the format
     * sets no frame rate.
     */
    private long frameIntervalMs = 40;
    private volatile Thread frameThread;

    public Mp4Encoder(final RecordSource source) {
        super(source);
    }

    @Override
    protected void configure(MediaFormat format) throws IOException {
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            // This is integer division: a rate of 30 gives 33 ms, so about 30.3 frames per second.
            frameIntervalMs = 1000 / format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // COLOR_FormatSurface: the frames go in through this surface (none when the codec gives none)
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    @Override
    protected boolean isSupported(String mime) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.wakeUp();
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Comparing frameThread with the current thread lets onStop end the loop by
                // nulling the field, and an older thread replaced by a later onStart also stops.
                while (frameThread == Thread.currentThread() && !muxerSink.isFinished()) {
                    if (muxerSink.isRecording() && !muxerSink.isPaused()) {
                        drawFrame();
                    }
                    try {
                        Thread.sleep(frameIntervalMs);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "Mp4EncoderFrames");
        frameThread.start();
    }

    private void drawFrame() {
        Surface surface = inputSurface;
        if (surface == null) return;
        try {
            // lockHardwareCanvas exists only from API 23; earlier versions fall back to a software
            // canvas.
            Canvas canvas = Build.VERSION.SDK_INT >= 23 ? surface.lockHardwareCanvas() : surface.lockCanvas(null);
            try {
                canvas.drawColor(muxerSink.getBackgroundColor());
                Bitmap[] sources = muxerSink.getRecordSources();
                if (sources != null) {
                    // Each source is stretched to the full encoder size, and later sources are
                    // drawn over earlier ones.
                    Rect dst = new Rect(0, 0, width, height);
                    for (Bitmap source : sources) {
                        if (source != null && !source.isRecycled()) {
                            canvas.drawBitmap(source, null, dst, null);
                        }
                    }
                }
            } finally {
                // Posting in finally hands the frame to the codec even when drawing throws, so the
                // surface is never left locked.
                surface.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            Log.d(tag, "draw frame failed:" + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.wakeUp();
    }

    @Override
    protected void onResume() {
        super.wakeUp();
    }

    @Override
    protected void onStop() {
        super.wakeUp();
        // Nulling the field makes the frame loop exit at its next check.
        frameThread = null;
        // End of input is signalled only when an input surface exists, because
        // signalEndOfInputStream applies to surface input.
        synchronized (lock) {
            if (codec != null && inputSurface != null) {
                try {
                    codec.signalEndOfInputStream();
                } catch (Exception e) {
                    Log.d(tag, "end of input failed:" + e.getMessage());
                }
            }
        }
        // ends the stream: the muxer is finished once both encoders have signalled
        super.releaseCodec();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
