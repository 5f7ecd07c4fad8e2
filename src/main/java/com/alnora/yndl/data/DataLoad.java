/*
 * Loads tour data for regions, countries, routes, cities, scenes, spots and guides from files that
 * are passed through XMEnDecrypt.XMDecrypt, and registers the resulting models in TourDataTool's
 * shared caches. Most loaders follow one pattern: check that the file exists, parse it with a DOM
 * DocumentBuilder, and copy child elements or attributes onto fields through getIntVal,
 * getDoubleVal and stringFilter. They then attach children, complex lists, routes, calibration
 * overrides and cached zoom levels. startDataLoad decides, per object type and data kind, whether
 * data is already in TourDataTool.allSpotCacheList or can be built from local files, and returns
 * false when it cannot. Loaders read state left by earlier ones, such as the SubObject registered
 * for a tour id and the zoom held in MapZoomCache, and they update FenceTool and
 * GlobalParam-driven selection. Separate methods fill HTML templates for trace lines and guides by
 * replacing placeholder markers.
 */
package com.alnora.yndl.data;

import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.XMEnDecrypt;
import com.alnora.yndl.runnable.DataDownloadRunnable;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.MapZoomCache;
import com.alnora.yndl.service.Rectangle;
import com.alnora.yndl.total.model.GuideInfoObject;
import com.alnora.yndl.total.model.Sub;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.trace.TraceLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static members apart from one private instance method, so every caller uses it
 * without creating an instance; all state it touches lives in TourDataTool, FenceTool,
 * MapZoomCache and GlobalParam.
 */
public class DataLoad {

	/**
	 * Key of the Intent extra that carries the scene's tour name in the broadcast sent at the end
	 * of loadSceneObject.
	 */
	public static final String DataLoadName = "DataLoadName";
	/**
	 * Computed once when the class initialises by appending a suffix to the package name, so
	 * MyApp.getInstance() must already return the application before DataLoad is first touched.
	 */
	public static final String DataLoadAction = MyApp.getInstance().getPackageName()+"DataLoadAction";
	
	/**
	 * 装载区域列表
	 */
	public static void loadAllRegion() {
		// The asset stream is declared outside the try so the finally block can close it even when
		// decryption or parsing throws.
		InputStream ins = null;
		try {
			AssetManager am = MyApp.getInstance().getAssets();
			ins = am.open("allregion.xml");
			
			// The parser only ever sees the stream returned by XMDecrypt, never the raw asset
			// bytes.
			InputStream mInputStream = XMEnDecrypt.XMDecrypt(ins);
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document Document = builder.parse(mInputStream);
			// Each "id" element becomes a SubObject with object_type_id 100 and parent id and type
			// -1, unless its own p_id or p_type attributes override them; readSubObject has
			// already passed each kept object to TourDataTool.addSubObject.
			List<SubObject> subobjList = readSubObject(Document, "id", 100, -1, -1);
			
			for (int i = 0; i < subobjList.size(); i++) {
				// A fixed maxZoom of 3.331 replaces any maxz attribute; countries loaded by
				// loadAllCountry start their minZoom at 3.332.
				subobjList.get(i).maxZoom = 3.331f;
				// Each region is registered as tour data under key 6 and again as a sub-object, in
				// that order.
				TourDataTool.addTourData(6, subobjList.get(i));
				TourDataTool.addSubObject(subobjList.get(i));
			}
		}catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ins != null)
					ins.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 装载专题中的复杂对象
	 */
	public static List<ComplexObject> loadComplexList(String path) {
		// The result is never null: a missing file, an unreadable stream or a parse error all
		// yield an empty or partly filled list.
		List<ComplexObject> list = new ArrayList<ComplexObject>();
		File file = new File(path);
		if (!file.exists())
			return list;
		
		InputStream inStream = XMEnDecrypt.XMDecrypt(path);
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document Document = builder.parse(inStream);
			// Each "complex" element anywhere in the document becomes one ComplexObject; missing
			// attributes leave the object's default values in place.
			NodeList subList = Document.getElementsByTagName("complex");
			for (int i = 0; i < subList.getLength(); i++) {
				Node curItem = (Node) subList.item(i);
				ComplexObject cObject = new ComplexObject();
				// The per-element try means that a malformed element is skipped while the elements
				// after it still load.
				try {
					Node attr = curItem.getAttributes().getNamedItem("id");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						// Numeric attributes go through getIntVal, so non-numeric text becomes 0
						// instead of aborting the element.
						cObject.id = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("type");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						cObject.type = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("media_type_id");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						cObject.media_type_id = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("collect_num");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						cObject.collect_num = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("recommended");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						cObject.recommended = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("source");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						cObject.source = attrString;
					}
					attr = curItem.getAttributes().getNamedItem("title");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						cObject.title = attrString;
					}
					attr = curItem.getAttributes().getNamedItem("thumb");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						cObject.thumb = attrString;
					}
					attr = curItem.getAttributes().getNamedItem("url");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						cObject.url = attrString;
					}
					
					// When "alen" is present, its integer value is both stored as the duration and
					// registered in TourDataTool under the path returned by getComplexAudioPath().
					attr = curItem.getAttributes().getNamedItem("alen");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						cObject.audio_duration = getIntVal(attrString);
						TourDataTool.addTrueVoiceDuration(cObject.getComplexAudioPath(), cObject.audio_duration);
					}
					
					// The element's own text is the body; each "#*#" becomes CRLF, so "a#*#b"
					// gives "a\r\nb"; unlike stringFilter there is no trim and "*=*" is left as
					// is.
					String content = curItem.getTextContent();
					cObject.detail =  content.replace("#*#", "\r\n");
					Log.e("amap", "loadComplexList id = "+cObject.id+" detail "+cObject.detail);
					
					list.add(cObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		// Exceptions from the builder or from parsing are swallowed, so the caller cannot tell a
		// broken file from an empty one.
		return list;
	}

	/**
	 * 装载国外
	 */
	public static void loadAllCountry() {
		// Follows the same path as loadAllRegion, except that elements are read with
		// object_type_id 1 and each country's minZoom is derived from its score before
		// registration.
		InputStream ins = null;
		try {
			AssetManager am = MyApp.getInstance().getAssets();
			ins = am.open("allcountry.xml");
			
			InputStream mInputStream = XMEnDecrypt.XMDecrypt(ins);
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document Document = builder.parse(mInputStream);
			// Country entries get object_type_id 1 and, unless p_id or p_type attributes are
			// present, parent id and type -1.
			List<SubObject> subobjList = readSubObject(Document, "id", 1, -1, -1);
	        
			for(int i = 0; i< subobjList.size(); i++){
				// compCountryMinZoom overwrites any minz attribute, so the zoom from
				// allcountry.xml depends only on score_value and maxZoom.
				compCountryMinZoom(subobjList.get(i));
				// Countries are registered under key 7, whereas regions use key 6.
				TourDataTool.addTourData(7, subobjList.get(i));
				TourDataTool.addSubObject(subobjList.get(i));
			}
		}catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ins != null)
					ins.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Derives minZoom from score_value on a base of 3.332: scores up to 60 add 1.6, up to 70 add
	 * 1.2, up to 80 add 0.8, up to 90 add 0.4, and higher scores add nothing. For example, a score
	 * of 75 with maxZoom 10 gives 3.332 + 0.8 = 4.132.
	 */
	public static void compCountryMinZoom(SubObject so){
		// A null argument is ignored without logging.
		if(so==null){
			return;
		}
		so.minZoom = 3.332f;
		// dis stays 0 for scores above 90, so those countries keep exactly the base of 3.332.
		float dis = 0.0f;
		if(so.score_value<=60){
			dis = 1.6f;
		}else if(so.score_value<=70){
			dis = 1.2f;
		}else if(so.score_value<=80){
			dis = 0.8f;
		}else if(so.score_value<=90){
			dis = 0.4f;
		}
		// If base plus offset would exceed maxZoom, minZoom becomes maxZoom - 1 instead. For
		// example, a score of 50 with maxZoom 4.0 gives 3.332 + 1.6 = 4.932 > 4.0, so minZoom
		// becomes 3.0.
		if((so.minZoom+dis)>so.maxZoom){
			so.minZoom = so.maxZoom - 1.0f;
		}else{
			so.minZoom += dis;
		}
		
		// Every computation is appended to asub.log, with name, score and both zoom bounds, for
		// later inspection.
		MyApp.saveLog("compCountryMinZoom SubObject resetMinZoom :"+so.getTourName()+" score_value "+so.score_value+" minZoom "+so.minZoom+" maxZoom "+so.maxZoom, "asub.log");
	}
	
	/**
	 * 判断数据是否已装载，未装载时尝试从本地文件装载
	 */
	public static boolean startDataLoad(int id, int type, int datatype) {
		// Returns true when the requested kind of data for (id, type) is already in memory or
		// could be built from local files; false tells the caller that it is not available yet.
		MyApp.saveLog("DataLoad startDataLoad called id="+id+ " type="+type+" datatype="+datatype, "Logsort.txt");
		// Ids below 1 and negative type or datatype values are rejected before any cache lookup.
		if (id < 1 || type < 0 || datatype < 0)
			return false;
		// The cache key comes from TourDataTool.getTourDataId(type, id), and the lookup happens
		// once before the switch, so the loaders below run only on a cache miss.
		ITourData td = (ITourData) TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(type, id));
		MyApp.saveLog("DataLoad startDataLoad called id="+id+ " type="+type+" datatype="+datatype, "Logsort.txt");
		switch(type){
		// Type 13 is resolved through loadRouteObject, and only for the index or all-zip data
		// kinds.
		case 13://线路
			if (datatype == DataDownTool.data_type_country_index
					|| datatype == DataDownTool.data_type_all_zip) {
				if(td != null){
					return true;
				}else{
					RouteDataObject rdo = loadRouteObject(id);
					if(rdo != null){
						return true;
					}
				}
			}
			break;
		// Type 1 is resolved through loadCountryObject for the index and all-zip data kinds.
		case 1://国家
			if (datatype == DataDownTool.data_type_country_index
					|| datatype == DataDownTool.data_type_all_zip) {
				if(td != null){
					return true;
				}else{
					CountryObject ct = loadCountryObject(id);
					if(ct != null){
						return true;
					}
				}
			}else if (datatype == DataDownTool.data_type_country_guide) {
				if (td != null) {
					if (td.getGuideNum() < 1) {//导游指标为0
						return true;//不需要继续下载导游
					}else{
						if(td.getGuideList().size() > 0){
							return true; //已经生成导览，不需要继续处理
						}
					}
				}
			}
			break;
		// Type 0 is resolved through loadCityObject for the index and all-zip data kinds.
		case 0://城市
			if (datatype == DataDownTool.data_type_city_index
					|| datatype == DataDownTool.data_type_all_zip) {
				if(td != null){
					return true;
				}else{
					CityObject cityo = loadCityObject(id);
					if(cityo != null){
						return true;
					}
				}
			}else if (datatype == DataDownTool.data_type_city_spot) {
				if (td != null && td instanceof CityObject) {
					CityObject city = (CityObject) td;
					if (city != null) {
						if (city.getSpotNum() < 1) {//景点指标为0
							return true;//不需要继续下载景点
						}else{
							if(city.getSpotList().size() > 0){
								return true; //已经生成子景点，不需要继续处理
							}
						}
					}
				}
			}else if (datatype == DataDownTool.data_type_city_guide) {
				if (td != null) {
					if (td.getGuideNum() < 1) {//导游指标为0
						return true;//不需要继续下载导游
					}else{
						if(td.getGuideList().size() > 0){
							return true; //已经生成导览，不需要继续处理
						}
					}
				}
			}
			break;
		// Type 3 is resolved through loadSpotPlace, which registers the spot itself; the extra
		// addTourData(8, ...) here registers it again under the same key.
		case 3://景点
			if (datatype == DataDownTool.data_type_spot_index
					|| datatype == DataDownTool.data_type_all_zip) {
				if(td == null){
					Log.e("FenceTool", " td == null");
					SpotPlace sp = loadSpotPlace(id);
					if(sp != null){
						TourDataTool.addTourData(8, sp);
						return true;
					}
				}else{
					// A cached spot whose isDelayedLoad flag is set came only from a list file via
					// loadSpotList, so the full record is reloaded from its folder once
					// isDataComplete() reports true.
					SpotPlace sp = (SpotPlace) td;
					if (sp != null && sp.isDelayedLoad) {
						if(sp.isDataComplete()){
							SpotPlace spot = loadSpotPlace(id);
							if(spot != null){
								TourDataTool.addTourData(8, spot);
								return true;
							}
						}else{
							// A list-only spot whose data is not complete returns false, which
							// leaves the caller to fetch the full spot.
							return false;
						}
					}else {
						// A cached spot that was fully loaded, with isDelayedLoad false, counts as
						// available.
						return true;
					}
				}
			}else if (datatype == DataDownTool.data_type_spot_desc) {
				if(td != null && (SpotPlace) td != null){
					return true;
				}
			}else if (datatype == DataDownTool.data_type_spot_guide) {
				if (td != null) {
					if (td.getGuideNum() < 1) {//导游指标为0
						return true;//不需要继续下载导游
					}else{
						if (td.getGuideList().size() > 0) {
							return true;//已经生成导览，不需要继续处理
						}
					}
				}
			}
			break;
		// Type 2 is resolved through loadSceneObject; the extra saveLog calls trace the progress
		// of this branch into Logsort.txt.
		case 2://景区
			MyApp.saveLog("3 DataLoad startDataLoad called id="+id+ " type="+type+" datatype="+datatype, "Logsort.txt");
			if (datatype == DataDownTool.data_type_scene_index
					|| datatype == DataDownTool.data_type_all_zip) {
				if(td != null){
					return true;
				}else{
					SceneObject so = loadSceneObject(id);
					
					MyApp.saveLog("4 DataLoad startDataLoad called id="+id+ " type="+type+" datatype="+datatype, "Logsort.txt");
					if(so != null){
						return true;
					}
				}
			}else if (datatype == DataDownTool.data_type_scene_spot) {
				if (td != null && td instanceof CityObject) {
					SceneObject scene = (SceneObject) td;
					if (scene != null) {
						if (scene.getSpotNum() < 1) {// 景点指标为0
							return true;// 不需要继续下载景点
						}else{
							if(scene.getSpotList().size() > 0){
								return true; //已经生成子景点，不需要继续处理
							}
						}
					}
				}
			}else if (datatype == DataDownTool.data_type_scene_guide) {
				if (td != null) {
					if (td.getGuideNum() < 1) {//导游指标为0
						return true;//不需要继续下载导游
					}else{
						if(td.getGuideList().size() > 0){
							return true; //已经生成导览，不需要继续处理
						}
					}
				}
			}else if (datatype == DataDownTool.data_type_scene_route) {
			}
			break;
		}
		// Any type not listed, any data kind a case does not handle, and every failed load end
		// here with false.
		return false;
	}
	
	/**
	 * 装载国家对象
	 */
	public static CountryObject loadCountryObject(int id) {
		// Ids below 1 give null without touching the file system.
		if(id < 1)
			return null;
		CountryObject countryObj = null;
		// The folder comes from DefinitionAdv.getCountryPath(id); a missing "/index.xml" returns
		// null before anything is registered.
		String path = DefinitionAdv.getCountryPath(id);
		Log.e("newTest6", "开始加载国家："+path);
		String cfgPath = path + "/index.xml";
		MyApp.saveLog("开始加载国家："+path, "FenceTool.log");
		File file = new File(cfgPath);
		if (!file.exists()) {
			return null;
		}
		// The object is created before parsing, so a parse error still returns a partly filled
		// country that goes through all the registration steps below.
		countryObj = new CountryObject();
		
		InputStream inStream = XMEnDecrypt.XMDecrypt(cfgPath);
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document Document = builder.parse(inStream);
			NodeList subList = Document.getElementsByTagName("root");
			for(int i = 0 ; i < subList.getLength() ; i++){
				Node curItem = (Node)subList.item(i);
				
				// Only direct children of each "root" element are read, matched by
				// case-insensitive name; children without content are skipped, so an empty element
				// keeps the field's default, and unknown names are ignored.
				NodeList childs = curItem.getChildNodes();
				for(int j = 0 ; j < childs.getLength() ; j++){
					if(childs.item(j).hasChildNodes() == false)
						continue;
					String nodeName = childs.item(j).getNodeName();
					String nodeValue = childs.item(j).getTextContent();
					
					if(nodeName.equalsIgnoreCase("province_name")){
						countryObj.name = nodeValue;
					}else if(nodeName.equalsIgnoreCase("province_name_en")){
						countryObj.name_en = nodeValue;
					}else if(nodeName.equalsIgnoreCase("special")){
						countryObj.special = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("province_desc")){
						// The description goes through stringFilter, so its line markers become
						// CRLF and it always ends with one CRLF.
						countryObj.desc = stringFilter(nodeValue);
					}else if(nodeName.equalsIgnoreCase("spotNum")){
						countryObj.spot_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("folder")){
						countryObj.complex_id = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("link_data_type_id")){
						countryObj.link_data_type_id = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("longitude")){
						countryObj.longitude = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("latitude")){
						countryObj.latitude = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("thumb")){
						countryObj.thumb_md5 = nodeValue;
					}else if(nodeName.equalsIgnoreCase("guide_num")){
						countryObj.guide_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minLat")){
						countryObj.minLat = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxLat")){
						countryObj.maxLat = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minLng")){
						countryObj.minLng = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxLng")){
						countryObj.maxLng = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxz")){
						// The maxz, minz and level values are parsed as doubles and narrowed to
						// float.
						countryObj.maxZoom = (float)getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minz")){
						countryObj.minZoom = (float)getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("level")){
						countryObj.mapLevel = (float)getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("score_value")){
						countryObj.score_value = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("parent_id")){
						countryObj.setParentId(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("parent_type")){
						countryObj.setParentType(getIntVal(nodeValue));
						
					}else if(nodeName.equalsIgnoreCase("audio_head")){
						countryObj.audio_head = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("complex_num")){
						countryObj.complex_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("complex_total")){
						countryObj.complex_num_total = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio_num")){
						countryObj.setTrueVoiceNum(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("line_num")){
						countryObj.line_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio")){
						countryObj.is_audio = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio_md5")){
						countryObj.audio_md5 = nodeValue;
					}else if(nodeName.equalsIgnoreCase("alen")){
						// Besides being stored, the audio duration is registered in TourDataTool
						// under getAudioPath(), keyed per audio file.
						countryObj.audio_duration = getIntVal(nodeValue);
						TourDataTool.addTrueVoiceDuration(countryObj.getAudioPath(), countryObj.audio_duration);
					}else if(nodeName.equalsIgnoreCase("extend_range")){
						// extend_range text is handed to the existing extendRange object to parse;
						// it is not replaced.
						countryObj.extendRange.parseString(nodeValue);
					}
				}
			}
			// After the root fields, document-wide lists are collected: spot_type counts, Spot hot
			// spots, url references, image and note texts.
			countryObj.SpotTypeObjectList = getXmlSpotTypeList(Document, "spot_type");
			countryObj.hotSpotList.addAll(readHotSpot(Document, "Spot"));
			countryObj.refList.addAll(readRefObject(Document, "url"));
			countryObj.images.addAll(getXmlTagList(Document, "image"));
			countryObj.paramList.addAll(getXmlTagList(Document, "note"));
			// "id" elements become city sub-objects (object_type_id 0) whose default parent is
			// this country's id and tour type.
			countryObj.subObjectList.addAll(readSubObject(Document, "id", 0, countryObj.getId(), countryObj.getTourType()));//国家读取城市
			
			//专辑数据读取
			if(countryObj.complex_num > 0){
				String complexPath = path + "/complex.xml";
				countryObj.complexList.addAll(loadComplexList(complexPath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(countryObj != null){
			Log.e("XXBB","装载国家结束 "+FenceTool.getLastCountryId()+" id "+countryObj.getId()+"  "+countryObj.getTourName());
			
			// Recommended routes come from route.txt in the country folder; each parsed Route
			// receives this country's tour id and its current minZoom.
			String routeLinePath=DefinitionAdv.getCountryPath(id)+"route.txt";
			Log.e("RouteLine","国家推荐路线："+routeLinePath);
			if(new File(routeLinePath).exists()){
				List<Route> list=FileHandler.parseRoutesInfoNew(routeLinePath);
				if(list!=null){
					Log.e("RouteLine","国家推荐路线：list.size()="+list.size());
					for(int i=0;i<list.size();i++){
						Log.e("RouteLine","读取国家推荐路线："+list.get(i).getName());
						list.get(i).setId(countryObj.getTourId());
						list.get(i).setMinZoom(countryObj.getMinZoom());
					}
					countryObj.setRouteList(list);
				}
			}
			// The SubObject registered earlier under this tour id, for example by loadAllCountry,
			// supplies minZoom and overrides the minz read from index.xml.
			SubObject so = TourDataTool.getSubObjectForId(countryObj.getTourId());
			if(so != null){
				countryObj.minZoom = so.minZoom;
			}

			// The country is registered under both keys 7 and 8, before the child zoom, area and
			// fence steps below.
			TourDataTool.addTourData(7, countryObj);
			TourDataTool.addTourData(8, countryObj);
			for (int i = 0; i < countryObj.subObjectList.size(); i++) {
				SubObject sub = countryObj.subObjectList.get(i);
				Log.e("HHBB","国家子对象开始: i="+i+" "+sub.getTourName());
				// Each child recomputes its maximum zoom now that all children are attached.
				sub.reloadMaxZoom();
			}
			// The coordinate area is recomputed after the children have been updated.
			countryObj.reCompCoordArea();
			//读取缓存计算层级
			float mapZoom = (float) MapZoomCache.getInstance().getZoom(countryObj.getTourId());
			if(mapZoom != -1.0f){
				MyApp.saveLog("国家  "+countryObj.getTourName()+"  读取缓存计算层级   "+mapZoom, "amap.log");
				countryObj.resetMaxZoom(mapZoom);
			}else{
				if(countryObj.getId() == 666){
					MapZoomCache.getInstance().addZoom(countryObj.getTourId(), 5.5f);
					countryObj.resetMaxZoom(5.5f);
				}
			}
			int plemarkId = countryObj.getId();
			int mainScene = GlobalParam.getInstance().getAppMainSceneId();
			int mainType = GlobalParam.getInstance().getAppMainSceneType();
			// When this country is the app's main scene of type 1, minZoom becomes 0 and it is
			// made FenceTool's current country, TourDataTool's local id and type, and the last
			// selected spot.
			if(plemarkId == mainScene && 1 == mainType){
				countryObj.minZoom = 0.0f;
				FenceTool.setLastCountryId(plemarkId, "loadCountryObject");
				TourDataTool.setLocalIdAndType(plemarkId, 1);
				TourDataTool.setLast_select_spot(plemarkId, 1, "DataLoad loadCountryObject");
			}
			
			Log.e("newTest6", "FenceTool.cityListInit() calling");

			// A fence data refresh starts only when this country is FenceTool's current country or
			// the current app type is 1.
			if(FenceTool.getLastCountryId() == countryObj.getId() || GlobalParam.getCurrentAppType() == 1){
				FenceTool.startFenceDataRefresh("DataLoad loadCountryObject");
			}
		}
		Log.e("newTest6", "装载国家结束 2 ");
		return countryObj;
	}
	
	/**
	 * Parses a route folder's index.xml much like loadCountryObject, but without special, alen or
	 * extend_range, and registers the result only under key 8.
	 */
	public static RouteDataObject loadRouteObject(int id) {
		if(id < 1)
			return null;
		RouteDataObject routeObj = null;
		String path = DefinitionAdv.getRoutePath(id);
		Log.e("newTest6", "开始线路信息："+path);
		// A missing index.xml returns null; after that check the method always returns a non-null
		// object, even if parsing fails.
		String cfgPath = path + "/index.xml";
		MyApp.saveLog("开始线路信息：cfgPath="+cfgPath, "Logsort.txt");
		File file = new File(cfgPath);
		if (!file.exists()) {
			return null;
		}
		routeObj = new RouteDataObject();
		
		InputStream inStream = XMEnDecrypt.XMDecrypt(cfgPath);
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document Document = builder.parse(inStream);
			NodeList subList = Document.getElementsByTagName("root");
			for(int i = 0 ; i < subList.getLength() ; i++){
				Node curItem = (Node)subList.item(i);
				
				NodeList childs = curItem.getChildNodes();
				for(int j = 0 ; j < childs.getLength() ; j++){
					if(childs.item(j).hasChildNodes() == false)
						continue;
					String nodeName = childs.item(j).getNodeName();
					String nodeValue = childs.item(j).getTextContent();
					
					if(nodeName.equalsIgnoreCase("province_name")){
						routeObj.name = nodeValue;
					}else if(nodeName.equalsIgnoreCase("province_name_en")){
						routeObj.name_en = nodeValue;
					}else if(nodeName.equalsIgnoreCase("province_desc")){
						routeObj.desc = stringFilter(nodeValue);
					}else if(nodeName.equalsIgnoreCase("spotNum")){
						routeObj.spot_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("folder")){
						routeObj.complex_id = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("link_data_type_id")){
						routeObj.link_data_type_id = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("longitude")){
						routeObj.longitude = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("latitude")){
						routeObj.latitude = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("thumb")){
						routeObj.thumb_md5 = nodeValue;
					}else if(nodeName.equalsIgnoreCase("guide_num")){
						routeObj.guide_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minLat")){
						routeObj.minLat = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxLat")){
						routeObj.maxLat = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minLng")){
						routeObj.minLng = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxLng")){
						routeObj.maxLng = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxz")){
						routeObj.maxZoom = (float)getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minz")){
						routeObj.minZoom = (float)getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("level")){
						routeObj.mapLevel = (float)getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("score_value")){
						routeObj.score_value = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("parent_id")){
						routeObj.setParentId(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("parent_type")){
						routeObj.setParentType(getIntVal(nodeValue));
						
					}else if(nodeName.equalsIgnoreCase("audio_head")){
						routeObj.audio_head = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("complex_num")){
						routeObj.complex_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("complex_total")){
						routeObj.complex_num_total = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio_num")){
						routeObj.setTrueVoiceNum(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("line_num")){
						routeObj.line_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio")){
						routeObj.is_audio = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio_md5")){
						routeObj.audio_md5 = nodeValue;
					}
				}
			}
			// The document-wide lists are read the same way as for countries, but no spot_type
			// list and no complex file are loaded.
			routeObj.hotSpotList.addAll(readHotSpot(Document, "Spot"));
			routeObj.refList.addAll(readRefObject(Document, "url"));
			routeObj.images.addAll(getXmlTagList(Document, "image"));
			routeObj.paramList.addAll(getXmlTagList(Document, "note"));
			// Route children come from readSubObject_for_Route, which accepts comma-separated
			// bounds and derives each child's type from its parent type.
			List<SubObject> listSubObject=readSubObject_for_Route(Document, "id");
			MyApp.saveLog("开始线路listSubObject.size()="+listSubObject.size(), "Logsort.txt");
			routeObj.setSubObjectList(listSubObject);
			MyApp.saveLog("开始线路 mRouteObject.subObjectList.size()="+routeObj.subObjectList.size(), "Logsort.txt");
			// getSpotList() is called after the sub-object list is set, and its return value is
			// discarded.
			routeObj.getSpotList();
			MyApp.saveLog("开始线路 mRouteObject.getAllTourDataList.size()="+routeObj.getAllITourData().size(), "Logsort.txt");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(routeObj != null){
			TourDataTool.addTourData(8, routeObj);
		}
		Log.e("newTest6", "装载国家结束 2 ");
		return routeObj;
	}
	/**
	 * Builds one Rectangle per position across four parallel comma-separated strings. For example,
	 * minLat "1,3", maxLat "2,4", minLng "5,7" and maxLng "6,8" give Rectangle(1,5,2,6) and
	 * Rectangle(3,7,4,8). The constructor takes minLat, minLng, maxLat, maxLng in that order.
	 */
	public static List<Rectangle> getRectList(String strMinLatArray, String strMaxLatArray, String strMinLngArray, String strMaxLngArray) {
		List<Rectangle> rectList=new ArrayList<Rectangle>();
		MyApp.saveLog("getRectList called strMinLatArray="+strMinLatArray, "getRectList.txt");
		MyApp.saveLog("getRectList called strMaxLatArray="+strMaxLatArray, "getRectList.txt");
		MyApp.saveLog("getRectList called strMinLngArray="+strMinLngArray, "getRectList.txt");
		MyApp.saveLog("getRectList called strMaxLngArray="+strMaxLngArray, "getRectList.txt");
		// Null arguments would throw here; readSubObject_for_Route always passes strings that
		// start as "".
		String strMinLatArrayList[]=strMinLatArray.split(",");
		String strMaxLatArrayList[]=strMaxLatArray.split(",");
		String strMinLngArrayList[]=strMinLngArray.split(",");
		String strMaxLngArrayList[]=strMaxLngArray.split(",");
		MyApp.saveLog("getRectList called strMinLatArrayList.length="+strMinLatArrayList.length, "getRectList.txt");
		// The raw length checks matter because "".split(",") yields one empty element; without
		// them, four empty strings would pass the count comparison and then fail in parseDouble.
		if(strMinLatArray.length() > 0 && strMaxLatArray.length() > 0 && strMinLngArray.length() > 0 && strMaxLngArray.length() > 0
				&& strMinLatArrayList.length == strMaxLatArrayList.length && strMinLatArrayList.length == strMinLngArrayList.length && strMinLatArrayList.length == strMaxLngArrayList.length){
			MyApp.saveLog("getRectList qualified", "getRectList.txt");
			for(int i=0;i<strMinLatArrayList.length;i++){
				// parseDouble is not guarded, so a non-numeric part throws out of this method
				// instead of yielding 0 as getDoubleVal would.
				double minLat=Double.parseDouble(strMinLatArrayList[i]);
				double minLng=Double.parseDouble(strMinLngArrayList[i]);
				double maxLat=Double.parseDouble(strMaxLatArrayList[i]);
				double maxLng=Double.parseDouble(strMaxLngArrayList[i]);
				Rectangle rectangle=new Rectangle(minLat,minLng,maxLat,maxLng);
				rectList.add(rectangle);
			}
			MyApp.saveLog("getRectList qualified rectList.size()="+rectList.size(), "getRectList.txt");
		}
		// The list is empty whenever any string is empty or the counts differ, for example 2
		// minLat values against 3 maxLng values.
		return rectList;
	}
	/**
	 * A variant of readSubObject for route documents: bound attributes may hold several
	 * comma-separated values, there are no parent defaults, and no debug filter applies. Each
	 * object is still registered through TourDataTool.addSubObject.
	 */
	public static List<SubObject> readSubObject_for_Route(
			Document Document,
			String tagname) {
		List<SubObject> list = new ArrayList<SubObject>();
		if (Document != null) {
			NodeList subList = Document.getElementsByTagName(tagname);
			for (int i = 0; i < subList.getLength(); i++) {
				Node curItem = (Node) subList.item(i);
				// The raw bound strings start empty, so getRectList yields an empty list for
				// children without bounds.
				String strMinLat="";
				String strMaxLat="";
				String strMinLng="";
				String strMaxLng="";
				SubObject subObject = new SubObject();
				try {
					Node attr = curItem.getAttributes()
							.getNamedItem("lat");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.latitude = getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("lng");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.longitude = getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("minlat");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						strMinLat = attrString;
						// Only the first value sets the single bounding field; for example,
						// "30.1,31.2" gives minLat 30.1, while the full string is kept for
						// getRectList.
						subObject.minLat = getDoubleVal(attrString.split(",")[0]);
					}
					attr = curItem.getAttributes().getNamedItem("maxlat");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						strMaxLat = attrString;
						subObject.maxLat = getDoubleVal(attrString.split(",")[0]);
					}
					attr = curItem.getAttributes().getNamedItem("minlng");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						strMinLng = attrString;
						subObject.minLng = getDoubleVal(attrString.split(",")[0]);
					}
					attr = curItem.getAttributes().getNamedItem("maxlng");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						strMaxLng = attrString;
						subObject.maxLng = getDoubleVal(attrString.split(",")[0]);
					}
					attr = curItem.getAttributes().getNamedItem("maxz");
					// Zoom attributes with empty values are skipped, so the defaults survive
					// instead of becoming 0.
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						subObject.maxZoom = (float) getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("minz");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						subObject.minZoom = (float) getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("level");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						subObject.mapLevel = (float) getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("radius");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						// The radius is parsed as a double and truncated, so "12.7" gives 12,
						// where getIntVal would give 0.
						subObject.radius = (int) getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("name");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.name = attrString;
						Log.e("shitshit","name " +attr.getNodeValue());
					}
					attr = curItem.getAttributes().getNamedItem("name_en");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.name_en = attrString;
					}
					attr = curItem.getAttributes().getNamedItem("thumb");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.thumb_md5 = attrString;
					}
					// The score is read from the attribute spelled "scroe", the same spelling the
					// other readers use.
					attr = curItem.getAttributes().getNamedItem("scroe");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.score_value = getIntVal(attrString);
					}
					attr = curItem.getAttributes()
							.getNamedItem("spotNum");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.spot_num = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("audio");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.is_audio = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("audio_md5");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.audio_md5 = attrString;
					}
					
					attr = curItem.getAttributes().getNamedItem("desc");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.sub_desc = attrString;
					}
					
					attr = curItem.getAttributes().getNamedItem("audio_head");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.audio_head = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("p_id");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.setParentId(getIntVal(attrString));
					}
					attr = curItem.getAttributes().getNamedItem("p_type");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.setParentType(getIntVal(attrString));
					}
					
					attr = curItem.getAttributes().getNamedItem("complex_num");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.complex_num = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("complex_total");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.complex_num_total = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("line_num");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.line_num = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("audio_num");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.setTrueVoiceNum(getIntVal(attrString));
					}
					
					//根据父对象类型确定子对象类型
					int parentType = -1;
					// Child type is derived from the parent type: parent type 1 gives 0, parent
					// type 0 gives 2, and any other parent type gives -1.
					if(subObject.getParentType() == 1){
						parentType = 0;
					}else if(subObject.getParentType() == 0){
						parentType = 2;
					}
					subObject.object_type_id = parentType;
					// The element's text is taken as the complex id; non-numeric or empty text
					// gives 0.
					subObject.complex_id = getIntVal(curItem.getTextContent());
					// A latitude or longitude of exactly 999 is replaced by the centre of the
					// bounding box; for example, minLat 30 and maxLat 32 give 31.
					if(subObject.latitude == 999 || subObject.longitude == 999){
						subObject.latitude = (subObject.maxLat + subObject.minLat) / 2;
						subObject.longitude = (subObject.maxLng + subObject.minLng) / 2;
					}
					// An inverted zoom range is repaired by moving maxZoom to minZoom + 1; for
					// example, min 12 and max 10 give max 13.
					if(subObject.minZoom > subObject.maxZoom){
						subObject.maxZoom = subObject.minZoom + 1;
					}
					
				} catch (Exception e) {
					// An element that fails partway is still added below with whatever fields it
					// had when it failed.
					e.printStackTrace();
				}
				// The rectangles are built outside the try, so a non-numeric bound value throws
				// out of the whole method and ends the read of the remaining elements.
				List<Rectangle> rectnalgeList=getRectList(strMinLat,strMaxLat,strMinLng,strMaxLng);
				subObject.setRectList(rectnalgeList);
				TourDataTool.addSubObject(subObject);
				list.add(subObject);
			}
		}
		Log.e("XXBB","readSubObject_for_Route 线路读取景区和城市数量 ："+list.size());
		return list;
	}
	/**
	 * 装载城市文件夹中的信息
	 */
	public static CityObject loadCityObject(int id){
		// Ids below 1 return null; a missing index.xml in the city folder also returns null before
		// anything is registered.
		if(id < 1)
			return null;
		CityObject mCityOb = new CityObject();
		
		String path = DefinitionAdv.getCityPath(id);
		String cfgPath = path + "/index.xml";
		File file = new File(cfgPath);
		if (!file.exists()) {
			return null;
		}
		
		InputStream inStream = XMEnDecrypt.XMDecrypt(cfgPath);
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document Document = builder.parse(inStream);
			NodeList subList = Document.getElementsByTagName("root");
			for(int i = 0 ; i < subList.getLength() ; i++){
				Node curItem = (Node)subList.item(i);
				
				NodeList childs = curItem.getChildNodes();
				for(int j = 0 ; j < childs.getLength() ; j++){
					if(childs.item(j).hasChildNodes() == false)
						continue;
					String nodeName = childs.item(j).getNodeName();
					String nodeValue = childs.item(j).getTextContent();
					
					if(nodeName.equalsIgnoreCase("name")){
						// A city's own names come from "name" and "name_en", while "province_name"
						// and its English form fill the parent names.
						mCityOb.name = nodeValue;
					}else if(nodeName.equalsIgnoreCase("name_en")){
						mCityOb.name_en = nodeValue;
					}else if(nodeName.equalsIgnoreCase("special")){
						mCityOb.special = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("province_name")){
						mCityOb.parent_name = nodeValue;
					}else if(nodeName.equalsIgnoreCase("province_name_en")){
						mCityOb.parent_name_en = nodeValue;
					}else if(nodeName.equalsIgnoreCase("scroe")){
						mCityOb.score_value = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("city_sketch")){
						// The city description comes from "city_sketch" and goes through
						// stringFilter.
						mCityOb.desc = stringFilter(nodeValue);
					}else if(nodeName.equalsIgnoreCase("spotNum")){
						mCityOb.spot_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio")){
						mCityOb.is_audio = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio_md5")){
						mCityOb.audio_md5 = nodeValue;
					}else if(nodeName.equalsIgnoreCase("speak")){
						mCityOb.setTourSpeaker(nodeValue);
					}else if(nodeName.equalsIgnoreCase("thumb")){
						mCityOb.thumb_md5 = nodeValue;
					}else if(nodeName.equalsIgnoreCase("folder")){
						mCityOb.complex_id = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("link_data_type_id")){
						mCityOb.link_data_type_id = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("longitude")){
						mCityOb.longitude = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("latitude")){
						mCityOb.latitude = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("radius")){
						mCityOb.radius = (int) getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minLat")){
						mCityOb.minLat = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxLat")){
						mCityOb.maxLat = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minLng")){
						mCityOb.minLng = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxLng")){
						mCityOb.maxLng = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("parent_id")){
						mCityOb.setParentId(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("parent_type")){
						mCityOb.setParentType(getIntVal(nodeValue));
						
					}else if(nodeName.equalsIgnoreCase("guide_num")){
						mCityOb.guide_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxz")){
						mCityOb.maxZoom = (float) getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minz")){
						mCityOb.minZoom = (float) getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("level")){
						mCityOb.mapLevel = (float) getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio_head")){
						mCityOb.audio_head = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("complex_num")){
						mCityOb.complex_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("complex_total")){
						mCityOb.complex_num_total = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio_num")){
						mCityOb.setTrueVoiceNum(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("line_num")){
						mCityOb.line_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("extended")){
						mCityOb.setExtended(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("alen")){
						mCityOb.audio_duration = getIntVal(nodeValue);
						TourDataTool.addTrueVoiceDuration(mCityOb.getAudioPath(), mCityOb.audio_duration);
					}else if(nodeName.equalsIgnoreCase("irregular_range")){
						// irregular_range and extend_range are read here but not by the country
						// loader.
						mCityOb.irregular_range = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("extend_range")){
						mCityOb.extendRange.parseString(nodeValue);
					}
				}
			}
			
			//城市数据读取
			if(mCityOb.complex_num > 0){
				String complexPath = path + "/complex.xml";
				mCityOb.complexList.addAll(loadComplexList(complexPath));
			}
			mCityOb.images.addAll(getXmlTagList(Document, "image"));
			mCityOb.paramList.addAll(getXmlTagList(Document, "note"));
			// Children are read with object_type_id 2 and default to this city's id and tour type
			// as their parent.
			List<SubObject> list = readSubObject(Document, "id", 2, mCityOb.getId(), mCityOb.getTourType());
			mCityOb.subObjectList.addAll(list);
			
			mCityOb.SpotTypeObjectList = getXmlSpotTypeList(Document, "spot_type");
			// "t" elements become SpotTypeClass entries, sorted, with type 107 moved to the end.
			mCityOb.setSpotTypeList(readSpotTypeClass(Document, "t"));
			mCityOb.hotSpotList.addAll(readHotSpot(Document, "Spot"));
			mCityOb.refList.addAll(readRefObject(Document, "url"));
			if(mCityOb != null){
				// When the city has an onsite calibration folder, its latitude, longitude and
				// radius replace those from index.xml.
				CalibObject mCalibObject = getCalibDataFull(mCityOb);
				if(mCalibObject != null){
					mCityOb.setLatlng(mCalibObject.getLat(), mCalibObject.getLng());
					mCityOb.radius = mCalibObject.getRadius();
				}
			}
			// The city is registered under key 8 before the child zoom update, initSpotData and
			// the routes.
			TourDataTool.addTourData(8, mCityOb);
			MyApp.saveLog("城市 "+mCityOb.getTourName()+"  添加到缓存中  ", "fenceDataRefresh.log");
			for(int i = 0; i<mCityOb.subObjectList.size(); i++){
				SubObject sob = mCityOb.subObjectList.get(i);
				// Each child's minZoom is set to the city's maxZoom before the child recomputes
				// its own maxZoom.
				sob.minZoom = mCityOb.maxZoom;
				sob.reloadMaxZoom();
			}
			// initSpotData runs only after the children's zoom values are set.
			mCityOb.initSpotData();
			String routeLinePath=DefinitionAdv.getCityPath(id)+"route.txt";
			if(new File(routeLinePath).exists()){
				Log.e("RouteLine","城市推荐路线："+routeLinePath);
				List<Route> routeList=FileHandler.parseRoutesInfoNew(routeLinePath);
				if(routeList!=null){
					for(int i=0;i<routeList.size();i++){
						Log.e("RouteLine","读取城市推荐路线："+routeList.get(i).getName());
						routeList.get(i).setId(mCityOb.getTourId());
						routeList.get(i).setMinZoom(mCityOb.getMinZoom());
					}
					mCityOb.setRouteList(routeList);
				}
			}
			//读取缓存计算层级
			float mapZoom = (float) MapZoomCache.getInstance().getZoom(mCityOb.getTourId());
			if(mapZoom != -1.0f){
				MyApp.saveLog("城市 "+mCityOb.getTourName()+"  读取缓存计算层级 "+mapZoom, "fenceDataRefresh.log");
				mCityOb.resetMaxZoom(mapZoom);
			}else if(mCityOb.getId() == 1){
				MapZoomCache.getInstance().addZoom(mCityOb.getTourId(), 9.5f);
				mCityOb.resetMaxZoom(9.5f);
			}
		} catch (Exception e) {
			// Parse errors are only printed; the steps after the try still run on the partly
			// filled city.
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		if(mCityOb != null){
			// As with countries, a previously registered SubObject for this tour id supplies
			// minZoom.
			SubObject so = TourDataTool.getSubObjectForId(mCityOb.getTourId());
			if(so != null){
				mCityOb.minZoom = so.minZoom;
			}
		}
		// The coordinate area is recomputed after minZoom is final.
		mCityOb.reCompCoordArea();
		int plemarkId = mCityOb.getId();
		int mainScene = GlobalParam.getInstance().getAppMainSceneId();
		int mainType = GlobalParam.getInstance().getAppMainSceneType();
		// The app's main scene of type 0 becomes FenceTool's current city, with minZoom 0.
		if(plemarkId == mainScene && 0 == mainType){
			FenceTool.setLastCityId(mCityOb.getId());
			mCityOb.minZoom = 0.0f;
		}
		// For the current city, its parent becomes FenceTool's current country; in app type 2, if
		// startDataLoad cannot provide that country (type 1, datatype 0), an all-zip download of
		// it starts.
		if(mCityOb.getId() == FenceTool.getLastCityId()){
			if(FenceTool.getLastCountryId() != mCityOb.getParentId()){
				FenceTool.setLastCountryId(mCityOb.getParentId(), "loadCityObject");
			}
			if(GlobalParam.getCurrentAppType() == 2 && !startDataLoad(FenceTool.getLastCountryId(), 1, 0)){
				DataDownloadRunnable.startDownTask(FenceTool.getLastCountryId(), 1, DataDownTool.data_type_all_zip);
			}
		}
		
		// FenceTool is notified last, once every field and registration is final, and it is
		// notified even after a parse error.
		FenceTool.cityLoadFinish(mCityOb);
		return mCityOb;
	}
	
	/**
	 * 装载场次
	 */
	public static SceneObject loadSceneObject(int id) {
		MyApp.saveLog("loadSceneObject called "+id, "Logsort.txt");
		if(id < 1)
			return null;
		SceneObject mSo = new SceneObject();
		// complex_id is preset to the requested id, and the scene mapping reads no "folder"
		// element, so it keeps that value.
		mSo.complex_id = id;
		String path = DefinitionAdv.getScenePath(id);

		// The scene folder path is joined to "index.xml" without a separator, while the complex
		// path below inserts "/".
		String cfgPath = path + "index.xml";
		File file = new File(cfgPath);
		if (!file.exists())
			return null;
		
		MyApp.saveLog("loadSceneObject path="+cfgPath, "Logsort.txt");
		
		long timer_e;
		// The start time is used only for the log entry written after registration.
		long timer_s = System.currentTimeMillis();
		
		InputStream inStream = XMEnDecrypt.XMDecrypt(cfgPath);
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document Document = builder.parse(inStream);
			NodeList subList = Document.getElementsByTagName("root");
			for(int i = 0 ; i < subList.getLength() ; i++){
				Node curItem = (Node)subList.item(i);
				
				NodeList childs = curItem.getChildNodes();
				for(int j = 0 ; j < childs.getLength() ; j++){
					if(childs.item(j).hasChildNodes() == false)
						continue;
					String nodeName = childs.item(j).getNodeName();
					String nodeValue = childs.item(j).getTextContent();
					
					if(nodeName.equalsIgnoreCase("name")){
						mSo.name = nodeValue;
					}else if(nodeName.equalsIgnoreCase("irregular_range")){
						mSo.setIrregular_range(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("extended")){
						mSo.setExtended(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("name_en")){
						mSo.name_en= nodeValue;
					}else if(nodeName.equalsIgnoreCase("thumb")){
						mSo.thumb_md5= nodeValue;
					}else if(nodeName.equalsIgnoreCase("tts")){
						// tts, scene_tts and note all go through stringFilter; note fills desc.
						mSo.tts_desc= stringFilter(nodeValue);
					}else if(nodeName.equalsIgnoreCase("scene_tts")){//场次用句子描述
						mSo.scene_tts= stringFilter(nodeValue);
					}else if(nodeName.equalsIgnoreCase("note")){//场次文字描述
						mSo.desc= stringFilter(nodeValue);
					}else if(nodeName.equalsIgnoreCase("is_play")){
						mSo.is_play= getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("scroe")){
						mSo.score_value = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("is_hot")){
						mSo.setIs_hot(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("spotNum")){
						mSo.spot_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("link_data_type_id")){
						mSo.link_data_type_id = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio")){
						mSo.is_audio = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("scene_audio")){
						mSo.scene_audio = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio_md5")){
						mSo.audio_md5 = nodeValue;
					}else if(nodeName.equalsIgnoreCase("speak")){
						mSo.setTourSpeaker(nodeValue);
					}else if(nodeName.equalsIgnoreCase("scene_audio_md5")){//场次音频md5
						mSo.scene_audio_md5 = nodeValue;
					}else if(nodeName.equalsIgnoreCase("longitude")){
						mSo.longitude = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("latitude")){
						mSo.latitude = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("radius")){
						mSo.setRadius((int) getDoubleVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("minLat")){
						mSo.minLat = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxLat")){
						mSo.maxLat = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minLng")){
						mSo.minLng = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxLng")){
						mSo.maxLng = getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("parent_id")){
						mSo.setParentId(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("parent_type")){
						mSo.setParentType(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("guide_num")){
						mSo.guide_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("maxz")){
						mSo.maxZoom = (float) getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("minz")){
						mSo.minZoom = (float) getDoubleVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio_head")){
						mSo.audio_head = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("complex_num")){
						mSo.complex_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("complex_total")){
						mSo.complex_num_total = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("audio_num")){
						mSo.setTrueVoiceNum(getIntVal(nodeValue));
					}else if(nodeName.equalsIgnoreCase("line_num")){
						mSo.line_num = getIntVal(nodeValue);
					}else if(nodeName.equalsIgnoreCase("alen")){
						// Two durations may be registered: "alen" under getAudioPath() and "alen2"
						// under getAudioPath_Scene().
						mSo.audio_duration = getIntVal(nodeValue);
						TourDataTool.addTrueVoiceDuration(mSo.getAudioPath(), mSo.audio_duration);
					}else if(nodeName.equalsIgnoreCase("alen2")){
						mSo.scene_audio_duration = getIntVal(nodeValue);
						TourDataTool.addTrueVoiceDuration(mSo.getAudioPath_Scene(), mSo.scene_audio_duration);
					}else if(nodeName.equalsIgnoreCase("extend_range")){
						mSo.extendRange.parseString(nodeValue);
					}
				}
			}
			MyApp.saveLog("loadSceneObject mSceneObject.complex_num="+mSo.complex_num, "Logsort.txt");
			// complex.xml is read only when complex_num is positive, with each step logged to
			// Logsort.txt.
			if(mSo.complex_num > 0){
				String complexPath = DefinitionAdv.getScenePath(id)+"/"+"complex.xml";
				MyApp.saveLog("loadSceneObject complexPath="+complexPath, "Logsort.txt");
				mSo.complexList.addAll(loadComplexList(complexPath));
				MyApp.saveLog("loadSceneObject mSceneObject.complexList="+mSo.complexList.size(), "Logsort.txt");
			}
			mSo.SpotTypeObjectList = getXmlSpotTypeList(Document, "spot_type");
			mSo.setImages(getXmlTagList(Document, "image"));
			mSo.paramList.addAll(getXmlTagList(Document, "note"));
			// Children are read with object_type_id 2 and default to this scene's id and tour type
			// as their parent.
			mSo.subObjectList.addAll(readSubObject(Document, "id", 2, mSo.getId(), mSo.getTourType()));
			mSo.setSpotTypeList(readSpotTypeClass(Document, "t"));
			mSo.hotSpotList.addAll(readHotSpot(Document, "Spot"));
			mSo.refList.addAll(readRefObject(Document, "url"));
			
			for(int i = 0; i<mSo.subObjectList.size(); i++){
				SubObject sob = mSo.subObjectList.get(i);
				// As in loadCityObject, each child takes the scene's maxZoom as its minZoom before
				// recomputing its own maxZoom.
				sob.minZoom = mSo.maxZoom;
				sob.reloadMaxZoom();
			}
			mSo.initSpotData();
			String routeLinePath=DefinitionAdv.getScenePath(id)+"route.txt";
			if(new File(routeLinePath).exists()){
				Log.e("RouteLine","景区推荐路线："+routeLinePath);
				List<Route> routeList=FileHandler.parseRoutesInfoNew(routeLinePath);
				if(routeList!=null){
					for(int i=0;i<routeList.size();i++){
						Log.e("RouteLine","读取景区推荐路线："+routeList.get(i).getName());
						routeList.get(i).setId(mSo.getTourId());
						routeList.get(i).setMinZoom(mSo.getMinZoom());
					}
					mSo.setRouteList(routeList);
				}
			}
			//读取缓存计算层级
			float mapZoom = (float) MapZoomCache.getInstance().getZoom(mSo.getTourId());
			// A cached zoom other than -1 is applied; unlike cities and countries, there is no id
			// with a built-in default.
			if(mapZoom != -1.0f){
				MyApp.saveLog("景区 "+mSo.getTourName()+"  读取缓存计算层级 "+mapZoom, "amap.log");
				mSo.resetMaxZoom(mapZoom);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		if(mSo != null){
			// A previously registered SubObject for this tour id overrides minZoom.
			SubObject so = TourDataTool.getSubObjectForId(mSo.getTourId());
			if(so != null){
				mSo.minZoom = so.minZoom;
			}
		}
		int plemarkId = mSo.getId();
		int plemarkType = mSo.getTourType();
		int mainScene = GlobalParam.getInstance().getAppMainSceneId();
		int mainType = GlobalParam.getInstance().getAppMainSceneType();
		// The main-scene check compares against the scene's own tour type, not a fixed type
		// number, and forces minZoom to 0 on a match.
		if(plemarkId == mainScene && plemarkType == mainType){
			mSo.minZoom = 0.0f;
		}
		
		if(mSo != null){
			Log.e("loadlog4",mSo.getTourLat()+"  1 初始化完毕");
			// Calibration data, when present, replaces the position and radius after the zoom
			// adjustments.
			CalibObject mCalibObject = getCalibDataFull(mSo);
			if(mCalibObject != null){
				mSo.setLatlng(mCalibObject.getLat(), mCalibObject.getLng());
				mSo.radius = mCalibObject.getRadius();
			}
		}

		// Registration, the broadcast and the FenceTool callback all sit outside the try, so they
		// happen even when parsing failed.
		TourDataTool.addTourData(8, mSo);
		
		timer_e = System.currentTimeMillis();
		Log.e("timelog","loadSceneObject2： "+id+" stop timer "+timer_e+" =  "+(timer_e-timer_s));
		
		//发送到外围模块
		Intent intent = new Intent(DataLoadAction);
		intent.putExtra(DataLoadName, mSo.getTourName());
		MyApp.getInstance().sendBroadcast(intent);
		FenceTool.sceneLoadFinish(mSo);
		return mSo;
	}
	
	/**
	 * 装载景点列表文件中的信息
	 */
	public static List<SpotPlace> loadSpotList(String spotXmlPath){
		// Reads a list file of "Spot" elements into shallow SpotPlace records; a missing path or a
		// directory gives an empty list.
		List<SpotPlace> list = new ArrayList<SpotPlace>();
		File userNotesFile = new File(spotXmlPath);
		if (userNotesFile != null && userNotesFile.exists() && userNotesFile.isFile()) {
			try {
				InputStream ins = XMEnDecrypt.XMDecrypt(spotXmlPath);
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document Document = builder.parse(ins);
				NodeList subList = Document.getElementsByTagName("Spot");
				
				for(int i = 0 ; i < subList.getLength() ; i++){
					Node curItem = (Node)subList.item(i);
					
					NodeList childs = curItem.getChildNodes();
					// A new SpotPlace is filled for every "Spot" element, even if an already
					// cached one replaces it afterwards.
					SpotPlace spotPlace = new SpotPlace();
					for(int j = 0 ; j < childs.getLength() ; j++){
						if(childs.item(j).hasChildNodes() == false)
							continue;
						String nodeName = childs.item(j).getNodeName();
						String nodeValue = childs.item(j).getTextContent();
						
						if(nodeName.equalsIgnoreCase("name")){
							spotPlace.name = nodeValue;
						}else if(nodeName.equalsIgnoreCase("name_en")){
							spotPlace.name_en = nodeValue;
						}else if(nodeName.equalsIgnoreCase("folder")){
							spotPlace.complex_id = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("longitude")){
							spotPlace.longitude = getDoubleVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("latitude")){
							spotPlace.latitude = getDoubleVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("radius")){
							spotPlace.setTourRadius(getDoubleVal(nodeValue));
						}else if(nodeName.equalsIgnoreCase("type")){
							spotPlace.tour_data_type = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("scroe")){
							spotPlace.score_value = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("is_play")){
							spotPlace.is_play = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("audio")){
							spotPlace.is_audio = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("speak")){
							spotPlace.setTourSpeaker(nodeValue);
						}else if(nodeName.equalsIgnoreCase("audio_md5")){
							spotPlace.audio_md5 = nodeValue;
						}else if(nodeName.equalsIgnoreCase("thumb")){
							spotPlace.thumb_md5 = nodeValue;
						}else if(nodeName.equalsIgnoreCase("text")){//景点文字描述
							spotPlace.setWithtext(nodeValue);
						}else if(nodeName.equalsIgnoreCase("parent_id")){
							spotPlace.setParentId(getIntVal(nodeValue));
						}else if(nodeName.equalsIgnoreCase("parent_type")){
							spotPlace.setParentType(getIntVal(nodeValue));
						}else if(nodeName.equalsIgnoreCase("guide_num")){
							spotPlace.guide_num = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("desc")){
							// The raw description, without stringFilter, fills both desc and
							// sub_desc.
							spotPlace.desc = nodeValue;
							spotPlace.sub_desc = nodeValue;
							MyApp.saveLog("景点 "+spotPlace.name+"  nodeValue= "+nodeValue, "loadSpotList.log");
						}else if(nodeName.equalsIgnoreCase("maxz")){
							//列表中不读取maxz
						}else if(nodeName.equalsIgnoreCase("minz")){
							spotPlace.minZoom = (float) getDoubleVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("level")){
							spotPlace.mapLevel = (float) getDoubleVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("audio_head")){
							spotPlace.audio_head = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("complex_num")){
							spotPlace.complex_num = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("complex_total")){
							spotPlace.complex_num_total = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("alen")){
							spotPlace.audio_duration = getIntVal(nodeValue);
							TourDataTool.addTrueVoiceDuration(spotPlace.getAudioPath(), spotPlace.audio_duration);
						}else if(nodeName.equalsIgnoreCase("extend_range")){
							spotPlace.extendRange.parseString(nodeValue);
						}else if(nodeName.equalsIgnoreCase("playmode")){
							spotPlace.playmode = getIntVal(nodeValue);
						}
					}
					
					// The cache lookup uses the tour id built from the parsed fields; a cached
					// type 3 entry replaces the parsed object completely, which discards the
					// fields just read.
					ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, spotPlace.getTourId());
					if(td != null && td.getTourType() == 3){
						spotPlace = (SpotPlace) td;
					}else{
						// Spots not yet cached are flagged isDelayedLoad, which makes
						// startDataLoad load the full folder record later.
						spotPlace.isDelayedLoad = true;
					}
					
					if(spotPlace.getId() == 5564){
						Log.e("dType", "dType="+spotPlace.getTourDataType());
					}
					
					//读取缓存计算层级
					float mapZoom = (float) MapZoomCache.getInstance().getZoom(spotPlace.getTourId());
					if(mapZoom != -1.0f){
						MyApp.saveLog("景点 "+spotPlace.getTourName()+"  读取缓存计算层级 "+mapZoom, "amap.log");
						spotPlace.minZoom = mapZoom;
					}
					
					if(spotPlace != null){
						// Calibration data, when present, overrides latitude, longitude and
						// radius, for cached and new spots alike.
						CalibObject mCalibObject = getCalibDataFull(spotPlace);
						if(mCalibObject != null){
							spotPlace.setLatlng(mCalibObject.getLat(), mCalibObject.getLng());
							spotPlace.radius = mCalibObject.getRadius();
						}
					}
					
					// Spots flagged by DefinitionAdv.isDebugObject(id, 1) are registered and
					// returned only while debug status is on.
					if(DefinitionAdv.isDebugObject(spotPlace.getId(), 1)){
						if(DefinitionAdv.getDebugStatus()){
							TourDataTool.addTourData(8, spotPlace);
							list.add(spotPlace);
						}
					}else{
						TourDataTool.addTourData(8, spotPlace);
						list.add(spotPlace);
					}
					MyApp.saveLog("2 景点 "+spotPlace.name+"  spotPlace.desc= "+spotPlace.desc, "loadSpotList.log");
				}
		
			} catch (Exception e) {
				    // A failure stops the whole list, and the spots already added stay in both the
				    // result and the cache.
				    e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 装载景点课程文件夹中的信息
	 */
	public static SpotPlace loadSpotPlace(int complex_id){
		// Loads a spot's full record from its folder; ids below 1 give null.
		SpotPlace spotPlace = null;
		if(complex_id < 1)
			return spotPlace;
		// Spots recognised by DefinitionAdv.isNewSpot(id, 3) are built from onsite calibration
		// folders instead, and return without calibration or registration here.
		if(DefinitionAdv.isNewSpot(complex_id, 3)){
			return getOnsiteNewSpot(complex_id);
		}
		String spot_complexId = ""+complex_id;
		// The spot folder path is concatenated directly with "index.xml" and later with
		// "complex.xml".
		String spotXmlPath = DefinitionAdv.getSpotPath(spot_complexId);
		spotXmlPath += "index.xml";
		Log.e("loadlog", " loadSpotPlace spot_id = "+ spot_complexId);
		Log.e("loadlog", " loadSpotPlace path = "+ spotXmlPath);
		
		File userNotesFile = new File(spotXmlPath);
		if (userNotesFile != null && userNotesFile.exists() && userNotesFile.isFile()) {
			try {
				spotPlace = new SpotPlace();
				InputStream ins = XMEnDecrypt.XMDecrypt(spotXmlPath);
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document Document = builder.parse(ins);
				NodeList subList = Document.getElementsByTagName("root");
				
				for(int i = 0 ; i < subList.getLength() ; i++){
					Node curItem = (Node)subList.item(i);
					
					NodeList childs = curItem.getChildNodes();
					for(int j = 0 ; j < childs.getLength() ; j++){
						if(childs.item(j).hasChildNodes() == false)
							continue;
						String nodeName = childs.item(j).getNodeName();
						String nodeValue = childs.item(j).getTextContent();
						
						if(nodeName.equalsIgnoreCase("name")){
							spotPlace.name = nodeValue;
						}else if(nodeName.equalsIgnoreCase("name_en")){
							spotPlace.name_en = nodeValue;
						}else if(nodeName.equalsIgnoreCase("folder")){
							spotPlace.complex_id = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("longitude")){
							spotPlace.longitude = getDoubleVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("latitude")){
							spotPlace.latitude = getDoubleVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("radius")){
							spotPlace.setTourRadius(getDoubleVal(nodeValue));
						}else if(nodeName.equalsIgnoreCase("type")){
							spotPlace.tour_data_type = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("scroe")){
							spotPlace.score_value = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("is_play")){
							spotPlace.is_play = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("audio")){
							spotPlace.is_audio = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("audio_md5")){
							spotPlace.audio_md5 = nodeValue;
						}else if(nodeName.equalsIgnoreCase("speak")){
							spotPlace.setTourSpeaker(nodeValue);
						}else if(nodeName.equalsIgnoreCase("index")){
							// Here the thumbnail md5 comes from the "index" element, whereas
							// loadSpotList reads it from "thumb".
							spotPlace.thumb_md5 = nodeValue;
						}else if(nodeName.equalsIgnoreCase("text")){//景点文字描述
							spotPlace.setWithtext(nodeValue);
						}else if(nodeName.equalsIgnoreCase("parent_id")){
							spotPlace.setParentId(getIntVal(nodeValue));
						}else if(nodeName.equalsIgnoreCase("parent_type")){
							spotPlace.setParentType(getIntVal(nodeValue));
						}else if(nodeName.equalsIgnoreCase("guide_num")){
							spotPlace.guide_num = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("desc")){
							// desc is taken raw, and sub_desc is not set, unlike in loadSpotList.
							spotPlace.desc = nodeValue;
						}else if(nodeName.equalsIgnoreCase("maxz")){
							spotPlace.maxZoom = (float) getDoubleVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("minz")){
							spotPlace.minZoom = (float) getDoubleVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("level")){
							spotPlace.mapLevel = (float) getDoubleVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("audio_head")){
							spotPlace.audio_head = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("complex_num")){
							spotPlace.complex_num = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("complex_total")){
							spotPlace.complex_num_total = getIntVal(nodeValue);
						}else if(nodeName.equalsIgnoreCase("alen")){
							spotPlace.audio_duration = getIntVal(nodeValue);
							TourDataTool.addTrueVoiceDuration(spotPlace.getAudioPath(), spotPlace.audio_duration);
						}else if(nodeName.equalsIgnoreCase("extend_range")){
							spotPlace.extendRange.parseString(nodeValue);
						}else if(nodeName.equalsIgnoreCase("playmode")){
							spotPlace.playmode = getIntVal(nodeValue);
						}
					}
					
				}
				// complex_id is forced back to the argument after parsing, overriding any "folder"
				// element.
				spotPlace.complex_id = complex_id;
				if(complex_id == 5564){
					Log.e("dType", "dType="+spotPlace.getTourDataType());
				}
				
				//专辑数据读取
				if(spotPlace.complex_num > 0){
					String complexPath = DefinitionAdv.getSpotPath(spot_complexId)+"complex.xml";
					spotPlace.complexList.addAll(loadComplexList(complexPath));
				}
				// Clearing isDelayedLoad marks this as a full record, so startDataLoad accepts a
				// cached copy without reloading it.
				spotPlace.isDelayedLoad = false;
				spotPlace.refList.addAll(readRefObject(Document, "url"));
				spotPlace.paramList.addAll(getXmlTagList(Document, "note"));
			} catch (Exception e) {
				    e.printStackTrace();
			}
		}
		
		// spotPlace is null only when the file was missing; a record that failed partway through
		// parsing is still calibrated and registered.
		if(spotPlace != null){
			setSpotPlaceCalib(spotPlace);
			TourDataTool.addTourData(8, spotPlace);
		}
		return spotPlace;
	}
	
	/**
	 * Applies onsite calibration to a spot: latitude, longitude and radius are replaced, and a
	 * non-empty note replaces both desc and tts_desc.
	 */
	public static void setSpotPlaceCalib(SpotPlace spotPlace){
		if(spotPlace != null){
			Log.e("loadlog4",spotPlace.getTourLat()+"  1 初始化完毕");
			CalibObject mCalibObject = getCalibDataFull(spotPlace);
			if(mCalibObject != null){
				spotPlace.setLatlng(mCalibObject.getLat(), mCalibObject.getLng());
				spotPlace.radius = mCalibObject.getRadius();
				String note = mCalibObject.getOthernote();
				if(!note.equals("")){
					spotPlace.desc = note;
					spotPlace.tts_desc = note;
				}
			}
		}
	}
	
	/**
	 * Scans each subdirectory of the onsite folder for the raw location file and keeps the
	 * calibration entries that isNewSpot accepts, that match the given parent id and type, and
	 * whose tour data is a spot (type 3).
	 */
	public static List<SpotPlace> getOnsiteNewSpot(int parentId, int parentType){
		List<SpotPlace> list = new ArrayList<SpotPlace>();
		String spotFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
		File file = new File(spotFolder);
		if(file.exists()){
			File[] files = file.listFiles();
			for(int i=0; i<files.length; i++){
				File spotf = files[i];
				// Plain files are skipped; only directories can hold a spot's location file.
				if (!spotf.isFile()) {
					String spotPath = spotf.getAbsolutePath()+File.separator+DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE;
					if(FileUtil.fileExist(spotPath)){
						CalibObject calib = new CalibObject(spotPath);
						if(DefinitionAdv.isNewSpot(calib.getId(), calib.getType())){
							if(calib.getParentId() != parentId || calib.getParentType() != parentType){
								continue;
							}
							
							ITourData td = (ITourData) calib.getTourData();
							if(td.getTourType() == 3){
								list.add((SpotPlace) td);
							}
						}
					}
				}
			}
		}
		// The list is empty when the onsite folder does not exist or nothing matches.
		return list;
	}
	
	/**
	 * Returns the spot from the first onsite directory whose calibration id equals spotId and
	 * whose tour data has type 3; otherwise null. isNewSpot is not checked here.
	 */
	public static SpotPlace getOnsiteNewSpot(int spotId){
		String spotFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
		File file = new File(spotFolder);
		if(file.exists()){
			File[] files = file.listFiles();
			for(int i=0; i<files.length; i++){
				File spotf = files[i];
				if (!spotf.isFile()) {
					String spotPath = spotf.getAbsolutePath()+File.separator+DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE;
					if(FileUtil.fileExist(spotPath)){
						CalibObject calib = new CalibObject(spotPath);
						if(calib.getId() != spotId){
							continue;
						}
						
						ITourData td = (ITourData) calib.getTourData();
						if(td.getTourType() == 3){
							return (SpotPlace) td;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds a merged calibration for a tour from the folder named after its tour id; when the
	 * folder is missing it returns null, and callers then keep the values from the XML.
	 */
	public static CalibObject getCalibDataFull(ITourData mTour){
		String id = ""+mTour.getTourId();
		String folderPath = DefinitionAdv.getOnsitePath(id);
		if(!FileUtil.fileExist(folderPath)){
			return null;
		}
		// The merge starts from a CalibObject built from the tour itself with four empty strings,
		// and the files found then overwrite parts of it.
		CalibObject mCalibObject = new CalibObject(mTour, "", "", "", "");
		File file = new File(folderPath);
		File[] files = file.listFiles();
		for(int i=0; i<files.length; i++){
			File file2 = files[i];
			String path = file2.getAbsolutePath();
			// The location file supplies latitude and longitude, the range file supplies radius
			// and also sets latitude, and the note file supplies the note; the image file is only
			// logged.
			if(file2.getName().equals(DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE)){
				MyApp.saveLog("file="+file2.getName(), "testfile.log");
				CalibObject mCalibObjectLocation = new CalibObject(path);
				mCalibObject.setLat(mCalibObjectLocation.getLat());
				mCalibObject.setLng(mCalibObjectLocation.getLng());
			}else if(file2.getName().equals(DefinitionAdv.SUMMERPALACE_RAW_RANGE_FILE)){
				CalibObject mCalibObjectRadius = new CalibObject(path);
				mCalibObject.setRadius(mCalibObjectRadius.getRadius());
				mCalibObject.setLat(mCalibObjectRadius.getLat());
				MyApp.saveLog("file="+file2.getName(), "testfile.log");
			}else if(file2.getName().equals(DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE)){
				CalibObject mCalibObjectNote = new CalibObject(path);
				MyApp.saveLog("file="+file2.getName(), "testfile.log");
				mCalibObject.setOthernote(mCalibObjectNote.getOthernote());
			}else if(file2.getName().equals(DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE)){
				MyApp.saveLog("file="+file2.getName(), "testfile.log");
			}
		}
		return mCalibObject;
	}
	
	/**
	 * 装载导游文件夹中的信息
	 */
	public static List<GuideObject> loadGuide(int parent_id, int parent_type, int data_type){
		// Reads a JSON guide file chosen by DataDownTool.getDataDownPath and returns one
		// GuideObject per group; a missing file gives an empty list.
		Log.e("loadlog", "loadGuide:" + parent_id + "," + parent_type);
		List<GuideObject> list = new ArrayList<GuideObject>();
		
		String guidePath = DataDownTool.getDataDownPath(parent_id, parent_type, data_type);
		File file = new File(guidePath);
		if(file.exists()&&file.isFile()){
			Log.e("loadlog", "file:" +file.toString());
			InputStream in = XMEnDecrypt.XMDecrypt(file.toString());
			//将in转成字符串的方法
			String result = "";
			try {
				// If reading fails, result stays "", and parsing "" as a JSONArray throws a
				// JSONException, so the method returns an empty list.
				result = ConnectServerObject.readInputStream(in);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				JSONArray arrayAll  = new JSONArray(result);
				for (int i = 0; i < arrayAll.length(); i++) {
					JSONObject j1 = arrayAll.getJSONObject(i);
					String title = j1.getString("name");
					JSONArray array = j1.getJSONArray("sub");
					
					// Each group's entries become maps with keys "title" and "desc".
					List<Map<String, String>> listGuide =  new ArrayList<Map<String, String>>();
					if(title != null && array != null){
						
						for (int j = 0; j < array.length(); j++) {
							Map<String, String> guide = new HashMap<String, String>();
							JSONObject j2 = array.getJSONObject(j);
							String subTitle = j2.getString("title");
							String desc = j2.getString("desc");
							if(subTitle != null && desc != null){
								guide.put("title", subTitle);
								guide.put("desc", desc);
								listGuide.add(guide);
							}
						}
					}
					// Groups whose "sub" array is empty are dropped.
					if(title != null && listGuide.size() > 0){
						GuideObject mGuideObject = new GuideObject(title,listGuide);
						list.add(mGuideObject);
					}
				}
			} catch (JSONException e) {
				// A JSON error stops the parse, and the groups added before it are still returned.
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * 获取获取路线HTML模板
	 */
	public static String getFullTraceHtmlMode(TraceLine mTraceLine){
		// Makes sure the foot page exists first and ignores that result, then returns the path of
		// the main page, building it from the template only if the file is absent.
		if(mTraceLine != null){
			getFullTraceFootHtmlMode(mTraceLine);
			String htmlPath = mTraceLine.getTraceLineHtmlPath();
			if(htmlPath != null){
				File file = new File(htmlPath);
				// An existing page is returned unchanged; new trace data shows up only after the
				// file is deleted.
				if(file.exists()){
					Log.e("getGuideHtmlMode", "模板已存在 ..."+htmlPath);
					return htmlPath;
				}else{
					if(DataLoad.createFullTraceHtmlMode(mTraceLine,htmlPath)){
						return htmlPath;
					}else{
						return null;
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * 获取获取路线HTML模板
	 */
	public static String getFullTraceFootHtmlMode(TraceLine mTraceLine){
		// Same reuse-or-create logic for the foot page; creating it succeeds only for lines where
		// IsGuide() is true.
		Log.e("getGuideHtmlMode", "getFullTraceFootHtmlMode ...");
		if(mTraceLine != null){
			String htmlPath = mTraceLine.getTraceLineFootHtmlPath();
			Log.e("getGuideHtmlMode", "getFullTraceFootHtmlMode  "+htmlPath);
			if(htmlPath != null){
				File file = new File(htmlPath);
				if(file.exists()){
					Log.e("getGuideHtmlMode", "getFullTraceFootHtmlMode 模板已存在 ..."+htmlPath);
					return htmlPath;
				}else{
					if(DataLoad.createFullTraceFootHtmlMode(mTraceLine,htmlPath)){
						return htmlPath;
					}else{
						return null;
					}
				}
			}
		}
		return null;
	}
	/**
	 * 创建路线HTML模板
	 * @param html 保存路径
	 */
	public  static boolean createFullTraceHtmlMode(TraceLine mTraceLine,String html) {
		// Fills the share.html template from the trace line; it returns false when the template is
		// missing or the line is null, and also when writing fails.
		boolean isTrue = true;
		String moban = DefinitionAdv.AUDIOTOUR_PATH + "share.html";
		
		File file = new File(moban);
		if (!file.exists() || mTraceLine == null) {
			return !isTrue;
		}
		Log.e("getGuideHtmlMode", "createFullTraceHtmlMode 开始读取模板 ...");
		//获取下载模板
		String str = FileHandler.readAllFile(moban);
		StringBuffer buffer = new StringBuffer();
		String classfxul = "fxul3";
		
		//音导文件封面图
		String coverPath = "../../../images/cover2.jpg";
		String username = "../../../images/head.jpg";
		
		String footRight = "";
		
		String mLeft = "";//列表开头
		String mRight = "";//列表结尾
		
		
		// Guide lines get a bottom bar, list wrapper markup and the class "fxul2" instead of
		// "fxul3".
		if(mTraceLine.IsGuide()){//是导览
			footRight ="<div id='bottom'><span class='icon17'><a href='javascript:void(0)' class='hddb'></a><a href='javascript:void(0)' class='hddb2'></a></span></div>";
		
			mLeft = "<ul><li>";
			mRight = "<span class='fxicon'></span></li></ul>";
			classfxul = "fxul2";
		}
		
		
		//判断是否有封面
		String audiocover = mTraceLine.getCoverPath();
		// The default relative cover and head images are used unless the line provides a cover
		// path or its front icon file exists.
		if(audiocover != null){
			coverPath = audiocover;
		}
		//用户头像
		String front_icon_path = mTraceLine.getFrontIconPath();
		if (new File(front_icon_path).exists()) {
			username =  mTraceLine.getFrontIconName();
		}
		StringBuffer buffer2 = new StringBuffer();
		List<TraceAction> list = mTraceLine.actionList;
		
		//更新全局变量ap
		buffer2.append("var apList = [];"+"var currentAp;"+"function clearApList(){"+"if (currentAp != undefined ) {"+"currentAp.pause();"+" }"+ "}");
		
		Log.e("getGuideHtmlMode", "createFullTraceHtmlMode list.size()="+list.size());
		for (int i = 0; i < list.size(); i++) {
			TraceAction mTraceAction = list.get(i);
			// Each action contributes its HTML to the body and its script, tagged with its index,
			// to the JavaScript.
			String html2 = mTraceAction.getToHtml(mTraceLine.getTraceLineMd5(),mTraceLine.IsGuide());
			buffer.append(html2);
			
			String js2 = mTraceAction.getJsToHtml(mTraceLine.getTraceLineMd5(),i);
			buffer2.append(js2);
		}
		
		// Distance and total time are recomputed before they are read for the header.
		mTraceLine.resetLineDist();
		mTraceLine.resetLineSumTimer();
		
		String dist = "";
		String time = "";
		// The distance text appears only when the distance is positive.
		if(mTraceLine.getSumDist() > 0){
			dist = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_total_mileage)+OtherUtil.FormatDistance(mTraceLine.getSumDist());
		}
		// The time text appears only when getSumTimer() exceeds 9000, and the value is divided by
		// 1000 before formatting; for example, 12000 passes 12.
		if(mTraceLine.getSumTimer() > 9000){
			time = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_total_time)+OtherUtil.FormatDuration_foot((int)(mTraceLine.getSumTimer()/1000));
		}
		
		String context = buffer.toString();
		String context_js = buffer2.toString();
		try {
			// The inserted body is placed first, so any marker text inside the action HTML is also
			// replaced by the later substitutions.
			str = str.replace("#*#Context", context);
			str = str.replace("#*#fxul", classfxul);
			str = str.replace("#*#TraceName", mTraceLine.getLineTitle());
			str = str.replace("#*#UserName", mTraceLine.userName);
			str = str.replace("#*#SumDist", dist);
			str = str.replace("#*#SumTimer", time);
			str = str.replace("#*#MapImage", "");
			
			str = str.replace("#*#JS", context_js);
			
			//封面
			str = str.replace("#*#cover", coverPath);
			
			//用户头像
			str = str.replace("#*#UserIconName", username);
			
			// "#*#UL2" must be replaced before "#*#UL", because the shorter marker is a prefix of
			// the longer one and replacing it first would leave a stray "2".
			str = str.replace("#*#UL2", mRight);
			str = str.replace("#*#UL", mLeft);
			str = str.replace("#*#Bottom", footRight);
			
			// Any old file at the target path is deleted before the page is written as UTF-8.
			File htmlFile = new File(html);
			if (htmlFile.exists()) {
				htmlFile.delete();
			}
			GlobalParam.WriteFileForUtf_8(str, html);
		} catch (Exception e) {
			Log.e("getGuideHtmlMode", "错误:  "+e.getMessage());
			isTrue = !isTrue;
		}
		return isTrue;
	}
	
	
	/**
	 * 创建路线HTML模板
	 * @param html 保存路径
	 */
	public  static boolean createFullTraceFootHtmlMode(TraceLine mTraceLine,String html) {
		// Fills foot.html only for guide lines, replacing "#8818#" with getHtmlOfflineJs(); for
		// other lines it writes nothing and returns false.
		boolean isTrue = true;
		String moban = DefinitionAdv.AUDIOTOUR_PATH + "foot.html";
		
		File file = new File(moban);
		if (!file.exists() || mTraceLine == null) {
			return !isTrue;
		}
		Log.e("getGuideHtmlMode", "开始读取模板 ...");
		//获取下载模板
		
		String str = FileHandler.readAllFile(moban);
		
		if(mTraceLine.IsGuide()){
			
			try {
				str = str.replace("#8818#", mTraceLine.getHtmlOfflineJs());
				
				File htmlFile = new File(html);
				if (htmlFile.exists()) {
					htmlFile.delete();
				}
				GlobalParam.WriteFileForUtf_8(str, html);
			} catch (Exception e) {
				Log.e("getGuideHtmlMode", "错误:  "+e.getMessage());
				isTrue = !isTrue;
			}
		}else{
			Log.e("getGuideHtmlMode", "mTraceLine.IsGuide() = false ");
			isTrue = false;
		}
		
		
		return isTrue;
	}
	
	
	/**
	 * 获取获取导游HTML模板
	 * @param id 当前城市id景区id
	 * @param guideType 当前ID 类型(景区 城市 )
	 */
	public static String getFullGuideHtmlMode(List<GuideInfoObject> guides, int id, int guideType){
		// A null guide list gives null; otherwise it returns guide.html in the folder from
		// getFullGuideModeHomeFolder, reusing an existing file unchanged.
		Log.e("getGuideHtmlMode", "start...");
		if(guides == null){
			return null;
		}
		String htmlPath = DefinitionAdv.getFullGuideModeHomeFolder(id, guideType)+"guide.html";
		
		if(htmlPath != null){
			File file2 = new File(htmlPath);
			if(file2.exists()){
				Log.e("getGuideHtmlMode", "模板已存在 ..."+htmlPath);
				return htmlPath;
			}else{
				if(DataLoad.createFullGuideHtmlMode(guides,htmlPath)){
					return htmlPath;
				}else{
					return null;
				}
			}
		}
		return null;
	}
	
	public  static boolean createFullGuideHtmlMode(List<GuideInfoObject> list, String html) {
		// Fills index.html: each GuideInfoObject adds getToTabHtml(i) to the "#*#Tab" text and
		// getToHtml(i) to the "#*#Context" text, with the same index i for both.
		boolean isTrue = true;
		String moban = DefinitionAdv.AUDIOTOUR_PATH + "index.html";
		Log.e("getGuideHtmlMode", "createGuideHtmlMode ..." + moban +" savePath "+ html);
		if(list!=null){
			Log.e("getGuideHtmlMode", "list.size() = " + list.size());
		}
		
		File file = new File(moban);
		// It returns false when the template is missing or the list is null, before reading
		// anything.
		if (!file.exists() || list == null) {
			return !isTrue;
		}
		Log.e("getGuideHtmlMode", "开始读取模板 ...");
		//获取下载模板
		String str = FileHandler.readAllFile(moban);
		StringBuffer buffer = new StringBuffer();
		StringBuffer buffer2 = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			GuideInfoObject gInfo = list.get(i);
			String html2 = gInfo.getToTabHtml(i);
			String html3 = gInfo.getToHtml(i);
			buffer.append(html2);
			buffer2.append(html3);
		
		}
		String div1 = buffer.toString();
		String div2 = buffer2.toString();
		try {
			str = str.replace("#*#Context", div2);
			str = str.replace("#*#Tab", div1);
			File htmlFile = new File(html);
			if (htmlFile.exists()) {
				htmlFile.delete();
			}
			Log.e("getGuideHtmlMode", "createGuideHtmlMode 写入..." + html);
			GlobalParam.WriteFileForUtf_8(str, html);
		} catch (Exception e) {
			Log.e("getGuideHtmlMode", "错误:  "+e.getMessage());
			isTrue = !isTrue;
		}
		return isTrue;
	}
	
	/**
	 * 获取导游对象信息
	 * @param guideType  景区   城市 
	 */
	public static List<GuideInfoObject> getGuideInfoObject(int guideType, int id) {
		// Chooses guide.xml by type: 0 city, 2 scene, 3 spot, 1 country; any other type leaves
		// path null and gives an empty list.
		Log.e("getGuideInfoObject", "getGuideInfoObject:加载导游" + guideType +","+
				id);
		List<GuideInfoObject> infoObject = new ArrayList<GuideInfoObject>();
		String path = null;
		if (guideType == 0) {
			path = DefinitionAdv.getCityPath(id);
			path += "guide.xml";
		} else if (guideType == 2) {
			path = DefinitionAdv.getScenePath(id);
			path += "guide.xml";
		} else if (guideType == 3) {
			path = DefinitionAdv.getSpotPath(""+id);
			path += "guide.xml";
		} else if (guideType == 1) {
			path = DefinitionAdv.getCountryPath(id);
			path += "guide.xml";
		}
		
		if(path != null){
			Log.e("getGuideInfoObject", "path:" + path );
			File file = new File(path);
			if(file.exists()&&file.isFile()){
				//读取文件内容
				String string = null;
				try {
					FileInputStream fis = new FileInputStream(file);
					InputStream in = XMEnDecrypt.XMDecrypt(fis);
					// The file is decrypted and read into one string; any read failure leaves
					// string null, which skips the parse.
					string = ConnectServerObject.readInputStream(in);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//解析
				if(string != null){
					try {
						JSONArray jsonArray = new JSONArray(string);
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each group needs title, type_id, url and a "guide" array, and every
							// text value passes through JsonTextProcess.specialCharParse.
							JSONObject jObject = jsonArray.getJSONObject(i);
							String title = jObject.getString("title");
							title = JsonTextProcess.specialCharParse(title);
							int type_id = jObject.getInt("type_id");
							String url = jObject.getString("url");
							url = JsonTextProcess.specialCharParse(url);
							List<com.alnora.yndl.total.model.GuideObject> guideObjects = new ArrayList<com.alnora.yndl.total.model.GuideObject>();
							JSONArray array = jObject.getJSONArray("guide");
							for (int j = 0; j < array.length(); j++) { 
								JSONObject jsonObject = array.getJSONObject(j);
								String name = jsonObject.getString("name");
								name = JsonTextProcess.specialCharParse(name);
								int sort_id = jsonObject.getInt("sort_id");
								String uu = jsonObject.getString("url");
								uu = JsonTextProcess.specialCharParse(uu);
								List<Sub> subs = new ArrayList<Sub>();
								JSONArray array2 = jsonObject.getJSONArray("sub");
								for (int k = 0; k < array2.length(); k++) {
									JSONObject j2 = array2.getJSONObject(k);
									String subTitle = j2.getString("title");
									subTitle=JsonTextProcess.specialCharParse(subTitle);
									String desc = j2.getString("desc");
									desc = JsonTextProcess.specialCharParse(desc);
									if(subTitle != null && desc != null){
										Sub sub = new Sub(subTitle, desc);
										subs.add(sub);
									}
								}
								if(name != null && uu != null && subs != null){
									com.alnora.yndl.total.model.GuideObject mGuideObject = new com.alnora.yndl.total.model.GuideObject(name, sort_id, uu, subs);
									guideObjects.add(mGuideObject);
								}
							}
							
							//对子导游按照sort_id排序
							Collections.sort(guideObjects, new Comparator<com.alnora.yndl.total.model.GuideObject>() {
								@Override
								public int compare(com.alnora.yndl.total.model.GuideObject mGuideObject,com.alnora.yndl.total.model.GuideObject mGuideObject2) {
									return Integer.valueOf(mGuideObject.getSort_id()).compareTo(Integer.valueOf(mGuideObject2.getSort_id()));
								}
								
							});
							
							if(title != null && url != null && guideObjects != null){
								GuideInfoObject mGuideInfoObject = new GuideInfoObject(title, type_id, url, guideObjects);
								infoObject.add(mGuideInfoObject);
							}
						}
						
						//对父导游按照type_id排序
						Collections.sort(infoObject,new Comparator<GuideInfoObject>() {
							@Override
							public int compare(GuideInfoObject mGuideInfoObject,GuideInfoObject mGuideInfoObject2) {
								return Integer.valueOf(mGuideInfoObject.getType_id()).compareTo(Integer.valueOf(mGuideInfoObject2.getType_id()));
							}
						});
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		 return infoObject;
	}
	
	
	/* ***********************************************
	 * *******************static Method**************
	 * ***********************************************
	 */
	/**
	 * 过滤字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String stringFilter(String str) {
		
		// Converts both "#*#" and "*=*" to CRLF, trims, then appends one CRLF; for example,
		// "a#*#b*=*" gives "a\r\nb\r\n", and "" gives "\r\n". A null argument throws.
		str = str.replace("#*#", "\r\n");
		str = str.replace("*=*", "\r\n");  //转换*=*为换行符
		str = str.trim() + "\r\n";
		return str;
	}

	/**
	 * For each element with the given name, each "t" child yields an id from its "id" attribute, a
	 * count from its text and a label from getSpotTypeName. Text nodes are named "#text", so they
	 * never match.
	 */
	public static List<SpotTypeObject> getXmlSpotTypeList(Document Document, String tagname) {
		List<SpotTypeObject> list = new ArrayList<SpotTypeObject>();
		if (Document != null) {
			NodeList subList = Document.getElementsByTagName(tagname);
			for (int i = 0; i < subList.getLength(); i++) {
				Node curItem = (Node) subList.item(i);
				
				NodeList childs = curItem.getChildNodes();
				for(int j = 0 ; j < childs.getLength() ; j++){
					String nodeName = childs.item(j).getNodeName();
					String nodeValue = childs.item(j).getTextContent();
					
					if(nodeName.equalsIgnoreCase("t")){
						SpotTypeObject mSpotTypeObject = new SpotTypeObject();
						
						// There is no try here: a "t" child without an "id" attribute throws out
						// to the calling loader's catch.
						Node attr = childs.item(j).getAttributes().getNamedItem("id");
						String attrString = attr.getNodeValue();
						int id = getIntVal(attrString);
						
						int num = getIntVal(nodeValue);
						
						mSpotTypeObject.setId(id);
						mSpotTypeObject.setNum(num);
						mSpotTypeObject.setTitle(getSpotTypeName(id));
						
						
						
						list.add(mSpotTypeObject);
					}
				}
			}
		}
		// The list is sorted by SpotTypeObject's natural ordering before it is returned.
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Returns the first child node's value for each matching element; an empty element has no
	 * first child and throws.
	 */
	public static List<String> getXmlTagList(Document Document, String tagname) {
		List<String> list = new ArrayList<String>();
		if (Document != null) {
			NodeList subList = Document.getElementsByTagName(tagname);
			for (int i = 0; i < subList.getLength(); i++) {
				list.add(subList.item(i).getFirstChild().getNodeValue());
			}
		}
		return list;
	}
	
	/**
	 * Collects the first child value of each child of mNode that has content, logging each one.
	 */
	public static List<String> getXmlTagList(Node mNode) {
		List<String> list = new ArrayList<String>();
		if (mNode != null) {
			NodeList subList = mNode.getChildNodes();
			for (int i = 0; i < subList.getLength(); i++) {
				Node curItem = (Node) subList.item(i);
				if(curItem.hasChildNodes() == false)
					continue;
				String value = curItem.getFirstChild().getNodeValue();
				Log.e("timelog", "getXmlTagList："+value);
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * Reads every element with the given tag as a SubObject, taking its fields from attributes.
	 * The passed parent id and type are set first, so p_id and p_type attributes can override
	 * them. Each kept object is also registered through TourDataTool.addSubObject.
	 */
	public static List<SubObject> readSubObject(
			Document Document,
			String tagname, 
			int object_type_id, 
			int parent_id, 
			int parent_type) {
		List<SubObject> list = new ArrayList<SubObject>();
		if (Document != null) {
			NodeList subList = Document.getElementsByTagName(tagname);
			for (int i = 0; i < subList.getLength(); i++) {
				Node curItem = (Node) subList.item(i);
				SubObject subObject = new SubObject();
				try {
					subObject.setParentId(parent_id);
					subObject.setParentType(parent_type);
					Node attr = curItem.getAttributes()
							.getNamedItem("lat");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.latitude = getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("lng");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.longitude = getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("minlat");
					// Empty bound and zoom attributes are skipped, which keeps the defaults
					// instead of turning them into 0.
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						subObject.minLat = getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("maxlat");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						subObject.maxLat = getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("minlng");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						subObject.minLng = getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("maxlng");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						subObject.maxLng = getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("maxz");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						subObject.maxZoom = (float) getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("minz");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						subObject.minZoom = (float) getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("level");
					if (attr != null && attr.getNodeValue().length()>0) {
						String attrString = attr.getNodeValue();
						subObject.mapLevel = (float) getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("radius");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.radius = (int) getDoubleVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("name");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.name = attrString;
						Log.e("shitshit","name " +attr.getNodeValue());
					}
					attr = curItem.getAttributes().getNamedItem("name_en");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.name_en = attrString;
					}
					attr = curItem.getAttributes().getNamedItem("thumb");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.thumb_md5 = attrString;
					}
					attr = curItem.getAttributes().getNamedItem("scroe");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.score_value = getIntVal(attrString);
					}
					attr = curItem.getAttributes()
							.getNamedItem("spotNum");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.spot_num = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("audio");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.is_audio = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("audio_md5");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.audio_md5 = attrString;
					}
					
					attr = curItem.getAttributes().getNamedItem("desc");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.sub_desc = attrString;
					}
					
					attr = curItem.getAttributes().getNamedItem("audio_head");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.audio_head = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("p_id");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.setParentId(getIntVal(attrString));
					}
					attr = curItem.getAttributes().getNamedItem("p_type");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.setParentType(getIntVal(attrString));
					}
					
					attr = curItem.getAttributes().getNamedItem("complex_num");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.complex_num = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("complex_total");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.complex_num_total = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("line_num");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.line_num = getIntVal(attrString);
					}
					attr = curItem.getAttributes().getNamedItem("irregular_range");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.setIrregular_range(getIntVal(attrString));
					}
					
					// Unlike the route reader, this one reads alen, irregular_range and
					// extend_range.
					attr = curItem.getAttributes().getNamedItem("alen");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.audio_duration = getIntVal(attrString);
					}
					
					attr = curItem.getAttributes().getNamedItem("audio_num");
					if (attr != null) {
						String attrString = attr.getNodeValue();
						subObject.setTrueVoiceNum(getIntVal(attrString));
					}
					attr = curItem.getAttributes().getNamedItem("extend_range");
					if (attr != null) {
						subObject.extendRange.parseString(attr.getNodeValue());
					}
					
					// An audio duration is registered only when it is positive.
					if(subObject.audio_duration > 0){
						TourDataTool.addTrueVoiceDuration(subObject.getAudioPath(), subObject.audio_duration);
					}
					
					
					// object_type_id comes from the caller, for example 0 for a country's cities
					// or 2 for a city's or scene's children.
					subObject.object_type_id = object_type_id;
					subObject.complex_id = getIntVal(curItem.getTextContent());
					
					//解决经纬度为999的数据
					if(subObject.latitude == 999 || subObject.longitude == 999){
						subObject.latitude = (subObject.maxLat + subObject.minLat) / 2;
						subObject.longitude = (subObject.maxLng + subObject.minLng) / 2;
					}
					// An inverted zoom range gets maxZoom = minZoom + 1.
					if(subObject.minZoom > subObject.maxZoom){
						subObject.maxZoom = subObject.minZoom + 1;
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Objects flagged by DefinitionAdv.isDebugObject(id, 2) with tour type 2 are kept
				// and registered only while debug status is on; all others always are.
				if(DefinitionAdv.isDebugObject(subObject.getId(), 2) && subObject.getTourType() == 2){
					if(DefinitionAdv.getDebugStatus()){
						TourDataTool.addSubObject(subObject);
						list.add(subObject);
					}
				}else{
					TourDataTool.addSubObject(subObject);
					list.add(subObject);
				}
			}
		}
		return list;
	}

	/**
	 * Builds one HotSpot per element from its named children with content; unknown names are
	 * ignored.
	 */
	public static List<HotSpot> readHotSpot(Document Document, String tagname) {
		List<HotSpot> list = new ArrayList<HotSpot>();
		if (Document != null) {
			NodeList subList = Document.getElementsByTagName(tagname);
			for (int i = 0; i < subList.getLength(); i++) {
				Node curItem = (Node) subList.item(i);
				NodeList childs = curItem.getChildNodes();
				HotSpot hotSpot = new HotSpot();
				for(int j = 0 ; j < childs.getLength() ; j++){
					if(childs.item(j).hasChildNodes() == false)
						continue;
					String nodeName = childs.item(j).getNodeName();
					String nodeValue = childs.item(j).getTextContent();
					
					if(nodeName.equalsIgnoreCase("name")){
						hotSpot.name = nodeValue;
					}else if(nodeName.equalsIgnoreCase("complex_id")){
						// Integer.valueOf is unguarded, so one non-numeric value throws out of the
						// method, and the calling loader then skips every list it has not read
						// yet.
						hotSpot.complex_id = Integer.valueOf(nodeValue);
					}else if(nodeName.equalsIgnoreCase("object_type_id")){
						hotSpot.object_type_id = Integer.valueOf(nodeValue);
					}else if(nodeName.equalsIgnoreCase("collect_num")){
						hotSpot.collect_num= Integer.valueOf(nodeValue);
					}else if(nodeName.equalsIgnoreCase("score_value")){
						hotSpot.score_value= Integer.valueOf(nodeValue);
					}else if(nodeName.equalsIgnoreCase("thumb_image_file_id")){
						hotSpot.thumb_image_file_id= Integer.valueOf(nodeValue);
					}else if(nodeName.equalsIgnoreCase("thumb_image_file_md5")){
						hotSpot.thumb_image_file_md5= nodeValue;
					}
				}
				list.add(hotSpot);
			}
		}
		return list;
	}

	/**
	 * Each reference needs both a "name" and a "type" attribute; an element missing either is
	 * dropped, and the rest still load.
	 */
	public static List<RefObject> readRefObject(Document Document,String tagname) {
		List<RefObject> list = new ArrayList<RefObject>();
		if (Document != null) {
			NodeList subList = Document.getElementsByTagName(tagname);
			for (int i = 0; i < subList.getLength(); i++) {
				Node curItem = (Node) subList.item(i);
				RefObject ref = new RefObject();
				try {
					ref.name = subList.item(i).getAttributes().getNamedItem("name").getNodeValue();
					ref.url = curItem.getTextContent();
					ref.type = Integer.valueOf(subList.item(i).getAttributes().getNamedItem("type").getNodeValue());
					list.add(ref);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Each element's first child text gives the spot count and its "id" attribute gives the type;
	 * a malformed element is dropped.
	 */
	public static List<SpotTypeClass> readSpotTypeClass(Document Document,String tagname) {
		List<SpotTypeClass> list = new ArrayList<SpotTypeClass>();
		if (Document != null) {
			NodeList subList = Document.getElementsByTagName(tagname);
			for (int i = 0; i < subList.getLength(); i++) {
				SpotTypeClass stc = new SpotTypeClass();
				try {
					stc.setSpotNumber(Integer.valueOf(subList.item(i).getFirstChild().getNodeValue()));
					stc.setSpotType(Integer.valueOf(subList.item(i).getAttributes().getNamedItem("id").getNodeValue()));
					list.add(stc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Collections.sort(list);
		//类型107排到最后
		for(int i = 0; i<list.size(); i++){
			if(list.get(i).getSpotType() == 107){
				SpotTypeClass stc = list.get(i);
				list.remove(i);
				list.add(stc);
				break;
			}
		}
		return list;
	}

	/**
	 * Returns the first matching element's first child value, or "" when the tag is absent; an
	 * empty element throws.
	 */
	public static String getXmlTag(Document Document, String tagname) {
		String tagValue = "";
		if (Document != null) {
			NodeList subList = Document.getElementsByTagName(tagname);
			if (subList != null && subList.getLength() > 0) {
				Node curItem = (Node) subList.item(0);
				tagValue = curItem.getFirstChild().getNodeValue();
			}
		}
		return tagValue;
	}

	/**
	 * Returns 0 for the sentinel text, compared case-insensitively, and for any text Long.valueOf
	 * rejects; a null argument throws.
	 */
	public static long getLongVal(String str) {
		long val = 0;
		if (str.equalsIgnoreCase("非数字"))
			return val;
		try {
			val = Long.valueOf(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Returns 0 for the sentinel text or unparsable input; decimals fail too, so "12.5" gives 0
	 * while "12" gives 12.
	 */
	public static int getIntVal(String str) {
		int val = 0;
		if (str.equalsIgnoreCase("非数字"))
			return val;
		try {
			val = Integer.valueOf(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;

	}

	/**
	 * Same rule for doubles: "3.5" gives 3.5, and the sentinel or text that does not parse gives
	 * 0.0.
	 */
	public static double getDoubleVal(String str) {
		double val = 0.0;
		if (str.equalsIgnoreCase("非数字"))
			return val;
		try {
			val = Double.valueOf(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Maps spot-type ids to fixed Chinese labels; any id without a branch gets the final default
	 * label.
	 */
	public static String getSpotTypeName(int spotType){
		if(spotType == 1){
			return "景点";
		}else if(spotType == 11){
			return "教育楼";
		}else if(spotType == 103){
			return "酒店";
		}else if(spotType == 104){
			return "餐饮";
		}else if(spotType == 105){
			return "商店";
		}else if(spotType == 106){
			return "交通";
		}else if(spotType == 103){
			return "酒店";
		}else if(spotType == 301){
			return "游船码头";
		}else if(spotType == 302){
			return "大门";
		}else if(spotType == 303){
			return "公共厕所";
		}else if(spotType == 304){
			return "礼品店";
		}else if(spotType == 305){
			return "小吃店";
		}else{
			return "其它";
		}
	}
	
	private boolean spotExclusive(int spotType){
		return false;
	}
}
