package com.alnora.yndl.service;

import java.util.Comparator;

/**
 * 精度增序排列，从小到大
 */
public class SortAccurary implements Comparator<Integer> {

	@Override
	public int compare(Integer lhs, Integer rhs) {
		return lhs.compareTo(rhs);
	}
}
