/*
 * Base fragment giving subclasses screen-size helpers, a title field, a context that prefers an
 * assigned activity, and storage of objects through Java serialization as files in the app cache
 * path. saveObject writes an object that getObject can later read back under the same objectname;
 * getObject returns null when the file is missing or cannot be read.
 */
package com.alnora.yndl.total.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.yndl.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MyFragment extends Fragment {
	public Activity activity;
	private DisplayMetrics metric = new DisplayMetrics();

	private String title;

	@Override
	public Context getContext() {
		// When the public activity field is set it is returned in place of the framework's own
		// context.
		if (activity != null) {
			return activity;
		}
		return super.getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns a blank View built from the container's context, so container must be non-null
		// here.
		return new View(container.getContext());
	}

	public int screenWidth() {
		// Requires an attached fragment, since getActivity() is dereferenced; the shared metric
		// field is refilled on each call before it is read.
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		return metric.widthPixels;
	}

	public int screenHeight() {
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		return metric.heightPixels;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public Object getObject(String objectname) {
		File file = new File(
				MyApp.getInstance().getCachePath() + "/" + objectname);
		FileInputStream fileStream = null;
		ObjectInputStream is = null;
		// obj stays null when opening, reading or class resolution fails, and the exception is not
		// reported to the caller.
		Object obj = null;
		try {
			fileStream = new FileInputStream(file);
			is = new ObjectInputStream(fileStream);
			obj = is.readObject();
			is.close();
			fileStream.close();
		} catch (IOException e) {

		} catch (ClassNotFoundException e) {

		}
		return obj;
	}

	public void saveObject(Object obj,String objectname) {
		File file = new File(
				MyApp.getInstance().getCachePath() + "/" + objectname);
		FileOutputStream fileStream;
		try {
			// An existing file of the same name is overwritten; an IOException, including one from
			// a non-serializable obj, ends the method without any report.
			fileStream = new FileOutputStream(file);
			ObjectOutputStream os = new ObjectOutputStream(fileStream);
			os.writeObject(obj);
			os.flush();
			os.close();
			fileStream.close();
		} catch (IOException e) {

		}
	}
}
