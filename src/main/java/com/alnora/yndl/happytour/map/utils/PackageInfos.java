package com.alnora.yndl.happytour.map.utils;

import com.alnora.yndl.happytour.utils.DefinitionAdv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 记录上次运行的安装包版本，版本变化时 updateStatus 为 true (需要重新释放资源)
 */
public class PackageInfos implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String FileName = "pkginfo.dat";

	private static PackageInfos shareObject = null;

	public boolean updateStatus = false;
	public String pkgVersion = "";

	private static String getFilePath() {
		String folder = DefinitionAdv.filesDirPath;
		if (folder == null || folder.equals("")) {
			folder = DefinitionAdv.SUMMERPALACE_PATH;
		}
		return folder + FileName;
	}

	/**
	 * 共享的对象，没有时从文件读取；文件也没有时返回 null
	 */
	public static synchronized PackageInfos getShareAdObject() {
		if (shareObject == null) {
			File file = new File(getFilePath());
			if (file.exists()) {
				ObjectInputStream in = null;
				try {
					in = new ObjectInputStream(new FileInputStream(file));
					shareObject = (PackageInfos) in.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return shareObject;
	}

	public static synchronized void SetShareADObject(PackageInfos obj) {
		shareObject = obj;
	}

	public static synchronized void SaveShareADObject() {
		if (shareObject == null) {
			return;
		}
		File file = new File(getFilePath());
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(shareObject);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
