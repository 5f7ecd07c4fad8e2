package com.alnora.yndl.happytour.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encoding of the app's data files (XML/JSON/text).
 * An encrypted file is the 8-byte header "#XMENC1#" followed by the plain bytes XOR-ed with a key
 * that runs over the position; a file without the header is plain text and is read as it is.
 */
public class XMEnDecrypt {

	private static final byte[] HEADER = "#XMENC1#".getBytes();
	private static final byte[] KEY = "alnora.yndl.XM".getBytes();

	/** XOR with the position-dependent key; the same call encodes and decodes. */
	private static byte[] cipher(byte[] data, int from) {
		byte[] out = new byte[data.length - from];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (data[from + i] ^ KEY[i % KEY.length] ^ (i * 31));
		}
		return out;
	}

	private static boolean isEncrypted(byte[] data) {
		if (data.length < HEADER.length) {
			return false;
		}
		for (int i = 0; i < HEADER.length; i++) {
			if (data[i] != HEADER[i]) {
				return false;
			}
		}
		return true;
	}

	private static byte[] encrypt(byte[] plain) {
		byte[] body = cipher(plain, 0);
		byte[] out = new byte[HEADER.length + body.length];
		System.arraycopy(HEADER, 0, out, 0, HEADER.length);
		System.arraycopy(body, 0, out, HEADER.length, body.length);
		return out;
	}

	private static byte[] decrypt(byte[] data) {
		if (!isEncrypted(data)) {
			return data;
		}
		return cipher(data, HEADER.length);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	private static void writeAll(String path, byte[] data) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** The plain content of a data stream (closes it); null if it cannot be read. */
	public static InputStream XMDecrypt(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			return new ByteArrayInputStream(decrypt(readAll(in)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The plain content of a data file; null if it cannot be read. */
	public static InputStream XMDecrypt(String path) {
		try {
			return XMDecrypt(new FileInputStream(path));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The plain content of a data file as UTF-8 text; "" if it cannot be read. */
	public static String XMDecrypts(String path) {
		InputStream in = XMDecrypt(path);
		if (in == null) {
			return "";
		}
		try {
			return new String(readAll(in), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Writes the encrypted form of the file src to dest. */
	public static boolean XMEncryptFile(String src, String dest) {
		try {
			writeAll(dest, encrypt(readAll(new FileInputStream(src))));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes the plain form of the file src to dest (a plain src is copied). */
	public static boolean XMDecryptFile(String src, String dest) {
		try {
			writeAll(dest, decrypt(readAll(new FileInputStream(src))));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The encrypted form (header included) of the given bytes. */
	public static byte[] XMEncryptString(byte[] plain) {
		return encrypt(plain);
	}
}
