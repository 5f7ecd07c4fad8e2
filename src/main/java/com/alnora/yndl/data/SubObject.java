package com.alnora.yndl.data;

import com.alnora.yndl.runnable.DataDownloadRunnable;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.MapZoomCache;
import com.alnora.yndl.service.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * 子对象概要：父对象 index.xml 中 id 元素描述的城市、景区或国家；
 * 完整数据装载后由 CityObject/SceneObject/CountryObject 代表
 */
public class SubObject extends TourDataBase {

	private List<Rectangle> rectList = new ArrayList<Rectangle>();

	public void setRectList(List<Rectangle> rectList) {
		this.rectList.clear();
		if (rectList != null)
			this.rectList.addAll(rectList);
	}

	@Override
	public boolean inScene(GeoCoordinate loc) {
		if (loc != null && rectList.size() > 0) {
			for (int i = 0; i < rectList.size(); i++) {
				if (Rectangle.InRectangle(rectList.get(i), loc))
					return true;
			}
			return false;
		}
		return super.inScene(loc);
	}

	/** 完整对象（已装载时），否则 null */
	private ITourData getLoadedData() {
		ITourData td = TourDataTool.getTourDataForId(
				TourDataTool.allSpotCacheList, getTourId());
		if (td == null || td instanceof SubObject)
			return null;
		return td;
	}

	/**
	 * 确认完整数据已装载；本地没有数据且 download 为 true 时开始下载
	 * @return 完整数据是否可用
	 */
	public boolean PreloadData(boolean download) {
		if (getLoadedData() != null)
			return true;
		if (getTourType() == 100) // 洲没有单独的数据包
			return false;
		if (DataLoad.startDataLoad(getId(), getTourType(),
				DataDownTool.data_type_all_zip)) {
			return getLoadedData() != null;
		}
		if (download) {
			DataDownloadRunnable.startDownTask(getId(), getTourType(),
					DataDownTool.data_type_all_zip);
		}
		return false;
	}

	/** 围栏范围内的对象：取完整对象的结果，未装载时为空 */
	public List<ITourData> getNearbyObjectList(int fenceRange) {
		ITourData td = getLoadedData();
		if (td instanceof CityObject) {
			return ((CityObject) td).getNearbyObjectList(fenceRange);
		} else if (td instanceof SceneObject) {
			return ((SceneObject) td).getNearbyObjectList(fenceRange);
		} else if (td instanceof CountryObject) {
			return new ArrayList<ITourData>(
					((CountryObject) td).getNearbyObjectList(fenceRange));
		}
		return new ArrayList<ITourData>();
	}

	/** 用地图层级缓存中的值更新最大显示层级 */
	public void reloadMaxZoom() {
		float mapZoom = (float) MapZoomCache.getInstance().getZoom(getTourId());
		if (mapZoom != -1.0f) {
			maxZoom = mapZoom;
		}
		if (minZoom > maxZoom) {
			maxZoom = minZoom + 1;
		}
		syncSubObjectMinZoom();
	}

	/** 按评分重新计算最小显示层级 */
	public void resetMinZoom() {
		DataLoad.compCountryMinZoom(this);
		syncSubObjectMinZoom();
	}

	/** 把最小显示层级同步到已装载的完整对象 */
	public void syncSubObjectMinZoom() {
		ITourData td = getLoadedData();
		if (td instanceof TourDataBase) {
			((TourDataBase) td).minZoom = minZoom;
		}
	}
}
