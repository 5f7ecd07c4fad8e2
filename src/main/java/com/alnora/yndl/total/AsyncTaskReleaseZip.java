/*
 * Extracts embedded zip packs on a background thread. The audio pack is unpacked when the audio
 * data check reports it incomplete. The data and speaker packs are unpacked only while the
 * installed marker file is absent, and the marker is written afterwards unless extraction failed
 * for a pack that is present in assets.
 */
package com.alnora.yndl.total;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.yndl.ApkXFInstaller;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.PreferencesUtils;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DebugTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.ZipUtil_data_custom;

public class AsyncTaskReleaseZip extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... arg0) {
		MyApp.saveLog("ReleaseContentTask started ", "ReleaseContentTask.log");
		boolean b = TourDataTool.isThisAppAudioDataComplete();
		// unzip audio
		if (!b) {
			String fileName = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
			String tParentFolderPath = DefinitionAdv.AUDIOTOUR_PATH;
			try {
				ZipUtil_data_custom.unZipFilesOnly(tParentFolderPath, fileName,
						"");
				DebugTool.getElapseTime("doInBackground end");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Until the marker exists, this block repeats on every run, so a failed extraction is
		// retried.
		if (!FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE)) {
			Log.e("ReleaseContentTask", " 处理  data.zip start");
			String fileName = DefinitionAdv.DATA_EMBED_PACK;
			boolean unzipped = true;
			String tParentFolderPath = DefinitionAdv.AUDIOTOUR_PATH;
			try {
				ZipUtil_data_custom.unZipFilesOnly(tParentFolderPath, fileName, "data");

			} catch (Exception e) {
				// A failure blocks the marker only when the pack exists in assets, so a pack
				// absent from assets does not prevent the marker.
				if (MyApp.getInstance().isExistInAssets(fileName))
					unzipped = false;
				e.printStackTrace();
			}
			String fileName2 = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
			String tParentFolderPath2 = DefinitionAdv.getAudioPath();
			try {
				ZipUtil_data_custom.unZipFilesOnly(tParentFolderPath2,
						fileName2, "");
			} catch (Exception e) {
				if (MyApp.getInstance().isExistInAssets(fileName2))
					unzipped = false;
				e.printStackTrace();
			}
			// Play mode is set to 2 each time this block runs, even if extraction failed.
			PreferencesUtils.putInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey,
					2);
			try {
				if (unzipped) {
					FileUtil.createFile(DefinitionAdv.INSTALLED_FILE,
							"installation done");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Always returns true, because failures are only printed.
		return true;
	}
}
