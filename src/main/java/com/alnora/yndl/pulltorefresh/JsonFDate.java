/*
 * Parses a JSON array of SaveDetailed records with Gson and passes the result to one of three
 * singletons. It appends the records to the list in SaveInformation or in Havasaveded, or copies
 * each one field by field into a new entry made by AbstractSeriable. Parse and processing
 * exceptions are caught and printed, so callers never see them.
 */
package com.alnora.yndl.pulltorefresh;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonFDate {
	public static void JXJsonsaveinformation(String jsonData) {
		Type t = new TypeToken<List<SaveDetailed>>() {}.getType();
		Gson g = new Gson();
		try {
			List<SaveDetailed>  list = g.fromJson(jsonData, t);
			SaveInformation mSaveInformation = SaveInformation.getInstance();
			mSaveInformation.mSaveDetailed.addAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static int JXJsonaddtop(String jsonData) {
		int size = 0;
		Type t = new TypeToken<List<SaveDetailed>>() {}.getType();
		Gson g = new Gson();
		try {
			List<SaveDetailed>  list = g.fromJson(jsonData, t);
			AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
			// Size is taken before the loop, so a failure partway through still returns the full
			// length, while a null parse result (empty input) throws here and leaves 0.
			size = list.size();
			for (int i = 0; i < list.size(); i++) 
			{
				SaveDetailed mSaveDetailed = list.get(i);
				Abstractinformation mAbstractinformation = mAbstractSeriable.addAbstractinformation();
				mAbstractinformation.setImageurl(mSaveDetailed.getImageurl());
				mAbstractinformation.setIntenturl(mSaveDetailed.getIntenturl());
				// The record's id goes into the entry's md5 field.
				mAbstractinformation.setMd5(mSaveDetailed.getId());
				mAbstractinformation.setTitle(mSaveDetailed.getTitle());
				mAbstractinformation.setContext(mSaveDetailed.getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	public static void Jsonforsavedselect(String jsonData) {
		Type t = new TypeToken<List<SaveDetailed>>() {}.getType();
		Gson g = new Gson();
		try {
			List<SaveDetailed>  list = g.fromJson(jsonData, t);
			Havasaveded mHavasaveded = Havasaveded.getInstance();
			mHavasaveded.mSaveDetailed.addAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
