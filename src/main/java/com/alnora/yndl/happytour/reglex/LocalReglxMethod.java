/*
 * Reads a text file as UTF-8 and turns each regular-expression match into a map from caller-given
 * names to the captured groups. regMatch compiles the pattern case-insensitively. getReg stores
 * the file text in the static strPage, runs regMatch over it and collects one map per match, in
 * the order the matches appear.
 */
package com.alnora.yndl.happytour.reglex;

import com.alnora.yndl.happytour.download.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalReglxMethod {

	
	/**
	 * Holds the text stored by the most recent successful read in getReg; because it is static,
	 * every caller shares it.
	 */
	public static String strPage = null;
	
	public static Matcher regMatch(String strContent,String strRegex){
		// The pattern is compiled on every call and matches without regard to case, so "id=(\d+)"
		// also matches "ID=7".
		Pattern pattern = Pattern.compile(strRegex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(strContent);

		return matcher;
	}

	public static ArrayList<HashMap<String, String>> getReg(String strURL,
			String strRex, String[] sP) {
					ArrayList<HashMap<String, String>> mList;
			
					mList = new ArrayList<HashMap<String, String>>();
					try {
						strPage = FileUtil.readTxt(strURL, "utf-8");
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out.println("strPage:"+strPage);
					if (strPage != null) {
						Matcher matcher = regMatch(strPage, strRex);
						while (matcher.find()) {
							HashMap<String, String> map = new HashMap<String, String>();
							// Group i is stored under sP[i-1], so sP needs at least as many names
							// as the pattern has groups, up to 11, or this throws
							// ArrayIndexOutOfBoundsException. Groups above 11 have no case and are
							// not stored, and a group that took no part in a match is stored as
							// null. Example: regex "(\w+)=(\d+)" with sP {"k","v"} on "a=1 b=2"
							// gives [{k=a,v=1},{k=b,v=2}].
							for (int iIndex = 1; iIndex <= matcher.groupCount(); iIndex++) {
								switch (iIndex) {
								case 1:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
									break;
								case 2:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
										break;
								case 3:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
										break;
								case 4:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
										break;
								case 5:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
										break;	
								case 6:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
										break;
								case 7:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
										break;
								case 8:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
										break;
								case 9:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
										break;
								case 10:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
										break;
								case 11:
									map.put(sP[iIndex - 1], matcher.group(iIndex));
										break;
								}
								
							}
							mList.add(map);
						}
					}
					return mList;
	}

}
