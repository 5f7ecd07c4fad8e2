/*
 * A city-level tour entry that keeps only an id, a name, coordinates, a play status and a spoken
 * brief; the other tour getters return fixed zero, empty or null values. The brief is built from
 * the name the first time getTtsBrief finds it empty, so the name should be set before that call.
 */
package com.alnora.yndl.data;

public class CityTipObject extends TourDataBase {
    public CityTipObject() {
        
    }
    
    public static final int Wait_Play=100;
    public static final int Already_Play=101;
    
    private int id=-1;
    /**
     * A new tip counts as already played until setPlayStatus(Wait_Play) is called.
     */
    private int playStatus=Already_Play;
    private String name="";
    private String strTtsBrief = "";
    /**
     * 999 lies outside the valid latitude (±90) and longitude (±180) ranges until setLatitude or
     * setLongitude is called.
     */
    private double latitude = 999;
    private double longitude = 999;
    
    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }
    
    public int getTourId(){
        return id;
    };

    public String getTourName(){
        return name;
    };

    public double getTourLat(){
        return latitude;
    }
    public double getTourLng(){
        return longitude;
    }
    public String getThumbPath(){
        return "";
    }
    public String getThumbName(){
        return "";
    }
    public double getTourScore(){
        return 0;
    }
    public int getTourType(){
        return 0;
    }
    public int getTourDataType(){
        return 0;
    }
    public boolean isAudio(){
        return false;
    }
    public String getAuidoPath(){
        return null;
    }
    
    public String getTtsBrief() {
        // The generated text is cached in strTtsBrief, so renaming the tip later does not change
        // it. Passing an empty string to setTtsBried makes the next call rebuild it.
        if (strTtsBrief.equals("")) {
            strTtsBrief = "欢迎使用" + getTourName() + "导游系统，您目前不在"
            + getTourName() + "，自动导游会在您到达后开启";
        }
        return strTtsBrief;
    }
    /**地图显示的时候使用此zoomlevel*/
    public float getMinZoom(){
        return 0;
    }
    /**地图显示的时候使用此zoomlevel*/
    public float getMaxZoom(){
        return 0;
    }
    /**地图显示的时候使用此zoomlevel*/
    public int getLabelZoom(){
        return 0;
    }
    
    public int getToSelfDistance(){
        return 0;
    }

    public double getTourRadius() {
        return 0.0;
    }

    public void setTourRadius(double tour_radius) {

    }
    
    public void setTtsBried(String strTtsBrief) {
        this.strTtsBrief = strTtsBrief;
    }
    
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

}
