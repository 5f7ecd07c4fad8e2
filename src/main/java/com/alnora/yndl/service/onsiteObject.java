/*
 * Holds one site's name, coordinates, radius, type and display flags in public mutable fields,
 * with id defaulting to -1.
 */
package com.alnora.yndl.service;

public class onsiteObject {
	
	public String name = "";
	public double lat = 0.0;
	public double lng = 0.0;
	public double radius = 0.0;
	public int type = 0;
	public int id = -1;
	public int IsUser = 1;
	public int audio = 0;
	public int text = 1;
	public String Img = "";
	public String icon = "";

}
