package com.alnora.yndl.total.model;

/** A country in the destination list of a continent (NewDestinationFragment). */
public class ContinentObject {

	private String name;
	private String country_name_en;
	private int id;
	private String thumb_file_md5;

	public ContinentObject(String name, String country_name_en, int id, int score, int collect_num,
			int thumb_file_id, String thumb_file_md5) {
		this.name = name;
		this.country_name_en = country_name_en;
		this.id = id;
		this.thumb_file_md5 = thumb_file_md5;
	}

	public String getName() {
		return name;
	}

	public String getCountry_name_en() {
		return country_name_en;
	}

	public int getId() {
		return id;
	}

	public String getThumb_file_md5() {
		return thumb_file_md5;
	}
}
