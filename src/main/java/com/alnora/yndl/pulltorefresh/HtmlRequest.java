/*
 * Fetches a web page as text over HTTP and offers a case-insensitive regex helper. getPage sends a
 * fixed browser user-agent plus optional referer and cookie headers and reads the whole body as
 * UTF-8. It returns null rather than throwing when anything fails or the body is empty. regMatch
 * only builds the Matcher, so callers still run find or matches on it.
 */
package com.alnora.yndl.pulltorefresh;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlRequest 
{

	/*
	 * 获取html
	 * 输出为String类型的html的全部信息
	 * 
	 * */
	public static String getPage(String strUri, String refer, String cookie)
    {

        HttpURLConnection conn = null;
        StringBuffer html = new StringBuffer(); 
        try
        {
            URL url = new URL(strUri);
            conn = (HttpURLConnection) url.openConnection();
            if (refer != null) {
                conn.setRequestProperty("referer", refer);
            }

            conn.setRequestProperty(
                    "user-agent",
                    "Mozilla/6.0 (Windows NT 6.1; WOW64; rv:21.0) Gecko/20110101 Firefox/22.0");

            // The cookie header is sent only when text remains after every "cookie:" substring is
            // removed, so a bare "cookie:" sends nothing.
            if (cookie != null && !cookie.isEmpty() && cookie.replaceAll("cookie:", "") != null && !cookie.replaceAll("cookie:", "").isEmpty())
            {
                conn.setRequestProperty("cookie", cookie);
            }
            

            conn.setDoOutput(false);
            BufferedReader bReader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "utf-8"));
            
            String strTmp = null;
            // Each line gets CRLF appended, the last one included, so a body "a\nb" comes back as
            // "a\r\nb\r\n".
            while ((strTmp = bReader.readLine()) != null)
            {
                html.append(strTmp).append("\r\n");
            }
            bReader.close();
            conn.disconnect();
        } catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("获取HTMl失败!");
            return null;
        }finally
        {
        	if (conn != null) {
        		conn.disconnect();
			}
        }
        if (html.length() <= 0)
        {
            return null;
        } else
        {
            return html.toString();
        }
    }
	/*
	 * 正则表达式
	 * 输出为Matcher类型的
	 * */
	public static Matcher regMatch(String strContent, String strRegex)
	{
        // A malformed strRegex makes Pattern.compile throw here, and the pattern is compiled again
        // on every call.
        Pattern pattern=Pattern.compile(strRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher=pattern.matcher(strContent);
		return matcher;
	}

}
