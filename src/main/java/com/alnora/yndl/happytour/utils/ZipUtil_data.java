package com.alnora.yndl.happytour.utils;

import java.io.FileInputStream;
import java.io.IOException;

/** Unpacking of a downloaded guide zip file. */
public class ZipUtil_data {

	/**
	 * Unpacks the zip file zipPath into targetDir, replacing existing files. Only unencrypted
	 * archives are read (java.util.zip): the password argument is not used.
	 */
	public static void unZipFile(String targetDir, String zipPath, String password) throws IOException {
		ZipUtil_data_custom.unzip(new FileInputStream(zipPath), targetDir, "", null);
	}
}
