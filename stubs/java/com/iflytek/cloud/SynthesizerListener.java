// Stand-in for iFlytek's SynthesizerListener, written for this project from its caller
// (tts/TtsServcie.mTtsListener): the callbacks of one spoken text, in the order
// onSpeakBegin, onBufferProgress/onSpeakProgress ..., onCompleted(null).
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
