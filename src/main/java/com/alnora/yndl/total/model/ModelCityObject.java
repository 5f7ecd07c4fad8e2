/*
 * Carries a city's name, id, counts, score and thumbnail references as private fields filled by
 * the constructor, with no setters to change them afterwards.
 */
package com.alnora.yndl.total.model;

import java.io.Serializable;

public class ModelCityObject implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -9123409911065268193L;
	
	private String   name ;
	private int      city_id ;
	private int      place ;
	private int      score ;
	private int      collect_num ;
	private int      to_num ;
	private int      thumb_file_id ;
	private String   thumb_file_md5;
	
	

	/**
	 * Falls back to the numeric thumbnail id as text when the hash is null or empty, e.g. id 57
	 * with an empty hash yields "57".
	 */
	public String getThumb_file_md5() {
		if (thumb_file_md5 == null || thumb_file_md5.isEmpty()) {
			return "" + thumb_file_id;
		}
		return thumb_file_md5;
	}
	
	/**
	 * Arguments are assigned in order without checks, so a null name is kept as is.
	 */
	public ModelCityObject( String name, int city_id, int place, int score, int collect_num,
			   int to_num, int thumb_file_id, String thumb_file_md5) 
	{
		this.name = name;
		this.city_id = city_id;
		this.place = place;
		this.score = score;
		this.collect_num = collect_num;
		this.to_num = to_num;
		this.thumb_file_id = thumb_file_id;
		this.thumb_file_md5 = thumb_file_md5;
	}
	
	public String getName()
	{
		return this.name ;
	}

	public int getCity_id()
	{
		return this.city_id ;
	}
	
	public int getPlace()
	{
		return this.place ;
	}
	
	public int getScore()
	{
		return this.score ;
	}
	
	public int getCollect_num()
	{
		return this.collect_num ;
	}
	
	public int getTo_num()
	{
		return this.to_num ;
	}
	
	public int getThumb_file_id()
	{
		return this.thumb_file_id ;
	}

}
