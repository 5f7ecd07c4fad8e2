/*
 * Plain holder of four search-result strings, each starting empty rather than null.
 */
package com.alnora.yndl.pulltorefresh;

public class SearchData 
{
	public String imageurl = "";
	public String title = "";
	public String context = "";
	public String intenturl = "";
}
