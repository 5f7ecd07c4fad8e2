/*
 * Serializable model of one day in a route line: its ids, sort position, title, note, tip,
 * thumbnail file id, owning route line id and the spots visited that day. The constructor sets
 * each field and getters only read them, except for the public tag.
 */
package com.alnora.yndl.total.model;

import java.io.Serializable;
import java.util.List;

public class LineParamObject implements Serializable
{

	private static final long	serialVersionUID	= 7760018095963194026L;
	
	private int day_id;
	private int day_sort_id;
	private String day_title;
	private String day_note;
	private String day_tip;
	private int route_line_id;
	private int thumb_file_id;
	private List<ModelSpotObject> spotList;
	
	/**
	 * A free slot where a caller can attach any object; this class neither reads nor sets it
	 * itself.
	 */
	public Object tag;
	
	public LineParamObject( int day_id, int day_sort_id, String day_title, String day_note, String day_tip, int route_line_id, int thumb_file_id, List<ModelSpotObject> spotList )
	{
		this.day_id = day_id;
		this.day_sort_id = day_sort_id;
		this.day_title = day_title;
		this.day_note = day_note;
		this.day_tip = day_tip;
		this.route_line_id = route_line_id;
		this.thumb_file_id = thumb_file_id;
		this.spotList = spotList;
	}

	public int getDay_id() {
		return day_id;
	}

	public int getDay_sort_id() {
		return day_sort_id;
	}

	public String getDay_title() {
		return day_title;
	}

	public String getDay_note() {
		return day_note;
	}

	public String getDay_tip() {
		return day_tip;
	}

	public int getRoute_line_id() {
		return route_line_id;
	}

	public int getThumb_file_id() {
		return thumb_file_id;
	}

	public List<ModelSpotObject> getSpotList() {
		return spotList;
	}
	
	public Object getTag()
	{
		return tag ;
	}

}
