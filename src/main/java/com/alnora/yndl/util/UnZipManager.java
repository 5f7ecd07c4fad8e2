package com.alnora.yndl.util;

import android.os.Handler;

import com.alnora.yndl.happytour.utils.ZipUtil_data_custom;

import java.util.ArrayList;
import java.util.List;

/**
 * Unpacks a list of asset zips one after another, each into its own folder with its own root
 * (see ZipUtil_data_custom), reporting one progress of 0..100 percent over all their files.
 */
public class UnZipManager {

	public static boolean unZipFileList(List<String> zipFileList, List<String> targetDirList,
			List<String> targetDirStartWithList, Handler handler, String pattern) {
		boolean unzipped = true;
		List<Integer> counts = new ArrayList<Integer>();
		int total = 0;
		for (int i = 0; i < zipFileList.size(); i++) {
			int count = 0;
			try {
				count = ZipUtil_data_custom.zipCounters(zipFileList.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
			counts.add(count);
			total += count;
		}
		int done = 0;
		for (int i = 0; i < zipFileList.size(); i++) {
			int count = counts.get(i);
			int start = total > 0 ? done * 100 / total : 0;
			int end = total > 0 ? (done + count) * 100 / total : 100;
			try {
				ZipUtil_data_custom.unZipFiles2(targetDirList.get(i), zipFileList.get(i),
						targetDirStartWithList.get(i), handler, pattern, start, end, count);
			} catch (Exception e) {
				e.printStackTrace();
				unzipped = false;
			}
			done += count;
		}
		return unzipped;
	}
}
