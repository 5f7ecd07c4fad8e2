/*
 * Contract for a footprint line on a map: init it with the map object, add points, then draw,
 * show, hide or clear.
 */
package com.alnora.yndl.map;

public interface IMapTraceLine {
	public static final int		Dotted_LINE_WIDTH	= 10;

	public static final int		LINE_WIDTH			= 8;
	public static final int		maxGroupPoints		= 50;

	public void init(Object objMap);

	public boolean addTracePoint(Object p);

	public void clear();

	public void show();

	public void hide();

	public void draw();
}
