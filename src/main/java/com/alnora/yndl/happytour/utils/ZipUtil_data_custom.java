package com.alnora.yndl.happytour.utils;

import android.os.Handler;
import android.os.Message;

import com.alnora.yndl.MyApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacking of the zip packages bundled in the assets (data.zip, audio.zip, speaker.zip, ...).
 * The "root" argument names a top folder of the archive that is left out when unpacking: an entry
 * "data/s/301/index.xml" unpacked with root "data" into AudioTour/ becomes AudioTour/s/301/index.xml.
 * Entries outside that folder, and every entry when root is "", are unpacked under their own names.
 * Existing files are replaced.
 */
public class ZipUtil_data_custom {

	/** Progress of an unpacking: the message what = percent, obj = the pattern filled with it. */
	static class Progress {
		Handler handler;
		String pattern;
		int start;
		int end;
		int count;
		int done = 0;
		int lastSent = -1;

		void entryDone() {
			done++;
			if (handler == null || count <= 0) {
				return;
			}
			int percent = start + (end - start) * Math.min(done, count) / count;
			if (percent == lastSent || percent > 100) {
				return;
			}
			lastSent = percent;
			Message msg = new Message();
			msg.what = percent;
			msg.obj = format(pattern, percent);
			handler.sendMessage(msg);
		}
	}

	static String format(String pattern, int percent) {
		if (pattern == null) {
			return String.valueOf(percent);
		}
		try {
			return String.format(pattern, String.valueOf(percent));
		} catch (Exception e) {
			return pattern;
		}
	}

	private static InputStream openAsset(String assetName) throws IOException {
		return MyApp.getInstance().getAssets().open(assetName);
	}

	/** Unpacks the zip stream into the folder targetDir (see the class comment for root). */
	static void unzip(InputStream in, String targetDir, String root, Progress progress) throws IOException {
		File target = new File(targetDir);
		target.mkdirs();
		String targetRoot = target.getCanonicalPath() + File.separator;
		String rootPrefix = (root == null || root.length() == 0) ? "" : (root.endsWith("/") ? root : root + "/");
		byte[] buffer = new byte[8192];
		ZipInputStream zin = new ZipInputStream(in);
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				String name = entry.getName().replace('\\', '/');
				if (rootPrefix.length() > 0 && name.startsWith(rootPrefix)) {
					name = name.substring(rootPrefix.length());
				}
				if (name.length() == 0) {
					continue;
				}
				File file = new File(target, name);
				if (!file.getCanonicalPath().startsWith(targetRoot)) {
					continue; // an entry may not leave the target folder
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				try {
					int len;
					while ((len = zin.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
				if (progress != null) {
					progress.entryDone();
				}
			}
		} finally {
			zin.close();
		}
	}

	/** The number of files (not folders) in the asset zip. */
	public static int zipCounters(String assetName) throws IOException {
		int count = 0;
		ZipInputStream zin = new ZipInputStream(openAsset(assetName));
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					count++;
				}
			}
		} finally {
			zin.close();
		}
		return count;
	}

	/** The top folder of the asset zip (e.g. the speaker name of speaker.zip); "" if it has none. */
	public static String zipRoot(String assetName) throws IOException {
		ZipInputStream zin = new ZipInputStream(openAsset(assetName));
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				String name = entry.getName().replace('\\', '/');
				int slash = name.indexOf('/');
				if (slash > 0) {
					return name.substring(0, slash);
				}
			}
		} finally {
			zin.close();
		}
		return "";
	}

	/** Unpacks the asset zip into targetDir. */
	public static void unZipFilesOnly(String targetDir, String assetName, String root) throws IOException {
		unzip(openAsset(assetName), targetDir, root, null);
	}

	/**
	 * Unpacks the asset zip into targetDir, reporting to handler the progress from iStart to iEnd percent
	 * over its iCount files (message what = percent, obj = pattern filled with the percent).
	 */
	public static void unZipFiles2(String targetDir, String assetName, String root, Handler handler,
			String pattern, int iStart, int iEnd, int iCount) throws IOException {
		Progress progress = new Progress();
		progress.handler = handler;
		progress.pattern = pattern;
		progress.start = iStart;
		progress.end = iEnd;
		progress.count = iCount;
		unzip(openAsset(assetName), targetDir, root, progress);
	}
}
