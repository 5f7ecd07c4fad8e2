package com.alnora.yndl.rangeaudio;

import java.io.Serializable;

/**
 * 自动导览播放列表中的一个点（景点、景区、城市）和它的播报记录
 */
public class PointTag implements Serializable, Comparable<PointTag> {
	private static final long serialVersionUID = 5384214619032518706L;

	// 1 景点 2 景区 3 城市
	private int objectType = 1;
	private int tagId;
	private int parentId = -1;
	private String playName = "";
	private double tourScore = 0;
	// 播放优先的距离，越小越先播
	private float dist = 0;
	// 距离分级，数字更大说明距离更远
	private int distanceRank = 0;
	// 是否已经播报过
	private boolean speechStatus = false;
	private boolean inSceneSpeech = false;
	private boolean outSceneSpeech = false;
	// 在景点范围内播报过的次数
	private int notification = 0;

	public static PointTag createPointTag(int tagId, String playName, boolean speechStatus) {
		PointTag tag = new PointTag();
		tag.tagId = tagId;
		tag.playName = playName == null ? "" : playName;
		tag.speechStatus = speechStatus;
		return tag;
	}

	public int getTagId() {
		return tagId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getPlayName() {
		return playName;
	}

	public void setPlayName(String playName) {
		this.playName = playName == null ? "" : playName;
	}

	public double getTourScore() {
		return tourScore;
	}

	public void setTourScore(double tourScore) {
		this.tourScore = tourScore;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public float getDist() {
		return dist;
	}

	public void setDist(float dist) {
		this.dist = dist;
	}

	public int getDistanceRank() {
		return distanceRank;
	}

	public void setDistanceRank(int distanceRank) {
		this.distanceRank = distanceRank;
	}

	public boolean getSpeechStatus() {
		return speechStatus;
	}

	public void setSpeechStatus(boolean speechStatus) {
		this.speechStatus = speechStatus;
	}

	public boolean getInSceneSpeech() {
		return inSceneSpeech;
	}

	public void setInSceneSpeech(boolean inSceneSpeech) {
		this.inSceneSpeech = inSceneSpeech;
	}

	public boolean getOutSceneSpeech() {
		return outSceneSpeech;
	}

	public void setOutSceneSpeech(boolean outSceneSpeech) {
		this.outSceneSpeech = outSceneSpeech;
	}

	public void addNotification() {
		notification++;
	}

	public int getNotification() {
		return notification;
	}

	public boolean isEqualTo(PointTag other) {
		return other != null && other.tagId == tagId;
	}

	/**
	 * 播放顺序：距离分级小的在前，同级分数高的在前，再按距离
	 */
	@Override
	public int compareTo(PointTag other) {
		if (distanceRank != other.distanceRank) {
			return distanceRank < other.distanceRank ? -1 : 1;
		}
		if (tourScore != other.tourScore) {
			return tourScore > other.tourScore ? -1 : 1;
		}
		return Float.compare(dist, other.dist);
	}

	@Override
	public String toString() {
		return "PointTag{tagId=" + tagId + ", parentId=" + parentId + ", playName=" + playName
				+ ", objectType=" + objectType + ", dist=" + dist + ", rank=" + distanceRank
				+ ", score=" + tourScore + ", speech=" + speechStatus + ", in=" + inSceneSpeech
				+ ", out=" + outSceneSpeech + ", notification=" + notification + "}";
	}
}
