/*
 * Turns a byte count into a short size label: under 1024 it is whole bytes plus "B", below 1024 KB
 * one decimal plus "KB", otherwise one decimal plus "MB", e.g. 1536 gives "1.5KB".
 */
package com.alnora.yndl.total.common;

import java.text.DecimalFormat;

public class StringProcesser {

	public static String processByte(Long size) {
		String result = "";
		if(size < 1024) {
			result = size + "B";
			
		}else {
			double kbSize = (double)size / 1024;
			DecimalFormat format = new DecimalFormat("0.0");
			
			if (kbSize < 1024) {
				result = format.format(kbSize)+ "KB";
			}else {
				//MB
				double mbSize = (double)size / 1024 / 1024;
				result = format.format(mbSize) + "MB";
			}
			
		}
		return result;
	}
}
