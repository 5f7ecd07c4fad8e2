// Stand-in for iFlytek's SpeechError, written for this project from its callers: the app only
// null-checks it in SynthesizerListener.onCompleted. This stand-in always completes with null.
package com.iflytek.cloud;

public class SpeechError {
}
