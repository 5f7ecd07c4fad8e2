package com.alnora.yndl.happytour.utils;

import java.io.Serializable;

/**
 * 景点类型筛选项，放在 Bundle 的 "spotFilter" 表中(类型名 -> SpotType)在页面间传递
 */
public class SpotType implements Serializable {
	private static final long serialVersionUID = 1L;
}
