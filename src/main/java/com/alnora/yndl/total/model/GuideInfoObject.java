/*
 * Holds one guide source entry (title, numeric source type, url and its list of GuideObject items)
 * and turns it into HTML fragments for a tabbed page. getToTabHtml builds the tab button and
 * getToHtml builds the matching panel, each by replacing '#*#' placeholders in fixed templates.
 * Index 0 gets the highlighted tab and the panel that shows first. The static helpers map the
 * source type to a display label and to a bounded type number, and several methods log their input
 * through Log.e.
 */
package com.alnora.yndl.total.model;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

public class GuideInfoObject implements Serializable
{
	private static final long serialVersionUID = -5816539671785123528L;

	private String title ;
	private int    type_id ;
	private String url;
	private List<GuideObject> guide ;
	
	
	public GuideInfoObject( String title,  int type_id,  String url,  List<GuideObject> guide)
	{
		Log.e("GuideInfoObject", "title" + title );
		Log.e("GuideInfoObject", "url" + url );
		this.title = title ;
		this.type_id = type_id;
		this.url     = url ;
		this.guide   = guide;
	}
	
	public String getTitle()
	{
		return title ;
	}
	
	public int getType_id()
	{
		return this.type_id ;
	}
	
	public String getUrl()
	{
		return url ;
	}
	
	public List<GuideObject> getGuide()
	{
		return guide ;
	}
	
	public static String getTypeName( int type )
	{
		Log.e("GuideInfoObject", "type" + type );
		// Any type outside 1 to 7 keeps this default, which is the same as the case 1 label.
		String sType = "\u542c\u6e38\u5c0f\u7f16"; //听游小编
		switch( type )
		{
			case 1 :
				sType = "\u542c\u6e38\u5c0f\u7f16";//听游小编
				break;
			case 2 : 
				sType = "\u7a77\u6e38";//"穷游";
				break;
			case 3 : 
				sType = "\u8682\u8702\u7a9d";//"蚂蜂窝";
				break;
			case 4 : 
				sType = "\u7ef4\u57fa\u767e\u79d1";//"维基百科";
				break;
			case 5 : 
				sType = "\u767e\u5ea6\u767e\u79d1";//"百度百科";
				break;
			case 6 : 
				sType = "\u767e\u5ea6";//"百度";
				break;
			case 7 :
				sType = "\u643a\u7a0b";//"携程";
				break;
		}
		return sType ;
	}
	
	
	public static int getTypeFinal( int type )
	{
		Log.e("GuideInfoObject", "type" + type );
		int fType = 1 ;
		// Types above 7 collapse to 1; 0 and negative values come back unchanged, so only the
		// upper bound is enforced.
		if( type > 7 )
		{
			fType = 1 ;
		}
		else
		{
			fType = type ;
		}
		return fType ;
	}	
	
	private final String modeTab = "<li onClick='setTab(1,#*#TabNum)'><img src='../../images/icon10a.png'>#*#tabName</li> " ;
	private final String modeTab_0 = "<li onClick='setTab(1,#*#TabNum)' class='hover' style='border:none'><img src='../../images/icon10a.png'>#*#tabName</li> " ;
	public String getToTabHtml( int index ) 
	{
		String sHTML = new String( modeTab );
		String sHTML_0 = new String( modeTab_0 );
		// Index 0 switches to the template with the hover class and no border, which marks the
		// first tab as selected.
		if( index == 0 )
			sHTML = sHTML_0 ;
		// The tab number goes into the setTab call, so index 2 yields onClick='setTab(1,2)'.
		sHTML = sHTML.replace( "#*#TabNum", "" + index );
		sHTML = sHTML.replace( "#*#tabicon", "" + getTypeFinal( type_id )  );
		sHTML = sHTML.replace( "#*#tabName", getTypeName( type_id ) );
		String tabstyle = "";
		if( index==0 )
			tabstyle = "class='hover' style='border:none'" ;
		sHTML = sHTML.replace( "#*#tabstyle", tabstyle );
		Log.e("getGuideHtmlMode", "getToTabHtml  " + sHTML );
		return sHTML ;
	}
	
	private final String modeSub = "<h1 class='icon14 mt10 pv10'>#*#SubTitle</h1> <p class='tj'>#*#SubContext</p>" ;
	private final String modeHeader = "<dl><dt><span class='icon12a'>#*#Title</span><span class='icon11 icon11b'></span></dt><dd #*#style><div class='mpxxb'><span class='mtr'></span><span class='mbl'></span><span class='mbr'></span>" ;
	public String getToHtml( int index ) 
	{
		StringBuffer sbBuffer = new StringBuffer( );

		
		// 遍历列表
		if( guide != null )
		{
			
			if( index == 0 )
			{
				// The first panel's blockquote carries the 'block' class, while later panels omit
				// it.
				sbBuffer.append( " <blockquote class='block'>"+ "<div class='mpxx'>" );
			}
			else
			{
				sbBuffer.append( " <blockquote>"+ "<div class='mpxx'>" );
			}
			
			for( int i=0 ; i < guide.size() ; i ++ )
			{
				GuideObject gObject = (GuideObject) guide.get( i );
				
				String style = " " ;
				// Within a panel, only the first guide entry's dd gets display:block; the others
				// get a single space where the style goes.
				if( i == 0 )
					style = " style='display:block'" ;
				String sHTMLHeader = new String( modeHeader );
				sHTMLHeader = sHTMLHeader.replace( "#*#Title" , gObject.getName() );
				sHTMLHeader = sHTMLHeader.replace( "#*#style" , style );
				
				sbBuffer.append( sHTMLHeader );
				
				List<Sub> sub = gObject.getSub();
				if( sub != null )
				{
					for( int j=0 ; j < sub.size() ; j ++ )
					{
						String sHTMLSub = new String( modeSub );
						sHTMLSub = sHTMLSub.replace( "#*#SubTitle", ( (Sub) sub.get( j ) ).getTitle( ) );
						
						// Windows line breaks become HTML breaks and one more break is added, so a
						// description 'a\r\nb' renders as 'a<br>b<br>'.
						String desc = ( (Sub) sub.get( j ) ).getDesc().replace( "\r\n", "<br>" ) ;
						desc += "<br>" ;
						sHTMLSub = sHTMLSub.replace( "#*#SubContext", desc );
						sbBuffer.append( sHTMLSub );
					}
				}
				
				
				sbBuffer.append( "</dl>" );
			}
		}

		// Appended even when guide is null, in which case the result is only the closing div and
		// blockquote.
		sbBuffer.append( "</div>" +	"</blockquote>" );
		
		return sbBuffer.toString() ;
	}

}
