/*
 * Plain serializable record with public id, image, type and description fields; the id is a
 * String.
 */
package com.alnora.yndl.total.model;

import java.io.Serializable;

public class TopRecommendObject implements Serializable
{

	
	private static final long serialVersionUID = 2560504826363104254L;

	public String id;
	public String image;
	public int type;
	public String desc;
}
