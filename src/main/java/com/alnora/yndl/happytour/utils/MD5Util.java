/*
 * Computes MD5 digests of strings, byte arrays, input streams and files, each returned as 32
 * lowercase hex digits. The string and stream paths gather their bytes and hand them to getMd5.
 * The two file paths hash on their own: one maps the whole file into memory, the other reads it in
 * 1 KiB chunks. No state is kept between calls.
 */
package com.alnora.yndl.happytour.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Util {
	/**
	 * The bytes come from the platform default charset, so the same text can hash differently on
	 * devices with different default encodings.
	 */
	public static String getStringMd5(String str){
		return getMd5(str.getBytes());
	}
      /**
       * Opening the file happens before the try, so a missing file throws FileNotFoundException;
       * any later failure is printed and yields null.
       */
      public static String getMd5ByFile(File file) throws FileNotFoundException {
        String value = null;
        FileInputStream in = new FileInputStream(file);
        try {
            // Maps the whole file, from offset 0 to its current length, read-only, so the digest
            // reads it straight from the mapping.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            // The signum 1 keeps the BigInteger positive, and %032x pads leading zeros, so a
            // digest starting with 0x00 still gives 32 digits.
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
      
      /**
       * Buffers the entire stream in memory before hashing, and closes the stream afterwards. A
       * read error is swallowed, so the hash covers only the bytes read up to that point.
       */
      public static String getInputStreamMd5(InputStream inputStream){
    	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	  try {
    	   byte[] b = new byte[1024];
    	   int length;
    	   while ((length = inputStream.read(b)) != -1) {
    	    bos.write(b, 0, length);
    	   }
    	  } catch (Exception e) {
    	  } finally {
    	   try {
    	    if (inputStream != null) {
    	     inputStream.close();
    	    }
    	   } catch (Exception e) {
    	   }
    	  }
    	  return getMd5(bos.toByteArray());
    	 }
      
      /**
       * MD5 always yields 16 bytes, so success gives 32 characters; if getInstance or update
       * throws, the exception is swallowed and the builder is returned empty.
       */
      public static String getMd5(byte[] buff){ 
          StringBuilder builder = new StringBuilder();
          try {
              MessageDigest messageDigest = MessageDigest.getInstance("MD5");
              messageDigest.update(buff);
              byte[] byteArray = messageDigest.digest();

              for (int i = 0; i < byteArray.length; i++) {
                  String hexString = Integer.toHexString(byteArray[i] & 0xFF);
                  // Integer.toHexString drops leading zeros, so byte 0x0A gives "a" and is padded
                  // to "0a" to keep two digits per byte.
                  if (hexString.length() == 1) {
                      builder.append("0");
                  }
                  builder.append(hexString);
              }
          } catch (Exception e) {
             
          }

          return builder.toString();
      }
      
      /**
       * Returns null for anything that is not a regular file, such as a directory or a missing
       * path. Reading in fixed 1 KiB chunks keeps memory use constant for large files.
       */
      public static String getFileMD5(File file) {   
          if (!file.isFile()) {
              return null;
          }
          MessageDigest digest = null;
          FileInputStream in=null;   
          byte buffer[] = new byte[1024];   
          int len;   
          try {   
              digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {   
			    digest.update(buffer, 0, len);   
			} 
			in.close();   
          } catch (Exception e) {   
              e.printStackTrace();  
              return null;
          }  
          
          // Reaching this line means the try finished, because every exception returns null, so
          // digest is set here.
          BigInteger bigInt = new BigInteger(1, digest.digest());   
          return String.format("%032x", bigInt);   
      }
}
