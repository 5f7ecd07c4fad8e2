/*
 * Plain serializable holder of a theme entry's thumbnail md5, name, type and count.
 */
package com.alnora.yndl.total.model;

import java.io.Serializable;

public class ThemePlayObject implements Serializable
{

	private static final long	serialVersionUID	= 3124532780504604178L;

	public String thumb_file_md5;
	public String name;
	public int type;
	public int num;
	
}
