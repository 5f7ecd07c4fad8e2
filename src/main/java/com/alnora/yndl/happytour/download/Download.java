/*
 * Downloads one byte range of a URL into a local file on its own thread, appending to whatever the
 * file already holds so that an interrupted transfer resumes. The constructor records the range
 * and calls initDownload, which creates the parent folder, counts the existing bytes into bytesum
 * and opens the append stream and a first connection. run goes through runControl, which counts
 * attempts and calls runCont to send an HTTP Range request and copy the body in 1 KB chunks. Other
 * threads watch getBytesum, getPercent and isFlag, and steer the transfer through runIntercept and
 * runStop.
 */
package com.alnora.yndl.happytour.download;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Download extends Thread {
	private long downSize; // 要下载的文件大小
	private long startPos = -1; // 开始位置
	private long endPos = -1; // 结束位置
	private int index = 0; // 线程ID号ID
	private String webURL;
	private String desFile;
	private String tmpFile;
	private double percent;
	private FileOutputStream fsOutput;
	private int byteread = 0;
	private long bytesum = 0;
	URL url;
	private int timeout;
	private int percntInt;
	private boolean flag = true;// 线程执行结束标识,true代表正常,false抛出异常
	/**
	 * Attempt budget: runControl increments iRun before comparing, so starting from 1 it permits
	 * nine calls of runCont (iRun 2 through 10) before clearing flag.
	 */
	private int iRunTotle = 10;
	private int iRun = 1;
	private boolean intercept = false;
	private boolean stop = false;
	URLConnection conn = null;

	/**
	 * 构造函数
	 * 
	 * @param id
	 * 
	 *            线程ID
	 * 
	 * @param startPos
	 *            开始位置
	 * 
	 * @param endPos
	 *            结束位置
	 */
	public Download(int id, long startPos, long endPos, String strWebURL,
			String strDesFile) {

		this.startPos = startPos;
		this.endPos = endPos;
		// Both ends are inclusive, so start 0 and end 999 give 1000 bytes.
		this.downSize = endPos - startPos + 1;
		this.index = id;

		this.desFile = new String(strDesFile);
		this.webURL = new String(strWebURL);
		initDownload(strWebURL);
	}

	public Download(int id, String strWebURL, String strDesFile) {
		this.index = id;
		this.desFile = new String(strDesFile);
		this.webURL = new String(strWebURL);
		initDownload(strWebURL);
		// The whole file is fetched: its size comes from the connection opened by initDownload,
		// and the range starts after the bytes already on disk, e.g. 300 existing bytes of a
		// 1000-byte file give the range 300 to 999.
		this.downSize = getFileSize(strWebURL);
		this.startPos = this.bytesum;
		this.endPos = downSize - 1;
	}

	/**
	 * 下载线程执行入口
	 */
	@Override
	public void run() {
		runControl();

	}

	private void runControl() {
		iRun++;
		if (iRun <= iRunTotle) {
			runCont();
		} else {
			this.setFlag(false);
		}
	}

	private void initDownload(String strWebURL) {

		int iSlash = desFile.lastIndexOf("/");
		if (iSlash > 0) {
			String strFoldTmp = desFile.substring(0, iSlash);
			FileUtil.folderExistOrCreate(strFoldTmp);
		}

		tmpFile = desFile;
		try {
			File ftmp = new File(tmpFile);
			if (ftmp.exists()) {
				// Existing bytes count as already downloaded, so progress and the completion check
				// include data from an earlier run.
				bytesum += ftmp.length();
			}

			// Append mode puts new bytes after the existing ones, matching a startPos that was
			// shifted past them.
			fsOutput = new FileOutputStream(tmpFile, true);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			this.setFlag(false);
		}
		try {
			url = new URL(strWebURL);
			conn = null;

			try {

				conn = url.openConnection();

			} catch (SocketTimeoutException e) {
				this.setFlag(false);
			} catch (IOException e) {
				e.printStackTrace();
				this.setFlag(false);
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			this.setFlag(false);

		}

	}

	private int getFileSize(String strWebURL) {
		int fTmp = 0;
		try {
			// Returns 0 if this throws, for example when conn was never opened.
			fTmp = conn.getContentLength();
		} catch (Exception e1) {
			e1.printStackTrace();
			this.setFlag(false);
		}
		return fTmp;

	}

	private void runCont() {
		try {
			Log.i("SplashActivity", "start=" + startPos + ", end=" + endPos
					+ ", destfile=" + desFile);
			if (this.startPos < this.endPos) {
				Log.v("SplashActivity", "00 ");
				try {
					conn = null;
					Log.v("SplashActivity", "01 ");
					conn = url.openConnection();
					Log.v("SplashActivity", "02 ");
					// 10 s to connect and 20 s between reads; a timeout while opening retries
					// through runControl, and one during the transfer reaches the IOException
					// handler, which does the same.
					conn.setConnectTimeout(1000 * 10);
					Log.v("SplashActivity", "03 ");
					conn.setReadTimeout(2 * 1000 * 10);
					Log.v("SplashActivity", "04 ");
				} catch (SocketTimeoutException e) {
					runControl();
					return;
				}
				{
					// the transfer runs once the connection is opened
					Log.v("SplashActivity", "0 ");
					Log.v("SplashActivity", "1 ");

					NumberFormat formatter = new DecimalFormat("0");
					Log.v("SplashActivity", "2 ");
					// The bounds are inclusive and formatted without grouping or decimals, e.g.
					// bytes=200-399.
					String strRange = "bytes=" + formatter.format(this.startPos)
							+ "-" + formatter.format(this.endPos);
					Log.v("SplashActivity", "3 ");
					conn.setRequestProperty("Range", strRange);
					Log.v("SplashActivity", "4 ");

					this.timeout = conn.getConnectTimeout();
					Log.v("SplashActivity", "5 ");
					InputStream inStream = conn.getInputStream();

					byte[] buffer = new byte[1024];

					while ((this.byteread = inStream.read(buffer)) != -1) {

						this.bytesum += this.byteread;
						if (stop) {
							this.iRun = this.iRunTotle;
							this.setFlag(false);
							break;
						}
						if (intercept) {
							intercept = false;
							// The chunk just read is not written, so it is taken back out of
							// bytesum; runControl then reconnects from startPos, which counts only
							// written bytes.
							this.bytesum -= this.byteread;
							runControl();
							break;
						}
						if (this.bytesum == this.downSize) {
							if (!tmpFile.equals(desFile)) {
								FileUtil.fileRename(tmpFile, desFile);

							}
							this.setPercent(100);
						} else {
							// Integer percentage by long division, e.g. 250 of 1000 bytes gives
							// 25.
							this.setPercent(100 * this.bytesum / this.downSize);
						}
						fsOutput.write(buffer, 0, this.byteread);
						this.startPos += this.byteread;

					}

					fsOutput.close(); // 关闭输出流
					if (this.stop) {
						inStream.close();
						conn = null;
						url = null;
					}
				}

			} else {
				// No bytes are left in the range, so it is treated as finished without a request.
				this.setFlag(false);

				if (!tmpFile.equals(desFile)) {
					FileUtil.fileRename(tmpFile, desFile);
				}
			}
		} catch (IOException e) {
			runControl();

		}
	}

	/**
	 * 中断线程
	 */
	public void runIntercept(boolean iFlag) {
		intercept = iFlag;
	}

	public void runStop(boolean iFlag) {
		this.stop = iFlag;
	}

	public int getInt(double value) {

		// Rounds half up by adding 0.5 and cutting the decimal string at the point, e.g. 2.6
		// becomes "3.1" and then 3.
		String strb = value + 0.5 + "";
		return Integer.parseInt(strb.substring(0, strb.indexOf('.')));
	}

	public double getPercent() {
		return percent;
	}

	public int getTimeOut() {
		return this.timeout;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public long getBytesum() {
		return this.bytesum;
	}

}
