/*
 * Keeps an ordered list of PointTag objects, keyed by tag id, that can be written to disk as one
 * serialized object. AddScenic keeps the ids unique by replacing a tag with the same id or
 * appending a new one. Only removeForId saves by itself; after the other changes the caller has to
 * call SaveObjectData.
 */
package com.alnora.yndl.rangeaudio;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.trace.SerializabelUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class AddPointTag implements Serializable{

	private static final long serialVersionUID = -353180211125425724L;

	private ArrayList<PointTag> mPointtag = new ArrayList<PointTag>();
	/**
	 * File name under SUMMERPALACE_PATH used when the whole object is serialized.
	 */
	private static final String cfgName = "AddPointtag";

	private static AddPointTag instance;
	
	/**
	 * Index of the last tag, or -1 when the list is empty.
	 */
	public int getCurrentIndex(){
		return mPointtag.size()-1;
	}
	
	public PointTag getPointtag(){
		// Returns the most recently appended tag, or null on an empty list because -1 fails the
		// range check.
		return getPointtag(getCurrentIndex());
	}
	
	public PointTag getPointtag(int index){
		if(index >= 0 && index < mPointtag.size()){
			return mPointtag.get(index);
		}
		return null;
	}

	public synchronized void SaveObjectData() {
		try {
			SerializabelUtil.SaveObject(DefinitionAdv.SUMMERPALACE_PATH,
					cfgName, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public int getSize(){
		return mPointtag.size();
	}
	
	/**
	 * Removes only the first tag whose id matches, then saves, and returns false without saving
	 * when none matches.
	 */
	public boolean removeForId(int tourId){
		for(int i = 0;i < mPointtag.size();i++){
			PointTag tmp = mPointtag.get(i);
			if(tmp.getTagId() == tourId){
				mPointtag.remove(i);
				SaveObjectData();
				return true;
			}
		}
	    return false;
	}
	
	public boolean Contains(PointTag tag){
		for(int i = 0;i < mPointtag.size();i++){
			PointTag tmp = mPointtag.get(i);
			if(tmp.getTagId() == tag.getTagId()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Despite the name, this never appends: a tag with the same id is replaced in place and true
	 * is returned, otherwise false.
	 */
	public boolean ContainsOrAdd(	PointTag tag){
		for(int i = 0;i < mPointtag.size();i++){
			PointTag tmp = mPointtag.get(i);
			if(tmp.getTagId() == tag.getTagId()){
				mPointtag.set(i, tag);
				return true;
			}
		}
		return false;
	}
	
	public boolean Contains(int id){
		for(int i = 0;i < mPointtag.size();i++){
			PointTag tmp = mPointtag.get(i);
			if(tmp.getTagId() == id){
				return true;
			}
		}
		return false;
	}
	
	public void AddScenic(PointTag tag){
		// Appends only when no tag had the same id, so adding the same id twice leaves one tag,
		// the newer one.
		if (!ContainsOrAdd(tag))
				mPointtag.add(tag);
	} 
	
}
