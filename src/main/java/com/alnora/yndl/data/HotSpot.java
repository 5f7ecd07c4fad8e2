package com.alnora.yndl.data;

/**
 * 热门景点（index.xml 中的 Spot 元素）
 */
public class HotSpot {
	public String name = "";
	public int complex_id = 0;
	public int object_type_id = 0;
	public int collect_num = 0;
	public int score_value = 0;
	public int thumb_image_file_id = 0;
	public String thumb_image_file_md5 = "";

	public int getTourId() {
		return TourDataTool.getTourDataId(object_type_id, complex_id);
	}
}
