/*
 * Static helpers turn JSON arrays and objects from the server into the app's model objects. Most
 * list decoders read each element with org.json getters and turn numeric strings into ints through
 * DataLoad.getIntVal. They keep an element only when none of its checked numbers equals -1 and
 * none of its checked strings is null. The scene, city, collection and download decoders pass each
 * element to a single-object method that returns null for a rejected element, and the list method
 * drops those nulls. JSONExceptions are caught and logged or printed rather than thrown, so a bad
 * input gives a shorter or empty result instead of an error. The continent decoder walks nested
 * "sub" arrays recursively.
 */
package com.alnora.yndl.total.model;

import android.util.Log;

import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.JsonTextProcess;
import com.alnora.yndl.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.yndl.newmodule.objects.ContinentJSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecodeJSONObject
{

	/**
	 * Builds one TopRecommendObject per element whose type converts to something other than -1.
	 * The try wraps the whole loop, so the first element missing any of the four keys ends
	 * decoding, and only the elements collected before it are returned.
	 */
	public static List<TopRecommendObject> decodeTopRecommendObject(JSONArray array)
	{
		List<TopRecommendObject> topLists = new ArrayList<TopRecommendObject>();

		try
		{
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject json = array.getJSONObject(i);
				String idStr = json.getString("id");
				String typeStr = json.getString("type");
				String imageStr = json.getString("image");
				String descStr = json.getString("desc");

				int type = DataLoad.getIntVal(typeStr);

				descStr = JsonTextProcess.specialCharParse(descStr);

				// The description is checked after specialCharParse, so that result, not the raw
				// string, decides whether the entry is kept.
				if (idStr != null && type != -1 && imageStr != null && descStr != null)
				{
					TopRecommendObject obj = new TopRecommendObject();
					obj.id = idStr;
					obj.desc = descStr;
					obj.image = imageStr;
					obj.type = type;

					topLists.add(obj);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return topLists;
	};

	/**
	 * Hands each element to getSceneObject and drops null results. Only a JSONException from
	 * getJSONObject, such as an element that is not an object, stops the loop early, because
	 * getSceneObject catches its own field errors.
	 */
	public static List<ModelSceneObject> decodeSceneObject(JSONArray array)
	{
		int length = array.length();
		List<ModelSceneObject> lists = new ArrayList<ModelSceneObject>();
		try
		{
			for (int i = 0; i < length; i++)
			{
				JSONObject json = array.getJSONObject(i);
				ModelSceneObject obj = getSceneObject(json);
				if (obj != null)
				{
					lists.add(obj);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return lists;
	};

	/**
	 * Values start at -1 or null, so any key missing before the catch leaves its starting value
	 * and the check below rejects the scene. thumb_file_md5 is read last and is not part of that
	 * check: if only it is absent, every other field is already set and a scene is still built
	 * with a null md5.
	 */
	public static ModelSceneObject getSceneObject(JSONObject object)
	{
		String name = null;
		int city_id = -1, scene_id = -1, collect_num = -1, to_num = -1, score = -1, thumb_file_id = -1;
		String thumb_file_md5 = null;
		try
		{
			name = object.getString("name");
			city_id = DataLoad.getIntVal(object.getString("city_id"));
			scene_id = DataLoad.getIntVal(object.getString("scene_id"));
			collect_num = DataLoad.getIntVal(object.getString("collect_num"));
			to_num = DataLoad.getIntVal(object.getString("to_num"));
			score = DataLoad.getIntVal(object.getString("score"));
			thumb_file_id = DataLoad.getIntVal(object.getString("thumb_file_id"));
			thumb_file_md5 = object.getString("thumb_file_md5");
		} catch (JSONException e)
		{
			Log.e("zhouxi", DecodeJSONObject.class.getSimpleName() + "-> getSceneObject 方法报错");
		}

		if (name == null || city_id == -1 || scene_id == -1 || collect_num == -1 || to_num == -1 || score == -1 || thumb_file_id == -1)
		{
			return null;
		}

		return new ModelSceneObject(name, city_id, scene_id, collect_num, to_num, score, thumb_file_id, thumb_file_md5);
	};

	/**
	 * Uses the same pattern as decodeSceneObject, with getCityObject deciding which elements are
	 * kept.
	 */
	public static List<ModelCityObject> decodeCityObject(JSONArray array)
	{
		int length = array.length();
		List<ModelCityObject> lists = new ArrayList<ModelCityObject>();
		try
		{
			for (int i = 0; i < length; i++)
			{
				JSONObject json = array.getJSONObject(i);
				ModelCityObject obj = getCityObject(json);
				if (obj != null)
				{
					lists.add(obj);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return lists;
	};

	/**
	 * Follows getSceneObject's pattern with place instead of scene_id. Because getString throws at
	 * the first absent key, a missing "score" leaves score, collect_num, to_num and thumb_file_id
	 * at -1, and the city is rejected.
	 */
	public static ModelCityObject getCityObject(JSONObject object)
	{
		String name = null;
		int city_id = -1, place = -1, to_num = -1, score = -1, thumb_file_id = -1, collect_num = -1;
		String thumb_file_md5 = null;
		try
		{
			name = object.getString("name");
			city_id = DataLoad.getIntVal(object.getString("city_id"));
			place = DataLoad.getIntVal(object.getString("place"));
			score = DataLoad.getIntVal(object.getString("score"));
			collect_num = DataLoad.getIntVal(object.getString("collect_num"));
			to_num = DataLoad.getIntVal(object.getString("to_num"));
			thumb_file_id = DataLoad.getIntVal(object.getString("thumb_file_id"));
			thumb_file_md5 = object.getString("thumb_file_md5");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (name == null || city_id == -1 || place == -1 || score == -1 || collect_num == -1 || to_num == -1 || thumb_file_id == -1)
		{
			return null;
		}

		return new ModelCityObject(name, city_id, place, score, collect_num, to_num, thumb_file_id, thumb_file_md5);
	};

	/**
	 * Keeps an element when num, type and image all convert to values other than -1. The image
	 * string is converted only for that check: the object receives name, num, type and md5, but
	 * not the image. A missing key in any element ends the whole loop.
	 */
	public static List<ThemePlayObject> decodeThemePlayObejct(JSONArray array)
	{
		int length = array.length();
		List<ThemePlayObject> lists = new ArrayList<ThemePlayObject>();

		try
		{
			for (int i = 0; i < length; i++)
			{
				JSONObject object = array.getJSONObject(i);
				String name = object.getString("name");
				String thumb_file_md5 = object.getString("thumb_file_md5");
				String numStr = object.getString("num");
				String typeStr = object.getString("type");
				String image = object.getString("image");

				int num = DataLoad.getIntVal(numStr);
				int type = DataLoad.getIntVal(typeStr);
				int image_int = DataLoad.getIntVal(image);

				if (name != null && num != -1 && type != -1 && image_int != -1)
				{
					ThemePlayObject obj = new ThemePlayObject();
					obj.name = name;
					obj.num = num;
					obj.type = type;
					obj.thumb_file_md5 = thumb_file_md5;

					lists.add(obj);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return lists;
	};

	/**
	 * Decodes route summaries, each with a list of single-entry label maps. Every listed key,
	 * including labelList, must be present, or the JSONException ends the loop for all remaining
	 * routes. thumb_file_md5 is read but not checked.
	 */
	public static List<RouteObject> decodeRouteObejct(JSONArray array)
	{
		int length = array.length();
		List<RouteObject> lists = new ArrayList<RouteObject>();
		try
		{
			for (int i = 0; i < length; i++)
			{
				JSONObject object = array.getJSONObject(i);
				int id = DataLoad.getIntVal(object.getString("id"));
				String route_line_note = object.getString("route_line_note");
				String name = object.getString("name");
				String thumb_file_id = object.getString("thumb_file_id");
				int route_line_day = DataLoad.getIntVal(object.getString("route_line_day"));
				String route_line_tip = object.getString("route_line_tip");
				String route_line_address = object.getString("route_line_address");
				int is_china = DataLoad.getIntVal(object.getString("is_china"));
				int collect_num = DataLoad.getIntVal(object.getString("collect_num"));
				int recommend = DataLoad.getIntVal(object.getString("recommend"));
				int look_num = DataLoad.getIntVal(object.getString("look_num"));
				String thumb_file_md5 = object.getString("thumb_file_md5");
				
				// 标签数据解析封装
				JSONArray labelJSONArray = object.getJSONArray("labelList");
				List<Map<String, String>> labelList = new ArrayList<Map<String, String>>();
				// An empty labelList gives an empty label list, and the route is still kept.
				if (labelJSONArray != null && labelJSONArray.length() > 0)
				{
					for (int labelListIndex = 0; labelListIndex < labelJSONArray.length(); labelListIndex++)
					{
						JSONObject labelObject = labelJSONArray.getJSONObject(labelListIndex);
						// each label is a single-entry object; strip braces and quotes to get "name:description"
						String labelStr = labelObject.toString().substring(1, labelObject.toString().length() - 1).replace("\"", "");

						// Example: {"Food":"Noodles"} becomes Food:Noodles and splits into Food
						// and Noodles. A two-entry object such as {"a":"1","b":"2"} becomes
						// a:1,b:2 and splits into three parts, so it is dropped. A label whose
						// text holds another colon is dropped the same way.
						String[] labelStrSplit = labelStr.split(":");
						String labelName = null;
						String labelDescription = null;
						if (labelStrSplit.length == 2)
						{
							labelName = labelStrSplit[0];
							labelDescription = labelStrSplit[1];
						}

						if (labelName != null && labelDescription != null)
						{
							// Each label gets its own one-key map, so labelList keeps the server's
							// order and can hold the same name twice.
							Map<String, String> labelMap = new HashMap<String, String>();
							labelMap.put(labelName, labelDescription);
							labelList.add(labelMap);
						}
					}
				}
				
				// labelList is created above and is not null here, so a route is rejected only by
				// a -1 number or a null string.
				if (id != -1 && route_line_note != null && name != null && thumb_file_id != null && route_line_day != -1
						&& route_line_tip != null && route_line_address != null && is_china != -1 && collect_num != -1
						&& recommend != -1 && look_num != -1 && labelList != null)
				{
					RouteObject routeObject = new RouteObject(id, route_line_note, name, thumb_file_id, route_line_day,
							route_line_tip, route_line_address, is_china, collect_num, recommend, look_num,labelList, thumb_file_md5);
					
					lists.add(routeObject);
				}

			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return lists;
	};

	/**
	 * Builds comments whose ids convert to values other than -1. time is parsed with
	 * Long.parseLong instead of getIntVal and is compared with -1 directly.
	 */
	public static List<CommentObject> decodeCommentObject(JSONArray array)
	{
		int length = array.length();
		List<CommentObject> lists = new ArrayList<CommentObject>();
		try
		{
			for (int i = 0; i < length; i++)
			{
				JSONObject object = array.getJSONObject(i);
				int comment_id = DataLoad.getIntVal(object.getString("comment_id"));
				int user_id = DataLoad.getIntVal(object.getString("user_id"));
				String comment_desc = object.getString("comment_desc");
				long time = Long.parseLong(object.getString("time"));
				String image = object.getString("image");
				String user_phone = object.getString("user_phone");
				String user_name = object.getString("user_name");

				if (comment_id != -1 && user_id != -1 && comment_desc != null && time != -1 && image != null && user_phone != null
						&& user_name != null)
				{
					CommentObject commentObject = new CommentObject(comment_id, user_id, comment_desc, time, image, user_phone, user_name);
					lists.add(commentObject);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return lists;
	};

	/**
	 * Decodes the day plans of a route, each with its spots. The outer catch takes any Exception,
	 * so a missing key in any day or spot stops decoding, as does a lat or lng that
	 * Double.parseDouble cannot read. The days finished so far are returned.
	 */
	public static List<LineParamObject> decodeLineParamObject(JSONArray array)
	{
		List<LineParamObject> lists = new ArrayList<LineParamObject>();
		try
		{
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject object = array.getJSONObject(i);
				List<ModelSpotObject> spotList = new ArrayList<ModelSpotObject>();
				int day_id = DataLoad.getIntVal(object.getString("day_id"));
				int day_sort_id = DataLoad.getIntVal(object.getString("day_sort_id"));
				String day_title = object.getString("day_title");
				String day_note = object.getString("day_note");
				String day_tip = object.getString("day_tip");
				int route_line_id = DataLoad.getIntVal(object.getString("route_line_id"));
				int thumb_file_id = DataLoad.getIntVal(object.getString("thumb_file_id"));

				day_title = JsonTextProcess.specialCharParse(day_title);
				day_note = JsonTextProcess.specialCharParse(day_note);
				day_tip = JsonTextProcess.specialCharParse(day_tip);

				JSONArray objArrat = object.getJSONArray("spotList");
				if (objArrat != null && objArrat.length() > 0)
				{
					for (int j = 0; j < objArrat.length(); j++)
					{
						JSONObject spotObject = objArrat.getJSONObject(j);
						// Spot fields use the same -1 checks as the day. The day_id here is the
						// spot's own value and is not compared with the enclosing day's id.
						int complex_id = DataLoad.getIntVal(spotObject.getString("complex_id"));
						int spotDayId = DataLoad.getIntVal(spotObject.getString("day_id"));
						int sort_id = DataLoad.getIntVal(spotObject.getString("sort_id"));
						String name = spotObject.getString("name");
						String desc = spotObject.getString("desc");
						int spotThumbFileId = DataLoad.getIntVal(spotObject.getString("thumb_file_id"));

						name = JsonTextProcess.specialCharParse(name);
						desc = JsonTextProcess.specialCharParse(desc);

						double lat = Double.parseDouble(spotObject.getString("lat"));
						double lng = Double.parseDouble(spotObject.getString("lng"));
						int objectTypeId = DataLoad.getIntVal(spotObject.getString("object_type_id"));
						Log.e("zhouxi","->"+ objectTypeId);
						String thumb_file_md5 = null;
						// thumb_file_md5 is optional for spots: this inner try lets a spot without
						// it keep a null md5 instead of ending the whole decode.
						try
						{
							thumb_file_md5 = spotObject.getString("thumb_file_md5");
						} catch (Exception e)
						{
						}

						if (complex_id != -1 && spotDayId != -1 && sort_id != -1 && name != null && desc != null && spotThumbFileId != -1
							&& lat != -1 && lng != -1 && objectTypeId != -1)
						{
							ModelSpotObject modelSpotObject = new ModelSpotObject(complex_id, spotDayId, sort_id, name, desc, spotThumbFileId,
									lat, lng,
									objectTypeId, thumb_file_md5);
							spotList.add(modelSpotObject);
						}
					}
				}

				// spotList is never null, so a day whose spots are all rejected is still kept,
				// with an empty spot list.
				if (day_id != -1 && day_sort_id != -1 && day_title != null && day_note != null && day_tip != null && route_line_id != -1
					&& thumb_file_id != -1 && spotList != null)
				{
					LineParamObject lineParamObject = new LineParamObject(day_id, day_sort_id, day_title, day_note, day_tip, route_line_id,
						thumb_file_id,
							spotList);
					lists.add(lineParamObject);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return lists;
	};

	/**
	 * Hands each element to getCollectReturnObject and keeps non-null results. This catch only
	 * sees errors from reading the array itself, because the helper catches its own.
	 */
	public static List<CollectReturnObject> decodeCollectReturnObject(JSONArray array)
	{
		List<CollectReturnObject> ret = new ArrayList<CollectReturnObject>();
		try
		{
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject json = array.getJSONObject(i);
				CollectReturnObject temp = getCollectReturnObject(json);
				if (temp != null)
				{
					ret.add(temp);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	};

	/**
	 * Uses getInt, which accepts numbers or numeric strings, instead of getIntVal. Any missing or
	 * non-numeric key sends control to the catch, and null is returned. collect_id is read but
	 * left out of the -1 check.
	 */
	public static CollectReturnObject getCollectReturnObject(JSONObject json)
	{
		Log.e("zhouxi6", json.toString());
		CollectReturnObject ret = null;
		try
		{
			int id = json.getInt("collect_id");
			int user_id = json.getInt("user_id");
			int object_type_id = json.getInt("object_type_id");
			String name = json.getString("name");
			int thumb_image_file_id = json.getInt("thumb_image_file_id");
			int complex_id = json.getInt("complex_id");
			String thumb_file_md5 = json.getString("thumb_file_md5");

			if (user_id != -1 && object_type_id != -1 && name != null && thumb_image_file_id != -1 && complex_id != -1)
			{
				ret = new CollectReturnObject(id, user_id, object_type_id, name, thumb_image_file_id, complex_id, thumb_file_md5);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	// 数据解析
	public static DownloadDataPackageObject getDownloadDataPackageObject(JSONArray array)
	{
		// Only the first element of the array is decoded. An empty array throws at
		// getJSONObject(0), which is logged, and null is returned.
		DownloadDataPackageObject returnObject = null;
		JSONObject jsonObject = null;
		try
		{
			jsonObject = array.getJSONObject(0);
			// The private overload reads the package's own fields, and this method then adds one
			// level of children from "sub".
			returnObject = getDownloadDataPackageObject(jsonObject);
		} catch (JSONException e)
		{
			Log.e("getDownloadDataPackag", "JSONException");
		}
		try
		{

			if (returnObject != null && jsonObject != null)
			{
				
				// isNull is true both for an absent key and for JSON null, so either case returns
				// the package with no children.
				if (jsonObject.isNull("sub"))
				{
					return returnObject;
				}
				
				JSONArray subJSONArray = jsonObject.getJSONArray("sub");
				if (subJSONArray.length() > 0)
				{
					List<DownloadDataPackageObject> subList = new ArrayList<DownloadDataPackageObject>();
					for (int i = 0; i < subJSONArray.length(); i++)
					{
						// Children go through the private overload, which does not read their own
						// "sub", so grandchildren are ignored. A child with bad required fields
						// comes back null and is skipped.
						DownloadDataPackageObject subObject = getDownloadDataPackageObject(subJSONArray.getJSONObject(i));
						if (subObject != null)
						{
							subList.add(subObject);
						}
					}
					// setSub is called only when at least one child parsed. If reading the
					// children throws, the catch below still returns the parent, without any
					// children.
					if (subList.size() > 0)
					{
						returnObject.setSub(subList);
					}
				}

			}
		} catch (JSONException e)
		{
			Log.e("getDownloadDataPack", "JSONException");
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * Returns null when a required key is missing, or when id, type, audiosize or datasize equals
	 * -1. allaudiosize is read but not checked.
	 */
	private static DownloadDataPackageObject getDownloadDataPackageObject(JSONObject jsonobject)
	{
		DownloadDataPackageObject returnObject = null;

		try
		{
			String nameString = jsonobject.getString("name");
			int id = DataLoad.getIntVal(jsonobject.getString("id"));
			int type = DataLoad.getIntVal(jsonobject.getString("type"));
			long audiosize = Long.parseLong(jsonobject.getString("audiosize"));
			long allaudiosize = Long.parseLong(jsonobject.getString("allaudiosize"));
			long datasize = Long.parseLong(jsonobject.getString("datasize"));
			// lat and lng fall back to -1 when absent or null. For example, "lat":null leaves lat
			// at -1, while "lat":"30.5" gives 30.5.
			double lat = -1;
			if (!jsonobject.isNull("lat"))
			{
				lat = Double.parseDouble(jsonobject.getString("lat"));
			}
			double lng = -1;
			if (!jsonobject.isNull("lng"))
			{
				lng = Double.parseDouble(jsonobject.getString("lng"));
			}
			if (nameString != null && id != -1 && type != -1 && audiosize != -1 && datasize != -1)
			{
				returnObject = new DownloadDataPackageObject(nameString, id, type, allaudiosize, audiosize, datasize, lat, lng);

				// The optional fields are set after construction, each only when present and
				// non-null. If one of them then fails, the catch returns the object already built,
				// with the later optional fields unset.
				if (!jsonobject.isNull("thumb_file_md5"))
				{
					returnObject.thumb_file_md5 = jsonobject.getString("thumb_file_md5");
				}

				if (!jsonobject.isNull("audio_num"))
				{
					returnObject.audio_num = DataLoad.getIntVal(jsonobject.getString("audio_num"));
				}

				if (!jsonobject.isNull("complex_num"))
				{
					returnObject.complex_num = DataLoad.getIntVal(jsonobject.getString("complex_num"));
				}

				if (!jsonobject.isNull("audio_file_md5"))
				{
					returnObject.audio_file_md5 = jsonobject.getString("audio_file_md5");
				}

			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * 搜索方法数据解析
	 */
	public static List<SearchResultObject> decodeSearchResultObjects(JSONArray dataJSONArray)
	{
		// Unlike the decoders above, the try sits inside the loop. An element missing a key is
		// logged with its index and skipped, while the rest are still decoded. No value checks are
		// made: each element that reads without error is added.
		List<SearchResultObject> searchResultObjectList = new ArrayList<SearchResultObject>();
		SearchResultObject searchResultObject = null;

		for (int i = 0; i < dataJSONArray.length(); i++)
		{
			try
			{
				JSONObject json = dataJSONArray.getJSONObject(i);
				int id = json.getInt("id");
				int type = json.getInt("type");

				String name = json.getString("name");

				String typeName = json.getString("typeName");

				int parent_id = json.getInt("parent_id");
				int parent_type = json.getInt("parent_type");
				String parentName = json.getString("parentName");
				searchResultObject = new SearchResultObject(type, id, name, typeName, parent_id, parent_type, parentName);
				searchResultObjectList.add(searchResultObject);

			} catch (JSONException e)
			{
				Log.e("decodeSearchResultObjects", "JSONException@:lengthOf" + i);
			}
		}
		return searchResultObjectList;
	}

	/**
	 * 推荐
	 */
	public static List<RecommendObject> decodeRecommendObject(JSONArray dataJSONArray)
	{
		// Uses the same per-element skipping as decodeSearchResultObjects. score and thumb_file_id
		// are kept as strings, as they arrive.
		List<RecommendObject> recommendObjectList = new ArrayList<RecommendObject>();
		RecommendObject recommendObject = null;

		for (int i = 0; i < dataJSONArray.length(); i++)
		{
			try
			{
				JSONObject json = dataJSONArray.getJSONObject(i);
				int returnId = json.getInt("id");
				int type = json.getInt("type");
				String name = json.getString("name");
				String score = json.getString("score");
				int collect_num = json.getInt("collect_num");
				int to_num = json.getInt("to_num");
				String thumb_file_id = json.getString("thumb_file_id");
				String thumb_file_md5 = json.getString("thumb_file_md5");

				recommendObject = new RecommendObject();
				recommendObject.id = returnId;
				recommendObject.type = type;
				recommendObject.name = name;
				recommendObject.score = score;
				recommendObject.collect_num = collect_num;
				recommendObject.to_num = to_num;
				recommendObject.thumb_file_id = thumb_file_id;
				recommendObject.thumb_file_md5 = thumb_file_md5;
				recommendObjectList.add(recommendObject);
			} catch (JSONException e)
			{
				Log.e("decodeRecommendObject", "JSONException@:lengthOf" + i);
			}
		}
		return recommendObjectList;
	}
	
	/**
	 * 获取某大洲所包含的国家、城市
	 */
	public static List<ContinentJSONObject> decodeContinentJSONObjects(JSONArray dataJSONArray)
	{
		// A null or empty array returns null rather than an empty list, so callers must check for
		// null.
		if (dataJSONArray != null && dataJSONArray.length()>0)
		{
			List<ContinentJSONObject> continentJSONObjectList = new ArrayList<ContinentJSONObject>();
			ContinentJSONObject continentJSONObject = null;
			CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject  = null;
			
			for (int i = 0; i < dataJSONArray.length(); i++)
			{
				try
				{
					// A continent is added only after its whole sub list is read. An error in its
					// own keys, in reading "sub" or in fetching a child object drops that
					// continent, but decoding continues with the next one.
					JSONObject json = dataJSONArray.getJSONObject(i);
					continentJSONObject = new ContinentJSONObject();
					continentJSONObject.name = json.getString("name");
					continentJSONObject.complex_id = json.getInt("complex_id");
					continentJSONObject.object_type_id = json.getInt("object_type_id");
					
					if (!json.isNull("sub"))
					{
						continentJSONObject.sub = new ArrayList<CityOrCountryVoiceJSONObject>();
						JSONArray subJSONArray = json.getJSONArray("sub");
						for (int j = 0; j < subJSONArray.length(); j++)
						{
							// The helper catches its own field errors, so a child missing a key is
							// still added, partly filled.
							cityOrCountryVoiceJSONObject = JSONObjectToCityOrCountryVoiceJSONObject(subJSONArray.getJSONObject(j));
							continentJSONObject.sub.add(cityOrCountryVoiceJSONObject);
						}
					}

					continentJSONObjectList.add(continentJSONObject);
				} catch (JSONException e)
				{
				}
			}
			return continentJSONObjectList;
		}
		return null;
	}
	
	/**
	 * Recurses through nested "sub" arrays to whatever depth the data has. On a JSONException it
	 * returns the object with the fields read so far, so a non-null input never yields null. A
	 * failure to fetch one nested element stops the rest of that level's list and keeps the
	 * children added before it.
	 */
	private static CityOrCountryVoiceJSONObject JSONObjectToCityOrCountryVoiceJSONObject(JSONObject json)
	{
		if (json!=null)
		{
			CityOrCountryVoiceJSONObject voiceJSONObject = new CityOrCountryVoiceJSONObject();
			try
			{
				voiceJSONObject.name = json.getString("name");
				voiceJSONObject.name_en = json.getString("name_en");
				voiceJSONObject.score_value = json.getInt("score_value");
				voiceJSONObject.thumb_md5 = json.getString("thumb_md5");
				voiceJSONObject.complex_id = json.getInt("complex_id");
				voiceJSONObject.object_type_id = json.getInt("object_type_id");
				
				if (!json.isNull("sub"))
				{
					voiceJSONObject.sub = new ArrayList<CityOrCountryVoiceJSONObject>();
					JSONArray subJSONArray = json.getJSONArray("sub");
					for (int i = 0; i < subJSONArray.length(); i++)
					{
						CityOrCountryVoiceJSONObject subVoiceJSONObject = JSONObjectToCityOrCountryVoiceJSONObject(subJSONArray.getJSONObject(i));
						voiceJSONObject.sub.add(subVoiceJSONObject);
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return voiceJSONObject;
		}
		return null;
	}
}
