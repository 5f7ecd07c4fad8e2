package com.alnora.yndl.data;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 景点（object_type_id 3）
 */
public class SpotPlace extends TourDataBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 只从列表(spot.xml)读了概要，完整的 index.xml 还没有装载 */
	public boolean isDelayedLoad = false;
	public int playmode = 0;
	public StringBuffer sb = new StringBuffer();

	private String withtext = "";
	private String withaudio = "";
	private String onsiteName = "";
	private boolean localSpot = true;
	private boolean userspot = false;
	private boolean alike = false;
	private float distance = 0;
	private int toDist = -1;

	public SpotPlace() {
		object_type_id = 3;
		classType = 3;
	}

	public void setWithtext(String withtext) {
		this.withtext = withtext;
	}

	/** 景点自己的 index.xml 是否已在本地 */
	public boolean isDataComplete() {
		return new File(getSpotXmlPath()).exists();
	}

	public String getSpotXmlPath() {
		return DefinitionAdv.getSpotPath("" + complex_id) + "index.xml";
	}

	/** 景点文字介绍文件 1.txt */
	public String getSpotBriefPath() {
		return DefinitionAdv.getSpotPath("" + complex_id) + "1.txt";
	}

	/** 景点 TTS 文本：景点目录下的 2.txt，没有时用 tts_desc */
	@Override
	public String getTtsBrief() {
		String text = FileHandler.getFileContent(DefinitionAdv.getSpotPath("" + complex_id)
				+ DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE);
		return text.length() > 0 ? text : tts_desc;
	}

	public String getSpotAudioPath() {
		return getAudioPath();
	}

	public String getSpotIconPath() {
		return getThumbPath();
	}

	public String getSpotThumbName() {
		return getThumbName();
	}

	public ArrayList<String> getSpotImageList() {
		return new ArrayList<String>(images);
	}

	public String getSpotContext() {
		if (sb.length() > 0)
			return sb.toString();
		return desc;
	}

	public void setSpotContext(String context) {
		sb = new StringBuffer(context != null ? context : "");
	}

	/** 精选景点标注图片路径 */
	public String getGoodSpotIconPath() {
		return DefinitionAdv.getSpotMapTextIconPath() + "good_" + getTourId();
	}

	public boolean isAudio() {
		return isAudioFlag();
	}

	/** 景点范围：扩展范围或经纬度框，否则以半径为界 */
	@Override
	public boolean inScene(GeoCoordinate loc) {
		if (loc == null)
			return false;
		if (extendRange.isValid()
				|| (Math.abs(minLat) != 999 && Math.abs(maxLat) != 999
						&& Math.abs(minLng) != 999 && Math.abs(maxLng) != 999)) {
			return super.inScene(loc);
		}
		if (latitude == 999 || longitude == 999 || radius <= 0)
			return false;
		return LocalLocationService.compDist(loc.getLatitude(),
				loc.getLongitude(), getTourLat(), getTourLng()) <= radius;
	}

	public boolean isAlike() {
		return alike;
	}

	public void setLocalSpot(boolean localSpot) {
		this.localSpot = localSpot;
	}

	public String getOnsiteName() {
		return onsiteName;
	}

	public void setOnsiteName(String onsiteName) {
		this.onsiteName = onsiteName;
	}

	/** 所属景区 id（父对象是景区时） */
	public int getScene_id() {
		return getParentId();
	}

	public double getScore() {
		return score_value;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/** 上次计算的到当前位置的距离（米），-1 表示未知 */
	public int getToDist() {
		if (toDist < 0)
			updateDistance();
		return toDist;
	}

	public void updateDistance() {
		GeoCoordinate loc = GlobalParam.getInstance().getLocationRough();
		if (loc != null && Math.abs(loc.getLatitude()) > 0.01
				&& Math.abs(loc.getLongitude()) > 0.01 && latitude != 999
				&& longitude != 999) {
			toDist = (int) LocalLocationService.compDist(loc.getLatitude(),
					loc.getLongitude(), getTourLat(), getTourLng());
		}
	}

	// ---- 用户自建景点使用的属性

	public String getDebugName() {
		return DefinitionAdv.getDebugStatus() ? "[" + complex_id + "]" : "";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFoldername() {
		return complex_id;
	}

	public void setFoldername(int folder) {
		this.complex_id = folder;
	}

	public int getType() {
		return tour_data_type;
	}

	public void setType(int type) {
		this.tour_data_type = type;
	}

	public double getLat() {
		return latitude;
	}

	public void setLat(double lat) {
		setLatlng(lat, longitude);
	}

	public double getLon() {
		return longitude;
	}

	public void setLon(double lon) {
		setLatlng(latitude, lon);
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public boolean getUserspot() {
		return userspot;
	}

	public void setUserspot(boolean userspot) {
		this.userspot = userspot;
	}

	public String getWithaudio() {
		return withaudio;
	}

	public void setWithaudio(String withaudio) {
		this.withaudio = withaudio;
	}

	/** 用户景点保存用的 JSON */
	public String getJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("folder", complex_id);
			json.put("type", tour_data_type);
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			json.put("radius", radius);
			json.put("withaudio", withaudio);
			json.put("withtext", withtext);
			json.put("userspot", userspot);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// Copies every field of the given spot into this one (DefinitionAdv.createSpNew edits such a copy).
	public void clone(SpotPlace sp) {
		for (Class<?> c = SpotPlace.class; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				f.setAccessible(true);
				try {
					f.set(this, f.get(sp));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
