/*
 * Downloads images synchronously into three size folders under a base path and returns an
 * ImageDownloadStatus with the saved file. Public methods pick the size (1 big, 2 mid, 3 small)
 * and make sure the folder exists. They then build the server URL from a file id or md5, or take a
 * full link, and hand off to DownloadImage. That method reuses an existing file or, unless
 * isOnlyLoadLocal is set, fetches the bytes over HTTP and writes them to disk. Status 10001 is set
 * together with a file and 1000 without one.
 */
package com.alnora.yndl.total.imagedownloader;

import android.util.Log;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.service.NetWorkTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ImageDownloaderClass {

	public static String BigPicturePathName = "image";
	public static String MidPicturePathName = "thumb";
	public static String SMALLPicturePathName = "sm";
	public static int big = 1;
	public static int mid = 2;
	public static int small = 3;
	/**
	 * Folder names are appended straight to this base path, so a saved image lives at FileBasePath
	 * + folder + "/" + name.
	 */
	public static String FileBasePath = DefinitionAdv.AUDIOTOUR_PATH;
	/**
	 * When set, string names (md5s or links) are hashed with MD5Util before they become file
	 * names.
	 */
	public boolean isUseUrl = false;
	public boolean isOnlyLoadLocal = false;
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private int TIMEOUT = 5000;

	private String BaseUrl = NetWorkTools.getBaseUrl()+"tourUpload/image?file_id=##file_id##&type=##type##";
	private String BaseUrl2 = NetWorkTools.getBaseUrl()+"tourUpload/image?type=##type##&md5=##md5##";

	/**
	 * Fills the placeholders, e.g. file id 42 and type 1 give
	 * "...tourUpload/image?file_id=42&type=1".
	 */
	private String getTrueUrl(int fileid, int type) {
		String truePath = BaseUrl.replace("##file_id##", "" + fileid)
				.replace("##type##", "" + type);
		return truePath;
	}

	private String getTrueUrl(String md5, int type) {
		String truePath = BaseUrl2.replace("##md5##", md5).replace("##type##",
				"" + type);
		return truePath;
	}

	/**
	 * mkdir creates one level only, so the base folder is made first. The .nomedia marker, which
	 * keeps Android's media scanner out of the folder, is added only when the size folder is newly
	 * created. A type other than 1, 2 or 3 creates just the base folder.
	 */
	private void checkFileBasePathExist(int type) {
		File folder = new File(FileBasePath);
		if (!folder.exists()) {
			folder.mkdir();
		}
		String pathName = null;
		if (type == big) {
			pathName = BigPicturePathName;
		} else if (type == mid) {
			pathName = MidPicturePathName;
		} else if (type == small) {
			pathName = SMALLPicturePathName;
		}
		if (pathName != null) {
			folder = new File(FileBasePath.toString() + pathName);
			if (!folder.exists()) {
				folder.mkdir();
				File nomeid = new File(folder.toString() + "/.nomedia");
				if (!nomeid.exists()) {
					try {
						nomeid.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private String bytesToMD5(byte[] bytes) {
		MessageDigest messageDigest = null;
		String value = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			value = bytesToHex(messageDigest.digest(bytes));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return value;
	}

	/**
	 * Each byte becomes two lowercase hex digits. Negative bytes are shifted into 0..255 (-1
	 * becomes 255, "ff"), and values under 16 get a leading zero (10 becomes "0a").
	 */
	private String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		// 把数组每一字节换成16进制连成md5字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString();
	}

	/**
	 * 传入的是大图的file_id，下载时type为1
	 */
	public ImageDownloadStatus DownloadBigPicture(int value) {
		checkFileBasePathExist(big);
		String url = getTrueUrl(value, big);
		return (DownloadImage(null, value, url, big));
	}

	/**
	 * The string becomes the file name, hashed first when isUseUrl is set.
	 */
	public ImageDownloadStatus DownloadBigPicture(String value) {
		checkFileBasePathExist(big);
		String url = getTrueUrl(value, big);
		return (DownloadImage(value, -1, url, big));
	}

	/**
	 * The link serves both as the download URL and as the file name; without isUseUrl the raw link
	 * string is the name.
	 */
	public ImageDownloadStatus DownloadBigPictureLink(String url) {
		checkFileBasePathExist(big);
		return (DownloadImage(url, -1, url, big));
	}

	public ImageDownloadStatus DownloadMidPicture(int value) {
		checkFileBasePathExist(mid);
		String url = getTrueUrl(value, mid);
		return (DownloadImage(null, value, url, mid));
	}

	public ImageDownloadStatus DownloadMidPicture(String value) {
		checkFileBasePathExist(mid);
		String url = getTrueUrl(value, mid);
		return (DownloadImage(value, -1, url, mid));
	}

	public ImageDownloadStatus DownloadMidPictureLink(String url) {
		checkFileBasePathExist(mid);
		return (DownloadImage(url, -1, url, mid));
	}

	public ImageDownloadStatus DownloadSmallPicture(int value) {
		checkFileBasePathExist(small);
		String url = getTrueUrl(value, small);
		return (DownloadImage(null, value, url, small));
	}

	public ImageDownloadStatus DownloadSmallPicture(String value) {
		checkFileBasePathExist(small);
		String url = getTrueUrl(value, small);
		return (DownloadImage(value, -1, url, small));
	}

	public ImageDownloadStatus DownloadSmallPictureLink(String url) {
		checkFileBasePathExist(small);
		return (DownloadImage(url, -1, url, small));

	}

	private ImageDownloadStatus DownloadImage(String md5, int file_id,
			String url, int type) {
		return DownloadImage(md5, file_id, url, type, false);
	}

	private ImageDownloadStatus DownloadImage(String md5, int file_id,
			String url, int type, boolean isOverWrite) {
		ImageDownloadStatus status = new ImageDownloadStatus();
		String pathName = null;
		if (type == big) {
			pathName = BigPicturePathName;
		} else if (type == mid) {
			pathName = MidPicturePathName;
		} else if (type == small) {
			pathName = SMALLPicturePathName;
		}
		// With no md5 the file is named by the decimal file id, e.g. "42".
		if (md5 == null) {
			md5 = "" + file_id;
		} else {
			if (isUseUrl) {
				md5 = MD5Util.getStringMd5(md5);
			}

		}
		File image = new File(FileBasePath.toString() + pathName + "/" + md5);
		try {
			// isOverWrite refreshes an existing file from the server; a null or empty download
			// leaves the old file in place and reports 1000.
			if (image.exists() && image.isFile()) {// 图片已下载过，直接返回
				if (isOverWrite) {
					byte[] imageByte = downloadImage(url);
					if (imageByte != null && imageByte.length > 0) {
						FileOutputStream fos = new FileOutputStream(image);
						fos.write(imageByte);
						fos.flush();
						fos.close();
						status.setFile(image);
						status.setStatus(10001);
					} else {
						status.setStatus(1000);
					}

				} else {
					status.setFile(image);
					status.setStatus(10001);
				}
			} else {
				// In local-only mode a missing file is reported as 1000 without touching the
				// network.
				if (isOnlyLoadLocal) {// 本地图片不存在，但只加载本地图片的模式，不返回图片
					status.setStatus(1000);
				} else {// 本地图片不存在，尝试下载
					byte[] imageByte = downloadImage(url);
					if (imageByte != null && imageByte.length > 0) {// 图片下载完成
						FileOutputStream fos = new FileOutputStream(image);
						fos.write(imageByte);
						fos.flush();
						fos.close();
						status.setFile(image);
						status.setStatus(10001);
					} else {
						status.setStatus(1000);
					}
				}
			}

		} catch (IOException e) {
			// On an I/O failure the file is still returned if it exists, so a connection error
			// does not hide an image already on disk.
			Log.e("ImageDownloaderClass.DownloadImage", "IOException");
			if (image.exists() && image.isFile()) {
				status.setFile(image);
				status.setStatus(10001);
			} else {
				status.setStatus(1000);
			}
		}
		return status;
	}

	/**
	 * Sends a GET with the shared timeout and reads the whole body into memory in 4 KB chunks. A
	 * timeout or an HTTP error status makes HttpURLConnection throw IOException, which
	 * DownloadImage catches.
	 */
	private byte[] downloadImage(String path) throws IOException {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.connect();
		InputStream inputStream = conn.getInputStream();
		byte[] data = new byte[1024 * 4];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(data)) != -1) {
			bos.write(data, 0, len);
			bos.flush();
		}
		bos.close();
		conn.disconnect();
		return bos.toByteArray();
	}
}
