/*
 * Carries one scene tied to a city through city_id, with counts, score and thumbnail references
 * set once by the constructor and read through getters.
 */
package com.alnora.yndl.total.model;

import java.io.Serializable;

public class ModelSceneObject implements Serializable {

	private static final long serialVersionUID = -3548300543531495246L;
	
	private String name ;
	private int      city_id ;
	private int    scene_id ;
	private int      collect_num ;
	private int      to_num ;
	private int      score ;
	private int      thumb_file_id ;
	private String thumb_file_md5;
	
	

	/**
	 * Returns the hash when it has text, otherwise the thumbnail id as a string, e.g. a null hash
	 * with id 8 gives "8".
	 */
	public String getThumb_file_md5() {
		if (thumb_file_md5 == null || thumb_file_md5.isEmpty()) {
			return "" + thumb_file_id;
		}
		return thumb_file_md5;
	}
	
	/**
	 * Parameter order differs from ModelCityObject: score comes after to_num here, so positional
	 * calls must follow this order.
	 */
	public ModelSceneObject( String name,  int city_id,  int scene_id, int collect_num,
			   int to_num, int score, int thumb_file_id, String thumb_file_md5) 
	{
		this.name = name ;
		this.city_id = city_id ;
		this.scene_id = scene_id ;
		this.collect_num = collect_num;
		this.to_num = to_num;
		this.score = score;
		this.thumb_file_id = thumb_file_id ;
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
	
	public int getScene_id()
	{
		return this.scene_id ;
	}
	
	public int getCollect_num()
	{
		return this.collect_num ;
	}
	
	public int getTo_num()
	{
		return this.to_num ;
	}
	
	public int getScore()
	{
		return this.score ;
	}
	
	public int getThumb_file_id()
	{
		return this.thumb_file_id ;
	}

}
