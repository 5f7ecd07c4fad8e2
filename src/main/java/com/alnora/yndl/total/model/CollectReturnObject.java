package com.alnora.yndl.total.model;

import java.io.Serializable;

/** One favourite of the user (tour/collectlist), kept in the app cache by MyApp. */
public class CollectReturnObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int collect_id;
	private int user_id;
	private int object_type_id;
	private String name;
	private int thumb_image_file_id;
	private int complex_id;
	private String thumb_file_md5;

	public CollectReturnObject(int collect_id, int user_id, int object_type_id, String name,
			int thumb_image_file_id, int complex_id, String thumb_file_md5) {
		this.collect_id = collect_id;
		this.user_id = user_id;
		this.object_type_id = object_type_id;
		this.name = name;
		this.thumb_image_file_id = thumb_image_file_id;
		this.complex_id = complex_id;
		this.thumb_file_md5 = thumb_file_md5;
	}

	public int getCollect_id() {
		return collect_id;
	}

	public int getObject_type_id() {
		return object_type_id;
	}

	public String getName() {
		return name;
	}

	public int getComplex_id() {
		return complex_id;
	}

	public String getThumb_file_md5() {
		return thumb_file_md5;
	}
}
