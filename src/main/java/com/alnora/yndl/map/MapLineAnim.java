/*
 * Moves a point along a list of GeoCoordinate values one index at a time and pauses at each
 * coordinate whose tag is non-null. startLineAnimate picks the segment from the current point to
 * the next tagged point. autoAnimate passes the coordinate at startIndex to the layout's
 * mapLineAnimStart, and each autoCompNextPoint call advances startIndex and calls autoAnimate
 * again. Setting isStop sends autoAnimate to autoAnimateStop instead. Map objects are held as
 * Object so they can be either AMap or Google map objects, and init removes whichever kind is
 * present.
 */
package com.alnora.yndl.map;

import android.content.Intent;
import android.util.Log;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.TourWebAppInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 线动画管理器，高德和谷歌地图都需要用到函数在这里封装
 */
public class MapLineAnim {
	public static final int ANIM_EVENT_START = 1;
	public static final int ANIM_EVENT_STOP = 2;
	public static final int ANIM_EVENT_FINISH = 3; // 到达终点
	public static final int ANIM_EVENT_HIDE_CONTROL = 4;

	/**
	 * Starts at -1 before any run; autoAnimateStop sets it to stopIndex, and startLineAnimate then
	 * moves it one past that stop.
	 */
	private int spotIndex = -1;// 当前显示点的索引
	/**
	 * startIndex is the index currently drawn and moves toward stopIndex, the target of the
	 * current segment.
	 */
	private int startIndex = 0;
	private int stopIndex = 0;

	private int stepNum = 1;
	private boolean isStop = false;
	/**
	 * Typed as Object so it can hold either map library's marker; init checks the runtime type
	 * before removing it.
	 */
	private Object marker = null;
	private Object stopMarker = null;
	private Object markerCircle = null;

	private int speed = 200;
	private int ImageIndex = 0; // 动画红点的图片索引

	private IMapAction mapAction;
	AbstractMapLayout mapLayout;
	private List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();

	public MapLineAnim(IMapAction mapAction, AbstractMapLayout mapLayout) {
		this.mapAction = mapAction;
		this.mapLayout = mapLayout;
	}

	public int getSpotIndex() {
		return spotIndex;
	}

	public void setSpotIndex(int spotIndex) {
		this.spotIndex = spotIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getStopIndex() {
		return stopIndex;
	}

	public void setStopIndex(int stopIndex) {
		this.stopIndex = stopIndex;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public Object getMarker() {
		return marker;
	}

	public void setMarker(Object marker) {
		this.marker = marker;
	}

	public Object getMarkerCircle() {
		return markerCircle;
	}

	public void setMarkerCircle(Object markerCircle) {
		this.markerCircle = markerCircle;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getImageIndex() {
		return ImageIndex;
	}

	public void setImageIndex(int imageIndex) {
		ImageIndex = imageIndex;
	}

	public void init(List<GeoCoordinate> dataSource) {
		spotIndex = -1;
		/* 定义最开始跑的点 */
		startIndex = 0;
		stopIndex = 0;
		isStop = false;
		stepNum = 1;
		/* 重置红点 */
		ImageIndex = 0;
		this.dataSource = dataSource;
		// Needed because getLinePointIndex rebuilds its cache only when the list is empty, so
		// indices from the previous data source would otherwise survive.
		spotIndexList.clear();
		if (marker instanceof Marker) {
			Marker amkMarker = (Marker) marker;
			if (amkMarker != null) {
				amkMarker.remove();
			}
		} else if (marker instanceof com.google.android.gms.maps.model.Marker) {
			com.google.android.gms.maps.model.Marker amkMarker = (com.google.android.gms.maps.model.Marker) marker;
			if (amkMarker != null) {
				amkMarker.remove();
			}
		}
		marker = null;

		// 删除停靠到达点标记
		if (stopMarker instanceof Marker) {
			Marker amkMarker = (Marker) stopMarker;
			if (amkMarker != null) {
				amkMarker.remove();
			}
		} else if (stopMarker instanceof com.google.android.gms.maps.model.Marker) {
			com.google.android.gms.maps.model.Marker amkMarker = (com.google.android.gms.maps.model.Marker) stopMarker;
			if (amkMarker != null) {
				amkMarker.remove();
			}
		}

		stopMarker = null;

		// 图标周围的圆圈
		if (markerCircle instanceof Circle) {
			Circle circleMarker = (Circle) markerCircle;
			if (circleMarker != null) {
				circleMarker.remove();
			}
		} else if (markerCircle instanceof com.google.android.gms.maps.model.Circle) {
			com.google.android.gms.maps.model.Circle circleMarker = (com.google.android.gms.maps.model.Circle) markerCircle;
			if (circleMarker != null) {
				circleMarker.remove();
			}
		}

		markerCircle = null;
	}

	// 获取行程里面的景点列表
	ArrayList<Integer> spotIndexList = new ArrayList<Integer>();

	/**
	 * Lazily lists the indices of tagged coordinates and caches them until init; for example, tags
	 * at 0, 4 and 9 give [0, 4, 9]. If no point is tagged, the list stays empty and is rescanned
	 * on every call.
	 */
	public ArrayList<Integer> getLinePointIndex() {
		if (spotIndexList.size() < 1) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			int iSize = dataSource.size();
			for (int i = 0; i < iSize; i++) {
				GeoCoordinate point = dataSource.get(i);
				if (point.getTag() == null) {
					continue;
				}
				list.add(i);
			}
			spotIndexList.addAll(list);
		}
		return spotIndexList;
	}

	/**
	 * Finds stopIndex in the tagged list and targets the next entry. With [0, 4, 9] and stopIndex
	 * 4, startIndex becomes 5 and stopIndex becomes 9. If stopIndex is the last entry or is not
	 * tagged, it returns with isStop left true.
	 */
	public void jumpToNextForApp() {
		isStop = true;
		int nextSpotIndex = -1;

		ArrayList<Integer> list = getLinePointIndex();
		int iSize = list.size();
		for (int i = 0; i < iSize; i++) {
			int index = list.get(i);
			if (index == stopIndex) {
				if ((i + 1) < iSize) {
					nextSpotIndex = list.get(i + 1);
				} else {
					// 已经是最后一个点，不需要处理
					return;
				}
				break;
			}
		}

		if (nextSpotIndex == -1) {
			// 没有找到当前停靠点
			return;
		}

		startIndex = stopIndex + 1;
		stopIndex = nextSpotIndex;
		isStop = false;
		autoAnimate();
	}

	public void jumpToLastForApp() {
		isStop = true;
		int nextSpotIndex = -1;

		ArrayList<Integer> list = getLinePointIndex();
		int iSize = list.size();
		for (int i = 0; i < iSize; i++) {
			int index = list.get(i);
			if (index == stopIndex) {
				if ((i - 1) >= 0) {
					nextSpotIndex = list.get(i - 1);
				} else {
					// 已经是开始的一个点，不需要处理
					return;
				}
				break;
			}
		}

		if (nextSpotIndex == -1) {
			// 没有找到当前停靠点
			return;
		}

		// With [0, 4, 9] and stopIndex 4, both spotIndex and startIndex become 3 and stopIndex
		// becomes 0, so the short-segment branch of autoCompNextPoint steps backward.
		spotIndex = stopIndex - 1;
		startIndex = spotIndex;
		stopIndex = nextSpotIndex;
		isStop = false;
		autoAnimate();
	}

	/**
	 * 跳到第一个点
	 * */
	public void jumpFirstForApp() {
		// Ends with all three indices at 0 and isStop false, so autoAnimate draws point 0 through
		// mapLineAnimStart.
		isStop = true;
		stopIndex = 0;
		spotIndex = 0;
		startIndex = 0;
		isStop = false;
		autoAnimate();
	}

	/**
	 * 跳到第一个点并且播放
	 * */
	public void startForApp() {
		Log.e("test", "jumpFirstForApp");
		isStop = false;
		jumpFirstForApp();
	}

	/**
	 * 播放线路动画
	 * */
	public void startForApp2() {
		Log.e("test", "startLineAnimate");
		isStop = false;
		startLineAnimate();
	}

	public void startLineAnimate() {
		if (isStop) {
			return;
		}
		if (mapAction == null) {
			return;
		}
		int iSize = dataSource.size();
		if (iSize < 1) {
			return;
		}
		mapAction.footAnimEvent(ANIM_EVENT_START);
		// Sitting on a stop, so it moves one past it. With tags at 0, 4 and 9 and spotIndex 4, the
		// scan runs from 5 and stops at 9. If no later point is tagged, the loop leaves stopIndex
		// at the last index.
		if (spotIndex == stopIndex) {
			spotIndex++;
		}
		startIndex = spotIndex;
		stopIndex = spotIndex;
		for (int i = spotIndex; i < iSize; i++) {
			GeoCoordinate point = dataSource.get(i);
			stopIndex = i;
			if (point.getTag() != null) {
				break;
			}
		}
		// Once past the end of the data, the finish event is reported and all indices rewind to 0.
		if (startIndex >= iSize) {
			mapAction.footAnimEvent(ANIM_EVENT_FINISH);
			spotIndex = 0;
			stopIndex = 0;
			startIndex = 0;
		} else {
			autoAnimate();
		}
	}

	/**
	 * 获取下一个动画点
	 * */
	public void autoCompNextPoint() {
		// Segments longer than 30 indices jump in steps, which are recomputed from the remaining
		// distance on every call.
		if ((stopIndex - startIndex) > 30) {
			// 做跳点动画
			float step = 0;
			// The division is integer division before the cast, so step is a whole number; it is
			// at least 1 here because the distance exceeds 30.
			step += (float) (Math.abs(stopIndex - startIndex) / 20);
			// Example: startIndex 10, stopIndex 70 and spotIndex 5 give step 3 and num 2. num then
			// becomes 3, so index is 5 + 9 = 14.
			int num = (int) (Math.abs(spotIndex - startIndex) / step) + 1;
			int index = 0;
			if (startIndex < stopIndex) {
				num++;
				index = spotIndex + (int) (step * num);
				if (index >= stopIndex) {
					// 最后一个很短时，有可能会多加上几个step,导致比stopIndex大，避免这种情况
					index = stopIndex;
				}
			} else {
				// -- 是为了最后一个点，排除因step小数点的问题，导致位置刚开始跳过一段
				num--;
				index = (int) (step * num);
				if (index <= stopIndex) {
					index = stopIndex;
				}
			}

			startIndex = index;
			Log.e("test", "autoCompNextPoint step " + step + " stopIndex " + stopIndex + " num " + num + " index "
					+ index);
		} else {
			// Short segments move one index per call, in whichever direction stopIndex lies.
			if (startIndex < stopIndex) {
				startIndex++;
			} else {
				startIndex--;
			}
		}
		setStartIndex(startIndex);
		autoAnimate();
	}

	public void autoAnimate() {
		if (isStop) {
			autoAnimateStop();
		} else {
			// getCoord returns null when startIndex is out of range, and that null is passed on to
			// the layout.
			GeoCoordinate point = getCoord(startIndex);
			mapLayout.mapLineAnimStart(point);
		}
	}

	public void autoAnimateStop() {
		// Snapping spotIndex to stopIndex lets the next startLineAnimate call step past this stop.
		spotIndex = stopIndex;
		GeoCoordinate point = getCoord(spotIndex);
		mapLayout.mapLineChangePoint(point);
		if (mapAction != null) {
			mapAction.footAnimEvent(ANIM_EVENT_STOP);
		}
		isStop = true;

		// 广播动画停止事件
		Intent in = new Intent("WEB_INTERFACE_EVNET");
		in.putExtra("WEBINFTERFACE_TYPE", TourWebAppInterface.ACTION_TYPE_APP_ROUTE_ANIM_FINISH);
		MyApp.getInstance().sendBroadcast(in);
	}

	public GeoCoordinate getCoord() {
		GeoCoordinate ret = getCoord(startIndex);
		return ret;
	}

	/**
	 * Returns null for any index outside the data source instead of throwing.
	 */
	public GeoCoordinate getCoord(int index) {
		GeoCoordinate ret = null;
		if (index >= 0 && index < dataSource.size()) {
			ret = dataSource.get(index);
		}
		return ret;
	}

	public boolean isTarget() {
		boolean ret = false;
		// True once the drawn index has reached the segment's target.
		if (startIndex == stopIndex) {
			ret = true;
		}
		return ret;
	}
}
