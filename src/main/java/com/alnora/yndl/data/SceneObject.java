package com.alnora.yndl.data;

import android.util.SparseArray;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.total.model.SearchResultObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 景区（object_type_id 2）：子景区在 subObjectList，景点在 spotList（spot.xml）
 */
public class SceneObject extends SpotAreaObject {

	/** 场次用句子描述 */
	public String scene_tts = "";
	public int scene_audio = 0;
	public String scene_audio_md5 = "";
	public int scene_audio_duration = 0;

	public SceneObject() {
		object_type_id = 2;
		classType = 2;
	}

	public void setIs_hot(int is_hot) {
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

	@Override
	protected int getSpotDataType() {
		return DataDownTool.data_type_scene_spot;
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

	/** 子景区和景点的坐标 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> tourGeo) {
		if (tourGeo == null)
			return;
		List<ITourData> list = getAllITourData();
		for (int i = 0; i < list.size(); i++) {
			tourGeo.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
		}
	}
}
