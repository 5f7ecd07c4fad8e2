package com.alnora.yndl.pulltorefresh;

import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 收藏的文章列表（单例），保存在 WEIXINABATRACTSAVE_PATH + WEIXINABATRACTSAVE_Name
 */
public class SaveInformation {
	private static SaveInformation instance = null;

	public ArrayList<SaveDetailed> mSaveDetailed = new ArrayList<SaveDetailed>();

	public static SaveInformation getInstance() {
		if (instance == null) {
			instance = new SaveInformation();
		}
		return instance;
	}

	public SaveDetailed addSaveDetailed() {
		SaveDetailed detailed = new SaveDetailed();
		mSaveDetailed.add(detailed);
		return detailed;
	}

	public SaveDetailed getSaveDetailed(int index) {
		if (index >= 0 && index < mSaveDetailed.size()) {
			return mSaveDetailed.get(index);
		}
		return null;
	}

	public int getmSaveDetailedSize() {
		return mSaveDetailed.size();
	}

	public ArrayList<SaveDetailed> getSaveDetailedList() {
		return mSaveDetailed;
	}

	public void deleteSaveDetail(int index) {
		if (index >= 0 && index < mSaveDetailed.size()) {
			mSaveDetailed.remove(index);
		}
	}

	public void cleardata() {
		mSaveDetailed.clear();
	}

	public void saveObject() {
		try {
			FileUtil.createFolders(DefinitionAdv.WEIXINABATRACTSAVE_PATH);
			FileUtil.createFile(DefinitionAdv.WEIXINABATRACTSAVE_PATH + DefinitionAdv.WEIXINABATRACTSAVE_Name,
					new Gson().toJson(mSaveDetailed), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
