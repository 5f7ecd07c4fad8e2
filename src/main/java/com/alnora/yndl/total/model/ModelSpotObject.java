/*
 * Describes one located item grouped by complex_id and day_id and ordered by sort_id, with text,
 * coordinates, type and thumbnail, all fixed at construction and read through getters.
 */
package com.alnora.yndl.total.model;

import java.io.Serializable;

public class ModelSpotObject implements Serializable
{

	private static final long	serialVersionUID	= -864932196870986011L;

	private int complex_id;
	private int day_id;
	private int sort_id;
	private String name;
	private String desc;
	private int thumb_file_id;
	/**
	 * Latitude and longitude are stored as given, with no range check.
	 */
	private double lat;
	private double lng;
	private int object_type_id;
	private String thumb_file_md5;
	
	

	/**
	 * Only a null hash falls back to the thumbnail id; an empty string is returned as is, unlike
	 * the city and scene models. E.g. null with id 3 gives "3".
	 */
	public String getThumb_file_md5() {
		if (thumb_file_md5 == null ) {
			return "" + thumb_file_id;
		}
		return thumb_file_md5;
	}
	
	public ModelSpotObject( int complex_id, int day_id, int sort_id, String name, String desc, int thumb_file_id, double lat, double lng, int object_type_id, String thumb_file_md5 )
	{
		this.complex_id = complex_id;
		this.day_id = day_id;
		this.sort_id = sort_id;
		this.name = name;
		this.desc = desc;
		this.thumb_file_id = thumb_file_id;
		this.lat = lat;
		this.lng = lng;
		this.object_type_id = object_type_id;
		this.thumb_file_md5 = thumb_file_md5;
	}

	public int getComplex_id() {
		return complex_id;
	}

	public int getDay_id() {
		return day_id;
	}

	public int getSort_id() {
		return sort_id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public int getThumb_file_id() {
		return thumb_file_id;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getObject_type_id() {
		return object_type_id;
	}

}
