/*
 * Serializable model of one downloadable data package: name, id, type, byte sizes, optional
 * coordinates and a list of child packages of the same class. The size getters hide small audio
 * sizes. Equality compares toString output. compareTo orders in descending order by audio count,
 * then complex count, then score, so sorting puts the packages with the most content first.
 */
package com.alnora.yndl.total.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadDataPackageObject implements Serializable, Comparable<DownloadDataPackageObject> 
{
	private static final long serialVersionUID = -8810300077551101254L;

	public String name;
	public int	   id;
	public int	   type;	
	/**
	 * Starts as an empty list, so getSub returns a list by default; setSub may replace it with any
	 * list, including null.
	 */
	private List<DownloadDataPackageObject> sub = new ArrayList<DownloadDataPackageObject>();
	
	private long audiosize ;
	private long allaudiosize ;
	private long datasize ;
	private double lat = 0;
	private double lng = 0;
	private int objectType = 1;
	public int downloadType;
	public int audio_num = 0 ;
	public int complex_num = 0 ;
	public double score = 0.00;
	
	public String audio_file_md5;
	public String thumb_file_md5;
	
	public int ActivityStyleType;
	public static final int TYPE_A = 1;
	public static final int TYPE_B = 2 ;
	
	
	public DownloadDataPackageObject()
	{
		
	}
	
	public DownloadDataPackageObject( String name, int id, int type, long pAudiosize, long pAllaudiosize, long pDatasize ) 
	{
		this.name = name;
		this.id = id;
		this.type = type;
		
		this.audiosize = pAudiosize ;
		this.allaudiosize = pAllaudiosize ;
		this.datasize = pDatasize ;
	}
	
	/**
	 * Unlike the six-argument constructor, this one takes the all-audio size before the audio
	 * size, and callers must pass them in that order.
	 */
	public DownloadDataPackageObject( String name, int id, int type, long pAllaudiosize,long pAudiosize , long pDatasize, double pLat, double pLng ) 
	{
		this.name = name;
		this.id = id;
		this.type = type;
		
		this.audiosize = pAudiosize ;
		this.allaudiosize = pAllaudiosize ;
		this.datasize = pDatasize ;
		this.lat = pLat;
		this.lng = pLng;
	}
	
	public int getObjectType() {
		return objectType;
	}
	
	public void setObjectType(int pObjectType) {
		objectType = pObjectType;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}
	
	public double getLat() {
		return lat;
	}	
	public double getLng() {
		return lng;
	}

	
	public void setAudiosize(long pAudiosize) {
		this.audiosize = pAudiosize;
	}
	
	// values below 100000 are reported as 0
	public long getAudiosize() 
	{
		if( audiosize < 100000 )
		{
			return 0;
		}
		else
		{
			return audiosize ;
		}
	}
	
	/**
	 * Uses the same cutoff as getAudiosize: an allaudiosize of 99999 returns 0, while 100000
	 * returns 100000.
	 */
	public long getAllaudiosize() {
		if( allaudiosize < 100000 )
		{
			return 0;
		}
		else
		{
			return allaudiosize ;
		}
	}

	public long getDatasize() {
		return datasize;
	}

	public void setDatasize(long pDatasize) {
		this.datasize = pDatasize;
	}
	
	@Override
	public boolean equals(Object o) 
	{
		if( o instanceof DownloadDataPackageObject ) {
			DownloadDataPackageObject obj = (DownloadDataPackageObject)o;
			// Two packages are equal when their name, id, type, raw audiosize and datasize
			// concatenate to the same text; allaudiosize, coordinates and sub are not compared.
			return ( this.toString().equals( obj.toString() ) );
		}
			
		return false;
	}
	
	@Override
	public String toString()
	{
		return name + id + type + audiosize + datasize ;
	}

	public List<DownloadDataPackageObject> getSub() {
		return sub;
	}

	public void setSub(List<DownloadDataPackageObject> sub) {
		this.sub = sub;
	}

	@Override
	public int compareTo(DownloadDataPackageObject obj) 
	{
		if( this.audio_num > obj.audio_num )
		{
			return -1 ;
		}
		if( this.audio_num < obj.audio_num )
		{
			return 1;
		}
		

		if( this.complex_num > obj.complex_num )
		{
			return -1 ;
		}
		if( this.complex_num < obj.complex_num )
		{
			return 1;
		}
		
		// A higher score ranks first: a score of 4.5 against 3.0 fails both tests and reaches the
		// final -1.
		if( this.score < obj.score )
		{
			return 1;
		}
		if( this.score == obj.score )
		{
			return 0 ;
		}
		
		return -1 ;
	}
	
}
