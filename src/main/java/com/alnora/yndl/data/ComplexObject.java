/*
 * Describes one media item of an album, with audio, thumbnail and popularity fields, that can be
 * flattened to and rebuilt from a single "||#"-delimited string. It links to tour data through
 * TourDataTool by id and type. equals matches it against both ComplexObject and TourDataBase
 * instances by id, type and case-insensitive title.
 */
package com.alnora.yndl.data;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.NetWorkTools;

import java.io.Serializable;

public class ComplexObject implements Serializable,
		Comparable<ComplexObject> {

	private static final long serialVersionUID = 199480414396372612L;

	public int id = 0;
	public int type = 0;
	public int media_type_id = 0;
	public int collect_num = 0;
	public int recommended = 0;
	public String title = "";
	public String url = "";
	public String source = ""; // 音频文件的路径
	public String thumb = ""; // 缩略图
	public String detail = "";
	public int audio_duration = 0;
	/**
	 * strSeparator joins fields in getDataString; strSpliter is the same delimiter escaped as a
	 * regex for split.
	 */
	String strSeparator = "||#";
	String strSpliter = "\\|\\|\\#";

	public ComplexObject() {

	}

	public ComplexObject(int id, int type, int media_type_id, int collect_num,
			int recommended, String title, String url, String source,
			String thumb, String detail, int audio_duration) {
		this.id = id;
		this.type = type;
		this.media_type_id = media_type_id;
		this.collect_num = collect_num;
		this.recommended = recommended;
		this.title = title;
		this.url = url;
		this.source = source;
		this.thumb = thumb;
		this.detail = detail;
		this.audio_duration = audio_duration;
	}

	public ComplexObject(String str) {
		// id type media_type_id collect_num recommended title url source thumb
		// detail audio_duration;
		String[] arrStr = str.split(strSpliter);
		// Exactly 11 parts are needed; otherwise every field keeps its default. A title or detail
		// containing "||#" changes the count, so the string is ignored. A non-numeric value in a
		// numeric position throws NumberFormatException.
		if (arrStr.length == 11) {
			id = Integer.parseInt(arrStr[0]);
			type = Integer.parseInt(arrStr[1]);
			media_type_id = Integer.parseInt(arrStr[2]);
			collect_num = Integer.parseInt(arrStr[3]);
			recommended = Integer.parseInt(arrStr[4]);
			title = arrStr[5];
			url = arrStr[6];
			source = arrStr[7];
			thumb = arrStr[8];
			detail = arrStr[9];
			audio_duration = Integer.parseInt(arrStr[10]);
		}
	}

	public int getTourId() {
		return TourDataTool.getTourDataId(type, id);
	}

	/**
	 * 获取专辑音频首地址
	 */
	public String getComplexAudioUrl() {
		return NetWorkTools.getAudioUrl(source, id, type,
				NetWorkTools.Audio_Data_Type_Complex);
	}

	public ITourData isTourObject() {
		ITourData itd=TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
		// The cached entry is returned only when it also matches this item's title, ignoring case.
		if (itd!=null && itd.equals(this)){
			return itd;
		}else{
			return null;
		}
	}

	/**
	 * 获取本地音频地址
	 */
	public String getComplexAudioPath() {
		return TourDataTool.getLocalComplextAudioPath(source);
	}

	public String getComplexThumbPath() {
		// Only a 32-character thumb name is treated as a file under the thumb folder; anything
		// else yields an empty path.
		if (thumb == null || thumb.length() != 32) {
			return "";
		} else {
			return DefinitionAdv.getThumbPath() + thumb;
		}
	}

	@Override
	public int compareTo(ComplexObject another) {
		// Sorts by collect_num in descending order: with this at 3 and another at 10 the result is
		// 1, so the item with 10 comes first.
		return (this.collect_num < another.collect_num ? 1
				: (this.collect_num == another.collect_num ? 0 : -1));
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		// A TourDataBase matches through getId, getTourType and getTourName, so a tour place and
		// its media entry can compare equal.
		if (o instanceof TourDataBase) {
			TourDataBase tdb = (TourDataBase) o;
			if (this.id == tdb.getId()
					&& this.type == tdb.getTourType()
					&& (this.title.equalsIgnoreCase(tdb.getTourName()))) {
				return true;
			} else {
				return false;
			}
		} else if (o instanceof ComplexObject) {
			ComplexObject co = (ComplexObject) o;
			if (this.id == co.id && this.type == co.type
					&& (this.title.equalsIgnoreCase(co.title))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public String getDataString() {
		String strData = "";

		// Field order matches what the String constructor reads, so this output rebuilds an equal
		// object when no text field contains the separator.
		strData += id;
		strData += (strSeparator + type);
		strData += (strSeparator + media_type_id);
		strData += (strSeparator + collect_num);
		strData += (strSeparator + recommended);
		strData += (strSeparator + title);
		strData += (strSeparator + url);
		strData += (strSeparator + source);
		strData += (strSeparator + thumb);
		strData += (strSeparator + detail);
		strData += (strSeparator + audio_duration);

		return strData;
	}

	public String strPrintString() {
		String strPrint = "";

		strPrint += ("id=" + id + "\r\n");
		strPrint += ("type=" + type + "\r\n");
		strPrint += ("media_type_id=" + media_type_id + "\r\n");
		strPrint += ("collect_num=" + collect_num + "\r\n");
		strPrint += ("recommended=" + recommended + "\r\n");
		strPrint += ("title=" + title + "\r\n");
		strPrint += ("url=" + url + "\r\n");
		strPrint += ("source=" + source + "\r\n");
		strPrint += ("thumb=" + thumb + "\r\n");
		strPrint += ("detail=" + detail + "\r\n");
		strPrint += ("audio_duration=" + audio_duration + "\r\n");

		return strPrint;
	}

}
