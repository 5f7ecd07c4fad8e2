/*
 * Fetches a page with HtmlRequest.getPage and turns each match from HtmlRequest.regMatch into a
 * HashMap keyed by the caller's names in sP, one map per match, in the order found.
 */
package com.alnora.yndl.happytour.reglex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

public class UrlGetDate {
	public static ArrayList<HashMap<String, String>> getReg(String strURL,
			String strRex, String[] sP) {
					ArrayList<HashMap<String, String>> mList;
			
					mList = new ArrayList<HashMap<String, String>>();
					String strPage = HtmlRequest.getPage(strURL);
					// If getPage returns null, the empty list is returned.
					if (strPage != null) {
						Matcher matcher = HtmlRequest.regMatch(strPage, strRex);
						while (matcher.find()) {
							HashMap<String, String> map = new HashMap<String, String>();
							// Group i goes under sP[i-1], and only groups 1 to 7 are stored, so an
							// eighth group is dropped. If sP is shorter than the group count
							// (counting up to 7), this throws ArrayIndexOutOfBoundsException.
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
								}
								
							}
							mList.add(map);
						}
					}
					return mList;
	}

}
