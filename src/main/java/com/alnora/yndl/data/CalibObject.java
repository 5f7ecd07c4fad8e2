/*
 * Holds a calibration record for one tour place (position, radius, parent link) plus submitter
 * notes and image paths. It moves this record between an ITourData, an encrypted JSON file and
 * back. One constructor copies from live tour data; the other decrypts and parses a saved file.
 * getJson and saveOnsiteFile write the reverse form into a per-tourid folder, and getTourData
 * pushes the edited values back into a SpotPlace, SceneObject or CityObject chosen by type.
 */
package com.alnora.yndl.data;

import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.XMEnDecrypt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalibObject {

	//标定数据
	private String name="";
	private double lat=0;
	private double lng=0;
	private double radius=-1;
	private int tourid=-1;
	private int id=-1;
	private int type=-1;
	private int parentid=-1;
	private int parenttype=-1;


	//附加信息
	private String othernote="";
	private String authorcontact="";
	private String authorname="";
	private String mobileid="";
	private List<String> imgList=new ArrayList<String>();

	/**
	 * The source object given at construction; getTourData reuses it, so edits land on that same
	 * instance instead of a new one.
	 */
	private ITourData iTourData=null;

	public CalibObject(ITourData iTData,String strMobileid,String strAuthorName,
			String strAuthorContact,String strOtherNote){
		this.iTourData=iTData;
		tourid=iTData.getTourId();
		name=iTData.getTourName();
		lat=iTData.getTourLat();
		lng=iTData.getTourLng();
		radius=iTData.getTourRadius();
		id=iTData.getId();
		type=iTData.getTourType();
		// The cast requires every ITourData passed here to be a TourDataBase; any other
		// implementation throws ClassCastException.
		TourDataBase tdb=(TourDataBase)iTData;
		parentid=tdb.parentId;
		parenttype=tdb.parentType;

		// Null arguments leave the empty-string defaults in place, so these fields start non-null.
		if (strAuthorName!=null)
			authorname=strAuthorName;
		if (strAuthorContact!=null)
			authorcontact=strAuthorContact;
		if (strOtherNote!=null)
			othernote=strOtherNote;
		if (strMobileid!=null)
			mobileid=strMobileid;
	}

	public CalibObject(String path){
		// A missing file leaves every field at its default, such as tourid -1.
		if (FileUtil.fileExist(path)){
			try {
				String jsonData=XMEnDecrypt.XMDecrypts(path);
				JSONObject obj=new JSONObject(jsonData);
				tourid=obj.getInt("tourid");
				name=obj.getString("name");
				lat=obj.getDouble("lat");
				lng=obj.getDouble("lng");
				radius=obj.getDouble("radius");
				id=obj.getInt("id");
				type=obj.getInt("type");
				parentid=obj.getInt("parentid");
				parenttype=obj.getInt("parenttype");

				authorname=obj.getString("authorname");
				authorcontact=obj.getString("authorcontact");
				othernote=obj.getString("othernote");
				mobileid=obj.getString("mobileid");	
				
				JSONArray jsarr=obj.getJSONArray("Img");
				for(int i=0;i<jsarr.length();i++){
					JSONObject inobj=jsarr.getJSONObject(i);
					imgList.add(inobj.getString("name"));
				}

			} catch (Exception e) {
				// Fields are read in order, so a missing key keeps the values parsed before it.
				// Because getJson omits "Img" when there are no images, such a file loads all
				// scalar fields and leaves imgList empty.
				e.printStackTrace();
			}
		}
	}
	
	public void addImg(String fullpath){
		imgList.add(fullpath);
	}
	
	public void delImg(String fullpath){
		// Only the first matching path is removed; duplicates added through addImg stay.
		for(int i=0;i<imgList.size();i++){
			if (imgList.get(i).equals(fullpath)){
				imgList.remove(i);
				break;
			}
		}
	}
	
	public List<String> getImgList(){
		return imgList;
	}

	public void setName(String name){
		this.name=name;
	}
	
	public String getName(){
		return name;
	}
	
	public void setOthernote(String note){
		this.othernote=note;
	}
	
	public String getOthernote(){
		return othernote;
	}	
	
	public void setAuthorContact(String contact){
		this.authorcontact=contact;
	}
	
	public String getAuthorContact(){
		return authorcontact;
	}	
	
	public void setAuthorname(String nm){
		this.authorname=nm;
	}
	
	public String getAuthorname(){
		return authorname;
	}	
	
	public void setMobileid(String id){
		this.mobileid=id;
	}
	
	public String getMobileid(){
		return mobileid;
	}	
	
	public void setLat(double lt){
		this.lat=lt;
	}
	
	public double getLat(){
		return lat;
	}
										
	public void setLng(double ln){
		this.lng=ln;
	}
	
	public double getLng(){
		return lng;
	}		
															
	public void setRadius(double rd){
		this.radius=rd;
	}
	
	public double getRadius(){
		return radius;
	}	
	
	public void setId(int in){
		this.id=in;
	}
	
	public int getId(){
		return id;
	}	
	
	public void setType(int in){
		this.type=in;
	}
	
	public int getType(){
		return type;
	}	
	
	public void setParentId(int in){
		this.parentid=in;
	}
	
	public int getParentId(){
		return parentid;
	}	
	
	public void setParentType(int in){
		this.parenttype=in;
	}
	
	public int getParentType(){
		return parenttype;
	}	
	
	public void setTourid(int in){
		this.tourid=in;
	}
	
	public int getTourid(){
		return tourid;
	}	

	public String getJson(){
		String json="";

		JSONObject obj=new JSONObject();
		try {
			obj.put("tourid", tourid);
			obj.put("name", name);
			obj.put("lat", lat);
			obj.put("lng", lng);
			obj.put("lat", lat);
			obj.put("radius", radius);
			obj.put("id", id);
			obj.put("type", type);
			obj.put("parentid", parentid);
			obj.put("parenttype", parenttype);
			
			obj.put("authorname", authorname);
			obj.put("authorcontact", authorcontact);
			obj.put("othernote", othernote);
			obj.put("mobileid", mobileid);
			
			// The "Img" array is written only when at least one image exists.
			if (imgList.size()>0){
				JSONArray jsarr=new JSONArray();
				for(int i=0;i<imgList.size();i++){
					JSONObject indexobj=new JSONObject();
					indexobj.put("name", imgList.get(i));
					jsarr.put(indexobj);
				}
				obj.put("Img", jsarr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		json=obj.toString();
		return json;
	}

	public String saveOnsiteFile(String fileName){
		String folder=getSaveOnsiteFolder();
		try {
			if (!FileUtil.fileExist(folder)){
				FileUtil.createFolders(folder);
			}
		} catch (Exception e1) {
			// If the folder cannot be created, saving stops and returns an empty string.
			e1.printStackTrace();
			return "";
		}

		String destfullpath=folder+fileName;
		String json=getJson();
		String tmpfullpath=folder+fileName+".tmp";
		
		try {
			
			// The existing file is removed first. The plain JSON goes to a ".tmp" file beside it,
			// and only its encrypted copy is kept under the target name. Any failure returns an
			// empty string instead of the path.
			if (FileUtil.fileExist(destfullpath))
				FileUtil.delFile(destfullpath);			
			
			FileUtil.createFile(tmpfullpath, 
					json, 
					"utf-8");
			
			XMEnDecrypt.XMEncryptFile(tmpfullpath, destfullpath);
			FileUtil.delFile(tmpfullpath);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return destfullpath;
	}

	/**
	 * 存储路径
	 */
	public String getSaveOnsiteFolder(){
		// One folder per tourid, so saving another record for the same place with the same
		// fileName replaces the earlier file.
		return DefinitionAdv.getOnsitePath(tourid+"");
	}

	/**
	 * 拷贝整个文件夹到其他地方
	 */
	public boolean copyFolderTo(String destFolder){
		String sourceFolder=getSaveOnsiteFolder();
		// A trailing separator is ensured before the tourid subfolder is added: "/sd/out" with
		// tourid 12 becomes "/sd/out/12/".
		if (!destFolder.endsWith(File.separator)){
			destFolder=destFolder+File.separator;
		}

		destFolder+=tourid+File.separator;
		try {
			FileUtil.copyFolder(sourceFolder, destFolder);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public ITourData getTourData(){
		// Types 3, 2 and 0 map to SpotPlace, SceneObject and CityObject. A stored iTourData of
		// another class throws ClassCastException on the cast. Any other type returns iTourData
		// unchanged, which may be null.
		if (type==3){
			SpotPlace spot;
			if (iTourData == null) {
				spot = new SpotPlace();
			} else {
				spot = (SpotPlace) iTourData;
			}
			spot.complex_id = id;
			spot.name = name;
			spot.latitude = lat;
			spot.longitude = lng;
			spot.radius = radius;
			spot.setParentId(parentid);
			spot.setParentType(parenttype);
			// othernote becomes both the description and the spoken text.
			spot.desc=othernote;
			spot.tts_desc=othernote;
			spot.sb=new StringBuffer(othernote);
			// Spot and city get tour_data_type 1; the scene branch leaves it untouched.
			spot.tour_data_type=1;
			
			iTourData=spot;
		}else if (type==2){
			SceneObject scene;
			if (iTourData == null) {
				scene = new SceneObject();
			} else {
				scene = (SceneObject) iTourData;
			}
			scene.complex_id = id;
			scene.name = name;
			scene.latitude = lat;
			scene.longitude = lng;
			scene.radius = radius;
			scene.setParentId(parentid);
			scene.setParentType(parenttype);
			scene.desc=othernote;
			scene.tts_desc=othernote;
			
			iTourData=scene;
		}else if (type==0){
			CityObject cityinfo;
			if (iTourData == null) {
				cityinfo = new CityObject();
			} else {
				cityinfo = (CityObject) iTourData;
			}
			cityinfo.complex_id = id;
			cityinfo.name = name;
			cityinfo.latitude = lat;
			cityinfo.longitude = lng;
			cityinfo.radius = radius;
			cityinfo.setParentId(parentid);
			cityinfo.setParentType(parenttype);
			cityinfo.tour_data_type=1;
			cityinfo.desc=othernote;
			cityinfo.tts_desc=othernote;
			
			iTourData=cityinfo;
		}
		return iTourData;
	}
}
