// Stand-in for iFlytek's SpeechSynthesizer, written for this project from its caller
// (tts/TtsServcie). No voice is made: speaking a text "plays" it on the main looper over a time
// that grows with its length, calling the listener's onSpeakBegin, then onBufferProgress and
// onSpeakProgress, then onCompleted(null). pause/resume hold and go on; a stopped text does
// not complete. Parameters are only kept.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** Time one character takes to "play". */
    public static final long MS_PER_CHAR = 200;
    private static final long TICK_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();
    private Utterance mCurrent;

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    /** "params" with null clears every parameter, as TtsServcie uses it before setting new ones. */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        mCurrent = new Utterance(text == null ? "" : text, listener);
        mHandler.post(mCurrent);
        return ErrorCode.SUCCESS;
    }

    public synchronized void pauseSpeaking() {
        final Utterance u = mCurrent;
        if (u == null || u.paused) {
            return;
        }
        u.paused = true;
        mHandler.removeCallbacks(u);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                u.listener.onSpeakPaused();
            }
        });
    }

    public synchronized void resumeSpeaking() {
        final Utterance u = mCurrent;
        if (u == null || !u.paused) {
            return;
        }
        u.paused = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                u.listener.onSpeakResumed();
            }
        });
        mHandler.postDelayed(u, TICK_MS);
    }

    public synchronized void stopSpeaking() {
        if (mCurrent != null) {
            mHandler.removeCallbacks(mCurrent);
            mCurrent = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private final class Utterance implements Runnable {
        final String text;
        final SynthesizerListener listener;
        final long duration;
        long played;
        boolean begun;
        boolean paused;

        Utterance(String text, SynthesizerListener listener) {
            this.text = text;
            this.listener = listener;
            this.duration = Math.max(TICK_MS, text.length() * MS_PER_CHAR);
        }

        @Override
        public void run() {
            synchronized (SpeechSynthesizer.this) {
                if (mCurrent != this || paused) {
                    return;
                }
                if (played >= duration) {
                    mCurrent = null;
                }
            }
            if (!begun) {
                begun = true;
                listener.onSpeakBegin();
            } else if (played < duration) {
                played = Math.min(duration, played + TICK_MS);
                int percent = (int) (played * 100 / duration);
                int endPos = (int) (text.length() * played / duration);
                listener.onBufferProgress(Math.min(100, percent * 2), 0, text.length(), null);
                listener.onSpeakProgress(percent, 0, endPos);
            } else {
                listener.onCompleted(null);
                return;
            }
            mHandler.postDelayed(this, played < duration ? TICK_MS : 0);
        }
    }
}
