/*
 * Collects trace points as coordinates, keeping a point only when it is close in time or distance
 * to the last one kept, and draws that list on a Google map as a chain of semi-transparent red
 * polylines. init must be given a GoogleMap before draw, which calls map.addPolyline. draw
 * rebuilds only segments that are not full, so repeated calls after new points mostly touch the
 * tail. show and hide toggle only these footprint segments, not the start or stop marker or
 * traceLine.
 */
package com.alnora.yndl.map;

import android.graphics.Color;
import android.util.Log;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageTools;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.trace.TracePoint;
import com.alnora.yndl.util.GuideManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleTraceLine implements IMapTraceLine {

	public GoogleTraceLine() {
		super();
	}

	/**
	 * Timestamp of the last accepted point; -1 means none has been accepted yet.
	 */
	public long lastTimer = -1;
	public List<GeoCoordinate> footCoordList = new ArrayList<GeoCoordinate>();

	public Marker startMarker = null;
	public Marker stopMarker = null;

	public Polyline traceLine = null;
	GoogleMap map = null;

	public void init(Object objMap) {
		if (objMap instanceof GoogleMap) {
			map = (GoogleMap) objMap;
		}
	}

	public boolean addTracePoint(Object p) {

		if (p != null) {

			long timestamp = 0;
			GeoCoordinate coord = null;

			if (p instanceof TracePoint) {
				TracePoint tracepoint = (TracePoint) p;
				timestamp = tracepoint.getTimeStamp();
				coord = GeoCoordinate.autoConvertCoord(tracepoint.getLatitude(),
						tracepoint.getLongitude());

			} else if (p instanceof TraceAction) {

				TraceAction action = (TraceAction) p;
				timestamp = action.getTimeStamp();
				coord = GeoCoordinate.autoConvertCoord(action.getLat(),
						action.getLng());
				coord.setTag(action);
			}

			// The first point is always accepted.
			if (lastTimer == -1) {
				lastTimer = timestamp;
				footCoordList.add(coord);

				return true;
			}

			// The limit 5*60*1000 is five minutes in milliseconds; an earlier timestamp gives a
			// negative gap and also passes.
			if (timestamp - lastTimer < 5 * 60 * 1000) {
				lastTimer = timestamp;
				footCoordList.add(coord);

				return true;
			}

			// A later point is still accepted if compDist puts it within 100 of the last kept
			// coordinate; otherwise it is dropped and lastTimer stays unchanged.
			if (footCoordList.size() > 0) {
				GeoCoordinate last = footCoordList.get(footCoordList.size() - 1);
				if (LocalLocationService.compDist(last.getLatitude(),
						last.getLongitude(), coord.getLatitude(),
						coord.getLongitude()) <= 100) {
					lastTimer = timestamp;
					footCoordList.add(coord);

					return true;
				}
			}

		}

		return false;
	}

	public void show() {
			polylineChange(true);
	}

	public void hide() {
			polylineChange(false);
	}

	public void polylineChange(boolean visible) {
		for(int ii=0; ii<footPolylineList.size(); ii++){
			footPolylineList.get(ii).setVisible(visible);
		}
	}

	List<Polyline>	footPolylineList		= new ArrayList<Polyline>();

	@Override
	public void draw() {
		
		Log.e("GMap", "draw。。");
		if (!DefinitionAdv.isDrawFootLine()) {
			return;
		}
		
		// This local value hides the interface constant of the same name.
		int maxGroupPoints = 50;
		Log.e("GMap", "draw。。maxGroupPoints=" + maxGroupPoints);
		Log.e("GMap", "draw。。footCoordList.size()=" + footCoordList.size());
		// The segment count is the size divided by 49, rounded up; e.g. 120 points give 120/49 = 2
		// with remainder 22, so 3 segments.
		int cout = footCoordList.size() / (maxGroupPoints - 1);
		Log.e("GMap", "draw。。cout=" + cout);
		if (footCoordList.size() % (maxGroupPoints - 1) > 0) {
			cout++;
		}

		for (int ii = 0; ii < cout; ii++) {
			// Segments step by 50 indexes, and each one after the first starts one point earlier
			// so adjacent lines join; for 120 points the ranges are 0-49, 49-99 and 99-119.
			int start = ii * maxGroupPoints;
			int end = start + maxGroupPoints - 1;

			if (start > 0) {
				start = start - 1;
			}

			if (end >= footCoordList.size()) {
				end = footCoordList.size() - 1;
			}

			// 已有的满组线段保留，其余重新生成
			boolean isCreat = false;
			if (ii >= footPolylineList.size()) {
				isCreat = true;
			} else {
				Polyline p = footPolylineList.get(ii);
				// A segment that already holds exactly maxGroupPoints points is left as drawn.
				if (p.getPoints().size() == maxGroupPoints) {
					continue;
				}
				isCreat = true;
			}

			if (isCreat) {
				PolylineOptions polyline = new PolylineOptions().width(
						ImageTools.dp2Px(8)).color(
						Color.argb(80, 233, 19, 19));

				for (int index = start; index <= end; index++) {
					GeoCoordinate g = footCoordList.get(index);
					polyline.add(new LatLng(g.getLatitude(), g.getLongitude()));
				}

				// The new line is added before the old one at this index is removed, then inserted
				// at the same index so list positions keep matching segment numbers.
				Polyline footPolyline = map.addPolyline(polyline);
				footPolyline
						.setVisible(GuideManager.getInstance().getShowFootLine());
				if (ii < footPolylineList.size()) {
					Polyline p = footPolylineList.get(ii);
					footPolylineList.remove(ii);
					p.remove();
					try {
						p.setPoints(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				footPolylineList.add(ii, footPolyline);

			}

		}

	}

	/**
	 * Removes the markers, traceLine and every segment from the map and empties the point list.
	 */
	public void clear() {
		if (startMarker != null) {
			startMarker.remove();
			startMarker = null;
		}

		if (stopMarker != null) {
			stopMarker.remove();
			stopMarker = null;
		}

		if (traceLine != null) {
			traceLine.remove();
			traceLine = null;
		}

		for (int ii = 0; ii < footPolylineList.size(); ii++) {
			footPolylineList.get(ii).remove();
		}

		footPolylineList.clear();

		footCoordList.clear();
	}

}
