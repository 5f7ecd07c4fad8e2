package com.alnora.yndl.data;

import android.util.SparseArray;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.Rectangle;
import com.alnora.yndl.total.model.SearchResultObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 景区（object_type_id 2）：子景区在 subObjectList，景点在 spotList（spot.xml）
 */
public class SceneObject extends TourDataBase {

	/** 场次用句子描述 */
	public String scene_tts = "";
	public int scene_audio = 0;
	public String scene_audio_md5 = "";
	public int scene_audio_duration = 0;
	private int is_hot = 0;

	private int extended = 0;
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	/** 还没有位置的景点（探索景点） */
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
	private ExploreObject exploreObject = null;
	private Rectangle rect = null;

	public SceneObject() {
		object_type_id = 2;
		classType = 2;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setImages(List<String> list) {
		images.clear();
		if (list != null)
			images.addAll(list);
	}

	public List<String> getImages() {
		return images;
	}

	/** 场次音频 */
	public String getAudioPath_Scene() {
		return DataDownTool.getDataBasePath(complex_id, object_type_id) + "scene_audio.mp3";
	}

	public int getScene_id() {
		return getId();
	}

	public String getScene_name() {
		return getTourName();
	}

	public int getScene_type() {
		return getTourType();
	}

	public String getScene_note() {
		return desc;
	}

	/** 门票、贴士、交通：index.xml 中 note 列表的前三项 */
	public String getScene_ticket() {
		return getParam(0);
	}

	public String getScene_tips() {
		return getParam(1);
	}

	public String getScene_traffic() {
		return getParam(2);
	}

	private String getParam(int index) {
		if (paramList.size() > index && paramList.get(index) != null)
			return paramList.get(index);
		return "";
	}

	/** 景区缩略图 */
	public String getSmIconPath() {
		return getThumbPath();
	}

	/** 景区标注图片（缩略图 + 景点数量） */
	public String getSceneMarkerPath() {
		return DefinitionAdv.getSceneMapTextIconPath() + "marker_" + getTourId();
	}

	public List<SubObject> getSubSceneList() {
		return subObjectList;
	}

	/** 评分最高的 num 个子景区和景点 */
	public List<ITourData> getGoodTourData(int num) {
		List<ITourData> list = getAllITourData();
		Collections.sort(list, new Comparator<ITourData>() {
			@Override
			public int compare(ITourData lhs, ITourData rhs) {
				return Double.compare(rhs.getTourScore(), lhs.getTourScore());
			}
		});
		if (list.size() > num)
			return new ArrayList<ITourData>(list.subList(0, num));
		return list;
	}

	public void setExtended(int extended) {
		this.extended = extended;
	}

	public int getExtended() {
		return extended;
	}

	public void setSpotTypeList(List<SpotTypeClass> list) {
		spotTypeList.clear();
		if (list != null)
			spotTypeList.addAll(list);
	}

	public List<SpotTypeClass> getSpotTypeList() {
		return spotTypeList;
	}

	/**
	 * 装载 spot.xml 中的景点和现场新增的景点；没有位置的景点放入探索列表
	 */
	public void initSpotData() {
		List<SpotPlace> list = new ArrayList<SpotPlace>();
		list.addAll(DataLoad.loadSpotList(DataDownTool.getDataDownPath(getId(),
				getTourType(), DataDownTool.data_type_scene_spot)));
		list.addAll(DataLoad.getOnsiteNewSpot(getId(), getTourType()));
		synchronized (this) {
			spotList.clear();
			exploreSpotList.clear();
			for (int i = 0; i < list.size(); i++) {
				SpotPlace sp = list.get(i);
				if (hasLocation(sp)) {
					if (!containSpot(spotList, sp))
						spotList.add(sp);
				} else if (!containSpot(exploreSpotList, sp)) {
					exploreSpotList.add(sp);
					TourDataTool.addTourData(TourDataTool.CACHE_EXPLORE, sp);
				}
			}
		}
	}

	private static boolean hasLocation(SpotPlace sp) {
		return Math.abs(sp.latitude) != 999 && Math.abs(sp.longitude) != 999
				&& !(sp.latitude == 0 && sp.longitude == 0);
	}

	private static boolean containSpot(List<SpotPlace> list, SpotPlace sp) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTourId() == sp.getTourId())
				return true;
		}
		return false;
	}

	public List<SpotPlace> getSpotList() {
		if (spotList.size() == 0 && exploreSpotList.size() == 0 && spot_num > 0) {
			initSpotData();
		}
		return spotList;
	}

	/** 本景区及已装载子景区的全部景点 */
	public List<SpotPlace> getAllSpotList() {
		List<SpotPlace> list = new ArrayList<SpotPlace>(getSpotList());
		for (int i = 0; i < subObjectList.size(); i++) {
			ITourData td = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList, subObjectList.get(i).getTourId());
			if (td instanceof SceneObject) {
				List<SpotPlace> sub = ((SceneObject) td).getSpotList();
				for (int j = 0; j < sub.size(); j++) {
					if (!containSpot(list, sub.get(j)))
						list.add(sub.get(j));
				}
			}
		}
		return list;
	}

	/** 子景区与景点 */
	public List<ITourData> getAllITourData() {
		List<ITourData> res = new ArrayList<ITourData>();
		res.addAll(subObjectList);
		res.addAll(getSpotList());
		return res;
	}

	/** 搜索库：景区本身、景区的专题、子景区（含其下级）和景点（同 CountryObject） */
	@Override
	public List<SearchResultObject> readSearchBank() {
		List<SearchResultObject> list = new ArrayList<SearchResultObject>();
		SearchResultObject parentObject = TourDataTool.getSearchResultObject(this);
		if (parentObject != null)
			list.add(parentObject);
		for (int i = 0; i < complexList.size(); i++) {
			SearchResultObject resultObject = TourDataTool.getSearchResultObject(this, complexList.get(i));
			if (resultObject != null)
				list.add(resultObject);
		}
		List<ITourData> all = getAllITourData();
		for (int i = 0; i < all.size(); i++) {
			ITourData itData = all.get(i);
			if (itData instanceof SubObject) {
				itData = TourDataTool.getCompleteTourDataForId(itData.getId(), itData.getTourType());
				if (itData != null)
					list.addAll(itData.readSearchBank());
			} else {
				SearchResultObject resultObject = TourDataTool.getSearchResultObject(itData);
				if (resultObject != null)
					list.add(resultObject);
			}
		}
		return list;
	}

	public void addOnsiteSpot(SpotPlace sp) {
		if (sp == null)
			return;
		synchronized (this) {
			if (!containSpot(spotList, sp))
				spotList.add(sp);
		}
		TourDataTool.addTourData(TourDataTool.CACHE_ALL, sp);
	}

	/** 探索景点有了现场位置：移入景点列表 */
	public void exploreSpotChange(SpotPlace sp) {
		if (sp == null)
			return;
		synchronized (this) {
			for (int i = exploreSpotList.size() - 1; i >= 0; i--) {
				if (exploreSpotList.get(i).getTourId() == sp.getTourId())
					exploreSpotList.remove(i);
			}
			if (!containSpot(spotList, sp))
				spotList.add(sp);
		}
		synchronized (TourDataTool.allExploreCacheList) {
			TourDataTool.allExploreCacheList.remove(sp.getTourId());
		}
		TourDataTool.addTourData(TourDataTool.CACHE_ALL, sp);
		if (exploreObject != null)
			exploreObject.setExploreSpotList(exploreSpotList);
	}

	public List<SpotPlace> getAllExploreSpotList() {
		return new ArrayList<SpotPlace>(exploreSpotList);
	}

	public Rectangle getRectangle() {
		if (rect == null) {
			GeoCoordinate geoMin = GeoCoordinate.autoConvertCoord(minLat, minLng);
			GeoCoordinate geoMax = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
			rect = new Rectangle(geoMin.getLatitude(), geoMin.getLongitude(),
					geoMax.getLatitude(), geoMax.getLongitude());
		}
		return rect;
	}

	/** 子景区和景点的坐标 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> tourGeo) {
		if (tourGeo == null)
			return;
		List<ITourData> list = getAllITourData();
		for (int i = 0; i < list.size(); i++) {
			tourGeo.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
		}
	}

	/** 其它标注：探索景点的聚合标注 */
	public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> tourGeo) {
		if (tourGeo == null || exploreSpotList.size() == 0)
			return;
		if (exploreObject == null) {
			exploreObject = new ExploreObject();
			exploreObject.setParentId(getId());
			exploreObject.setParentType(getTourType());
		}
		exploreObject.setExploreSpotList(exploreSpotList);
		tourGeo.put(exploreObject.getTourId(), exploreObject.getGeoCoordinate());
	}

	/** 围栏范围内的子景区和景点 */
	public List<ITourData> getNearbyObjectList(int fenceRange) {
		List<ITourData> res = new ArrayList<ITourData>();
		List<ITourData> list = getAllITourData();
		for (int i = 0; i < list.size(); i++) {
			if (TourDataTool.isTourDataFenceRange(list.get(i), fenceRange))
				res.add(list.get(i));
		}
		return res;
	}

}
