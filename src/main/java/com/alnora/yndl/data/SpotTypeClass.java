package com.alnora.yndl.data;

/**
 * 某类景点的数量（index.xml 中 t 元素：id 为类型，内容为数量）
 */
public class SpotTypeClass implements Comparable<SpotTypeClass> {
	private int spotType;
	private int spotNumber;

	public int getSpotType() {
		return spotType;
	}

	public void setSpotType(Integer spotType) {
		this.spotType = spotType;
	}

	public int getSpotNumber() {
		return spotNumber;
	}

	public void setSpotNumber(Integer spotNumber) {
		this.spotNumber = spotNumber;
	}

	@Override
	public int compareTo(SpotTypeClass another) {
		return spotType < another.spotType ? -1 : (spotType == another.spotType ? 0 : 1);
	}
}
