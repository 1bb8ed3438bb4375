/*
 * Keeps one process-wide TextToSpeech engine. It is created on the first call, later calls do
 * nothing, and the init result is only logged.
 */
package com.branolor.woxiao_teacher.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * 语音合成: the speech engine is set up once, at application start.
 */
public class TTSUtil {

    private static TextToSpeech tts;

    public static synchronized void createXF_SDK_Utility(Context context) {
        if (tts == null) {
            // The engine gets the application context rather than an activity. Setup finishes
            // asynchronously and is reported in onInit.
            tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    LogUtil.i("TTSUtil", "speech engine init: " + (status == TextToSpeech.SUCCESS ? "ok" : "failed " + status));
                }
            });
        }
    }
}
