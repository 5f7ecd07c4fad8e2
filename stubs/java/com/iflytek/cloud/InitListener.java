// Stand-in for iFlytek's InitListener, written for this project from its callers (tts/TtsServcie):
// told once the synthesizer made by SpeechSynthesizer.createSynthesizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
