package com.alnora.yndl.total.network;

import com.alnora.yndl.tts.VoiceDataReturn;

/**
 * Result of a server request (ConnectServerObject and the download tasks):
 * status 111 = HTTP 200 and body read, 333 = other HTTP code, 222 = exception;
 * raw = the body, url = the requested URL, savePath = the file a download was written to,
 * voiceDataReturn = the narration an audio task prepared (tts.AudioPlayAsyncTask).
 */
public class IOStatusObject {

	public static final int STATUS_OK = 111;
	public static final int STATUS_EXCEPTION = 222;
	public static final int STATUS_HTTP_ERROR = 333;

	public int status;
	public String raw;
	public String url;
	public String savePath;
	private VoiceDataReturn voiceDataReturn;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRaw() {
		return raw;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public VoiceDataReturn getVoiceDataReturn() {
		return voiceDataReturn;
	}

	public void setVoiceDataReturn(VoiceDataReturn voiceDataReturn) {
		this.voiceDataReturn = voiceDataReturn;
	}
}
