/*
 * Downloads one remote file by splitting it into byte ranges, running one Download thread per
 * range that writes its own part file, and then joining the parts into the destination. Each
 * constructor calls initDownload to probe the size and build the parts; run() must then be started
 * as a thread to launch the parts and poll them every 500 ms. The poll loop updates the percent,
 * speed and byte total that the getters return to other threads, and stopRun ends it through the
 * shared stop flag.
 */
package com.alnora.yndl.happytour.download;

import android.util.Log;

import com.alnora.yndl.happytour.utils.OtherUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

public class MultiDownloadNew extends Thread {
	private static final String TAG = "MultiDownloadNew";
	private Vector<Download> currentDownloadVector;
	/**
	 * Part files in range order; they are joined in this order on completion.
	 */
	private File[] flist;
	private boolean stop = false;
	/**
	 * Part count used by the constructors that take no count.
	 */
	private int idownloadcnt = 5;

	private String strWebURL = "";
	private String strDesFile = "";
	private long fileTotalSize = 0;
	private long downloadtotal;
	private long currentDownloadCnt = 0;
	private long lastDownloadCnt = 0;
	private Integer percntInt = new Integer(0);
	private long[] downloadFileSize = null;
	private String strSpeed = "";
	private String strTmpDir = "";

	public MultiDownloadNew(int downloadcnt, String strWebURL,
			String strDesFile, String strTmpDir) {
		idownloadcnt = downloadcnt;
		this.strWebURL = strWebURL;
		this.strDesFile = strDesFile;
		this.strTmpDir = strTmpDir;

		downloadFileSize = new long[idownloadcnt];
		FileUtil.folderExistOrCreate(strTmpDir);

		initDownload();
	}

	public MultiDownloadNew(String strWebURL, String strDesFile) {

		this.strWebURL = strWebURL;
		this.strDesFile = strDesFile;
		downloadFileSize = new long[idownloadcnt];
		strTmpDir = strDesFile.substring(0, strDesFile.lastIndexOf("/"));

		initDownload();
	}

	public MultiDownloadNew(String strWebURL, String strDesFile, String strTmpDir) {

		this.strWebURL = strWebURL;
		this.strDesFile = strDesFile;
		this.strTmpDir = strTmpDir;
		downloadFileSize = new long[idownloadcnt];

		initDownload();
	}

	private boolean initDownload() {
		boolean result = false;

		try {
			URL url = new URL(strWebURL);

			try {
				fileTotalSize = url.openConnection().getContentLength();
				Log.i(TAG, "fileTotalSize A= " + fileTotalSize);
				System.gc();
				// getContentLength gives a negative value when the server sends no length, so only
				// one open-ended part is used.
				if (fileTotalSize < 0) {
					// size unknown: one part, read to the end of the stream
					idownloadcnt = 1;
				}

				// Example: a size of 1003 with 5 parts gives 200 per part, so parts cover 0-199 …
				// 600-799 and the last covers 800-1002 (203 bytes).
				currentDownloadCnt = fileTotalSize / idownloadcnt;
				lastDownloadCnt = fileTotalSize
						- (currentDownloadCnt * (idownloadcnt - 1));
				currentDownloadVector = new Vector<Download>(idownloadcnt);
				flist = new File[idownloadcnt];

				// Takes the name between the last separator and the last dot, e.g. "map" from
				// ".../map.zip", so part i is named strTmpDir + "map" + i + ".x".
				String strRandom = strDesFile.substring(strDesFile
						.lastIndexOf(File.separatorChar) + 1, strDesFile
						.lastIndexOf('.'));
				for (int i = 1; i <= idownloadcnt; i++) {

					long start;
					long end;

					if (i == idownloadcnt) {
						start = currentDownloadCnt * (i - 1);
						end = fileTotalSize < 0 ? Long.MAX_VALUE - 1 : fileTotalSize - 1;
					} else {
						start = currentDownloadCnt * (i - 1);
						end = currentDownloadCnt * i - 1;
					}

					String strTmpFile = strTmpDir + strRandom + i + ".x";

					File fdownloaded = new File(strTmpFile);

					// Resumes a part left by an earlier stopped run by skipping the bytes already
					// on disk.
					if (fdownloaded.exists()) {
						start += fdownloaded.length();
					}

					flist[i - 1] = new File(strTmpFile);

					Download downloadFile = new Download(i, start, end,
							strWebURL, strTmpFile);

					currentDownloadVector.add(downloadFile);

					Log.i(TAG, "start = " + start);
					Log.i(TAG, "end = " + end);
					Log.i(TAG, "fileTotalSize = " + fileTotalSize);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void run() {
		int i;
		// Null when initDownload hit a bad URL or an I/O error, so nothing is started.
		if (currentDownloadVector == null) {
			return;
		}
		for (i = 0; i < currentDownloadVector.size(); i++) {

			Download downloadFile = currentDownloadVector.get(i);

			downloadFile.start();
		}

		boolean downloadresult = true;

		Date date = new Date();

		long lasttime = date.getTime();
		long lastSum = 0;

		while (downloadresult) {
			try {

				sleep(500);
				if (!stop) {
					// 当前已下载的文件大小
					downloadtotal = 0;
					for (i = 0; i < currentDownloadVector.size(); i++) {
						Download downloadfile = currentDownloadVector.get(i);
						downloadtotal += downloadfile.getBytesum();
					}

					// A known size finishes when the summed bytes equal it. A negative size never
					// matches, so it finishes only once the single part thread has ended and
					// reports its flag as set.
					if (fileTotalSize != downloadtotal && (fileTotalSize >= 0
							|| currentDownloadVector.get(0).isAlive() || !currentDownloadVector.get(0).isFlag())) {

						// Multiplying by 100L before dividing keeps integer precision, e.g. 500 of
						// 1003 bytes gives 49. An unknown or zero size shows 0.
						percntInt = fileTotalSize > 0 ? (int) (100L * downloadtotal / fileTotalSize) : 0;



						Long deltasumforspeed = Long.valueOf(downloadtotal
								- lastSum);

						Date date1 = new Date();

						long thistime = date1.getTime();
						long iTimeDiff = thistime - lasttime;
						long deltasum = downloadtotal - lastSum;
						// Speed comes from the bytes and milliseconds since the previous poll, not
						// since the start.
						strSpeed = formaSpeed(deltasum, iTimeDiff);

						lasttime = thistime;
						lastSum = downloadtotal;
					} else {
						Log.i(TAG, "multidownloadnew over!!!!!!!!!!");

						for (i = 0; i < currentDownloadVector.size(); i++) {

							Download downloadFile = currentDownloadVector
									.get(i);
							downloadFile.interrupt();
							currentDownloadVector.remove(i);
						}

						Log.i(TAG, "strDesFile = " + strDesFile);
						// Joins the part files into the destination only on completion. The stop
						// branch leaves them on disk for a later resume.
						FileUtil.Filecombine(flist, strDesFile);

						percntInt = 100;
						downloadresult = false;

					}
				} else {
					for (i = 0; i < currentDownloadVector.size(); i++) {

						Download downloadFile = currentDownloadVector
								.get(i);
						// Passes the stop request to each part, then leaves the loop without
						// joining.
						downloadFile.runStop(stop);
					}
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		super.run();
	}

	public int getPercntInt() {
		return percntInt;
	}

	public void stopRun() {
		this.stop = true;
	}

	public void setPercntInt(int percntInt) {
		this.percntInt = percntInt;
	}

	public long getFileTotalSize() {
		return fileTotalSize;
	}

	public long getFileDownloadTotal() {
		return this.downloadtotal;
	}

	private String formaSpeed(long bData, long iTimeMS) {
		String s = "";
		// A zero interval would divide by zero, so it reports no speed.
		if (iTimeMS == 0) {
			s = "0KB/s";
		} else {
			// Bytes per millisecond times 1000 gives bytes per second, e.g. 51200 bytes in 500 ms
			// gives 102400.
			long iSpeed = 1000 * bData / iTimeMS;

			s = OtherUtil.FormatSpeed(iSpeed);
		}
		return s;
	}

	public String getSpeed() {
		return this.strSpeed;
	}

}
