package com.alnora.yndl.happytour.download;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File and folder helpers used all over the app (paths are absolute file-system paths).
 */
public class FileUtil {

	public static boolean fileExist(String path) {
		return path != null && new File(path).exists();
	}

	/** Creates the folder and its missing parents. */
	public static void createFolders(String path) throws IOException {
		File folder = new File(path);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create folder " + path);
		}
	}

	public static void createFolder(String path) throws IOException {
		createFolders(path);
	}

	public static void folderExistOrCreate(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/** Writes the text to the file (replacing it), creating the parent folders. */
	public static void createFile(String path, String content, String encoding) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			folderExistOrCreate(file.getParent());
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes(encoding));
		} finally {
			out.close();
		}
	}

	public static void createFile(String path, String content) throws IOException {
		createFile(path, content, "utf-8");
	}

	public static void delFile(String path) {
		delFile_Return(path);
	}

	public static boolean delFile_Return(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	/** Deletes everything inside the folder, keeping the folder. */
	public static void delAllFile(String path) throws IOException {
		File folder = new File(path);
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				delAllFile(files[i].getAbsolutePath());
			}
			if (!files[i].delete()) {
				throw new IOException("cannot delete " + files[i]);
			}
		}
	}

	/** Deletes the folder with its content (or the file). */
	public static void delFolder(String path) throws IOException {
		File folder = new File(path);
		if (!folder.exists()) {
			return;
		}
		if (folder.isDirectory()) {
			delAllFile(path);
		}
		if (!folder.delete()) {
			throw new IOException("cannot delete " + path);
		}
	}

	public static void copyFile(String src, String dest) throws IOException {
		File destFile = new File(dest);
		if (destFile.getParentFile() != null) {
			folderExistOrCreate(destFile.getParent());
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Copies the content of the folder src into the folder dest. */
	public static void copyFolder(String src, String dest) throws IOException {
		File[] files = new File(src).listFiles();
		createFolders(dest);
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File target = new File(dest, files[i].getName());
			if (files[i].isDirectory()) {
				copyFolder(files[i].getAbsolutePath(), target.getAbsolutePath());
			} else {
				copyFile(files[i].getAbsolutePath(), target.getAbsolutePath());
			}
		}
	}

	public static void moveFile(String src, String dest) throws IOException {
		File destFile = new File(dest);
		if (destFile.exists()) {
			destFile.delete();
		}
		if (destFile.getParentFile() != null) {
			folderExistOrCreate(destFile.getParent());
		}
		if (!new File(src).renameTo(destFile)) {
			copyFile(src, dest);
			new File(src).delete();
		}
	}

	public static boolean fileRename(String src, String dest) {
		File destFile = new File(dest);
		if (destFile.exists()) {
			destFile.delete();
		}
		return new File(src).renameTo(destFile);
	}

	/** Joins the downloaded parts, in order, into dest; the parts are deleted afterwards. */
	public static boolean Filecombine(File[] parts, String dest) {
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				for (int i = 0; i < parts.length; i++) {
					InputStream in = new FileInputStream(parts[i]);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		for (int i = 0; i < parts.length; i++) {
			parts[i].delete();
		}
		return true;
	}

	public static String readTxt(String path, String encoding) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new String(out.toByteArray(), encoding);
		} finally {
			in.close();
		}
	}

	/** The first maxLines lines of the text file, joined with "\n". */
	public static String readTxt(String path, String encoding, int maxLines) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), encoding));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			int n = 0;
			while (n < maxLines && (line = reader.readLine()) != null) {
				if (n > 0) {
					sb.append("\n");
				}
				sb.append(line);
				n++;
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	/** The lines of a text file; empty if it cannot be read. */
	public static List<String> readTxtArray(String path, String encoding) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), encoding));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	/** The UTF-8 text of the file; "" if it cannot be read. */
	public static String readFileContext(File file) {
		try {
			return readTxt(file.getAbsolutePath(), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The charset named by the file's byte order mark, or "" if it has none. */
	public static String getFileEncodeType(String path) {
		byte[] head = new byte[3];
		int n = 0;
		try {
			InputStream in = new FileInputStream(path);
			try {
				n = in.read(head);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		return "";
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
