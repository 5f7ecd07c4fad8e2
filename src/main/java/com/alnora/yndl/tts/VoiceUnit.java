package com.alnora.yndl.tts;

/**
 * 一段要播放的真人语音：音频文件路径、显示名称、类型
 */
public class VoiceUnit {
	public static final int TYPE_PROMPT = 0;
	public static final int TYPE_DETAIL = 1;

	private String path = "";
	private String name = "";
	private int type = TYPE_PROMPT;

	public VoiceUnit(String path, String name, int type) {
		this.path = path == null ? "" : path;
		this.name = name == null ? "" : name;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
