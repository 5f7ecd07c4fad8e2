/*
 * Builds the spoken guide output for a tour item (spot, scene or city) by pairing a voice-pack
 * object with a localized text template filled with the item's name and its distance or direction
 * from the user. Most entry points re-fetch the complete item by id through TourDataTool, pick a
 * speaker key with getSpeaker, get the voice pack through getGuideDataSetTV, ask that pack for a
 * VoiceDataReturn, then replace its text body. Voice packs are loaded from the audio path and
 * cached in a static map keyed by speaker. The user's position is read from the GlobalParam
 * singleton, and several methods return an empty VoiceDataReturn while the rough location is not
 * ready. Also provides an eight-sector direction word for a bearing and an HTTP content-length
 * probe.
 */
package com.alnora.yndl.tts;

import android.location.Location;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.trace.TracePointFilter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TourGuider {
	public static final double defCompVal=0.01212;
 
	/**
	* 進入景點
	 */
	public static VoiceDataReturn getInfoEnterSpotNew(ITourData tdIn, String strLang) {

		// Starts with an empty result, so every early exit still returns a non-null
		// VoiceDataReturn with no text body.
		VoiceDataReturn vdrOut=new VoiceDataReturn();
		if(tdIn==null)
			return vdrOut;
		// Only the id of the passed item is used; the complete record fetched here supplies the
		// coordinates, name and TTS brief used below.
		ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
		if(td==null)
			return vdrOut;
		
		//如果yndl conrtol的位置为空，不输出
		GlobalParam gp=GlobalParam.getInstance();
		// Distance is measured from the rough location, so without one nothing is produced, not
		// even the voice-pack part.
		if(!gp.locationReady_rough()){
			return vdrOut;			
		}		
		
		GuideDataSetTV gdTV=getGuideDataSetTV(getSpeaker(td));
		
		vdrOut=gdTV.getInfoEnterSpot(td, false);
		MyApp.saveLog("getInfoEnterSpot called ","logtts.txt");
		
		// distanceBetween writes the distance in metres into result[0]; the cast truncates it,
		// e.g. 1234.7 m becomes 1234.
		float[] result = new float[1];
		Location.distanceBetween(gp.getLocationRough().getLatitude(),gp.getLocationRough().getLongitude(),
				td.getTourLat(), td.getTourLng(), result);
		int iDistance=(int)result[0];
		// The distance wording takes its language from the item's TTS brief, while the template
		// below takes strLang, so the two can differ.
		String strDistance = OtherUtil.getDistanceNote(iDistance, OtherUtil.getLangType(td.getTtsBrief()));
		
		// The template gets the name, then the distance note; setting the body replaces whatever
		// text the pack put in vdrOut.
		String strText = String.format(DefinitionAdv.getStringLang("txt_reach_spot", strLang), td.getTourName(),strDistance);
		MyApp.saveLog("txt_reach spot =  "+strText,"logtts.txt"); 
		vdrOut.setTextBody(strText);
		return vdrOut;
	}	
	
	/**
	 * 进入城市，一定经过景区 Situation 8/9
	 */
	public static VoiceDataReturn getInfoSceneEnterCityNew(ITourData tdIn, float f, String strLang) {
		VoiceDataReturn vdrOut=new VoiceDataReturn();

		if(tdIn==null)
			return vdrOut;
		ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
		if(td==null)
			return vdrOut;
		MyApp.saveLog("getInfoSceneEnterCityNew called ","logtts.txt");
		String strSetKey=getSpeaker(td);
		
		MyApp.saveLog("getInfoSceneEnterCityNew strSetKey= "+strSetKey,"logtts.txt");
		GuideDataSetTV gdTV=getGuideDataSetTV(strSetKey);
		vdrOut = gdTV.getInfoSceneEnterCity(td, false);
		MyApp.saveLog("getInfoSceneEnterCityNew called ","logtts.txt");
		
		// The distance is not measured here; the caller supplies it in f, so no location check is
		// needed in this method.
		String strDistance = OtherUtil.getDistanceNote(f, OtherUtil.getLangType(td.getTtsBrief()));
		
		String strText = String.format(DefinitionAdv.getStringLang("txt_reach_city", strLang), td.getTourName(),strDistance);
		vdrOut.setTextBody(strText);
		return vdrOut;
	}	

	/**
	 * getInfoOutofcity Situation 10
	 */
	public static VoiceDataReturn getInfoOutofcity(ITourData tdIn, String strLang) {
		VoiceDataReturn vdrOut=new VoiceDataReturn();

		if(tdIn==null)
			return vdrOut;
		ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
		if(td==null)
			return vdrOut;
		MyApp.saveLog("getInfoOutofcity called ","logtts.txt");
		GuideDataSetTV gdTV=getGuideDataSetTV(getSpeaker(td));
		vdrOut = gdTV.getInfoOutofcity(td, false);
		
		// strLang is not consulted in this method; the template language comes from the language
		// type of the item's TTS brief.
		String strText = String.format(DefinitionAdv.getStringLang("txt_out_city",OtherUtil.getLangType(td.getTtsBrief())), td.getTourName());
		MyApp.saveLog("getInfoOutofcity strText =  "+strText,"logtts.txt");
		vdrOut.setTextBody(strText);
		return vdrOut;
	}
	
	/**
	 * 第一個目的地進入、非切片模式，所以是中心
	 * Situation 4/5/6
	 */
	public static VoiceDataReturn getInfoInCityNew(ITourData tdIn, String strLang) {
		VoiceDataReturn vdrOut=new VoiceDataReturn();

		if(tdIn==null)
			return vdrOut;
		ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
		if(td==null)
			return vdrOut;
		MyApp.saveLog("getInfoInCityNew called ","logtts.txt");
				
		GuideDataSetTV gdTV=getGuideDataSetTV(getSpeaker(td));
		vdrOut = gdTV.getInfoInCity(td, false);		
		MyApp.saveLog("getInfoInCityNew called ","logtts.txt");
		
		// The second format argument is an empty string, so any distance slot in the template
		// renders empty; this method does not check the location.
		String strText = String.format(DefinitionAdv.getStringLang("txt_in_city", strLang), td.getTourName(),"");
		MyApp.saveLog("getInfoInCityNew td.getTourName() = "+td.getTourName(),"logtts.txt");
		vdrOut.setTextBody(strText);
		return vdrOut;		
	}
	
 
    
	/**
	 * Situation 2/3
	 */
	public static VoiceDataReturn getInfoWithinSceneNew(ITourData tdIn, String strLang) {
		VoiceDataReturn vdrOut=new VoiceDataReturn();

		if(tdIn==null)
			return vdrOut;
		ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
		if(td==null)
			return vdrOut;
		// The item is attached before the location check, so the early returns below still carry
		// it; the pack's result replaces vdrOut further down.
		vdrOut.setITourData(td);
		
		//如果yndl conrtol的位置为空，不输出
		GlobalParam gp=GlobalParam.getInstance();
		if(!gp.locationReady_rough()){
			return vdrOut;			
		}
		
		MyApp.saveLog("getInfoWithinSceneNew called ","logtts.txt");
		//如果是開啟範圍的氣泡，由於是中心點的距離，所以這個會有誤差
		
		float[] result = new float[1];
		Location.distanceBetween(gp.getLocationRough().getLatitude(),gp.getLocationRough().getLongitude(),
				td.getTourLat(), td.getTourLng(), result);
		
		// Measured from the centre coordinates of the item, so inside a large area this is the
		// distance to its centre, not to its edge.
		float f =result[0];
		MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene f="+f,"logtts.txt");
		GuideDataSetTV gdTV=getGuideDataSetTV(getSpeaker(td));
		// A null pack means neither the item's speaker pack nor the default pack could be loaded;
		// the item-only vdrOut is returned then.
		if(gdTV==null){
			MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene gdTV == null","logtts.txt");
			return vdrOut;
		}
		MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene ","logtts.txt");
		// The same truncated whole-metre distance goes to the pack and into the distance note
		// below.
		vdrOut = gdTV.getInfoEnterScene(td, (int)f,false);		
		MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene 1","logtts.txt");
		
		String strDistance=OtherUtil.getDistanceNote((int)f, OtherUtil.getLangType(td.getTtsBrief()));		
		String strText = String.format(DefinitionAdv.getStringLang("txt_reach_scene", strLang), td.getTourName(),strDistance);
		MyApp.saveLog("txt_reach scene =  "+strText,"logtts.txt"); 
		vdrOut.setTextBody(strText);
		
		return vdrOut;
	}
	

	/**
	 * 游客走到簡介範圍外，非切片模式，不區分中心和目的地
	 */
	public static VoiceDataReturn getInfoOutsideSceneNew(ITourData tdIn, String strLang) {
		VoiceDataReturn vdrOut=new VoiceDataReturn();

		if(tdIn==null)
			return vdrOut;
		ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
		if(td==null)
			return vdrOut;		
		MyApp.saveLog("getInfoWithinSceneNew called ","logtts.txt");
		vdrOut = getGuideDataSetTV(getSpeaker(td)).getInfoOutsideScene(td, false);
		// The template is filled with the name only, in the language derived from the TTS brief;
		// strLang is not used here.
		String strTtsBody = String.format(DefinitionAdv.getStringLang("txt_scene_outside",OtherUtil.getLangType(td.getTtsBrief())), td.getTourName());
		MyApp.saveLog("txt_reach strTtsBody =  "+strTtsBody,"logtts.txt");			
		vdrOut.setTextBody(strTtsBody);		
		return vdrOut;

	}	
	

	/**
	 * 切片模式，直接播主要内容
	 */
	public static VoiceDataReturn getInfoDirect(ITourData tdIn, String strLang) {
		VoiceDataReturn vdrOut=new VoiceDataReturn();
		if(tdIn==null)
			return vdrOut;
		ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
		if(td==null)
			return vdrOut;
		MyApp.saveLog("getInfoWithinSceneNew called ","logtts.txt");
		vdrOut = getGuideDataSetTV(getSpeaker(td)).getInfoDirect(td, false);
				
		// No template and no distance: the body is the TTS brief itself.
		String strTtsBody=td.getTtsBrief();
		MyApp.saveLog("txt_reach strTtsBody =  "+strTtsBody,"logtts.txt");			
		vdrOut.setTextBody(strTtsBody);		
		return vdrOut;
	}	
	
	/**
	 * 切片模式不能用，所以属于非直接模式
	 */
	public static VoiceDataReturn getSingleMessage(ITourData tdIn, String strLang) {
		VoiceDataReturn vdrOut=new VoiceDataReturn();
		if(tdIn==null)
			return vdrOut;
		ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
		if(td==null)
			return vdrOut;
		MyApp.saveLog("getInfoOutofcity called ","logtts.txt");
		// The pack's result is returned as is, with no text body set here; strLang is passed on to
		// the pack.
		vdrOut = getGuideDataSetTV(getSpeaker(td)).getSingleMessage(td, strLang);	
		return vdrOut;
	}

	/**
	 * APP进行说话的处理
	 * 餘下的輸出
	 */
	public static VoiceDataReturn getSpotSpeak(ITourData td, boolean bIsAutoPlay, String strLang) {
		MyApp.saveLog("getSpotSpeak getSpotSpeak called bIsAutoPlay="+bIsAutoPlay,"logtts.txt");
		VoiceDataReturn vdrOut=new VoiceDataReturn();

		// td is used as given, not re-fetched by id, so the caller must pass a record that already
		// holds coordinates, speaker and brief.
		if(td==null)
			return vdrOut;
		GuideDataSetTV gdTV=getGuideDataSetTV(getSpeaker(td));
		MyApp.saveLog("getSpotSpeak called 1 td.getTourName()="+td.getTourName(),"logtts.txt");
		MyApp.saveLog("getSpotSpeak called 1 td.isBeacon()="+td.isBeacon(),"logtts.txt");
		vdrOut = gdTV.getSpotSpeak(td, bIsAutoPlay,false);
		
		
		MyApp.saveLog("getSpotSpeak called 2","logtts.txt");
		String	strBrief=td.getTtsBrief();
		MyApp.saveLog("getSpotSpeak called 3","logtts.txt");
		String strText;
						
		/*
		 * 这里直接调用是否需要方向
		 */
		boolean bNeedDirection= OtherAppUtil.isDirectionNeeded(bIsAutoPlay,td);
		MyApp.saveLog("else 1 called ","logtts.txt");
		String strDirect=getDirection(td, bIsAutoPlay,OtherUtil.getLangType(strBrief),bNeedDirection);
		
		// Body is the direction/distance sentence, a space and CRLF, then the brief; when
		// getDirection returns "" because no location is ready, the body starts with that space
		// and line break.
		strText=strDirect+" \r\n"+strBrief;
		MyApp.saveLog("getSpotSpeak called 4","logtts.txt");
		vdrOut.setTextBody(strText);
		MyApp.saveLog("getSpotSpeak called 5 ","logtts.txt");
		return vdrOut;		
	}
	
 


	/**
	 * 根据 ITourData 来得到对应的语音设定包标识
	 * 如果没有，则返回默认的
	 */
	private static String getSpeaker(ITourData td) {
		// A null item gives an empty key, which getGuideDataSetTV then tries to load before
		// falling back to the default speaker.
		if(td==null)
			return "";
		String strSpeaker=null;
		//如果它属于空，则找它的父亲
		//仍然为空，则默认
		if(td instanceof SubObject){
			MyApp.saveLog("getSpeaker td is subobject "+td.getTourName(),"logtts.txt");
		}
		// getTourSpeaker must not return null here, since trim is called on it directly.
		strSpeaker=td.getTourSpeaker().trim();
		MyApp.saveLog("getSpeaker strSpeaker= "+strSpeaker,"logtts.txt");
		MyApp.saveLog("getSpeaker td.getTourName()= "+td.getTourName(),"logtts.txt");
		if(strSpeaker.equals("")){
			// Only items of tour type 3 fall back to their parent's speaker; the parent is fetched
			// by parent id and parent type, and its speaker is not trimmed.
			if(td.getTourType()==3){
				int parentType=td.getParentType();
				//找到产品的
				ITourData tdParent=TourDataTool.getCompleteTourDataForId(td.getParentId(),parentType);
				if(tdParent!=null){
					//取得它的数据设置主键
					strSpeaker=tdParent.getTourSpeaker();
					MyApp.saveLog("getSpeaker strSpeaker by parent = "+strSpeaker,"logtts.txt");
				}					
			}
		}	
		// Still empty after the parent lookup, or not type 3, so the app-wide default speaker key
		// is used.
		if(strSpeaker.equals("")){
			//找不到就是默认的
			strSpeaker=MyApp.getDefaultSpeaker();
		}
		return strSpeaker;
	}
	
	/**
	 * Turns the bearing from the user to (dLat, dLong), taken relative to the user's heading
	 * iAngleMan in degrees, into one of eight localized direction words.
	 */
	public static String getDirectionText(double dLat, double dLong, int iAngleMan,String strLang){
		String strOut="";
		
		GlobalParam gp=GlobalParam.getInstance();
		double dLanMa;
		double dLongMa;
		//如果在走路模式下，用GPS的
		if(GlobalParam.isWalkMode()){
			if(!gp.locationReady_gps())
				return strOut;
			dLanMa=gp.getLastLat();
			dLongMa=gp.getLastLng();
		}else{
			if(!gp.locationReady_rough())
				return strOut;
			dLanMa=gp.getLocationRough().getLatitude();
			dLongMa=gp.getLocationRough().getLongitude();
		}
	
		MyApp.appendLogContext("getDirectionText dLan  dLong");
		// A heading below -1000 is treated as unknown, and no direction is given.
		if(iAngleMan<-1000)
			return strOut;
		int iAngleOut;
		MyApp.appendLogContext("iAngleMan final = " + iAngleMan);
		iAngleOut=LocalLocationService.directionAngle(dLanMa, dLongMa, dLat, dLong, iMinDistace);
		// Subtracting the heading makes the angle relative to where the user faces; a negative
		// value is wrapped once, e.g. bearing 30 with heading 90 gives -60, then 300.
		iAngleOut=iAngleOut-iAngleMan; 
		MyApp.appendLogContext("iAngleOut = " + iAngleOut);
		if(iAngleOut<0)
			iAngleOut=iAngleOut+360;
		
		// The array must hold at least eight entries, because indexes 0 to 7 can be chosen below.
		String strDirection[] = DefinitionAdv.getStringArrayLang("strDirection", strLang);
		if(strDirection!=null){
			//把角度分成8个扇区，15至345之外为正前方（下标0）
			double iMN;//扇区上限
			int iNum;
			
			int iIndex=0;
			strOut = strDirection[iIndex];
			
			// Sectors: below 15 or 345 and up is index 0, [15,75) 1, [75,105) 2, [105,165) 3,
			// [165,195) 4, [195,255) 5, [255,285) 6, [285,345) 7; the diagonal sectors are 60
			// degrees wide and the others 30. Example: 300 is at least 285 and below 345, so index
			// 7.
			if((iAngleOut>=15)&&(iAngleOut<345)){
				//东北 45
				iMN=15+60;
				iNum=1;
				if(iAngleOut<iMN){
					iIndex=iNum;
				}
				else{
					iMN=iMN+30;
					iNum++;
					//东 90
					if(iAngleOut<iMN){
						iIndex=iNum;
					}
					else{
						iMN=iMN+60;
						iNum++;
						//东南 135
						if(iAngleOut<iMN){
							iIndex=iNum;
						}
						else{
							iMN=iMN+30;
							iNum++;
							//南 180
							if(iAngleOut<iMN){
								iIndex=iNum;
							}
							else{
								iMN=iMN+60;
								iNum++;
								//西南 225
								if(iAngleOut<iMN){
									iIndex=iNum;
								}
								else{
									iMN=iMN+30;
									iNum++;
									//西 270
									if(iAngleOut<iMN){
										iIndex=iNum;
									}
									else{
										iMN=iMN+60;
										iNum++;
										//西北 315
										if(iAngleOut<iMN){
											iIndex=iNum;
										}
									}
								}								
							}
						}						
					}
				}				
			}
			strOut = strDirection[iIndex];
		}
		
		// The chosen word is also stored through DefinitionAdv.setSpeakHead; when the array is
		// missing, "" is stored.
		DefinitionAdv.setSpeakHead(strOut);
		MyApp.appendLogContext("strOut = " + strOut);
		return strOut;
	}
	
 
	/**
	 * 根据语音设定包标识缓存 GuideDataSetTV
	 */
	private static Map<String, GuideDataSetTV> map = new HashMap<String, GuideDataSetTV>();
	
	
	/**
	 * 来得到位置方向 
	 * 
	 * 自己计算出角度和方向文字
	 */
	public static String getDirection(ITourData td, boolean bIsAutoPlay, String strLang,boolean bNeedDirection) {
		GlobalParam gp = GlobalParam.getInstance();
		// The distance is measured from the rough location, so without it no direction or distance
		// sentence is built.
		if(!gp.locationReady_rough())
			return "";
		
		MyApp.saveLog("getDirection called and bIsAutoPlay= "+bIsAutoPlay,"logtts.txt");
		MyApp.saveLog("getDirection called and needDirection= "+bNeedDirection,"logtts.txt");
		MyApp.appendLogContext("getDirection called and bIsAutoPlay "+bIsAutoPlay); 

		
		float[] result = new float[1];
		Location.distanceBetween(gp.getLocationRough().getLatitude(),gp.getLocationRough().getLongitude(),td.getTourLat(), td.getTourLng(), result);
		
		String strDirectTxt="";
		
		// A direction word is only looked up for auto-play; for manual playback strDirectTxt stays
		// "" and only distance templates can be chosen.
		if(bIsAutoPlay){
			strDirectTxt=TracePointFilter.getDirection(td.getTourLat(), td.getTourLng(), strLang);
		}
		MyApp.saveLog("\u65b9\u5411\u6587\u5b57 strDirectTxt="+strDirectTxt,"logtts.txt");
		
		//距离相关文字
		float fDis=result[0];
		String strDistanceTmp="";
		// Above 1,000,000 m the value is divided by a million and multiplied by 1000, giving whole
		// thousands of kilometres, e.g. 2,500,000 m reads as 2000 kilometres.
		if(fDis > 1000000){
			int itmp = 1000;
			int iDis = (int) (fDis /1000000);
			strDistanceTmp += (iDis * itmp);
			if(strLang.equals("0")&&strDistanceTmp.equals("2")){
				strDistanceTmp  = "俩";
			}
			strDistanceTmp = strDistanceTmp + " " +DefinitionAdv.getStringLang("str_txt_kilometer_full", strLang);
		}
		else if(fDis > 1000){
			int iDis = (int) (fDis /1000);
			strDistanceTmp = iDis +" "+ DefinitionAdv.getStringLang("str_txt_kilometer_full", strLang); 
		}
		else{
			//取整
			double dd=(fDis+5.0)/10.0;
			int iTmp=(int) dd;
			iTmp=iTmp*10;
			strDistanceTmp = iTmp +" "+ DefinitionAdv.getStringLang("str_txt_meter_full", strLang); 
		}		
		MyApp.saveLog("\u8ddd\u79bb \u76f8\u5173\u6587\u5b57  strDistanceTmp="+strDistanceTmp,"logtts.txt");
		String strOut="";
		//Situation 2
		if((td instanceof SceneObject)&&(GlobalParam.isWalkMode())){
			MyApp.saveLog("inside 1","logtts.txt");
			
			if(strDirectTxt.equals("")||(!bNeedDirection)){
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_distance_center", strLang)
						, td.getTourName(),
						strDistanceTmp);
				MyApp.saveLog("inside 3","logtts.txt");
			}else{
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_direction_center", strLang)
						, td.getTourName(),
						strDirectTxt, strDistanceTmp);
				MyApp.saveLog("inside 4","logtts.txt");
			}
		}
		//如果是车游，只考虑Situation 1/4/5,Situation 10和2/3一样，以前的2/3没有Line on Model，相当于没有
		//或者第一个目的地进入，非切片，只考虑Situation 4/5,不会有Situation 8/9
		else if((td instanceof CityObject)){
			MyApp.saveLog("inside 1-1","logtts.txt");
			if(strDirectTxt.equals("")||(!bNeedDirection)){
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_distance_center", strLang)
						, td.getTourName(),
						 strDistanceTmp);
				MyApp.saveLog("inside 3-1","logtts.txt");
			}else{
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_direction_center", strLang)
						, td.getTourName(),strDirectTxt, strDistanceTmp);
				MyApp.saveLog("inside 4-1","logtts.txt");
			}
		}
		else{//Situation 1
			MyApp.saveLog("inside 2","logtts.txt");
			// Other items use the direction template only when a word exists and is needed;
			// otherwise parent type 0 uses the centre-distance template and any other parent type
			// the reach-spot template.
			if(!strDirectTxt.equals("")&&bNeedDirection){//有方向且需要方向
				MyApp.saveLog("inside 6","logtts.txt");
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_direction", strLang)
						, td.getTourName()
						,strDirectTxt, strDistanceTmp);
			}else{
				MyApp.saveLog("inside 5 td.getTourName()="+td.getTourName(),"logtts.txt");
				MyApp.saveLog("inside 5 strDistanceTmp="+strDistanceTmp,"logtts.txt");
				MyApp.saveLog("inside 5  striong="+DefinitionAdv.getStringLang("txt_reach_spot_ch", strLang),"logtts.txt");
				
					//不需要方向进入景区
					if(td.getParentType()==0){
						strOut = String.format(DefinitionAdv.getStringLang("str_txt_distance_center", strLang)
								, td.getTourName(),
								 strDistanceTmp);
					}
					else{
						strOut = String.format(DefinitionAdv.getStringLang("txt_reach_spot", strLang)
								, td.getTourName(), strDistanceTmp);
					}
				MyApp.saveLog("inside 5 strDirectTxt="+strOut,"logtts.txt");
			}		
			MyApp.appendLogContext("DefinitionAdv.getStringLang() =  " + DefinitionAdv.getStringLang("str_txt_distance", strLang));
		}
		MyApp.saveLog("result strDirectTxt="+strOut,"logtts.txt");
		return strOut;
	}
	
	/**
	 * 来得到位置方向 
	 * 
	 * 自己计算出角度和方向文字
	 */
	public static String getDirection_old(ITourData td, boolean bIsAutoPlay, String strLang) {
		// Same distance wording and branching as getDirection, except that any non-empty direction
		// word is always used and the fallback for other items is the plain str_txt_distance
		// template.
		GlobalParam gp = GlobalParam.getInstance();
		if(!gp.locationReady_rough())
			return "";
		
		MyApp.saveLog("getDirection called and bIsAutoPlay= "+bIsAutoPlay,"logtts.txt");
		MyApp.appendLogContext("getDirection called and bIsAutoPlay "+bIsAutoPlay); 

		
		float[] result = new float[1];
		Location.distanceBetween(gp.getLocationRough().getLatitude(),gp.getLocationRough().getLongitude(),td.getTourLat(), td.getTourLng(), result);
		
		String strDirectTxt="";
		
		if(bIsAutoPlay){
			strDirectTxt=TracePointFilter.getDirection(td.getTourLat(), td.getTourLng(), strLang);
		}
		MyApp.saveLog("\u65b9\u5411\u6587\u5b57 strDirectTxt="+strDirectTxt,"logtts.txt");
		
		//距离相关文字
		float fDis=result[0];
		String strDistanceTmp="";
		if(fDis > 1000000){
			int itmp = 1000;
			int iDis = (int) (fDis /1000000);
			strDistanceTmp += (iDis * itmp);
			if(strLang.equals("0")&&strDistanceTmp.equals("2")){
				strDistanceTmp  = "俩";
			}
			strDistanceTmp = strDistanceTmp + " " +DefinitionAdv.getStringLang("str_txt_kilometer_full", strLang);
		}
		else if(fDis > 1000){
			int iDis = (int) (fDis /1000);
			strDistanceTmp = iDis +" "+ DefinitionAdv.getStringLang("str_txt_kilometer_full", strLang); 
		}
		else{
			//取整
			double dd=(fDis+5.0)/10.0;
			int iTmp=(int) dd;
			iTmp=iTmp*10;
			strDistanceTmp = iTmp +" "+ DefinitionAdv.getStringLang("str_txt_meter_full", strLang); 
		}		
		MyApp.saveLog("\u8ddd\u79bb \u76f8\u5173\u6587\u5b57  strDistanceTmp="+strDistanceTmp,"logtts.txt");
		String strOut="";
		//Situation 2
		if((td instanceof SceneObject)&&(GlobalParam.isWalkMode())){
			MyApp.saveLog("inside 1","logtts.txt");
			if(strDirectTxt.equals("")){
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_distance_center", strLang)
						, td.getTourName(),
						strDistanceTmp);
				MyApp.saveLog("inside 3","logtts.txt");
			}else{
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_direction_center", strLang)
						, td.getTourName(),
						strDirectTxt, strDistanceTmp);
				MyApp.saveLog("inside 4","logtts.txt");
			}
		}
		//如果是车游，只考虑Situation 1/4/5,Situation 10和2/3一样，以前的2/3没有Line on Model，相当于没有
		//或者第一个目的地进入，非切片，只考虑Situation 4/5,不会有Situation 8/9
		else if((td instanceof CityObject)){
			MyApp.saveLog("inside 1-1","logtts.txt");
			if(strDirectTxt.equals("")){
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_distance_center", strLang)
						, td.getTourName(),
						 strDistanceTmp);
				MyApp.saveLog("inside 3-1","logtts.txt");
			}else{
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_direction_center", strLang)
						, td.getTourName(),strDirectTxt, strDistanceTmp);
				MyApp.saveLog("inside 4-1","logtts.txt");
			}
		}
		else{//Situation 1
			MyApp.saveLog("inside 2","logtts.txt");
			if(strDirectTxt.equals("")){//没有方向
				MyApp.saveLog("inside 5","logtts.txt");
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_distance", strLang)
						, td.getTourName()
						, strDistanceTmp);
			}else{
				MyApp.saveLog("inside 6","logtts.txt");
				strOut = String.format(DefinitionAdv.getStringLang("str_txt_direction", strLang)
						, td.getTourName()
						,strDirectTxt, strDistanceTmp);
			}		
			MyApp.appendLogContext("DefinitionAdv.getStringLang() =  " + DefinitionAdv.getStringLang("str_txt_distance", strLang));
		}
		
		MyApp.saveLog("result strDirectTxt="+strOut,"logtts.txt");
		return strOut;
	
		
	}
	/**
	 * Passed as the last argument to LocalLocationService.directionAngle in getDirectionText.
	 */
	public static int iMinDistace=5;
	
	public static double gpsAcValueBad = 60;
	
	public static int iTimeOut = 60;
 
	/**
	 * Tries the pack for the given speaker key, then the default speaker's pack; returns null when
	 * both fail to load, so callers must handle null.
	 */
	public static GuideDataSetTV getGuideDataSetTV(String strSetKey) {
		MyApp.saveLog("getGuideDataSetTV strSetKey="+strSetKey,"logtts.txt");
		GuideDataSetTV gdOut;		
		gdOut=getGuideDataSetTVSingle(strSetKey);
		if(gdOut==null){
			MyApp.saveLog("getGuideDataSetTV guideData == null","logtts.txt");
			gdOut=getGuideDataSetTVSingle(MyApp.getDefaultSpeaker());
		}
		if(gdOut==null){
			MyApp.saveLog("getGuideDataSetTV guideData 最后是null","logtts.txt");
		}
		MyApp.saveLog("getGuideDataSetTV 1 strSetKey="+strSetKey,"logtts.txt");
		return gdOut;
	}	
	
	/**
	 * Successful loads are cached by key and later calls return the same instance; failures are
	 * not cached, so each later call for that key tries to load again.
	 */
	private static GuideDataSetTV getGuideDataSetTVSingle(String strSetKey) {
		MyApp.saveLog("getGuideDataSetTVSingle strSetKey="+strSetKey,"logtts.txt");
	
		//如果已经有了则直接返回引用
		if(map.containsKey(strSetKey))
		{
			MyApp.saveLog("getGuideDataSetTVSingle 已经有了，直接返回","logtts.txt");
			return map.get(strSetKey);
		}
		else {
			
			//加载之
			String strPackLocation = DefinitionAdv.getAudioPath();
			String strPackName= strSetKey;
			// The key is appended to the audio path directly, with no separator added between
			// them.
			strPackLocation = strPackLocation + strPackName;
			MyApp.saveLog("getGuideDataSetTVSingle loading strPackLocation="+strPackLocation,"logtts.txt");
			//创建并加载数据
			GuideDataSetTV guide = new GuideDataSetTV(strPackLocation);
			// Only a pack whose init succeeds is cached and returned.
			boolean b = guide.init();
			
			if(b) {
				MyApp.saveLog("loaded successfully","logtts.txt");
				guide.printMe();
				map.put(strSetKey, guide);			
				return guide;
			} else {
				// 虽然有语音包存在，但是由于错误不能读取语音 
				MyApp.saveLog("failed to load","logtts.txt");
				Log.e("TourGuider", "failed to load");
				return null;
			}
		}
	}
	
 
	/**
	 * Reports true only when getFileSize gives more than 500 bytes; -1 from a failed request or a
	 * missing length gives false.
	 */
	private static boolean isNetFileExist1(ITourData td) {
		td.getAudioUrl();
		String strUrl="http://audio.example/data/ff.mp3";
		MyApp.saveLog("isNetFileExist strUrl="+strUrl,"logtts.txt");
		
		int iSize=getFileSize(strUrl);
		MyApp.saveLog("isNetFileExist iSize="+iSize,"logtts.txt");
		if(iSize>500){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns the Content-Length the server reports for the URL, or -1 when it is unknown or an
	 * exception is caught; the connect timeout is 5 seconds.
	 */
	public static int getFileSize(String strUrlIn) {
		MyApp.saveLog("getFileSize strUrlIn = "+strUrlIn,"logtts.txt");
		int iSize=-1;
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection)(new URL(strUrlIn).openConnection());
			MyApp.saveLog("getFileSize 1","logtts.txt");
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept","image/gif, image/jpeg, image/pjpeg, image/pjpeg, audio/mp3, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Connection", "Keep-Alive");
			MyApp.saveLog("getFileSize 2","logtts.txt");
			// getContentLength sends the request and reads the response headers, so this is the
			// step that can block on the network or throw IOException.
			iSize=connection.getContentLength();//获取文件大小 
			MyApp.saveLog("getFileSize 3","logtts.txt");
		} catch (MalformedURLException e) {
			MyApp.saveLog("getFileSize e.toString()="+e.toString(),"logtts.txt");
			e.printStackTrace();
		} catch (IOException e) {
			MyApp.saveLog("getFileSize 1 e.toString()="+e.toString(),"logtts.txt");
			e.printStackTrace();
		}
		
		return iSize;
	}
 
}
