package com.alnora.yndl.map;

/**
 * Marker 的显示状态
 */
public class MarkerStatus {
	/** 正常状态 */
	public static final int Normal_Status = 16;

	/** 选中隐藏状态 */
	public static final int Select_Hide_Status = 17;

	/** 隐藏状态 */
	public static final int Hide_Status = 18;

}
