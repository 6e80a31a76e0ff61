package com.tortavia.cling.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks the trail announcements (distance, time, start) with the phone's text-to-speech engine.
 */
public final class SpeechUtil {
    private static TextToSpeech tts;
    private static boolean ready;

    private SpeechUtil() {}

    public static void init(Context context) {
        release();
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS && tts != null;
                if (ready) {
                    tts.setLanguage(Locale.getDefault());
                }
            }
        });
    }

    /** Said after what is being said; nothing happens before init or once the engine failed. */
    public static void speak(String text) {
        if (ready && tts != null && text != null) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
        }
    }

    public static void release() {
        ready = false;
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }
}
