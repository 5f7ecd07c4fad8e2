/*
 * Records one boundary-crossing event for voice guidance: the tour area just entered, the one
 * left, and when it happened. isInTimeWindow lets a caller drop a repeat of the same transition
 * within lPlayLimit milliseconds. getSpeakContent turns the transition into a TTS result by
 * classifying the entered area as city, scene or spot and asking TourGuider for the matching text.
 * Each step is written to log files.
 */
package com.alnora.yndl.data;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.tts.TourGuider;
import com.alnora.yndl.tts.VoiceDataReturn;

public class BorderPlayObject {
	private ITourData iTData = null;
	private ITourData iTDataLast = null;
	/**
	 * Ids are captured at construction, so later comparisons use these copies rather than the live
	 * objects; -1 marks an absent side.
	 */
	private int iTourId = -1;
	private int iTourIdLast = -1;
	private long lPlayTime = -1;
	private long lPlayLimit = -1;
	
	// 播放的类型
	private final int ISCITY = 0;
	private final int ISSCENEWITHCHILD = 1;
	private final int ISSCENEWITHOUTCHILD = 2;
	private final int ISSPOT = 3;

	public BorderPlayObject(ITourData iTData, ITourData iTDLast,
			long lPlayLimit) {
		this.iTData = iTData;
		this.iTDataLast = iTDLast;
		if (iTData != null) {
			iTourId = iTData.getTourId();
		}
		if (iTDLast != null) {
			iTourIdLast = iTDLast.getTourId();
		}
		this.lPlayLimit = lPlayLimit;
		lPlayTime = System.currentTimeMillis();
	}

	/**
	 * 判断是否在此对象之内
	 */
	public boolean isInTimeWindow(BorderPlayObject bpo) {
		boolean bIsData = bpo.iTourId == this.iTourId;
		boolean bIsIData = bpo.iTourIdLast == this.iTourIdLast;
		// Both ids must match, and less than lPlayLimit ms must have passed since this object, not
		// bpo, was created.
		if (bIsData && bIsIData && timePassed() < lPlayLimit) {
			return true;
		}
		return false;
	}

	/**
	 * 已经过去的时间
	 */
	private long timePassed() {
		return System.currentTimeMillis() - lPlayTime;
	}

	public boolean isSame(BorderPlayObject bpo) {
		// Unlike isInTimeWindow, only the entered area's id is compared.
		if (bpo.iTourId == this.iTourId) {
			return true;
		}
		return false;
	}

	public String print() {
		String strLog = iTourId + " " + iTourIdLast + " "
				+ timePassed() / 1000 + " " + lPlayLimit / 1000;
		return strLog;
	}

	public VoiceDataReturn getSpeakContent(float AppRatio) {
		if (iTData == null) {
			MyApp.saveLog("BorderPlayObject getSpeakContent null", "UncaughtExceptionHandler.txt");
		}
		
		VoiceDataReturn vdr=new VoiceDataReturn();
		
		String str = "getSpeakText getTourName = " + iTData.getTourName();
		MyApp.saveLog(str, "logtts" + ".txt");		
		int iObjectType = getType(iTData);
		str = "getSpeakText iObjectType = " + iObjectType;
		MyApp.saveLog(str, "logtts" + ".txt");
		
		// No previous area means a first entry, so the entered area's own introduction is chosen.
		if (iTDataLast == null) {
			switch (iObjectType) {
			case ISCITY: {
				vdr=TourGuider.getInfoInCityNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				MyApp.saveLog("第一次进入了 ISCITY", "logtts.txt");
			}
				break;
			case ISSCENEWITHCHILD: {
				vdr=TourGuider.getInfoWithinSceneNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				MyApp.saveLog("第一次进入了  ISSCENEWITHCHILD", "logtts.txt");
			}
				break;
			case ISSCENEWITHOUTCHILD: {
				MyApp.saveLog("第一次进入了  ISSCENEWITHOUTCHILD", "logtts.txt");
			}
				break;
			case ISSPOT:
				vdr=TourGuider.getInfoEnterSpotNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				MyApp.saveLog("第一次进入了  ISSPOT", "logtts.txt");
				break;
			default:
				break;
			}
		} else {
			// Staying in the same area returns the empty VoiceDataReturn, so nothing new is
			// spoken.
			if (iTData.getTourId() == iTDataLast.getTourId())
				return vdr;
			MyApp.saveLog("切换了景点或者景区 " + iTData.getTourName(),"logtts.txt");
			switch (iObjectType) {
			case ISCITY: {
				MyApp.saveLog("进入了 ISCITY", "logtts.txt");
				// Entering a city from a scene (type 2) describes leaving that scene, passing 1000
				// * AppRatio as the distance argument. Coming from another city (type 0)
				// introduces the new city. Any other previous type leaves the result empty.
				if (iTDataLast.getTourType() == 2) {
					vdr=TourGuider.getInfoSceneEnterCityNew(iTDataLast, 1000.0f * AppRatio, OtherUtil.getLangType(iTDataLast.getTtsBrief()));
				} else if (iTDataLast.getTourType() == 0) {
					vdr=TourGuider.getInfoInCityNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				}
			}
				break;
			case ISSCENEWITHCHILD: {
				MyApp.saveLog("进入了  ISSCENEWITHCHILD", "logtts.txt");
				vdr=TourGuider.getInfoWithinSceneNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
			}
				break;
			case ISSCENEWITHOUTCHILD: {
				MyApp.saveLog("进入了  ISSCENEWITHOUTCHILD","logtts.txt");
			}
				break;
			case ISSPOT:
				vdr=TourGuider.getInfoEnterSpotNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				MyApp.saveLog("进入了  ISSPOT", "logtts.txt");
				break;
			default:
				break;
			}
		}
		return vdr;
	}

	private int getType(ITourData iTD) {
		// Tour type 2 maps to ISSCENEWITHCHILD whatever the app type, 0 maps to ISCITY and 3 to
		// ISSPOT. Any other type gives -1, which falls to the default case and speaks nothing.
		if (iTD.getTourType() == 2) {
			MyApp.saveLog("getType SceneObject ", "radius.log");
			if (GlobalParam.getCurrentAppType()==2)
			{
				return ISSCENEWITHCHILD;
			}else{
				return ISSCENEWITHCHILD;
			}
		} else if (iTD.getTourType() == 0) {
			MyApp.saveLog("getType CityObject ", "radius.log");
			return ISCITY;
		} else if (iTD.getTourType() == 3) {
			MyApp.saveLog("getType ISSPOT ", "radius.log");
			return ISSPOT;
		}
		return -1;
	}

	public ITourData getITourData() {
		return iTData;
	}

	public ITourData getITourDataLast() {
		return iTDataLast;
	}

}
