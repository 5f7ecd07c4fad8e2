/*
 * Holds one tour speech result as either a plain text body or a list of VoiceUnit entries, with a
 * flag telling which kind was set last. Text setters clear the flag and voice-list calls set it,
 * so the most recent call decides the mode. A download URL, save path and ITourData travel along
 * with the result.
 */
package com.alnora.yndl.tts;

import com.alnora.yndl.data.ITourData;

import java.util.ArrayList;
import java.util.List;

public class VoiceDataReturn {
	/**
	 * Starts true, so a new empty instance reports voice mode until setTextBody is called.
	 */
	private boolean isTrueVoice = true;
	private String TextBody="";
	private List<VoiceUnit> voiceList = new ArrayList<VoiceUnit>();
	private ITourData itData = null;
	
	private String url = "";
	private String savePath = "";
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSavePath() {
		return savePath;
	}

	public VoiceDataReturn() {
	}

	public VoiceDataReturn(String textBody) {
		setTextBody(textBody);
	}
	
	public VoiceDataReturn(List<VoiceUnit> listVoice) {
		addTrueVoiceAll(listVoice);
	}

	public void setTextBody(String textBody) {
		TextBody = textBody;
		// Switching to text mode leaves any entries already in voiceList in place.
		isTrueVoice = false;
	}
	
	public String getTextBody() {
		return TextBody;
	}
	
	public void addTrueVoice(VoiceUnit vUnit)
	{
		voiceList.add(vUnit);
		isTrueVoice = true;
	}
	
	public void addTrueVoiceAll(List<VoiceUnit> listVoice)
	{
		voiceList.addAll(listVoice);
		isTrueVoice = true;
	}
	
	public List<VoiceUnit> getTrueVoiceAll()
	{
		// Returns the internal list itself, so changes made by the caller show up here.
		return voiceList;
	}
	
	public void setITourData(ITourData _itData) {
		itData = _itData;
	}
	
	public ITourData getITourData() {
		return itData;
	}
	
	public void clearTrueVoiceAll()
	{
		voiceList.clear();
		isTrueVoice = true;
	}

	public boolean isTrueVoice() {
		return isTrueVoice;
	}
	
	/**
	 * Returns true at the first unit whose type is 1; an empty list gives false.
	 */
	public boolean readDetail()
	{
		for(int i=0;i<voiceList.size();i++)
		{
			if(voiceList.get(i).getType()==1)
			{
				return true;
			}
		}
		return false;
	}
	
}
