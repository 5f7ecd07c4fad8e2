/*
 * Zips a file or directory tree and extracts a zip stream into a folder. zip walks directories
 * recursively through zipFileOrDirectory, and entry names are relative paths under the source.
 * unzip writes only entries whose canonical path stays inside the destination. It keeps existing
 * files unless PackageInfos reports an update. Both methods catch and print IOExceptions, so a
 * failure stops work without reaching the caller.
 */
package com.alnora.yndl.service;

import com.alnora.yndl.happytour.map.utils.PackageInfos;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * This is the read buffer size for unzip only; zipFileOrDirectory uses its own 4096-byte
     * buffer.
     */
    public static final int BUFFER = 1048;


    /*
    * 压缩ZIP文件
    *
    *
    * */
    public static void zip(String srcDirFileOrSrc,String targetZipPath) throws IOException {

        //创建ZIP
        ZipOutputStream zos = null;
        // 开始编写压缩方法
        try {
            File targetFile = new File(targetZipPath);
            File srcFileOrDirectory = new File(srcDirFileOrSrc);
            zos = new ZipOutputStream(new FileOutputStream(targetFile));


            // A single file becomes a root-level entry. For a directory, only its children are
            // added, so a/b/c.txt is stored as b/c.txt.
            if (srcFileOrDirectory.isFile()) {
                zipFileOrDirectory(zos, srcFileOrDirectory, "");
            } else {
                File[] entries = srcFileOrDirectory.listFiles();
                System.out.println("entries:" + entries.length);
                for (int i = 0; i < entries.length; i++) {
                    zipFileOrDirectory(zos, entries[i], "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭输出流
            System.out.println("youmeiyzhi");
            // zos is null when the output file could not be opened; closing the stream is what
            // finishes the archive.
            if(zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
* 解压ZIP文件
*
*
* */
    public static void unzip(InputStream inputStream, String destination) {

        File outDir = new File(destination);

        outDir.mkdirs();
        byte[] buf = new byte[BUFFER];


        // The object is read once, and its updateStatus decides overwriting for every entry in
        // this stream.
        PackageInfos shareAdObject = PackageInfos.getShareAdObject();


        try {
            // 只允许写入目标目录之内
            String destRoot = outDir.getCanonicalPath() + File.separator;
            ZipInputStream zin = new ZipInputStream(inputStream);
            ZipEntry entry = null;
            while ((entry = zin.getNextEntry()) != null) {

                if (entry.isDirectory()) {// 目录
                    String name = entry.getName();
                    // This removes the trailing slash that directory entry names carry.
                    name = name.substring(0, name.length() - 1);
                    File dir = new File(destination + File.separator + name);
                    // Entries such as ../x resolve outside the destination and are skipped.
                    if (!dir.getCanonicalPath().startsWith(destRoot)) {
                        continue;
                    }
                    dir.mkdirs();
                } else {
                    String entryFileName = destination + File.separator
                            + entry.getName();
                    File file = new File(entryFileName);
                    if (!file.getCanonicalPath().startsWith(destRoot)) {
                        continue;
                    }
//                    如果要更新，先删除
                    if (shareAdObject != null && shareAdObject.updateStatus) {
                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // Without an update, an existing file is kept, and getNextEntry skips the
                    // unread entry data.
                    if (!file.exists()) {// 不存在则写入。
                        BufferedOutputStream os = new BufferedOutputStream(
                                new FileOutputStream(entryFileName));
                        int readLen = 0;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // stream.
                        while ((readLen = zin.read(buf, 0, BUFFER)) != -1) {
                            os.write(buf, 0, readLen);
                        }
                        os.flush();
                        os.close();
                    }
                }

            }
            // Closing the ZipInputStream also closes the input stream that was passed in.
            zin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private static void zipFileOrDirectory(ZipOutputStream out,
                                           File fileOrDirectory, String curPaths) throws IOException {
        FileInputStream in = null;

        try {
            if (!fileOrDirectory.isDirectory()) {
                // 压缩文件
                byte[] buffer = new byte[4096];

                in = new FileInputStream(fileOrDirectory);
                // curPaths builds up one directory name plus "/" per level, so d/e/f.txt under a
                // top-level child d is stored as d/e/f.txt.
                ZipEntry entry = new ZipEntry(curPaths + fileOrDirectory.getName());
                out.putNextEntry(entry);
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.closeEntry();
            } else {
                // 压缩目录
                File[] entries = fileOrDirectory.listFiles();
                for (int i = 0; i < entries.length; i++) {
                    // 递归压缩，更新curPaths
                    zipFileOrDirectory(out, entries[i], curPaths + fileOrDirectory.getName() + "/");
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // 关闭输入流
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
