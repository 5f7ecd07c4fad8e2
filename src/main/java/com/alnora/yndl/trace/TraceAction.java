package com.alnora.yndl.trace;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;

import java.io.File;
import java.io.Serializable;

/**
 * One recorded item of a trace: type 0 image, 1 audio, 2 text. Natural order is by timeStamp, and
 * equals matches on timeStamp, case-insensitive note and type.
 */
public class TraceAction implements Serializable, Comparable<TraceAction> {
	private String TAG = "TraceAction";
	/**
	 * Kept fixed so instances serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 8717133413281801081L;

	private int type = 0;// 0 图片 1 录音 2 文字
	private long timeStamp = 0;
	public String actionFileName = "";
	private long recordTimeStamp = 0;
	private String actionNote = "";
	private String actionFilePath = "";
	private long parentTimeStamp = 0;
	private double lat = -1;
	private double lng = -1;
	private int imageWidth = -1;
	private int imageHeight = -1;
	public static final String DefSpotTag = "DefSpotTag";
	public static final String NoFindSpotTag = "NoFindSpotTag";
	private String spotTag = DefSpotTag;
	private int spotId = -1;
	public String spotAudioMd5 = "";

	public String getHtmlAudioPath() {
		String datapath = "/data/image/";
		// Only a 32-character digest counts; files are bucketed by its first character, e.g. "ab…"
		// gives /data/image/a/ab….
		if (spotAudioMd5.length() != 32)
			return "";
		return datapath + spotAudioMd5.substring(0, 1) + File.separator
				+ spotAudioMd5;
	}

	public String getAudioId() {
		if (spotAudioMd5.length() != 32)
			return "";
		return "audio" + timeStamp;
	}

	public String getMediaId() {
		if (spotAudioMd5.length() != 32)
			return "";
		return "media" + timeStamp;
	}

	/**
	 * Returns "" for an image or audio whose file is missing under the foot folder. The time
	 * header needs showTime, a positive timeStamp and a nonzero parentTimeStamp; the spot label is
	 * left out for either placeholder tag.
	 */
	public String getToHtml(String contextPath, boolean showTime) {
		StringBuffer stringHtmlBuffer = new StringBuffer();
		Context context = MyApp.getInstance().getApplicationContext();
		String arroundStr = context.getResources().getString(
				R.string.tv_periphery);

		String fullPath = DefinitionAdv.getFootfolder(contextPath)
				+ getActionFileName();
		String divcls = "fx1";
		String divboxcls = "fx1box";
		if (!showTime) {
			divcls = "fx3";
			divboxcls = "fx3box";
		}
		if (this.type == 0) {
			if (!(new File(fullPath)).exists()) {
				return "";
			} else {
				stringHtmlBuffer.append("<div class='" + divcls + "'>");
				if (this.timeStamp > 0) {
					if (showTime && this.getParentTimeStamp() != 0) {
						stringHtmlBuffer
								.append("<span class='icon16a'></span> <h1 class='col666 f16 lh30'>");
						stringHtmlBuffer.append(DateUtil
								.getFootLineTimeString(this.getTimeStamp()));
						if (!(this.getSpotTag().equalsIgnoreCase(DefSpotTag) || this
								.getSpotTag().equalsIgnoreCase(NoFindSpotTag))) {
							stringHtmlBuffer
									.append("<span class='icon18' ><a >"
											+ String.format(arroundStr,
													TextUtils.htmlEncode(this.getSpotTag()))
											+ "</a></span>");
						}
						stringHtmlBuffer.append(" </h1>");
					}
				}
				// Lazy loading: src is a placeholder and the relative file name goes in
				// data-original.
				stringHtmlBuffer
						.append(" <div class='"
								+ divboxcls
								+ "'><img  class='lazy' src='../../../images/grey.gif' data-original='"
								+ this.getActionFileName() + "' alt=''/></div>\r\n");
				if (this.actionNote.length() > 0) {
					stringHtmlBuffer
							.append("<div class='fx1box'><p class='col333 f16 lh25'>"
									+ TextUtils.htmlEncode(this.getActionNote()).replace("\n", "<br>")
									+ "</p></div>");
				}
				stringHtmlBuffer.append("</div>");
			}
		}
		if (this.type == 1) {
			if (!(new File(fullPath)).exists()) {
				return "";
			} else {
				stringHtmlBuffer.append("<div class='" + divcls + "'>");
				if (this.timeStamp > 0) {
					if (showTime && this.getParentTimeStamp() != 0) {
						stringHtmlBuffer
								.append(" <span class='icon16c'></span><h1 class='col666 f16 lh30'>");
						stringHtmlBuffer.append(DateUtil
								.getFootLineTimeString(this.getTimeStamp()));
						if (!(this.getSpotTag().equalsIgnoreCase(DefSpotTag) || this
								.getSpotTag().equalsIgnoreCase(NoFindSpotTag))) {

							stringHtmlBuffer
									.append("<span class='icon18' ><a >"
											+ String.format(arroundStr,
													TextUtils.htmlEncode(this.getSpotTag()))
											+ "</a></span>");
						}
						stringHtmlBuffer.append(" </h1>");
					}
				}
				// This div id must equal the id that getJsToHtml looks up to attach the player.
				stringHtmlBuffer
						.append(" <div class='fx2box'><span class='icon34a'></span><span class='icon34b'></span><div id='"
								+ this.getActionFileName()
								+ "' class='aplayer'></div></div>\r\n");
				if (this.actionNote.length() > 0) {
					stringHtmlBuffer
							.append("<div class='fx1box'><p class='col333 f16 lh25'>"
									+ TextUtils.htmlEncode(this.getActionNote()).replace("\n", "<br>")
									+ "</p></div>");
				}
				stringHtmlBuffer.append("</div>");
			}
		}
		if (this.type == 2) {
			if (this.actionNote.length() > 0) {
				stringHtmlBuffer.append("<div class='" + divcls + "'>");
				if (this.timeStamp > 0) {
					if (showTime && this.getParentTimeStamp() != 0) {
						stringHtmlBuffer
								.append("<span class='icon16b'></span> <h1 class='col666 f16 lh30'>");
						stringHtmlBuffer.append(DateUtil
								.getFootLineTimeString(this.getTimeStamp()));
						if (!(this.getSpotTag().equalsIgnoreCase(DefSpotTag) || this
								.getSpotTag().equalsIgnoreCase(NoFindSpotTag))) {
							stringHtmlBuffer
									.append("<span class='icon18' ><a >"
											+ String.format(arroundStr,
													TextUtils.htmlEncode(this.getSpotTag()))
											+ "</a></span>");
						}
						stringHtmlBuffer.append(" </h1>");
					}
				}
				stringHtmlBuffer.append("<div class='" + divboxcls
						+ "'><p class='col333 f16 lh25'>"
						+ TextUtils.htmlEncode(this.getActionNote()).replace("\n", "<br>")
						+ "</p></div>");
				stringHtmlBuffer.append("</div>");
			}
		}

		return stringHtmlBuffer.toString();
	}

	/**
	 * Emits script only for audio whose file exists. index names the variables ap<index> and the
	 * apList slot, so it must be unique on a page.
	 */
	public String getJsToHtml(String contextPath, int index) {
		StringBuffer stringHtmlBuffer = new StringBuffer();
		if (this.type == 1) {
			String fullPath = DefinitionAdv.getFootfolder(contextPath)
					+ getActionFileName();
			if (!(new File(fullPath)).exists()) {
				return "";
			} else {
				stringHtmlBuffer
						.append("var ap"
								+ index
								+ " = new APlayer({element: document.getElementById('"
								+ this.getActionFileName()
								+ "'),narrow: false,autoplay: false,showlrc: false,music: {title: '', author: '', url: '"
								+ this.getActionFileName() + "', pic: ''} });"
								+ "ap" + index + ".init();\r\n");
				stringHtmlBuffer.append("apList[" + index + "]=" + "ap" + index
						+ ";");
				stringHtmlBuffer
						.append("ap"
								+ index
								+ ".audio.onplay = function() {\tclearMusic();if(currentAp != undefined &&currentAp!=ap"
								+ index + ")clearApList(); currentAp=ap" + index
								+ ";};");
				stringHtmlBuffer.append("ap" + index
						+ ".audio.onended = function() {\tap" + index
						+ ".pause();};");
			}
		}

		return stringHtmlBuffer.toString();
	}

	/**
	 * One comma-separated line of 11 fields. Only the note is escaped (newline to "*=*", comma to
	 * "&1"); the tag and file name are written as they are.
	 */
	public String getActionSaveString() {
		return this.getParentTimeStamp() + "," + this.getTimeStamp() + ","
				+ this.getType() + "," + this.getRecordTimeStamp() + ","
				+ this.getActionNote().replace("\n", "*=*").replace(",", "&1")
				+ "," + this.getImageWidth() + "," + this.getImageHeight()
				+ "," + this.getSpotTag() + "," + this.getSpotId() + ","
				+ this.getActionFileName() + "," + this.spotAudioMd5 + "\r\n";

	}

	// 清除缓存文件
	public void removeCache(String contextPath) {
		String fullPath = DefinitionAdv.getFootfolder(contextPath)
				+ getActionFileName();
		if ((new File(fullPath)).exists()) {
			(new File(fullPath)).delete();
		}
	}

	/**
	 * Derives the name once, when fewer than 4 characters are stored, and keeps it: an image with
	 * timeStamp 1500 gets "1500.jpg". Audio uses recordTimeStamp. Text keeps whatever is stored.
	 */
	public String getActionFileName() {
		if (actionFileName.length() < 4) {
			if (type == 0)
				actionFileName = (getTimeStamp()) + ".jpg";
			else if (type == 1)
				actionFileName = (getRecordTimeStamp()) + ".amr";
		}
		return actionFileName;
	}

	/**
	 * Compares rather than subtracting, so large timestamps cannot overflow an int result.
	 */
	public int compareTo(TraceAction compareaction) {
		long tstamp = compareaction.getTimeStamp();

		if (this.timeStamp < tstamp)
			return -1;
		if (this.timeStamp > tstamp)
			return 1;
		return 0;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * The field holds newlines as "*=*"; this turns them back into newlines.
	 */
	public String getActionNote() {
		return actionNote.replace("*=*", "\n").replace("&1", ",");
	}

	public void setActionNote(String actionNote) {
		this.actionNote = actionNote.replace("\n", "*=*").replace("&1", ",");
	}

	public void setActionFilePath(String actionFilePath) {
		this.actionFilePath = actionFilePath;
	}

	public String getJsonData() {
		String note = "";
		if (this.actionNote != null) {
			GenUtil.print(TAG, "actionNote " + this.actionNote);
			note = toJsonHtmlText(this.actionNote);
		}
		// The leading comma lets callers append this after the first element of a JSON array. id
		// here is timeStamp.
		return ",{" + "\"type\":" + this.type + "," + "\"id\":"
				+ this.timeStamp + "," + "\"text\":" + "\"" + note + "\""
				+ "}";
	}

	public String getHtmlJsonData() {
		String note = "";
		if (this.actionNote != null) {
			note = toJsonHtmlText(this.actionNote);
		}
		String imgname = this.getActionFileName();

		String img_type = "1";
		// 2 for portrait, otherwise 1, which includes the unknown size of -1 by -1.
		if (this.imageHeight > this.imageWidth) {
			img_type = "2";
		}
		// id here is parentTimeStamp, unlike getJsonData.
		return "{" + "\"type\":" + this.type + "," + "\"id\":"
				+ this.parentTimeStamp + "," + "\"name\":" + "\"" + imgname
				+ "\"," + "\"img\":" + img_type + "," + "\"text\":" + "\""
				+ note + "\"" + "}";
	}

	/**
	 * HTML-encodes first, then doubles backslashes for the JSON string. "*=*" becomes <br> only
	 * after encoding, so the tag is not escaped.
	 */
	private static String toJsonHtmlText(String storedNote) {
		return TextUtils.htmlEncode(storedNote.replace("&1", ","))
				.replace("\\", "\\\\").replace("*=*", "<br>");
	}

	public long getRecordTimeStamp() {
		return recordTimeStamp;
	}

	public void setRecordTimeStamp(long recordTimeStamp) {
		this.recordTimeStamp = recordTimeStamp;
	}

	public long getParentTimeStamp() {
		return parentTimeStamp;
	}

	public void setParentTimeStamp(long parentTimeStamp) {
		this.parentTimeStamp = parentTimeStamp;
	}

	public boolean equals(Object o) {
		if (o instanceof TraceAction) {
			TraceAction toe = (TraceAction) o;
			return (this.timeStamp == toe.timeStamp
					&&

					this.actionNote.equalsIgnoreCase(toe.actionNote)
			&&

			this.type == toe.type);
		} else
			return super.equals(o);
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getActionImagePath(String dir) {
		return DefinitionAdv.getFootfolder(dir) + getActionFileName();
	}

	public String getActionAudioPath(String dir) {
		// An explicitly set path takes precedence over the derived one.
		if (this.actionFilePath.equals(""))
			return DefinitionAdv.getFootfolder(dir) + getActionFileName();
		else
			return this.actionFilePath;
	}

	/**
	 * Only one counter is ever incremented, so the icon follows the type alone: 0 photo, 1 audio,
	 * anything else note.
	 */
	public String getPointIcon() {
		int picnum = 0;
		int audionum = 0;
		int notenum = 0;

		int actiontype = getType();

		if (actiontype == 0) {
			picnum++;
		} else if (actiontype == 1) {
			audionum++;
		} else {
			notenum++;
		}

		String poiiconname = "poi" + File.separator + "trace_other_1";
		if (picnum > 0 && audionum < 1 && notenum < 1) {
			poiiconname = "poi" + File.separator + "trace_photo_1";
		} else if (picnum < 1 && audionum > 0 && notenum < 1) {
			poiiconname = "poi" + File.separator + "trace_audio_1";
		} else if (picnum < 1 && audionum < 1 && notenum > 0) {
			poiiconname = "poi" + File.separator + "trace_note_1";
		}
		return DefinitionAdv.getPoiImagePath(File.separator + poiiconname);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getSpotId() {
		return spotId;
	}

	public void setSpotId(int spotId) {
		this.spotId = spotId;
	}

	public String getSpotTag() {
		// Resolved lazily: only while the tag is still the default and spotId is above 200000. The
		// shortened tour name then replaces the tag, so later calls skip the lookup. If no
		// SpotPlace is found, the default stays.
		if (DefSpotTag.equals(this.spotTag)&&this.spotId > 200000) {
			ITourData tourData = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList, this.spotId);
			if (tourData != null && tourData instanceof SpotPlace) {
				SpotPlace place = (SpotPlace) tourData;
				Log.e("test", "重置action景点名称 " + place.getTourName());
				this.spotTag = place.getTourName();
				Log.e("getSpotTag", "重置action景点名称 " + place.getTourName());
				this.spotTag = getSpotTagModified(place.getTourName());
			}
		}
		return spotTag;
	}

	public void setSpotTag(String spotTagv) {
		this.spotTag = getSpotTagModified(spotTagv);
	}

	/**
	 * Chinese text longer than 8 keeps 7 characters plus "..". Other text longer than 15 keeps 14
	 * plus "..", so 20 characters become 16.
	 */
	private String getSpotTagModified(String txt) {
		if (OtherUtil.isChinese2(txt)) {
			if (txt.length() > 8) {
				txt = txt.substring(0, 7) + "..";
			}
		} else {
			if (txt.length() > 15) {
				txt = txt.substring(0, 14) + "..";
			}
		}
		return txt;
	}
	
	/**
	 * 从缓存目录复制 音频文件
	 * @param inPath
	 * @param mContext
	 * @return
	 */
	public static TraceAction getAudioAction(String inPath, String mContext) {
		
		// Returns null when the source is missing. The copy's name comes from the file's
		// last-modified time.
		File inFile = new File(inPath);
		if(!inFile.exists()) return null;
		
		long fileName = inFile.lastModified();
		String outPath = DefinitionAdv.getFootfolder(mContext)+ fileName+ ".amr";
		
		// Copy failures are swallowed, so an action is returned even if the .amr was not copied.
		try {
			FileUtil.copyFile(inPath, outPath);
		} catch (Exception e1) {}
		
		TraceAction para = new TraceAction();
		para.setType(1);
		para.setTimeStamp(fileName);
		para.setRecordTimeStamp(fileName);
		para.actionFileName = (fileName) + ".amr";
		
		return para;
	}

}
