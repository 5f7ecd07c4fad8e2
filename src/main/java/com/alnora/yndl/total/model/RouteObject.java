/*
 * Serializable model of a travel route line built from server fields. A parent node id and type, a
 * route type and a route count are set afterwards through setters. The description shown for a
 * route depends on the route type: type 0 builds it from localized strings held by the application
 * instance, and any other type returns the text stored with setRoute_desc.
 */
package com.alnora.yndl.total.model;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 线路类
 *
 */
public class RouteObject implements Serializable
{

	private static final long serialVersionUID = 1987412404970943594L;
	
	private int    id ;
	private String route_line_note ;
	private String name ;
	private int route_line_day_or_hour;
	private String route_line_tip ;
	private String route_line_address ;
	private int is_china;
	private int collect_num ;
	private int recommend ;
	private int look_num ;
	/**
	 * Holds whatever list the constructor received, possibly null; each label is a map from String
	 * keys to String values.
	 */
	private List<Map<String, String>> labelList = null; 
	private String route_desc = ""; //例如，4天\t出发地：上海）
	private int iParentId = -1;// 该线路所属父节点的id
	private int iParentType = -1;// 该线路所属父节点的type
	private int iRouteType = 0;// 线路类型
	/**
	 * Stays 1 until setRouteSum is called.
	 */
	private int iRouteSum = 1;

	private String thumb_file_md5;

	public RouteObject( int id, String route_line_note, String name, String route_line_day_or_hour, int route_line_day, 
						String route_line_tip, String route_line_address, int is_china, int collect_num,
	            		int recommend, int look_num, List<Map<String, String>> labelList, String thumb_file_md5 ) 
	{
        this.id = id;
        this.route_line_note = route_line_note;
        this.name = name;
        this.route_line_day_or_hour = route_line_day;
        this.route_line_tip = route_line_tip;
        this.route_line_address = route_line_address;
        this.is_china = is_china;
        this.collect_num = collect_num;
        this.recommend = recommend;
        this.look_num = look_num;
        this.labelList = labelList;
        this.thumb_file_md5 = thumb_file_md5;
	}
	
	public String getThumb_file_md5() {
		return thumb_file_md5;
	}
	
	public int getId()
	{
		return id ;
	}
	
	public String getRoute_line_note()
	{
		return route_line_note ;
	}
	
	public String getName()
	{
		return this.name ;
	}
	
	/**
	 * Returns the same md5 string as getThumb_file_md5.
	 */
	public String getThumb_file_id()
	{
		return thumb_file_md5 ;
	}
	
	public int getRoute_line_day()
	{
		return route_line_day_or_hour ;
	}
	
	public String getRoute_line_tip()
	{
		return route_line_tip ;
	}
	
	public String getRoute_line_address()
	{
		return route_line_address ;
	}
	
	public int getIs_china()
	{
		return is_china ;
	}
	
	public int getCollect_num()
	{
		return collect_num ;
	}
	
	public int getRecommend()
	{
		return recommend ;
	}
	
	public List<Map<String, String>> getLabelList(){
		return labelList;
	}
	
	public void setParentId(int iParentId){
		this.iParentId = iParentId;
	}
	public int getParentId(){
		return iParentId;
	}
	
	public void setParentType(int iParentType){
		this.iParentType = iParentType;
	}
	public int getParentType(){
		return iParentType;
	}
	
	public void setRouteType(int iRouteType){
		this.iRouteType = iRouteType;
	}
	public int getRouteType(){
		return iRouteType;
	}
	
	public String getRoute_desc(){
		// For type 0 the text is: day-number label, day count, day label, a tab, location label,
		// then address. For 4 days this gives the day_num string, 4, the day string, a tab, then
		// the route_location string followed by the address. Reads resources through
		// MyApp.getInstance(), so the application instance must exist when this is called.
		if(iRouteType == 0)
			return MyApp.getInstance().getString(R.string.day_num)+ getRoute_line_day() + MyApp.getInstance().getString(R.string.day)+"\t"+ MyApp.getInstance().getString(R.string.route_location)+getRoute_line_address();
		else
			return route_desc;
	}
	/**
	 * getRoute_desc shows this text only when the route type is not 0; it defaults to an empty
	 * string.
	 */
	public void setRoute_desc(String route_desc){
		this.route_desc = route_desc;
	}
	public void setRouteSum(int iRouteSum){
		this.iRouteSum = iRouteSum;
	}
	public int getRouteSum(){
		return iRouteSum;
	}
}
