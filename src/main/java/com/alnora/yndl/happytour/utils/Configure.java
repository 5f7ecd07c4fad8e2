/*
 * Reads key=value settings from a file, an asset or any InputStream. getValue scans lines itself
 * and matches keys case-insensitively in a chosen charset, defaulting to UTF-8 when given a path,
 * while getValue1 goes through java.util.Properties. readFile returns the whole text, and gettext
 * returns the value part of every line. Failures come back as an empty string or list rather than
 * as exceptions.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Configure {	
	
	/**
	 * 从配置文档中获取属性值
	 */
	public static String getValue1( String strFilePath,final String itemname){
		// 获得配置文件输入流
		try {
			InputStream is = new FileInputStream(strFilePath);

			// 提取属性值
			java.util.Properties properties = new Properties();
			properties.load(is);
			String itemvalue = properties.getProperty(itemname,"");

			is.close();			
			Log.v("config", "getValue = " + itemvalue);
			return itemvalue;
		} catch (FileNotFoundException e) {
			Log.v("config", "1 getValue = " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			Log.v("config", "2 getValue = " + e.toString());
			e.printStackTrace();
		}
		return "";
	}	
	
	public static String getValue( String strFilePath,final String itemname){
		return getValue(strFilePath, itemname, "utf-8");
	}
	
	/**
	 * A file that cannot be opened yields "" silently, with nothing logged.
	 */
	public static String getValue( String strFilePath,final String itemname,String strType){		

		String Result="";
		
		
			InputStream inputReader = null;
			try {
				inputReader = new FileInputStream(strFilePath);
				Result=Configure.getValue(inputReader, itemname, strType);
			} catch (IOException e) {
			}			

		return Result;
	}
	
	public static String getValueFromAsset(Context context, String strAssetPath, String itemname, String strType){
		try {
			return Configure.getValue(context.getAssets().open(strAssetPath), itemname, strType);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static String readFile(InputStream inputReader,String strType)
	{
		// A blank strType means the platform default charset; otherwise it names the charset, and
		// an unknown name returns "".
		String strType1=strType.trim();
		StringBuffer output = new StringBuffer(""); 
		try {
			InputStreamReader isr;
			if (strType1.equals(""))
				isr=new InputStreamReader(inputReader);
			else
				isr = new InputStreamReader(inputReader, strType1);
			BufferedReader reader = new BufferedReader(isr); 
		        String line = ""; 
		        try {
					while ((line = reader.readLine()) != null) { 
					          // Every line, including the last, gets a trailing newline, so lines
					          // "a" and "b" read as "a\nb\n".
					          output.append(line + "\n");

					        }
				} catch (IOException e) {
					// A read error does not fail the call, because the exception text is appended
					// to the returned content.
					output.append(e.toString());
				} 
				return output.toString(); 
		
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}	
	}
	//获取txt 所有value值
	public static List<String> gettext(InputStream inputReader,String strType){
		List<String> mTextList = new ArrayList<String>();
		String strType1=strType.trim();
		StringBuffer output = new StringBuffer("");
		BufferedReader reader = null;
		InputStreamReader isr = null;
		try {
			if (strType1.equals(""))
				isr = new InputStreamReader(inputReader);
			else
				isr = new InputStreamReader(inputReader, strType1);
			reader = new BufferedReader(isr);
			String line = "";
			try {
				while ((line = reader.readLine()) != null) {
					// Keeps only what follows the last '=', so "k=a=b" gives "b". A line with no
					// '=' is kept whole, because lastIndexOf returns -1.
					line = line.substring(line.lastIndexOf("=") + 1, line.length());
					mTextList.add(line);
				}
				return mTextList;

			} catch (Exception e) {
				e.printStackTrace();
				return mTextList;
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try {
				// Closing the BufferedReader also closes the wrapped reader and stream. isr is
				// closed directly only when the BufferedReader was never built.
				if(reader != null)
					reader.close();
				else {
					if(isr != null)
						isr.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mTextList;
	}
	public static String getValue( InputStream inputReader,String itemname, String strType) {
		String strType1=strType.trim();
		StringBuffer output = new StringBuffer(""); 
		String result="";
		try {
		InputStreamReader isr ;
		if(strType1.equals(""))
			isr = new InputStreamReader(inputReader);
		else
			isr = new InputStreamReader(inputReader, strType1);
		BufferedReader reader = new BufferedReader(isr); 
	        String line = "";
	        // The key is upper-cased and compared, with "=" appended, against each upper-cased
	        // line, so item "title" matches "Title=Hello" and returns "Hello" with its case kept.
	        // Spaces are not trimmed, so "Title = Hello" does not match. The first matching line
	        // wins, and "" means no match or a read error.
	        itemname=itemname.toUpperCase();
	        String strCmp=itemname+"=";
	        while ((line = reader.readLine()) != null) {
	        	Log.v("ming", "data = " + line);
	          if (line.toUpperCase().startsWith(strCmp)){
	        	  Log.v("ming", "startsWith matched " );
	        	  result = line.substring(strCmp.length());
	        	  inputReader.close();
	        	  return result;
	          }
	        }
	        return result; 
		} catch (IOException e) {
				return result;
		}	
	}
}
