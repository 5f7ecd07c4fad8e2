/*
 * Commands a host gives a map layout: clearing it, stopping audio, animating and resetting the
 * tour line, adding trace points, and refreshing or selecting spot markers.
 */
package com.alnora.yndl.map;

import com.alnora.yndl.trace.TracePoint;

public interface IMapLayout {

	public abstract void clear();

	public abstract void audioStop();

	public abstract void audioStop(int i);

	public abstract void startLineAnimateForApp();

	public abstract void addTracePointObjectWithApp(TracePoint p);

	public abstract void resetTourLineForApp(boolean flag);

	public abstract void setMyAngle(float deg);

	public abstract void changeSpotPoint(String id);

	public abstract void refreshMarkerIcon(int spotId);

	public abstract void refreshMarkerLabel(int spotId);

	public abstract void changeTracePoint(String trace);

	public abstract void changePoint(int ii);

	/**
	 * Supplies the IMapAction the layout reports to and queries.
	 */
	public abstract void init(IMapAction mapAction);

	public abstract void selectPoi(int spotId);

	public abstract void autoAnimateStop();

	public abstract void locationException();

	public abstract void spotTypeChange();

	public abstract void autoPlayChange(int type);

	public abstract void getLastMapParam();

	public void getMapCenter();

	/**
	 * Zoom is an int here, while IMapAction reports zoom as a float.
	 */
	public void initLatlng(double latitude, double longitude, int zoom);
	
}
