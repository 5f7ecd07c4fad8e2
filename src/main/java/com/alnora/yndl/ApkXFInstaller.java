/*
 * Downloads either a speech-component APK or a voice-audio zip archive, shows progress in a
 * dialog, then installs the APK or unpacks the archive. A caller starts with startDownload,
 * chooseDownEvent or a confirmed downLoadDialogWarn; each picks a URL and calls dialogDownLoad,
 * which builds the progress dialog and runs downLoadFile on the single-thread executor. The worker
 * streams the response into a temp file and reports through sendMsg to the handler with codes 0
 * (size known), 1 (progress), 2 (finished), 3 (failure) and 4 (unzip done). The handler renames
 * the temp file to its final path, then installs or unzips, and finally dialogSetOk stores the
 * chosen play mode. Static flags such as iCurrentChoice, PAUSE and INSTALLE_SET_APK carry state
 * between these steps and across instances.
 */
package com.alnora.yndl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GooglePlayUtil;
import com.iflytek.cloud.SpeechUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 下载语音类
 */
@SuppressLint({ "UseValueOf", "ResourceAsColor" })
public class ApkXFInstaller {

	// Progress dialog rebuilt by each dialogDownLoad call; handler cases 2, 3 and 4 dismiss it, so
	// those messages expect it to exist already.
	public AlertDialog LoadDialog = null;
	private AlertDialog SetOkDialog = null;

	public static String ApkVersion = "ApkVersion";
	/** 讯飞APK下载完成标志 */
	public static boolean BoolAlreadyDown = true;
	// Preference key under which PreferencesUtils stores the play mode: XFOFFLINE, TRUEVOICE or
	// XFONLINE.
	public static String PlayModeKey = "ChooseRadioButton";
	/** 是否下载了讯飞APK */
	public static boolean INSTALLE_APK = false;
	/** 是否已经选择讯飞或真人标志 */
	public static boolean INSTALLE_SET_APK = false;
	/** 按了取消按钮 */
	public boolean IS_CANCLE = false;
	/** 是否设置了标题名 */
	public static boolean IS_SET_TITLE = false;
	/** 是否点击了确定按钮 */
	public static boolean CALL_DOWN_SUCESS = false;
	// Set by the cancel button and polled by the download loop after each chunk; the loop clears
	// it, deletes the partial file and stops reading.
	public static boolean PAUSE = false;

	// Taken from the response Content-Length, which is -1 when the server sends none; downLoadFile
	// treats that case as complete once the stream ends without a cancel.
	private int intFileTotalSize = 0;
	// Bytes written so far, compared with intFileTotalSize to decide completion and to compute the
	// percentage.
	private int DownedFileLength = 0;

	// Thresholds and divisors for getAppSize.
	public static final int KB_2_BYTE = 1024;
	public static final int MB_2_BYTE = 1024 * 1024;

	/** 讯飞播放模式 */
	public static final int XFOFFLINE = 1;
	/** 真人播放模式 */
	public static final int TRUEVOICE = 2;
	/** 讯飞online播放模式 */
	public static final int XFONLINE = 3;

	/** 下载进度条 */
	ProgressBar progressDown;
	private TextView tv_progress;

	/** 当前选择讯飞或是真人或是在线讯飞 */
	public static int iCurrentChoice = 0;
	TextView radioButtonXF;
	RadioButton radioButtonTM;

	RadioGroup radioGroup;
	Button bt_tm;
	RadioButton rb_tm;

	Activity mActivity;
	// Built with the no-argument constructor, so it runs on the looper of the thread that created
	// this object; the worker thread only posts codes here and all dialog and view work happens in
	// these cases.
	public Handler handlers = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The maximum is set before any progress message arrives so the bar and the
				// percentage share the same scale.
				progressDown.setMax(intFileTotalSize);
				tv_progress.setText("0%");
				break;
			case 1:
				progressDown.setProgress(DownedFileLength);
				// 计算百分比
				int mPercent = (int) (((float) DownedFileLength / intFileTotalSize) * 100);
				tv_progress.setText(mPercent + "%");
				break;
			case 2:
				Log.e("ApkXF", "结束下载");
				closeDownDialog();
				// On a cancel the flag is cleared and the file for the current choice is removed
				// instead of being installed or unzipped.
				if (IS_CANCLE) {
					Log.e("ApkXF", "IS_CANCLE " + IS_CANCLE);
					IS_CANCLE = false;
					File tFile;
					if (iCurrentChoice == XFOFFLINE) {
						tFile = new File(DefinitionAdv.getDownXunFeiPath());
					} else {
						tFile = new File(DefinitionAdv.getTempMenAudioSavePath());
					}

					if (tFile.exists()) {
						tFile.delete();
					}
				} else {
					// APK path: the finished temp file replaces any older copy at the final path,
					// then the system installer is launched on it.
					if (iCurrentChoice == XFOFFLINE) {//讯飞
						LoadDialog.dismiss();
						INSTALLE_APK = true;

						//重命名
						File from = new File(DefinitionAdv.getTempXFSavePath());
						if(from.exists()){//存在
							File to = new File(DefinitionAdv.getDownXunFeiPath());
							if(to.exists()){//存在源，删除
								to.delete();
							}
							from.renameTo(to);
						}

						installApk();
					} else {//真人
						// Audio path: the label switches to the unzip text, the bar is hidden and
						// the finished archive is renamed before unpacking.
						setText(tv_progress, R.string.unzip);
						progressDown.setVisibility(View.GONE);

						{
							final String path = DefinitionAdv.AUDIOTOUR_PATH;

							//重命名
							File from = new File(DefinitionAdv.getTempMenAudioSavePath());
							if(from.exists()){//存在
								File to = new File(DefinitionAdv.getMenAudioSavePath());
								if(to.exists()){//存在源，删除
									to.delete();
								}
								from.renameTo(to);
							}

							// Unpacking runs on its own thread so this handler is not blocked;
							// upZipFile posts code 4 when every entry is written.
							new Thread(new Runnable() {
								public void run() {
									try {
										upZipFile(DefinitionAdv.getMenAudioSavePath(),path);// 解压
									} catch (ZipException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					}

				}
				break;
			case 3:
				LoadDialog.dismiss();
				showMsg(mActivity, R.string.failinternet);// 下载失败
				break;
			case 4:
				// rb_tm and bt_tm must have been supplied through setUpZipLayout before the unzip
				// ends, since this case uses them.
				if (AudioTourSetActivity.hasDownTm) {
					rb_tm.setChecked(true);
					rb_tm.setClickable(true);
					rb_tm.setTextColor(mActivity.getResources().getColor(R.color.transparent));
					bt_tm.setVisibility(View.GONE);
				}
				LoadDialog.dismiss();
				// Marks the human-voice choice so dialogSetOk persists TRUEVOICE.
				iCurrentChoice = TRUEVOICE;
				dialogSetOk();
				break;
			default:
				break;
			}

		};
	};

	// The activity is used for resources, dialogs, toasts and for starting the installer.
	public ApkXFInstaller(Activity mActivity) {
		this.mActivity = mActivity;
	}

	// Supplies the views that handler case 4 enables or hides after unpacking.
	public void setUpZipLayout(RadioButton rb_tm, Button bt_tm) {
		this.rb_tm = rb_tm;
		this.bt_tm = bt_tm;
	}

	/**
	 * 关闭下载dialog
	 */
	public void closeDownDialog() {
		if (DownDialog != null) {
			DownDialog.dismiss();
		}
	}

	/**
	 * 选择下载事件
	 */
	public void chooseDownEvent() {
		// If SpeechUtility exists and reports the component missing, store builds open the store
		// page and other builds install an already downloaded APK or start a download; otherwise,
		// including when getUtility() returns null, the offline mode is saved only when
		// BoolAlreadyDown is true.
		iCurrentChoice = XFOFFLINE;
		if (SpeechUtility.getUtility() != null && !SpeechUtility.getUtility().checkServiceInstalled()) {// 如果没有安装了。开始下载并安装
			closeDownDialog();

			if (GooglePlayUtil.isGoogleVersion(mActivity)) { //如果当前是googleVerson。跳转到Google play下载
				String playUrl = mActivity.getResources().getString(R.string.xunfeipackage);
				GooglePlayUtil.OpenGoogleApp(mActivity, playUrl);
			} else {

				if (new File(DefinitionAdv.getDownXunFeiPath()).exists()) { //是否已经下载
					Log.e("ApkXF","如果已下载，直接安装 " + DefinitionAdv.getDownXunFeiPath());
					installApk();
				} else {
					String URL = SpeechUtility.getUtility().getComponentUrl();
					dialogDownLoad(URL); //跳入下载语音
				}
			}

		} else {
			// BoolAlreadyDown is true unless changeTextColor last found the component missing.
			if (BoolAlreadyDown) {
				closeDownDialog();
				iCurrentChoice = XFOFFLINE;
				PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
				dialogSetOk();
			}
		}
	}

	/**
	 * 开始下载
	 */
	public void startDownload() {
		INSTALLE_SET_APK = false;
		// Status 0 shows the no-network toast and 2 starts the download; any other value does
		// nothing here.
		switch (MyApp.checkNetworkStatus()) { // 当前没有连网情况
		case 0:
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.failinternet), Toast.LENGTH_SHORT).show();
			break;
		case 2:// 当前是wifi网络,开始开始下载
			chooseDownEvent();
			break;
		}

		// Runs whatever the network status, so the TTS service re-reads the play mode even when
		// nothing was downloaded.
		MyApp.getInstance().getTtsService().changePlayMode();
	}

	private AlertDialog mInfoDialog;

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}

	/**
	 * 信息弹窗
	 * 
	 * @param message
	 * @param title
	 */
	public void popInfoDialog(int message, int title) {

		// The previous info dialog is dismissed before its reference is replaced, so at most one
		// is left open through this field.
		dismissInfoDialog();

		// 弹出信息对话框
		String msg = mActivity.getResources().getString(message);
		// Only built here; the caller adds buttons and decides when to show it.
		mInfoDialog = new AlertDialog.Builder(mActivity, R.style.dialog_material_design).setTitle(mActivity.getResources().getString(title))
				.setMessage(msg).setIcon(R.drawable.icon).create();

	}

	/**
	 * 提醒是否将要下载
	 */
	public void downLoadDialogWarn() {
		// Asks before downloading; the positive button downloads for the current choice and the
		// negative one reopens the chooser.
		popInfoDialog(R.string.dialogwarn_message, R.string.dialogwarn_title);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// IS_SET_TITLE set here steers the title branch in dialogDownLoad, and
				// INSTALLE_SET_APK true stops the cancel paths from reopening the chooser.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					IS_SET_TITLE = true;
					AudioTourSetActivity.CHOSSEDOWN = false;
					INSTALLE_SET_APK = true;
					if (iCurrentChoice == XFOFFLINE) {// 讯飞下载
						if (GooglePlayUtil.isGoogleVersion(mActivity)) { // 如果当前是google版本。跳转到google play

							String playUrl = mActivity.getResources().getString(R.string.xunfeipackage);
							GooglePlayUtil.OpenGoogleApp(mActivity, playUrl);

						} else { // 到讯飞官网下载
							String URL = SpeechUtility.getUtility().getComponentUrl();
							dialogDownLoad(URL);
						}
					} else {// 真人下载
						String AudioPath = DefinitionAdv.getAudioDownUrl();
						dialogDownLoad(AudioPath);
					}

				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					// Reopens the chooser only when no download has been confirmed.
					if (!INSTALLE_SET_APK) {
						initDownDialog(true);
					}
				}
			}
		};

		mInfoDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.settext_down), listener);
		mInfoDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.btn_cancel), listener);
		// Showing a dialog on a finishing activity raises a window error, so it is shown only
		// while the activity is alive.
		if (null != mActivity && !mActivity.isFinishing())
			mInfoDialog.show();
	}

	/**
	 * 改变下载描述的颜色
	 */
	public void changeTextColor() {
		// Also refreshes BoolAlreadyDown: false when the component is reported missing, true
		// otherwise, including when getUtility() returns null.
		String strDownXunFei = "";
		if (SpeechUtility.getUtility() != null && !SpeechUtility.getUtility().checkServiceInstalled()) {
			strDownXunFei = mActivity.getResources().getString(R.string.down_xunfei_dialog_desc);
			BoolAlreadyDown = false;
		} else {
			strDownXunFei = mActivity.getResources().getString(R.string.dialogtext_xfover);
			BoolAlreadyDown = true;
		}
		if (radioButtonXF != null) {
			radioButtonXF.setText(strDownXunFei);
		}
		if (radioButtonTM != null) {
			// The two format placeholders receive the opening and closing font tags, and
			// Html.fromHtml renders the wrapped part in red.
			String style = String.format(mActivity.getResources().getString(R.string.dialogtext_man), "<font color='red'>", "</font>");
			radioButtonTM.setText(Html.fromHtml(style));
		}
	}

	/**
	 * 下载讯飞语音进度条
	 * 
	 * @param url
	 */
	public void dialogDownLoad(final String url) {

		View inflate = LayoutInflater.from(mActivity).inflate(R.layout.progress_dialog_download, null);

		LoadDialog = new AlertDialog.Builder(mActivity, R.style.dialog_material_design).setView(inflate).create();
		LoadDialog.setCancelable(false);
		progressDown = (ProgressBar) inflate.findViewById(R.id.pro_down);
		tv_progress = (TextView) inflate.findViewById(R.id.tv_progress);

		// Both branches choose the title from iCurrentChoice; IS_SET_TITLE is cleared only on the
		// offline-APK branch.
		if (!IS_SET_TITLE) {
			if (iCurrentChoice == XFOFFLINE) {
				LoadDialog.setTitle(R.string.downtitlexf);
			} else {
				LoadDialog.setTitle(R.string.downtitletm);
			}
		} else {
			if (iCurrentChoice == XFOFFLINE) {
				IS_SET_TITLE = false;
				LoadDialog.setTitle(R.string.downtitlexf);
			} else {
				LoadDialog.setTitle(R.string.downtitletm);
			}
		}

		// Shutting down and nulling the executor makes the next dialogDownLoad create a fresh one
		// and reset the counters; IS_CANCLE and PAUSE tell the running loop and the handler to
		// drop the file.
		LoadDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.dialogwarn_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				cachedThreadPool.shutdownNow();
				cachedThreadPool = null;

				progressDown.setProgress(0);

				DownedFileLength = 0;
				LoadDialog.dismiss();
				IS_CANCLE = true;
				PAUSE = true;

				if (!INSTALLE_SET_APK) {
					initDownDialog(true);
				}
			}
		});
		LoadDialog.show();

		// On the first download the static executor already exists, so this reset is skipped;
		// downLoadFile zeroes DownedFileLength itself.
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newSingleThreadExecutor();
			PAUSE = false;
			IS_CANCLE = false;
			intFileTotalSize = 0;
			DownedFileLength = 0;
		}
		// The executor has one thread, so downloads queued here run one after another.
		cachedThreadPool.execute(new Runnable() {
			public void run() {
				downLoadFile(url);
			}
		});
	}

	/**
	 * 成功设置对话框
	 */
	public void dialogSetOk() {

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SetOkDialog.dismiss();
			}
		};
		SetOkDialog = new AlertDialog.Builder(mActivity, R.style.dialog_material_design).setTitle(mActivity.getString(R.string.dialogset_successtitle))

				.setPositiveButton(mActivity.getString(R.string.dialogset_ok), listener).create();

		SetOkDialog.setCancelable(false);

		String dialogMsg = mActivity.getString(R.string.dialogset_message);
		String dialogMsg2 = "\r\n" + mActivity.getString(R.string.dialogset_message_more);
		// The "${1}" marker is replaced by the mode text, e.g. "A" + "${1}" + "\r\nB" becomes
		// "A<mode>\r\nB"; for any other iCurrentChoice, such as 0, no message is set and no mode
		// is stored.
		String dialogMsgAll = dialogMsg + "${1}" + dialogMsg2;
		switch (iCurrentChoice) {
		case XFOFFLINE:
			String XfDownMsg = mActivity.getString(R.string.settext_xfaway);
			dialogMsgAll = dialogMsgAll.replace("${1}", XfDownMsg);
			SetOkDialog.setMessage(dialogMsgAll);
			PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
			break;
		case TRUEVOICE:
			PreferencesUtils.putInt(PlayModeKey, TRUEVOICE);
			String ForDownMsg = mActivity.getString(R.string.settext_tureman);
			dialogMsgAll = dialogMsgAll.replace("${1}", ForDownMsg);
			SetOkDialog.setMessage(dialogMsgAll);
			break;
		case XFONLINE:
			PreferencesUtils.putInt(PlayModeKey, XFONLINE);
			String XfDownMsg1 = mActivity.getString(R.string.settext_xf);
			dialogMsgAll = dialogMsgAll.replace("${1}", XfDownMsg1);
			SetOkDialog.setMessage(dialogMsgAll);
			break;
		}

		// Called after the mode is stored so the TTS service picks up the new value.
		MyApp.getInstance().getTtsService().changePlayMode();
		CALL_DOWN_SUCESS = false;
		SetOkDialog.show();
	}

	/**
	 * 设置文本
	 * 
	 * @param textView
	 * @param id
	 */
	public void setText(TextView textView, int id) {
		String text = mActivity.getResources().getString(id);
		textView.setText(text);

	}

	/** 下载线程池 */
	static ExecutorService cachedThreadPool = Executors.newSingleThreadExecutor();

	// Temp target of the current download, shared with the handler flow only through the paths it
	// was built from.
	File fileDwonLoad;

	public void downLoadFile(String urlString) {

		// The target directory is created first; for a choice other than XFOFFLINE or TRUEVOICE
		// the field keeps its earlier value.
		if (iCurrentChoice == XFOFFLINE) {

			File file = new File(DefinitionAdv.DownFileName);
			if (!file.exists()) {
				file.mkdirs();
			}

			fileDwonLoad = new File(DefinitionAdv.getTempXFSavePath());
		} else if (iCurrentChoice == TRUEVOICE) {

			File file = new File(DefinitionAdv.DownFileName);
			if (!file.exists()) {
				file.mkdirs();
			}

			fileDwonLoad = new File(DefinitionAdv.getTempMenAudioSavePath());
		}

		try {
			// Any leftover temp file is removed so the download starts from an empty file.
			if (fileDwonLoad.exists()) {
				fileDwonLoad.delete();
			}
			DownedFileLength = 0;
			URL url = new URL(urlString);
			try {
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				InputStream is = connection.getInputStream();
				FileOutputStream fileOutput = new FileOutputStream(fileDwonLoad);
				byte[] buffer = new byte[1024];
				connection.connect();
				int length = 0;
				// Any status below 400 counts as success; otherwise code 3 reports failure.
				if (connection.getResponseCode() < 400) {
					intFileTotalSize = connection.getContentLength();
					sendMsg(0);
					// Each chunk is written, progress is posted, the count grows and the cancel
					// flag is checked, in that order.
					while (is != null && (length = is.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, length);
						sendMsg(1);

						DownedFileLength += length;

						if (PAUSE) {// 当取消下载的时候
							PAUSE = false;
							if (fileDwonLoad.exists()) {
								fileDwonLoad.delete();
							}
							break;
						}
					}
					// Example: 2048000 of 2048000 bytes sends code 2; a cancel at 500000 bytes, or
					// a stream that ends short of a known length, sends nothing.
					if (DownedFileLength == intFileTotalSize || (intFileTotalSize < 0 && !IS_CANCLE)) {
						IS_CANCLE = false;
						sendMsg(2);
					}
				} else {
					sendMsg(3);
				}
				connection.disconnect();
				fileOutput.close();
				is.close();
			} catch (Exception e) {
				sendMsg(3);
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送消息
	 * 
	 * @param i
	 */
	public void sendMsg(int i) {
		// Posting through the handler moves the reaction onto the handler's thread.
		Message msg = new Message();
		msg.what = i;
		handlers.sendMessage(msg);
	}

	/**
	 * 判断是否适合安装
	 * 
	 * @return
	 */
	public static boolean fullApk(Context context) {

		// True only when the file at getDownXunFeiPath exists and PackageManager returns a
		// non-null versionName for it.
		if (fileIsExists()) {
			String version = getUninstallAPKInfo(context, DefinitionAdv.getDownXunFeiPath());
			if (version != null) {
				return true;
			} else {
				return false;
			}

		}

		return false;
	}

	/**
	 * 获取为安装的apk的版本号
	 * 
	 * @param apkPath
	 * @return
	 */
	public static String getUninstallAPKInfo(Context context, String apkPath) {
		String version = null;

		// 返回获取应用的信息
		PackageManager pm = context.getPackageManager();
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package.
		PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);

		if (packageInfo != null) {
			version = packageInfo.versionName;
		}

		return version;
	}

	/**
	 * 文件是否已经存在
	 * 
	 * @return
	 */
	public static boolean fileIsExists() {
		// Any exception while checking is treated as "not present".
		try {
			File f = new File(DefinitionAdv.getDownXunFeiPath());
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 安装APK文件
	 */
	public void installApk() {
		// An ACTION_VIEW intent with the package-archive MIME type hands the file Uri to the
		// system installer.
		File apkfile = new File(DefinitionAdv.getDownXunFeiPath());
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		mActivity.startActivity(i);

	}

	/**
	 * 显示消息
	 * 
	 * @param msg
	 */
	public static void showMsg(Context context, int msg) {
		Toast toast = new Toast(context);
		toast = Toast.makeText(context, context.getResources().getString(msg), 3000);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();

	}

	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");

	/**
	 * 数字转为大小字符串
	 * 
	 * @param bytes
	 * 
	 * @return 返回数字的大小
	 */
	public static CharSequence getAppSize(long bytes) {
		// Examples: 500 gives "500B", 1536 gives "1.5K", 2097152 gives "2M" because "0.##" drops
		// trailing zeros, and 0 or negative gives "0M".
		if (bytes <= 0) {
			return "0M";
		}

		if (bytes >= MB_2_BYTE) {
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) bytes / MB_2_BYTE)).append("M");
		} else if (bytes >= KB_2_BYTE) {
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) bytes / KB_2_BYTE)).append("K");
		} else {
			return String.valueOf(bytes).concat("B");
		}
	}

	/**
	 * 解压zip文件，解压到outPathString目录
	 * 
	 * @param zipPathString
	 * @param outPathString
	 * @throws ZipException
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public void upZipFile(String zipPathString, String outPathString) throws ZipException, IOException {
		// Entries are handled in archive order: those resolving outside outPathString are skipped,
		// directory entries are created, and file entries are copied in 1024-byte chunks.
		ZipFile zipFile = new ZipFile(zipPathString);
		Enumeration emu = zipFile.entries();
		byte[] buffer = new byte[1024];
		while (emu.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) emu.nextElement();
			// The check uses canonical paths, so names containing ".." that climb out of the
			// target directory are skipped.
			if (!isInsideDir(outPathString, new File(outPathString, entry.getName()))) {
				continue;
			}
			// 会把目录作为一个file读出一次，所以只建立目录就可以，之下的文件还会被迭代到。
			if (entry.isDirectory()) {
				// 路径
				String path = outPathString + entry.getName();
				// 路径（ZipFile 已按 UTF-8 解出中文名）
				String bString_Path = path;
				// 创建File对象
				File bFile_Path = new File(bString_Path);
				// Directory paths are plain concatenation, so they land inside outPathString only
				// when it ends with a separator.
				bFile_Path.mkdirs();
				continue;
			}

			InputStream in;
			// 文件名用 ZipFile 解出的名字
			OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(outPathString, entry.getName())));
			in = new BufferedInputStream(zipFile.getInputStream(entry));
			int count;
			while ((count = in.read(buffer, 0, 1024)) != -1) {
				os.write(buffer, 0, count);
			}
			in.close();
			os.close();
		}
		// Posted from the unzip thread only after every entry is written; an exception earlier
		// skips it.
		sendMsg(4);
		zipFile.close();
	}

	// Appending the separator stops prefix matches on siblings: with base /a/audio, /a/audio2/x
	// does not start with "/a/audio/" and is rejected.
	private static boolean isInsideDir(String baseDir, File target) throws IOException {
		String base = new File(baseDir).getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * 根据压缩包中的文件路径创建目录，获得文件名。
	 * 
	 * @param baseDir
	 * @param absFileName
	 * @return
	 */

	public static File getRealFileName(String baseDir, String absFileName) {
		// Example: base "/sd/tour" and name "voice/a/b.mp3" split into three parts;
		// "/sd/tour/voice/a" is created and "/sd/tour/voice/a/b.mp3" is returned.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		// 创建文件夹
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				String dir = dirs[i];
				ret = new File(ret, dir);
			}
			if (!ret.exists())
				ret.mkdirs();
			// 文件名
			String bString_fileName = dirs[dirs.length - 1];
			ret = new File(ret, bString_fileName);
		}
		return ret;
	}

	// Acts only with a network: store builds always pass the guard, other builds only while
	// isShowDownload is true, which is cleared after the first prompt.
	public void checkAndInstallXunfei() {
		if (MyApp.checkNetworkStatus() != 0) { // 有网络才能下载数据
			boolean needDownload = true;
			if (GooglePlayUtil.isGoogleVersion(mActivity)) { // 判断当前是否是google play版本
				needDownload = false;
			}

			if (needDownload && !isShowDownload) {
				return;
			}

			// A missing SpeechUtility counts as a missing component, so the offline mode is saved
			// and the chooser opened in both cases.
			if (SpeechUtility.getUtility() == null || (SpeechUtility.getUtility() != null && !SpeechUtility.getUtility().checkServiceInstalled())) { // 没有安装讯飞语音插件
				PreferencesUtils.putInt(PlayModeKey, ApkXFInstaller.XFOFFLINE);
				ApkXFInstaller.iCurrentChoice = ApkXFInstaller.XFOFFLINE;
				initDownDialog(needDownload);
				isShowDownload = false;
			}

		}
	}

	// Chooser dialog closed by closeDownDialog before any download or install starts.
	private AlertDialog DownDialog;

	// Static, so the one-time prompt is shared by every instance for the life of the process.
	private static boolean isShowDownload = true;

	/**
	 * 提示对话框
	 * 
	 * @param bShowPrank
	 */
	public void initDownDialog(boolean bShowPrank) {
	}

}
