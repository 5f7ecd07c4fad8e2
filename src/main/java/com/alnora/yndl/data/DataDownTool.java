/*
 * Builds the local folder and file paths for downloaded tour data and keeps a small URL-keyed file
 * cache in the image temp folder. Cache files are named by the MD5 of the URL, so getUrlCache,
 * saveUrlCache and startDown all use the same file for a given URL. startDown downloads into that
 * file, then checks that it decodes as an image before moving it to its destination.
 */
package com.alnora.yndl.data;

import android.graphics.BitmapFactory;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class DataDownTool {
	/**
	 * The data_type values overlap between scopes (index is 0 for city, spot, country and scene),
	 * so a value only has meaning together with the scope passed to getDataDownPath.
	 */
	public  static  int data_type_city_index=0;
	public  static  int data_type_city_spot=1;
	public  static  int data_type_city_guide=2;
	public  static  int data_type_spot_index=0;
	public  static  int data_type_spot_desc=1;
	public  static  int data_type_spot_guide=2;
	public  static  int data_type_spot_tts=3;
	public  static  int  data_type_country_index=0;
	public  static  int data_type_country_guide=2;
	public  static  int  data_type_scene_index=0;
	public  static  int data_type_scene_spot=1;
	public  static  int data_type_scene_guide=2;
	public  static  int data_type_scene_route=3;

	public  static  int data_type_all_zip=99;	// 用全部下载ALL ZIP


	private  static  String dataType0FileName="index.xml";	// 索引
	private  static  String dataType1CityAndSceneFileName="spot.xml";	// 城市景区
	private  static  String dataType1SpotFileName="1.txt";	// 地点描述
	private  static  String dataType2SpotFileName="2.txt";	// 地点tts
	public static String dataType2GuideFileName="guide.xml";	// 导览

	private  static  String dataType3SceneFileName="Route.txt";	// 路线

	private  static  String dataTypeAllZipFileName="all.zip";	// 全部下载文件

	/**
	 * 20 hours in milliseconds (72,000,000); cache files older than this count as missing.
	 */
	static  long  ExpiredTimer=20*60*60*1000;// 缓存文件 的过期时间

	/**
	 * scope_id picks the table: 0 city, 1 country, 2 scene, any other value spot. For example
	 * scope 2 with type 3 gives the scene folder plus "Route.txt". The all-zip type, or a type the
	 * scope does not know, leaves the name empty and returns only the folder.
	 */
	public  static  String  getDataDownPath(int type_id,int scope_id,int data_tpye){
		  String fileName="";
		  if (data_tpye!=data_type_all_zip){
			  switch (scope_id){
				  case 0:
					  if (data_tpye==data_type_city_index){
						  fileName=dataType0FileName;
					  }else if (data_tpye==data_type_city_spot){
						  fileName=dataType1CityAndSceneFileName;
					  }
					  else if (data_tpye==data_type_city_guide){
						  fileName=dataType2GuideFileName;
					  }
					  break;
				  case 1:
					  if (data_tpye==data_type_country_index){
						  fileName=dataType0FileName;
					  }else if (data_tpye==data_type_country_guide){
						  fileName=dataType2GuideFileName;
					  }
					  break;
				  case 2:
				   if (data_tpye==data_type_scene_index){
					   fileName=dataType0FileName;
				   }else if (data_tpye==data_type_scene_spot){
					   fileName=dataType1CityAndSceneFileName;
				   }else if (data_tpye==data_type_scene_guide){
					   fileName=dataType2GuideFileName;
				   }else if (data_tpye==data_type_scene_route){
					   fileName=dataType3SceneFileName;
				   }
					  break;
				  default:

					  if (data_tpye==data_type_spot_index){
						  fileName=dataType0FileName;
					  }else if (data_tpye==data_type_spot_desc){
						  fileName=dataType1SpotFileName;
					  }
					  else if (data_tpye==data_type_spot_guide){
						  fileName=dataType2GuideFileName;
					  }
					  else if (data_tpye==data_type_spot_tts){
						  fileName=dataType2SpotFileName;
					  }
					  break;
			  }
		  }
		// type_id is passed as the object id and scope_id as the object type, so the scope numbers
		// must match the cases in getDataBasePath.
		return  getDataBasePath(type_id,scope_id)+fileName;
	}


	/**
	 * Maps the object type to its folder (100 continent, 1 country, 0 city, 2 scene, anything else
	 * spot) and creates the folder on each call before returning the path.
	 */
	public static String getDataBasePath(int object_id, int object_type){
		String path="";
		switch (object_type){
			case 100:
				path= DefinitionAdv.getContinentPath(object_id);
				break;
			case 1:
				path= DefinitionAdv.getCountryPath(object_id);
				break;
			case 0:
				path= DefinitionAdv.getCityPath(object_id);
				break;
			case 2:
				path=DefinitionAdv.getScenePath(object_id);
				break;
			default:
				path=DefinitionAdv.getSpotPath(object_id+"");
				break;
		}
		new File(path).mkdirs();
		return  path;
	}

	/**
	 * 获取某个网址的缓存文件中内容
	 */
	public static  String  getUrlCache(String _url){
		String fileName= DefinitionAdv.getImageTempPath()+ MD5Util.getStringMd5(_url);
		File cacheFile=new File(fileName);
		StringBuffer sb = new StringBuffer();
		 // 未超过有效期
		if (cacheFile.exists() && (System.currentTimeMillis() - cacheFile.lastModified() < ExpiredTimer)){
			FileInputStream in=null;
			InputStreamReader inReader=null;
			try{
				in=new FileInputStream(fileName);
				inReader=new InputStreamReader(in,"UTF-8");
				BufferedReader bufferReader=new BufferedReader(inReader);
				String str=null;
				while((str=bufferReader.readLine())!=null){
					// Each line gets "\r\n" appended, including the last, so the text can differ
					// from what saveUrlCache wrote; a read error returns whatever was read so far.
					sb.append(str+"\r\n");
				}
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				try{
					if (inReader!=null)
						inReader.close();
				}catch (Exception e){
					e.printStackTrace();
				}
				try{
					if (in!=null)
						in.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		return  sb.toString();
		}

		return null;
	}

	/* 保存文件到缓存目录 */
	public static  void saveUrlCache(String _url,String _content){
		// Deleting first and rewriting gives the file a new modification time, which restarts the
		// 20-hour expiry used by getUrlCache.
		String fileName= DefinitionAdv.getImageTempPath()+ MD5Util.getStringMd5(_url);
		File file=new File(fileName);
		if (file.exists())
			file.delete();
		FileOutputStream out=null;
		try{
			out=new FileOutputStream(fileName);
			OutputStreamWriter writer=new OutputStreamWriter(out,"UTF-8");
			writer.write(_content);
			writer.flush();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			try{
				if (out!=null)
					out.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	static public boolean  startDown(String _url,String toPath){
		// The temp file is the same one getUrlCache reads for this URL, so a download replaces any
		// cached text for it.
		String fileName =DefinitionAdv.getImageTempPath()+ MD5Util.getStringMd5(_url);
		MyApp.saveLog(MyApp.getTimeShort()+"   开始图片下载  "+fileName,"Logzzy1.txt");
		File file=new File(fileName);
		InputStream input=null;
		boolean res=false;
		try {
			if (file.exists())
				file.delete();
			URL url = new URL(_url);
			URLConnection connection = url.openConnection();
			input=connection.getInputStream();
			byte[] bytes = new byte[1024];
			int num = -1;
			OutputStream output= new FileOutputStream(file);
			while ((num = input.read(bytes)) != -1) {
				output.write(bytes, 0, num);
			}
			output.close();
			res=true;
		} catch (Exception e) {
			e.printStackTrace();
			MyApp.saveLog(MyApp.getTimeShort()+"  图片下载错误：  "+e.getMessage(),"Logzzy1.txt");
			res=false;
		}finally {
			try {
				if (input!=null)
					input.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
			if (res){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decoding reads just the image header; a non-positive width or height
				// marks the download as failed and the file is not moved to toPath.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileName, options);
				if (options.outWidth <= 0 || options.outHeight <= 0) {
					res = false;
				}
				else {
					MyApp.saveLog(MyApp.getTimeShort()+"  图片下载成功复制到目录 ：  "+toPath,"Logzzy1.txt");
					file.renameTo(new File(toPath));
				}
			}
		return  res;
	}
}
