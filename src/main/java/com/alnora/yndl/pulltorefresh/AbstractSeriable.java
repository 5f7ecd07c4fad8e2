package com.alnora.yndl.pulltorefresh;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 当前搜索到的文章摘要列表（单例）
 */
public class AbstractSeriable implements Serializable {
	private static final long serialVersionUID = 1L;

	private static AbstractSeriable instance = null;

	public ArrayList<Abstractinformation> mAbstractinformation = new ArrayList<Abstractinformation>();

	public static AbstractSeriable getInstance() {
		if (instance == null) {
			instance = new AbstractSeriable();
		}
		return instance;
	}

	public Abstractinformation addAbstractinformation() {
		Abstractinformation info = new Abstractinformation();
		mAbstractinformation.add(info);
		return info;
	}

	public Abstractinformation getAbstractinformation(int index) {
		if (index >= 0 && index < mAbstractinformation.size()) {
			return mAbstractinformation.get(index);
		}
		return null;
	}

	public int getmAbstractinformationSize() {
		return mAbstractinformation.size();
	}

	public void removelastAbstractinformation() {
		if (mAbstractinformation.size() > 0) {
			mAbstractinformation.remove(mAbstractinformation.size() - 1);
		}
	}

	public void mAbstractinformationClear() {
		mAbstractinformation.clear();
	}
}
