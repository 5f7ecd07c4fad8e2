/*
 * Serializable record of one listed item's text, image id, link and download details, with helpers
 * that turn the score into a star rating and join download count and file size for display.
 */
package com.alnora.yndl.popbook.yeexm.recommended.indicator;

import java.io.Serializable;

public class AdItem implements Serializable{

	public AdItem(){
		Name = "";
		Note = "";
		order = 3;
		score = 0;
		spreadType = 0;
		spreadLink = "";
		ImageID = "";
		fileSize = "";
		downNum = "";
	}

	public String Name;

	public String Note;

	public int order;

	// 0..3, mapped to a star rating by getScore()
	public int score;

	public int spreadType;

	public String spreadLink;

	public String ImageID;
	
	public String fileSize; 
	
	public String downNum;
	
	/**
	 * Any score outside 1..3, including the default 0, falls through to 3.5 stars.
	 */
	public float getScore(){
		float result = 3.5f;
		if(score==1){
			result = 4.0f;
		}else if(score==2){
			result = 4.5f;
		}else if(score==3){
			result = 5.0f;
		}
		
		return result;
	}
	
	public String getDownInfo(){
		return downNum + " | " + fileSize;
	}
}
