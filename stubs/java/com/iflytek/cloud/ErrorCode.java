// Stand-in for iFlytek's ErrorCode, written for this project: only the success code that
// InitListener.onInit and startSpeaking report (the app tests "code != 0").
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
