/*
 * Scrapes search-result entries out of an HTML page by plain substring matching, without parsing
 * it. The list method drops everything up to the results marker. Then, for each image-box marker,
 * it pulls four fields in a fixed order (link, image URL, title, paragraph) through the
 * four-argument helper. Both methods share the static startIndex cursor, so each field search
 * begins where the previous one ended and the order of the lookups decides what each finds.
 */
package com.alnora.yndl.pulltorefresh;

import java.util.ArrayList;
import java.util.List;

public class KeySearch {
	static final String startKey = "class=\"results\"";
    static final String imgUrlKey = "class=\"img_box2\"";
    static final String imgUrlTwoKey = "&amp;url=";
    static final String imgUrlKeyStop = "\"";
    static final String contentUrlKey = "<a";
    static final String contentUrlTwoUrlKey = "href=\"";
    static final String contentUrlKeyStop = "\"";
    static final String titleKey = "<h4>";
    static final String titleTwoKey = ">";
    static final String titleKeyStop = "</a>";
    static final String contentKey = "<p";
    static final String contentTwoKey = ">";
    static final String contentKeyStop = "</p>";
    
    /**
     * Search cursor for both methods; reset at the start of every list scan and moved forward by
     * each field lookup.
     */
    static int startIndex = 0;
    
    public static List<SearchData> startSearch(String content)
    {


        String useContent = "";
        List<SearchData> list = new ArrayList<SearchData>();
        int tmp = content.indexOf(startKey);
        if (tmp == -1) 
        {
			useContent = content;
		}
        else
        {
        	// 跳过起始标记及其后一个字符
        	useContent = content.substring(tmp+16);
        }
        startIndex = 0;
        // The loop ends once any field lookup misses, because a miss moves startIndex to the end
        // of the text and this indexOf then returns -1.
        while ((startIndex = useContent.indexOf(imgUrlKey, startIndex)) != -1)
        {
            String contentUrlStr = "";
            String imgUrl = "";
            String title = "";
            String contentStr = "";
            SearchData mSearchData = new SearchData();
            contentUrlStr = startSearch(useContent, contentUrlKey, contentUrlTwoUrlKey, contentUrlKeyStop);
            mSearchData.intenturl = contentUrlStr;
            System.out.println("contentUrlStr "+ contentUrlStr);//url
            imgUrl = startSearch(useContent, imgUrlKey, imgUrlTwoKey, imgUrlKeyStop);
            mSearchData.imageurl = imgUrl;
            System.out.println("imgUrl "+ imgUrl);//imgurl
            title = startSearch(useContent, titleKey, titleTwoKey, titleKeyStop);
            mSearchData.title = title;
            System.out.println("title "+ title);//title
            contentStr = startSearch(useContent, contentKey, contentTwoKey, contentKeyStop);
            mSearchData.context = contentStr;
            System.out.println("contentStr "+ contentStr);//content
            list.add(mSearchData);
        }
        
        return list;
    }
    

    
    public static String startSearch(String content,String startKey,String twoKey,String endKey)
    {
    	String value = "";
    	int tmp = content.indexOf(startKey, startIndex);
    	int stop = 0;
    	if (tmp != -1) 
    	{
    		tmp = tmp + startKey.length();
    		tmp = content.indexOf(twoKey, tmp);
    		
    		if (tmp != -1) 
    		{
    			tmp = tmp + twoKey.length();
    			stop = content.indexOf(endKey, tmp);
    			if (stop != -1) 
    			{
					value = content.substring(tmp, stop);
				}
			}
    		
		}
    	
    	// After a hit the cursor sits on the end marker, so the next field is searched after it.
    	// Example: with the cursor at 0 and text <a x href="u">, the key leads to index 2, href="
    	// is found at 5, the value starts at 11, and the quote at 12 gives "u" and a cursor of 12.
    	startIndex = (stop > 0) ? stop : content.length();
		return value;
    }
}
