/*
 * Captures mono 16-bit PCM from the first audio source in its list that initializes and feeds it
 * to an audio MediaCodec encoder, while the drain thread inherited from BaseEncoder moves the
 * encoded output into the RecordSource. configure() creates and starts the codec from the
 * manager's format, onStart() wakes the drain thread and launches a capture thread, and onStop()
 * releases the codec and signals end of stream. Capture and draining run on separate threads that
 * meet only through the codec and the source's recording, paused and finished flags.
 */
package com.bellatro.wk.sdk.mp4.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import com.bellatro.wk.sdk.mp4.interfaces.RecordSource;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 音频编码器
 */
public class AudioEncoder extends BaseEncoder {

    /**
     * Tried in this order; the first source whose AudioRecord reaches STATE_INITIALIZED is used,
     * and if none does, no audio is captured.
     */
    private static final int[] audioSources = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };
    /**
     * frameRate and samplesPerFrame only size the AudioRecord buffer and each read; with 1024 and
     * 25 the default buffer is 25600 bytes.
     */
    public final int frameRate = 25;
    public final int samplesPerFrame = 1024;
    /**
     * Replaced by the format's sample rate in configure(), so the capture thread records at the
     * rate the codec was set up with.
     */
    private int sampleRate = 44100;
    private RecordThread recordThread;

    public AudioEncoder(final RecordSource source) {
        super(source);
    }

    /**
     * Scans the device codec list and returns the first encoder that lists the mime type, compared
     * case-insensitively, or null when there is none.
     */
    private final MediaCodecInfo findEncoder(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    boolean isEncoderNeedCheck = false;
                    if (!isEncoderNeedCheck) {
                        return codecInfo;
                    } else {
                        continue;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.wakeUp();
        recordThread = new RecordThread();
        recordThread.start();
    }

    @Override
    protected void configure(MediaFormat format) throws IOException {
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    @Override
    protected boolean isSupported(String mime) {
        return findEncoder(mime) != null;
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
        // The drain thread is woken before the codec goes away so it can see the finished flag and
        // leave its loop; releaseCodec() also tells the source that this track has ended.
        super.wakeUp();
        super.releaseCodec();
        recordThread = null;
    }

    private class RecordThread extends Thread {
        @Override
        public void run() {
            // 将这个线程的优先级设置为THREAD_PRIORITY_URGENT_AUDIO
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            AudioRecord audioRecord = null;
            try {
                // 获取缓存区的最小值
                int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                int bufferSize = samplesPerFrame * frameRate;
                // Rounds up to a whole number of 1024-byte blocks and doubles it; for example a
                // minimum of 30000 gives (29 + 1) * 1024 * 2 = 61440. A negative error code from
                // getMinBufferSize never wins the comparison, so 25600 stays.
                if (bufferSize < minBufferSize) bufferSize = ((minBufferSize / samplesPerFrame) + 1) * samplesPerFrame * 2;
                for (final int source : audioSources) {
                    try {
                        audioRecord = new AudioRecord(source, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) audioRecord = null;
                    } catch (final Exception e) {
                        audioRecord = null;
                    }
                    if (audioRecord != null) break;
                }
                if (audioRecord != null) {
                    try {
                        // If the manager's recording flag is not yet set when this thread runs, no
                        // audio is captured and the thread ends.
                        if (muxerSink != null && muxerSink.isRecording()) {
                            // Each read takes at most 1024 bytes, which is 512 mono 16-bit
                            // samples.
                            final ByteBuffer buf = ByteBuffer.allocateDirect(samplesPerFrame);
                            int readBytes;
                            audioRecord.startRecording();
                            try {
                                while (true) {
                                    synchronized (this) {
                                        // The loop ends only when the source reports finished;
                                        // while paused, reads go on but feedInput drops them,
                                        // since its queueing loop needs the paused flag to be
                                        // false.
                                        if (muxerSink.isFinished()) break;
                                    }
                                    // read audio data from internal mic
                                    ((Buffer) buf).clear();
                                    readBytes = audioRecord.read(buf, samplesPerFrame);
                                    if (readBytes > 0) {
                                        // set audio data to encoder
                                        ((Buffer) buf).position(readBytes);
                                        ((Buffer) buf).flip();
                                        // Setting position to the byte count and flipping leaves
                                        // position 0 and limit readBytes, so feedInput copies
                                        // exactly the bytes just read.
                                        feedInput(buf, readBytes);
                                    }
                                }
                            } finally {
                                audioRecord.stop();
                            }
                        }
                    } finally {
                        audioRecord.release();
                    }
                }
            } catch (final Exception e) {
                Log.e(AudioEncoder.class.getSimpleName(), "audio capture failed", e);
            }
        }
    }
}
