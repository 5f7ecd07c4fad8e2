package com.alnora.yndl.beacon;

/**
 * 导览图上的一个参考点：经纬度与图片上的像素位置 (像素小于0表示不在图上)
 */
public class iBeaconLocation {

	public double lat = 0;
	public double lng = 0;
	public int pixel_x = -1;
	public int pixel_y = -1;

	public iBeaconLocation() {
	}

	public iBeaconLocation(double lng, double lat, int pixel_x, int pixel_y) {
		this.lng = lng;
		this.lat = lat;
		this.pixel_x = pixel_x;
		this.pixel_y = pixel_y;
	}

	/**
	 * 保存到 beaconlocation.txt 的格式：lat,lng,pixel_x,pixel_y
	 */
	public String getOutputInfo() {
		return lat + "," + lng + "," + pixel_x + "," + pixel_y;
	}

	public String getPrintInfo() {
		return "lat=" + lat + " lng=" + lng + " pixel_x=" + pixel_x + " pixel_y=" + pixel_y;
	}
}
