/*
 * Runs NewImageUtil.createImageFile in the background with two String parameters and an Integer
 * parameter, and returns whether it succeeded.
 */
package com.alnora.yndl.happytour.utils;

import android.os.AsyncTask;

import com.alnora.yndl.image.NewImageUtil;

class ImgProcessTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object[] params) {
		
		if (!NewImageUtil.createImageFile((String)params[0], (String)params[1], (Integer)params[2])) {
			return false;
		}
		return true;
	}

}
