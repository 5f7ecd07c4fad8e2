/*
 * Holds one named entry with a sort position, a URL and a list of Sub children, set once in the
 * constructor and read through getters.
 */
package com.alnora.yndl.total.model;

import java.io.Serializable;
import java.util.List;

public class GuideObject implements Serializable {

	private static final long serialVersionUID = 4008928528804112436L;

	private String name ;
	private int    sort_id ;
	private String url;
	/**
	 * Stored by reference, so the caller and this object share the same list.
	 */
	private List<Sub> sub ;
	
	public GuideObject( String name, int sort_id, String url, List<Sub> sub )
	{
		this.name= name;
		this.sort_id = sort_id;
		this.url = url;
		this.sub = sub;
	}

	public String getName() {
		return name;
	}

	public int getSort_id() {
		return sort_id;
	}

	public String getUrl() {
		return url;
	}

	public List<Sub> getSub() {
		return sub;
	}
	

}
