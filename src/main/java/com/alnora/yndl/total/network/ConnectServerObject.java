/*
 * Builds request URLs for the server's "tour/" endpoints and runs them over HttpURLConnection.
 * Each outcome comes back as an IOStatusObject carrying a status and the raw response body. Most
 * public methods format a path with query parameters and hand it to common. common prepends
 * BASE_URL unless told not to, can answer from the DataDownTool URL cache, and otherwise performs
 * a GET whose 200 body is written back to that cache. Two private POST helpers send a form string
 * or one multipart file part, and getTopPictures runs its own uncached GET. Status is set the same
 * way throughout: 111 when a body was obtained, 333 for a non-200 reply and 222 when an exception
 * was caught.
 */
package com.alnora.yndl.total.network;

import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.utils.DebugTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.NetWorkTools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

//从服务器上联网读取数据的方法

public class ConnectServerObject {
    /**
     * Read once when the class initializes, because it is static final, so a different value later
     * returned by NetWorkTools.getBaseUrl does not reach this class.
     */
    public static final String BASE_URL = NetWorkTools.getBaseUrl();
    /**
     * Only builds a string and makes no request; for example tourId 12 and tourType 3 give
     * BASE_URL + "tour/share?id=12&type=3".
     */
    public static String getShareURL(int tourId,int tourType){
        return BASE_URL + "tour/share?id="+tourId+"&type="+tourType;
    }
    /**
     * Milliseconds: 20 * 1000 = 20000, so both the connect and the read on every connection opened
     * here give up after 20 seconds.
     */
    public static final int ConnectTimeout = 20 * 1000;
    public static final int ReadTimeout = 20 * 1000;

    /**
     * Drains the stream in 1024-byte chunks until read returns -1, then decodes all bytes at once
     * with the platform default charset, so a multi-byte character split across two chunks is
     * still decoded whole. An empty stream yields "". Both the buffer and the given stream are
     * closed here.
     */
    public static String readInputStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            arrayOutputStream.write(buffer, 0, len);
        }
        arrayOutputStream.close();
        inputStream.close();
        byte[] data = arrayOutputStream.toByteArray();
        return new String(data);
    }
 
    /**
     * Shorthand that always prefixes BASE_URL; only the caching choice is left to the caller.
     */
    public IOStatusObject common(String strUrl, boolean use_cache){
    	return common(strUrl, true, use_cache);
    }

    /**
     * Blocking GET with optional cache. The result is status 111 with the body from cache or
     * network, 333 for any response other than 200, or 222 when anything throws. The connection is
     * released in finally on every path that opened one.
     */
    public IOStatusObject common(String strUrl, boolean use_base_url,boolean use_cache){

        IOStatusObject ioStatusObject = new IOStatusObject();
        DebugTool.setStartTime("IOStatusObject common start");
        HttpURLConnection httpURLConnection = null;

        try {
            // With use_base_url false, strUrl must already be a complete URL, as downloadInfo
            // supplies.
            if(use_base_url)
                ioStatusObject.url = BASE_URL+strUrl;
            else
                ioStatusObject.url = strUrl;
            // Logs only the part before the first "?", keeping query values out of the log file.
            // The regex needs "\\?" because a bare ? is a quantifier. "B/tour/x?id=3" logs as
            // "B/tour/x", and a URL with no "?" is logged whole.
            MyApp.saveLog("****rmHome ioStatusObject.url="+ioStatusObject.url.split("\\?")[0], "FenceTool.log");
            // The lookup key is the full URL, query included, so each page or parameter set has
            // its own entry. The lookup runs even when use_cache is false, but its result is then
            // ignored.
            String str = DataDownTool.getUrlCache(ioStatusObject.url);
            // Returning here still runs finally, but no connection has been opened yet, so nothing
            // is disconnected.
            if ((str != null) && (use_cache)) {
                ioStatusObject.setStatus(111);
                ioStatusObject.setRaw(str);
                return ioStatusObject;
            }
            URL url = new URL(ioStatusObject.url);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(ConnectTimeout);
            httpURLConnection.setReadTimeout(ReadTimeout);
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            // 获取返回码
            int responseCode = httpURLConnection.getResponseCode();
            DebugTool.setStartTime("IOStatusObject common httpURLConnection.getResponseCode() called");
            // Only exactly 200 counts as success; any other code, including other 2xx codes such
            // as 204, is reported as 333 with no body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                String raw = readInputStream(inputStream);
                inputStream.close();
                ioStatusObject.setStatus(111);
                ioStatusObject.setRaw(raw);
                // Saved even when use_cache was false, so a fresh fetch refreshes the entry that
                // later cached calls for the same URL will read.
                DataDownTool.saveUrlCache(ioStatusObject.url, raw);
                MyApp.saveLog("****从网络读取："+"raw length = " + raw.length(),"FenceTool.log");
            } else {
                ioStatusObject.setStatus(333);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } catch (IOException e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } catch (Exception e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } finally {
            // Frees the connection after success, a non-200 reply or an exception; it is still
            // null after the cache hit or a failed URL parse.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return ioStatusObject;
    }

    /**
     * The multipart delimiter used in the Content-Type header and in the body lines; multipart
     * parsing needs this sequence to be absent from the uploaded file bytes.
     */
    private static final String BOUNDARY = "1817Zx2asxYalYwS29nFSULO85Nq-PfSCSl";
    /**
     *
     * 可能会有异常 导致http失败 用finnal
     * @param strUrl
     * @param file
     * @return
     */
    private IOStatusObject commonFilePost(String strUrl, File file) {

        // Uploads one file as a multipart/form-data part named "data". The part is labeled
        // image/jpeg whatever the file holds. The body is "--BOUNDARY", the part headers, a blank
        // line, the file bytes, then "--BOUNDARY--". The response body is neither read from nor
        // written to the URL cache.
        IOStatusObject ioStatusObject = new IOStatusObject();
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(BASE_URL + strUrl);
            Log.e("test", url.toString());
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(ConnectTimeout);
            httpURLConnection.setReadTimeout(ReadTimeout);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // The boundary named here must match the one written in the body lines below, or the
            // server cannot split the parts.
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream outputSteam = httpURLConnection.getOutputStream();
            DataOutputStream request = new DataOutputStream(outputSteam);


            StringBuilder builder = new StringBuilder();
            builder.append("--" + BOUNDARY + "\r\n");
            // The file name is URL-encoded as UTF-8, so spaces and quotes are escaped before
            // entering the quoted header; "my photo.jpg" is sent as "my+photo.jpg".
            builder.append("Content-Disposition: form-data; name=\"data\"; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8") + "\"\r\n");
            builder.append("Content-Type: image/jpeg\r\n");
            builder.append("\r\n");
            // writeBytes keeps only the low byte of each char, which is enough here because the
            // boundary and the encoded file name are plain ASCII.
            request.writeBytes(builder.toString());
            // The whole file is read into memory by getBytes before any of it is written.
            request.write(getBytes(file));

            request.writeBytes("\r\n");
            // The trailing "--" after the boundary is the multipart closing delimiter that ends
            // the body.
            request.writeBytes("--" + BOUNDARY + "--" + "\r\n"); // 数据结束标志
            request.writeBytes("\r\n");
            // 获取返回码
            int responseCode = httpURLConnection.getResponseCode();
            Log.e("responseCode", responseCode+"");
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                String raw = readInputStream(inputStream);
                Log.e("test", raw+"");
                inputStream.close();
                ioStatusObject.setStatus(111);
                ioStatusObject.setRaw(raw);
            } else {
                ioStatusObject.setStatus(333);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } catch (IOException e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } catch (Exception e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return ioStatusObject;
    }

    /**
     * Posts content as the raw request body with no Content-Type set here, encoding it with the
     * platform default charset. Statuses are set as in common, and the cache is not used.
     */
    private IOStatusObject commonPost(String strUrl, String content) {

        IOStatusObject ioStatusObject = new IOStatusObject();
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(BASE_URL + strUrl);
            Log.e("test", url.toString());
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(ConnectTimeout);
            httpURLConnection.setReadTimeout(ReadTimeout);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);

            OutputStream outputSteam = httpURLConnection.getOutputStream();
            // The body is written first because getOutputStream has already opened the connection;
            // connect on an already connected HttpURLConnection has no further effect.
            outputSteam.write(content.getBytes());
            httpURLConnection.connect();
            // 获取返回码
            int responseCode = httpURLConnection.getResponseCode();
            Log.e("responseCode", responseCode+"");
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                String raw = readInputStream(inputStream);
                Log.e("test", raw+"");
                inputStream.close();
                ioStatusObject.setStatus(111);
                ioStatusObject.setRaw(raw);
            } else {
                ioStatusObject.setStatus(333);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } catch (IOException e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } catch (Exception e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return ioStatusObject;
    }

    /**
     * Copies the whole file into a byte array in 1024-byte chunks; a missing or unreadable file
     * throws, and the caller's catch turns that into status 222.
     */
    private byte[] getBytes(File file) throws Exception{
        FileInputStream stream = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = stream.read(b)) != -1) {
            out.write(b, 0, n);
        }
        stream.close();
        return out.toByteArray();
    }

    /**
     * 获取更新包信息
     */
    public IOStatusObject downloadInfo(int versionType,int length){

    	// The URL template comes from NetWorkTools and String.format fills its placeholders with
    	// versionType and then length. The result is a complete URL, so the base URL is skipped,
    	// and the cache is bypassed so update information is always fetched fresh.
    	String url = NetWorkTools.getDownloadServerUrl();
    	url = String.format(url, versionType,length);
        Log.e("zhouxi","test:"+url);
    	return common(url, false,false);
    }


    /**
     * 推荐美景
     * @return
     */
    public IOStatusObject rmHome(int month,String city,String lat,String lng,boolean use_cache) {
    	// Nulls become "" so the query reads "name=&lat=&lng=" instead of the text "null", and so
    	// URLEncoder.encode is never handed a null city.
    	if (city==null)
    		city="";
    	if (lat==null)
    		lat="";
    	if (lng==null)
    		lng="";
    	//偏移了之后走重新定位
    	if (Math.abs(DefinitionAdv.getLocationShiftLat())>0.01){
    		city=DefinitionAdv.getCityString();
    		lat=""+DefinitionAdv.getDShiftLat();
    		lng=""+DefinitionAdv.getDShiftLng();
    	}
    	// Only the city is URL-encoded, using the platform default charset; lat and lng are
    	// inserted as strings. month 5 with all-empty strings gives
    	// "tour/RmHome?month=5&name=&lat=&lng=".
    	String strUrl = String.format("tour/RmHome?month=%d&name=%s&lat=%s&lng=%s",month,java.net.URLEncoder.encode(city) ,lat,lng);
        Log.e("FenceTool","****rmHome "+strUrl);
        MyApp.saveLog("****rmHome "+strUrl,"FenceTool.log");
    	return common(strUrl, use_cache);
    }

    /**
     * 目的地
     * @param type
     * @param page
     * @return
     */
    public IOStatusObject destination(int type, int page) {
        // Caching is enabled, so a previously stored body for the same type and page is returned
        // without a request.
        final String strUrl = String.format("tour/destination?id=%d&page=%d", type, page);
        return common(strUrl, true);
    }
    /**
     * 获取评论列表
     * @param cityId
     * @param typeId
     * @param page
     * @return
     */
    public IOStatusObject commentList(int cityId, int typeId, int page) {
        // Never served from cache, so every call refetches and overwrites the stored entry for
        // this URL.
        final String strUrl = String.format("tour/commentlist?&id=%d&type=%d&page=%d", cityId, typeId, page);
        return common(strUrl, false);
    }
    /**
     * 评论
     * @param commentId
     * @param commentType
     * @param tunrType 用户类型
     * @param username
     * @param password
     * @param remark
     * @return
     */
    public IOStatusObject comment(int commentId, int commentType, int tunrType, String username, String password, String remark) {
        // Only the remark is URL-encoded before being placed in a form-style string. That string
        // is sent as a POST body through commonPost, so nothing is cached. For example id 4, types
        // 1 and 2 and remark "hi" give "id=4&o_type=1&u_type=2&name=...&pw=...&comment=hi".
        final String uTF8remark = URLEncoder.encode(remark);
        final String strUrl = "tour/comment";
        final String content = String.format("id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&comment=%s", commentId, commentType, tunrType, username, password, uTF8remark);
        return commonPost(strUrl, content);
    }

    /**
     *
     * @param phone
     * @param zone
     * @param pw 密码
     * @param code
     * @return
     */
    public IOStatusObject resetPw(String phone, String zone, String pw, String code){
        // All four values go into the GET query through %s; a null argument appears as the text
        // "null".
        final String strUrl =  String.format("tour/reset_pw?phone=%s&zone=%s&pw=%s&code=%s", phone, zone, pw, code);
        return common(strUrl, false);
    }

    /**
     * 验证安全码 是否合法
     * @param phone
     * @param zone
     * @param key
     * @param code
     * @return
     */
    public IOStatusObject smsVervify(String phone, String zone, String key, String code){
        // Same shape as resetPw but carries a key instead of a password; the cache is never
        // consulted.
        final String strUrl =  String.format("tour/sms_vervify?phone=%s&zone=%s&key=%s&code=%s", phone, zone, key, code);
        return common(strUrl, false);
    }

    /**
     * 查询订单信息
     *
     * @return
     */
    public IOStatusObject getOrderInfo(String packageName, String sn) {
        String strUrl ;
        // A null, empty or whitespace-only sn drops the code parameter entirely; sn "  " yields
        // just "tour/getOrderInfo?packagename=<name>".
        if (sn == null || sn.trim().equals("")) {
            strUrl = String.format("tour/getOrderInfo?packagename=%s", packageName);

        } else {
            strUrl = String.format("tour/getOrderInfo?packagename=%s&code=%s", packageName, sn);
        }
        Log.e("getOrderInfo", "getOrderInfo params=" + strUrl);
        return common(strUrl, false);
    }

    /**
     * 获取产品分组信息
     *
     * @return
     */
    public IOStatusObject getOrderInfoGroup(String group, String code, String umengCode,String phone,String pacName,String verifyKey) {
        String strUrl ;
        // A null or blank code is sent as "code=" rather than "code=null". The other arguments are
        // not normalized, so a null among them is formatted as the text "null".
        if (code == null || code.trim().equals("")) {
            code = "";
        }
        strUrl = String.format("tour/getOrderInfoGroup?group=%s&code=%s&umengcode=%s&phone=%s&packname=%s&verifykey=%s", group, code, umengCode,phone,pacName,verifyKey);
        Log.e("getOrderInfo", "getOrderInfoGroup params=" + strUrl);
        return common(strUrl, false);
    }

    /**
     * 用验证码登录用户账号
     * @param phone
     * @param zone
     * @param key
     * @param code
     * @param packageName
     * @param pw 密码
     * @return
     */
    public IOStatusObject verifyUserAcct(String phone, String zone, String key,String code,String packageName,String pw){
        // Passes the query through common with caching off, so each login attempt reaches the
        // server.
        final String strUrl = String.format("tour/userLoginByCodeV2?phone=%s&zone=%s&key=%s&code=%s&packagename=%s&pw=%s", phone, zone, key,code,packageName,pw);
        Log.e("getOrderInfo", "getOrderInfo params=" + strUrl);
        return common(strUrl, false);
    }

    /**
     * 折扣查询
     * @param code
     * @return
     */
    public IOStatusObject discountInfo(String code) {
        // The code is inserted unencoded into the query, and the cache is never consulted.
        String strUrl = String.format("tour/discountInfo?code=%s", code);
        Log.e("getOrderInfo", "discountInfo params=" + strUrl);
        return common(strUrl, false);
    }

    /**
     * 订单验证
     *
     * @param phone
     * @param prodName
     * @param prodPackName
     * @param orderString
     * @param verifykey18
     * @param activateOnce 为空时使用 "yes"
     * @param discountCodeForPost 为空时不附加折扣码
     * @return
     */
    public IOStatusObject getOrderVerify(String phone, String prodName, String prodPackName, String orderString, String
                                         verifykey18, String activateOnce, String discountCodeForPost) {
        // activateOnce and discountCodeForPost must be non-null because equals is called on them.
        // An empty activateOnce is sent as "yes"; any other value is sent unchanged.
        final String oneSuffix;
        if (activateOnce.equals("")){
            oneSuffix="yes";
        }else{
            oneSuffix = activateOnce;
        }
        MyApp.saveLog("getOrderVerify productname="+ prodName, "getOrderInfo.log");
        String strUrl;
        // The discountcode parameter is appended only when a non-empty code is given; otherwise
        // the URL ends at activateonce.
        if (discountCodeForPost.equals("")) {
             strUrl = String.format("tour/orderVerifyV2?phone=%s&productname=%s&packname=%s&orderstring=%s&verifykey=%s&activateonce=%s", phone, prodName, prodPackName, orderString, verifykey18, oneSuffix);
        } else {
             strUrl = String.format("tour/orderVerifyV2?phone=%s&productname=%s&packname=%s&orderstring=%s&verifykey=%s&activateonce=%s&discountcode=%s", phone, prodName, prodPackName, orderString, verifykey18, oneSuffix, discountCodeForPost);
        }
        // The full query, with all its values, is written to getOrderInfo.log as well as logcat.
        MyApp.saveLog("getOrderVerify params=" + strUrl, "getOrderInfo.log");
        Log.e("getOrderInfo", "getOrderVerify params=" + strUrl);
        return common(strUrl, false);
    }

    /**
     * 验证 code 是否可用
     *
     * @param code
     * @param packName
     * @param verireyKey18
     * @return
     */
    public IOStatusObject getCodeVerify(String code, String packName, String verireyKey18) {
        // Always fetched fresh; the cache entry for this URL is overwritten on a 200 reply.
        final String strUrl = String.format("tour/codeVerifyV2?code=%s&packname=%s&verifykey=%s", code, packName, verireyKey18);
        Log.e("getOrderInfo", "getCodeVerify params=" + strUrl);
        return common(strUrl, false);
    }

    /**
     * 提交音频使用记录
     *
     * @param packName
     * @param verify18
     * @param audioUseInfo
     * @return
     */
    public IOStatusObject updateAudioPlayEvent(String packName, String verify18, String audioUseInfo) {
        // audioUseInfo travels as the cachedmd5s query parameter, inserted as given.
        final String strUrl = String.format("tour/audioPlayEvent?packname=%s&verifykey=%s&cachedmd5s=%s", packName, verify18, audioUseInfo);
        Log.e("getOrderInfo", "updateAudioPlayEvent params=" + strUrl);
        return common(strUrl, false);
    }

    /**
     * 获取用户码
     *
     * @param phone
     * @param packName
     * @param pw
     * @return
     */

    public IOStatusObject getUserCode(String phone, String packName, String pw) {
        // Caching is off, so the returned body always comes from the current server reply or the
        // status reports failure.
        final String strUrl = String.format("tour/getUserCodeV2?phone=%s&packname=%s&pw=%s", phone, packName, pw);
        Log.e("getOrderInfo", "getUserCode params=" + strUrl);
        return common(strUrl, false);
    }

    /**
     * 激活码验证
     *
     * @param packName
     * @param verifyKey
     * @param period
     * @param audioUseInfo 为空时不附加
     * @return
     */
    public IOStatusObject activateVerify(String packName, String verifyKey, String period, String audioUseInfo) {
        String strUrl ;
        // audioUseInfo must be non-null; an empty string omits cachedmd5s, and any other value is
        // appended as that parameter.
        if(audioUseInfo.equals("")) {
            strUrl = String.format("tour/activateVerifyV2?verifykey=%s&packname=%s&period=%s", verifyKey, packName, period);
        }else {
            strUrl = String.format("tour/activateVerifyV2?verifykey=%s&packname=%s&period=%s&cachedmd5s=%s", verifyKey, packName, period, audioUseInfo);
        }
        MyApp.Loge("getOrderInfo", "activateVerify params=" + strUrl);
        return common(strUrl, false);
    }

    /**
     * 添加 Google 订单
     * @param packName
     * @param verify
     * @return
     */
    public IOStatusObject addGoogleOrder(String packName, String verify) {
        // In the query the verify value comes first as verifykey and packName second as packname,
        // the reverse of the parameter order.
        String strUrl = String.format("tour/addGoogleOrder?verifykey=%s&packname=%s", verify, packName);
        MyApp.Loge("getOrderInfo", "addGoogleOrder params=" + strUrl);
        return common(strUrl, false);
    }

    public IOStatusObject testReset(String verify, String phone, String resetType) {
        // resetType is sent as the "type" parameter; always fetched without cache.
        final String strUrl = String.format("tour/testReset?verifykey=%s&phone=%s&type=%s", verify, phone, resetType);
        Log.e("getOrderInfo", "testReset params=" + strUrl);
        return common(strUrl, false);
    }



    /**
     * 收藏一个路线
     * @param userId
     * @param userPsw
     * @return
     */
    public IOStatusObject collectRouteLine(int id, int type, String userId, String userPsw) {
        // Fixes ioType at 7 and delegates to addCollect, which in turn calls collect with action
        // 1.
        return addCollect(id, 7, type, userId, userPsw);
    }

    /**
     * 删除一个收藏的路线
     * @param userId
     * @param userPsw
     * @return
     */
    public IOStatusObject removeCollectRouteLine(int id, int type, String userId, String userPsw){
        // Same fixed ioType 7 as collectRouteLine, but routed through removeCollect so the request
        // carries action 0.
        return removeCollect(id, 7, type, userId, userPsw);
    }

    /**
     * 收藏或取消收藏
     * @param id
     * @param ioType
     * @param type
     * @param userId
     * @param userPsw
     * @param isAdd 1 收藏 0 取消
     * @return
     */
    private IOStatusObject collect(int id, int ioType, int type, String userId, String userPsw, int isAdd) {
        MyApp.saveLog("collect param="+ "tour/collect?id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&action=%d", "collect.log");
        // isAdd becomes the action parameter; addCollect passes 1 and removeCollect passes 0.
        final String strUrl = String.format("tour/collect?id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&action=%d", id, ioType, type, userId, userPsw, isAdd);
        return common(strUrl, false);
    }
    /**
     * Public entry for adding; fixes isAdd to 1.
     */
    public IOStatusObject addCollect(int id, int ioType, int type, String userId, String userPsw) {

        return collect(id, ioType, type, userId, userPsw, 1);
    }

    /**
     * Public entry for removing; fixes isAdd to 0.
     */
    public IOStatusObject removeCollect(int id, int ioType, int type, String userId, String userPsw) {

        return collect(id, ioType, type, userId, userPsw, 0);
    }


    /**
     * 头像上传
     * @param type
     * @param phone
     * @param password
     * @param file
     * @return
     */
    public IOStatusObject head_upload(int type, String phone, String password, File file) {
        // Credentials and user type ride in the query string while the image travels as the
        // multipart body built by commonFilePost.
        return commonFilePost(String.format("tour/head_upload?u_type=%d&name=%s&pw=%s", type, phone, password), file);
    }
    /**
     * 下载收藏列表
     * @param type
     * @param phone
     * @param password
     * @return
     */
    public IOStatusObject getCollectList(int type, String phone, String password) {
        // Always refetched, so a list changed by addCollect or removeCollect is seen on the next
        // call.
        return common(String.format("tour/collectlist?u_type=%d&name=%s&pw=%s", type, phone, password), false);
    }

    /**
     * 更改昵称
     * @param type
     * @param phone
     * @param password
     * @param newAlias
     * @return
     */
    public IOStatusObject modifyAlias(int type, String phone, String password, String newAlias) {
        // The alias is encoded as UTF-8 before being put in the URL. UTF-8 support is required of
        // every Java platform, so the catch is not expected to run; if it did, the alias would be
        // sent unencoded.
        try {
            newAlias = java.net.URLEncoder.encode(newAlias, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Passing null for device, address, email and head makes modifyUserInfo leave those
        // parameters out.
        return modifyUserInfo(type, phone, password, null, newAlias, null, null, null);
    }

    /**
     * 修改
     * @param type
     * @param username
     * @param password
     * @param device
     * @param alias
     * @param address
     * @param email
     * @param head
     * @return
     */
    public IOStatusObject modifyUserInfo(int type, String username, String password, String device, String alias,
                                         String address, String email, String head) {
        // Returns null, not an IOStatusObject with a status, when either credential is null, so
        // callers must check for null before reading the status.
        if (username == null || password == null) {
            return null;
        }
        // Optional fields are appended only when non-null, and values are not encoded here, which
        // is why modifyAlias encodes first. type 1, name "a", pw "b" and alias "x" give
        // "tour/user?type=1&name=a&pw=b&alias=x".
        final StringBuilder stringBuilder = new StringBuilder("tour/user?");
        stringBuilder.append("type=" + type);
        stringBuilder.append("&name=" + username);
        stringBuilder.append("&pw=" + password);
        if (device != null) {
            stringBuilder.append("&device=" + device);
        }
        if (alias != null) {
            stringBuilder.append("&alias=" + alias);
        }
        if (address != null) {
            stringBuilder.append("&address=" + address);
        }
        if (email != null) {
            stringBuilder.append("&email=" + email);
        }
        if (head != null) {
            stringBuilder.append("&head=" + head);
        }
        return common(stringBuilder.toString(), false);
    }

    /**
     * 用手机进行登出
     * @param phone
     * @param password
     * @param device
     * @return
     */
    public IOStatusObject useMobileLogout(String phone, String password, String device) {
        // Fixes the account type at 1 and delegates to logout.
        return logout(1, phone, password, device);
    }

    /**
     * 登出
     * @param type
     * @param phone
     * @param pw
     * @param device
     * @return
     */
    public IOStatusObject logout(int type, String phone, String pw, String device) {
        // Uses the same endpoint as login; status=0 here versus status=1 in login selects the
        // action.
        final String strUrl = String.format("tour/login?type=%d&name=%s&pw=%s&device=%s&status=0", type, phone, pw, device);
        return common(strUrl, false);
    }
    /**
     * 检测服务器数据库
     * @return
     */
    public IOStatusObject serverCheck() {
        // Plain GET of a fixed path with caching off, so the answer reflects the server at call
        // time.
        return common("tour/verifyDb", false);
    }

    /**
     * 方便调用
     * @param phone
     * @param password
     * @param device
     * @return
     */
    public IOStatusObject useMobileLogin(String phone, String password, String device) {
        // Fixes the account type at 1 and delegates to login.
        return login(1, phone, password, device);
    }
    /**
     *
     * @param type
     * @param phone
     * @param password
     * @return
     */
    public IOStatusObject login(int type, String phone, String password, String device) {
        // status=1 distinguishes this from logout on the shared tour/login endpoint.
        return common(String.format("tour/login?type=%d&name=%s&pw=%s&device=%s&status=1", type, phone, password, device),
                false);
    }
    /**
     *
     * @param zone
     * @param phone
     * @return
     */
    public IOStatusObject verifyPhone(String zone, String phone) {
        // The zone and phone are inserted unencoded into the query; caching is off.
        return common(String.format("tour/verify?zone=%s&phone=%s", zone, phone), false);
    }

    /**
     * 主景点类应用时附加的参数
     * @return
     */
    public String getMoreInfo() {
        // Returns "" unless the current app type is 1. In that case it returns a fragment starting
        // with "&" that must follow an existing query; scene id 5 and type 2 give
        // "&p_id=5&p_type=2".
        String moreInfo = "";
        if (GlobalParam.getCurrentAppType() == 1) {
            moreInfo = "&p_id=" + GlobalParam.getInstance().getAppMainSceneId()
                    + "&p_type=" + GlobalParam.getInstance().getAppMainSceneType();
        }
        return moreInfo;
    }
    /**
     * 注册
     * @param phone
     * @param zone
     * @param pw
     * @param device
     * @param key
     * @param code
     * @return
     */
    public IOStatusObject register(String phone, String zone, String pw, String device, String key, String code) {
        // Every registration field goes in the GET query, and caching is off, so each call reaches
        // the server.
        final String strURL = String.format("tour/register?phone=%s&zone=%s&pw=%s&device=%s&key=%s&code=%s", phone, zone, pw, device, key, code);
        return common(strURL, false);
    }


    /**
     * 首页数据
     *
     * @return
     */
    public IOStatusObject getIndexRecommendCitys() {
        // Cached: a stored body for "tour/city" is returned without a request.
        return common("tour/city", true);
    }

    /**
     * 首页数据
     *
     * @return
     */
    public IOStatusObject getIndexRecommendScenes() {
        // Cached like getIndexRecommendCitys, under the key BASE_URL + "tour/scene".
        return common("tour/scene", true);
    }

    /**
     * 首页数据 带页面
     *
     * @param page
     * @return
     */
    public IOStatusObject getIndexRecommendScenesWithPage(int page) {
        // The page number makes a separate URL, and this call never reads the cache.
        return common("tour/scene?page=" + page, false);
    }

    /**
     * @param id
     * @return
     */
    public IOStatusObject getIndexRecommendScenes(int id) {
        // Never served from cache.
        return common("tour/scene?id=" + id, false);
    }

    /**
     * 首页数据
     *
     * @return
     */
    public IOStatusObject getIndexRecommendThemes() {

        // Never served from cache, although a successful reply is still stored by common.
        return common("tour/rm_subject_list", false);
    }

    /**
     * 获得推荐月份的城市数据
     *
     * @param page
     * @param month
     * @return
     */
    public IOStatusObject getRecommendMonthCitys(int page, int month) {
        // page 2 and month 7 give "tour/rm_month_city?page=2&month=7"; always fetched fresh.
        return common("tour/rm_month_city?page=" + page + "&month=" + month, false);
    }


    /**
     * 首页图片
     * @return
     */
    public IOStatusObject getTopPictures() {
        // Repeats common's GET flow for "tour/home" but neither reads nor writes the URL cache and
        // writes nothing to the log file. Statuses are set in the same way: 111, 333 or 222.
        IOStatusObject ioStatusObject = new IOStatusObject();
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(BASE_URL + "tour/home");
            Log.e("test", url.toString());
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(ConnectTimeout);
            httpURLConnection.setReadTimeout(ReadTimeout);
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            // 获取返回码
            int responseCode = httpURLConnection.getResponseCode();
            Log.e("responseCode", responseCode + "");
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                String raw = readInputStream(inputStream);
                inputStream.close();
                ioStatusObject.setStatus(111);
                ioStatusObject.setRaw(raw);
            } else {
                ioStatusObject.setStatus(333);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } catch (IOException e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } catch (Exception e) {
            e.printStackTrace();
            ioStatusObject.setStatus(222);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return ioStatusObject;

    }

    /**
     * 搜索结果
     *
     * @param query
     * @param num
     * @return
     */
    public IOStatusObject search(String query, Integer num) {
        // The query is URL-encoded with the default charset, then getMoreInfo's fragment is
        // appended and num is added only when non-null. "a b" with num 20 and an app type other
        // than 1 gives "tour/search?name=a+b&num=20".
        String strURL = "tour/search?name=" + URLEncoder.encode(query) + getMoreInfo();
        if (num != null) {
            strURL += "&num=" + num;
        }
        Log.e("searchurl", "params=" + strURL);
        return common(strURL, true);
    }

    /**
     * 搜索结果
     *
     * @param query
     * @return
     */
    public IOStatusObject search(String query) {
        // Passes a null num, so no num parameter is added.
        return search(query, null);
    }

    /**
     * 返回路线信息
     *
     * @param page
     * @return
     */
    public IOStatusObject getRouteLine(int page) {
        // A null placeType leaves out the place parameter.
        return getRouteLine(page, null);
    }

    /**
     * 返回id为Id的路线信息
     *
     * @param Id 后台的id
     * @return
     */
    public IOStatusObject getRouteLineUseId(int Id) {
        // Fetches one route by id, bypassing the cache.
        return common("tour/RouteLine?id=" + Id, false);
    }

    /**
     * 获取推荐路线
     *
     * @param page
     * @param placeType
     * @return
     */
    public IOStatusObject getRouteLine(int page, Integer placeType) {
        // page 2 and placeType 3 give "tour/RouteLine?page=2&place=3"; without placeType only the
        // page is sent. The result may come from cache.
        String strURL = "tour/RouteLine?page=" + page;
        if (placeType != null) {
            strURL += "&place=" + placeType;
        }
        return common(strURL, true);
    }

    /**
     * 根据国家获取路线
     *
     * @param placeId 国家id
     * @return
     */
    public IOStatusObject getRouteLineUsePID(int placeId) {
        // May be answered from cache under the full URL that includes the pid.
        return common("tour/RouteLine?pid=" + placeId, true);
    }

    /**
     * 路线参数
     *
     * @return
     */
    public IOStatusObject getLineParam(String params) {
        // params is inserted unchanged as the id value, so any separators inside it become part of
        // the query.
        return common("tour/LineParam?id=" + params, true);
    }

    /**
     * 获取城市信息
     *
     * @param place
     * @return
     */
    public IOStatusObject getCity(int place) {
        // Defaults to page 1.
        return getCity(place, 1);
    }

    /**
     * 获取城市信息
     *
     * @param place
     * @param page 页码
     * @return
     */
    public IOStatusObject getCity(int place, int page) {
        // Cached per place and page pair, since each pair forms a distinct cache key.
        return common("tour/city?place=" + place + "&page=" + page, true);
    }

    /**
     * 按主题获取推荐城市
     *
     * @param themeId
     * @param page
     * @return
     */
    public IOStatusObject getRecommendCityUseThemeID(int themeId, int page) {
        // Note that the query order is page then type, with themeId sent as "type".
        return common("tour/rm_subject_city?page=" + page + "&type=" + themeId, true);
    }

    /**
     * @param cityId
     * @return
     */
    public IOStatusObject getCityInfoUseID(int cityId) {
        // May be answered from cache.
        return common("tour/city_info?id=" + cityId, true);
    }

    /**
     * @param sceneId
     * @return
     */
    public IOStatusObject getSceneInfoUseID(int sceneId) {
        // Always fetched fresh.
        return common("tour/scene?s_id=" + sceneId, false);
    }

    /**
     * @param id
     * @param type
     * @return
     */
    public IOStatusObject addBeen(int id, int type) {
        // Always sent to the server, since caching is off.
        return common(String.format("tour/addBeen?id=%d&type=%d", id, type), false);
    }

    /**
     * @param use_cache
     * @return
     */
    public IOStatusObject audiodowninfo(boolean use_cache) {
        // For app types other than 2 the path needs the main tour data. If that data is null,
        // strHttp stays "" and common requests BASE_URL itself. Otherwise id 8 and type 1 give
        // "tour/audiodowninfo?id=8&type=1", with %1$d and %2$d selecting the arguments by
        // position.
        ITourData tourData = null;
        String strHttp = "";
        if (GlobalParam.getCurrentAppType() != 2) {
            tourData = MyApp.getInstance().getMainTourData("audiodowninfo");
            if (tourData != null) {
                strHttp = String.format("tour/audiodowninfo?id=%1$d&type=%2$d", tourData.getId(), tourData.getTourType());
            }
            Log.e("zhouxi", "what:what:" + strHttp);
        } else {
            strHttp = "tour/audiodowninfo";
        }
        return common(strHttp, use_cache);
    }

    /**
     * @param id
     * @param type
     * @return
     */
    public IOStatusObject GetCityTrueVoice(int id, int type) {
        // Passes use_base_url and use_cache explicitly as true, the same as the two-argument
        // common with caching on.
        return common(String.format("tour/viocedowninfo?id=%1$d&type=%2$d", id, type), true, true);
    }

    /**
     * @return
     */
    public IOStatusObject GetVoiceList() {
        // Cached fetch of a fixed path; a stored body is returned without a request.
        return common("tour/voicelist", true, true);
    }


}
