/*
 * Gates audio playback in trial builds and keeps the trial licence state in step with a server or
 * with Google Play billing. The audioPassChecked methods decide from the local played-MD5 set and
 * a shared play counter. They can play at once, show a blocking dialog, or hand over to
 * activateVerifyWithPlay, which asks the server while a wait dialog is shown. activateVerify
 * refreshes activation through an IabHelper inventory query or through activateVerify_server. The
 * server path stores expiry, activation code and counter through OtherAppUtil and broadcasts
 * ACTIVATEREFRESH; the billing path stores the expiry itself when days remain and otherwise falls
 * back to the server path. The static mHelper and dialogPlus are shared by every caller.
 */
package com.alnora.yndl.tts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GooglePlayUtil;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.pay.AsyncTaskActivateVerify;
import com.alnora.yndl.pay.LoginByCodeActivity;
import com.alnora.yndl.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.util.EnterGuiderUtil;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.total.widget.DialogPlusUtil;
import com.alnora.yndl.util.GuideManager;
import com.yeecailib.googlepayment.util.IabHelper;
import com.yeecailib.googlepayment.util.IabResult;
import com.yeecailib.googlepayment.util.Inventory;
import com.yeecailib.googlepayment.util.Purchase;
import com.yeecailib.googlepayment.util.SkuDetails;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayUtil {
	/**
	 * Action string of the broadcast that sendActivateAction sends after each server activation
	 * check; receivers must register for this same value to be told about refreshes.
	 */
	public static String ACTIVATEREFRESH = "ActivateRefresh";
	private static String TAG = "AudioPlayUtil";
	/**
	 * One billing helper shared by all instances. The first Google verification creates it, and
	 * later calls reuse it, so the public key is read only when it is first built.
	 */
	private static IabHelper mHelper;
	/**
	 * Holds the most recently built dialog. Each dialog builder below replaces it, so hideDialog
	 * acts only on the latest one.
	 */
	private static DialogPlus dialogPlus;
	/**
	 * Created during class initialisation, so it posts to the Looper of the thread that first
	 * loads this class; playAudio(String) delays online playback through it.
	 */
	protected static final Handler mHandler = new Handler();

	/**
	 * Returns false for a null item or one whose audio flag is off; otherwise it returns the
	 * result of reporting the item's audio path.
	 */
	public boolean checkAndReportAudioEvent(final ITourData iTourData) {
		if (iTourData != null && iTourData.isAudioFlag()) {
			String strAudioPath = iTourData.getAudioPath_only();
			return checkAndReportAudioEvent(strAudioPath);
		} else {
			return false;
		}

	}

	// 试用版时上报该音频的播放事件
	public boolean checkAndReportAudioEvent(String strAudioUrl) {
		Context appContext = MyApp.getInstance().getApplicationContext();
		if (!strAudioUrl.equals("") && OtherAppUtil.isTrialApp(appContext)) {
			// The MD5 of the URL identifies the clip both in the server report and in the used set
			// that the callback updates.
			final String strMd5 = OtherAppUtil.getAudioMd5(strAudioUrl);
			MyApp.saveLog("strAudioUrl =" + strAudioUrl, "AudioPlayAsyncTask.txt");
			MyApp.saveLog("strMd5 =" + strMd5, "AudioPlayAsyncTask.txt");
			// With a maximum of 5, a counter of 5 still reports because the test is <=, while a
			// counter of 6 skips the report but still returns true below.
			if (OtherAppUtil.getAudioCount() <= OtherAppUtil.getMaxaudioplay()) {
				// 已试用的音频个数超过最大数量时不再上报
				AudioPlayEventAsyncTask testAsyncTask = new AudioPlayEventAsyncTask(appContext,
						strMd5, "AudioEventReporter", new ServerConnectionReturn() {

							@Override
							public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
								MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()="
										+ ioStatusObject.getStatus(), "AudioEventReporter.log");
								MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()="
										+ ioStatusObject.getStatus(), "logtts.txt");
								if (ioStatusObject.getStatus() == 111) {
									MyApp.saveLog("真人语音 记录上报成功", "logtts.txt");
								} else {
									MyApp.saveLog("真人语音 记录上报失败", "logtts.txt");
								}

								// Marks the clip as used whether the report succeeded or failed,
								// so the callback's status only changes which line is logged.
								OtherAppUtil.setAudioUsedMd5s(strMd5, "checkAndReportAudioEvent");

							}
						});
				// Runs asynchronously, so this method returns true before the server has answered.
				testAsyncTask.execute();

				return true;
			} else {
				return true;
			}

		}
		return false;

	}

	/**
	 * Reports one newly played clip together with any MD5s left over from earlier failed reports.
	 * Returns true on server success, or when the simulator guide case skips counting. Returns
	 * false otherwise, including for non-trial builds and for clips already in the played set.
	 */
	public boolean updateAudioPlayEvent(final Context appContext, String strMd5, String strFrom) {
		MyApp.saveLog("AudioPlayAsyncTask updateAudioPlayEvent strFrom= " + strFrom,
				"AudioPlayAsyncTask.txt");
		MyApp.saveLog("AudioPlayAsyncTask updateAudioPlayEvent TtsService.getPlayMode()= "
				+ TtsService.getInstance().getPlayMode(), "AudioPlayAsyncTask.txt");
		if (OtherAppUtil.isTrialApp(appContext)) {
			if ((GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance()
					.getIsEnterGuideUI())) {
				// 如果其为模拟器且为进入引游的TTS，则不进行计数更新
				return true;
			} else {
				if (!OtherAppUtil.getAudioPlayed().contains(strMd5)) {
					MyApp.saveLog("AudioPlayAsyncTask updateAudioPlayEvent called ",
							"AudioPlayAsyncTask.txt");
					String strVerifyKey = OtherAppUtil.getVeryfyKey(appContext);
					String strPackageName = MyApp.getInstance().getPackageName();

					// The current MD5 goes first and the cached list follows, so "a1" with a cache
					// of "b2,c3" becomes "a1,b2,c3"; an empty cache adds no leading comma.
					String strMd5s = strMd5;
					String str = OtherAppUtil.getAudioCachedMd5s();
					if (!str.equals("")) {
						strMd5s += "," + str;
					}

					ConnectServerObject connectServerObject = new ConnectServerObject();
					// The call hands back its status directly, so this method waits until the
					// request has finished before deciding.
					IOStatusObject ioStatusObject = connectServerObject.updateAudioPlayEvent(
							strPackageName, strVerifyKey, strMd5s);
					// Success needs both the transport code 111 and a JSON status of 200. A parse
					// failure leaves status at -1 and falls through to caching.
					if (ioStatusObject.getStatus() == 111) {
						String raw = ioStatusObject.getRaw();
						Log.e("test", raw);
						int status = -1;

						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(raw);
							status = jsonObject.getInt("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (status == 200) {
							// 上报成功
							MyApp.saveLog("AudioPlayAsyncTask updateAudioPlayEvent success icount="
									+ OtherAppUtil.getAudioCount(), "AudioPlayAsyncTask.txt");
							return true;
						}
					}
					// A failed report keeps this MD5 in the cache, so the next report or the next
					// activateVerify_server call sends it again.
					OtherAppUtil.setAudioCachedMd5s(strMd5, "updateAudioPlayEvent1");
					MyApp.saveLog(
							"AudioPlayAsyncTask updateAudioPlayEvent setAudioMd5s called ",
							"AudioPlayAsyncTask.txt");
				}
			}
		}
		return false;

	}

	/**
	 * Stores the context in contextLocal before branching, because mQueryFinishedListener uses
	 * that field, not a parameter, for its server fallback.
	 */
	public void activateVerify(Context appContext) {
		MyApp.saveLog("activateVerify called", "googlepayment.txt");
		this.contextLocal = appContext;
		if (GooglePlayUtil.isGoogleVersion(appContext)) {
			MyApp.saveLog("activateVerify_google called", "googlepayment.txt");
			activateVerify_google_list(appContext);
		} else {
			activateVerify_server(appContext);
		}
	}

	/**
	 * Gives access to the shared helper, which stays null until a Google verification has run.
	 */
	public static IabHelper getHelper() {
		return mHelper;
	}

	/**
	 * Runs billing setup and then a plain inventory query answered by mGotInventoryListener;
	 * activateVerify itself uses activateVerify_google_list instead.
	 */
	public void activateVerify_google(Context appContext) {
		if (mHelper == null) {
			// 创建辅助对象
			String base64EncodedPublicKey = OtherAppUtil.getGooglePublicKey();
			mHelper = new IabHelper(appContext, base64EncodedPublicKey);
		}
		// 设定打印信息是否显示在Logcat
		mHelper.enableDebugLogging(true);

		// 开始安装过程，以便在Android设备上使用应用内结算功能。
		Log.d(TAG, "Starting setup.");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				MyApp.saveLog("Setup finished.", "googlepayment.txt");
				if (!result.isSuccess()) {
					// 应用内结算初始化失败，结算不可用。
					MyApp.saveLog("Problem setting up in-app billing: " + result,
							"googlepayment.txt");
					return;
				}
				MyApp.saveLog("Setup finished. continue", "googlepayment.txt");
				// 如果我们在安装过程中被解除了，则阻止代码的执行。
				if (mHelper == null)
					return;

				MyApp.saveLog("Setup successful. Querying inventory.", "googlepayment.txt");
				// 查询已经拥有的物品目录。
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * Checks for a purchase whose SKU equals the package name. The outcome is only logged and
	 * changes no stored state.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			MyApp.saveLog("Query inventory finished.", "googlepayment.txt");

			// 辅助对象已被释放则不再处理
			if (mHelper == null)
				return;

			// 查询失败则返回
			if (result.isFailure()) {
				MyApp.saveLog("Failed to query inventory: " + result, "googlepayment.txt");
				return;
			}

			MyApp.saveLog("Query inventory was successful.", "googlepayment.txt");
			MyApp.saveLog("mSkuMap.size() = " + inventory.mSkuMap.size(), "googlepayment.txt");
			String sku = MyApp.getInstance().getPackageName();

			Purchase premiumPurchase = inventory.getPurchase(sku);

			// Because verifyDeveloperPayload accepts every purchase, this reduces to whether a
			// purchase for the SKU exists.
			boolean mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			MyApp.saveLog("User is " + (mIsPremium ? "purchased" : "NOT purchased"),
					"googlepayment.txt");
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");

		}
	};
	/**
	 * Context that mQueryFinishedListener uses for the server fallback; activateVerify sets it, so
	 * the listener sees whichever context was stored last.
	 */
	Context contextLocal;

	/**
	 * The parameter shadows the contextLocal field only inside this method. The SKU list is read
	 * with the parameter, but the later server fallback in mQueryFinishedListener uses the field,
	 * so the call should go through activateVerify, which sets that field first.
	 */
	public void activateVerify_google_list(final Context contextLocal) {

		if (mHelper == null) {
			// 创建辅助对象
			String base64EncodedPublicKey = OtherAppUtil.getGooglePublicKey();
			mHelper = new IabHelper(contextLocal, base64EncodedPublicKey);
		}
		// 设定打印信息是否显示在Logcat
		mHelper.enableDebugLogging(true);

		// 开始安装过程，以便在Android设备上使用应用内结算功能。
		Log.d(TAG, "Starting setup.");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				MyApp.saveLog("activateVerify_google_list finished.", "googlepayment.txt");
				if (!result.isSuccess()) {
					// 应用内结算初始化失败，结算不可用。
					MyApp.saveLog("Problem setting up in-app billing: " + result,
							"googlepayment.txt");
					return;
				}
				MyApp.saveLog("activateVerify_google_list finished. continue",
						"googlepayment.txt");
				// 如果我们在安装过程中被解除了，则阻止代码的执行。
				if (mHelper == null)
					return;

				MyApp.saveLog("activateVerify_google_list successful. Querying inventory.",
						"googlepayment.txt");

				// 查询SKU列表中产品的详细信息。
				List<String> additionalSkuList = GooglePlayUtil.getGoogleSkuList(contextLocal);

				// 开始查询库存。此操作异步执行，并会立即返回。
				mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);

			}
		});
	}

	/**
	 * Turns the detailed inventory into an activation decision. A failed query returns without
	 * touching stored state. Otherwise GooglePlayUtil's day count decides between marking the
	 * device activated locally and asking the server.
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				return;
			}
			MyApp.saveLog(
					"-----------   com.alnora.yndl mIsPremium = " + (inventory.getPurchase("com.alnora.yndl") != null),
					"googlepayment.txt");
			SkuDetails skuDetails = inventory.getSkuDetails("com.alnora.yndl");
			if (skuDetails != null) {
				MyApp.saveLog("-----------   com.alnora.yndl skuDetail is not null ", "googlepayment.txt");
			} else {
				MyApp.saveLog("-----------   com.alnora.yndl skuDetail not null ", "googlepayment.txt");
			}
			int iDaysLeft = GooglePlayUtil.getDaysLeft(null, inventory);
			MyApp.saveLog("iDaysLeft = " + iDaysLeft, "googlepayment.txt");
			// Zero counts as activated: 0 days left still stores an expiry and clears the
			// activation code, while -1 leads to the server check.
			if (iDaysLeft >= 0) {
				// 机器已经激活
				OtherAppUtil.setExpireDateByDays(iDaysLeft);
				OtherAppUtil.setActivateCode("");
				MyApp.saveLog("机器已经激活", "googlepayment.txt");
				Loge(TAG, "机器已经激活");
			} else {
				// 机器没有激活，需要进行trial
				MyApp.saveLog("机器没有激活，需要进行trial", "googlepayment.txt");
				// Uses the contextLocal field, since the setup method's parameter is not in scope
				// inside this field's listener.
				activateVerify_server(contextLocal);
			}
		}
	};

	/**
	 * Formats a SKU's details as "sku price title description" for logging, or returns "nothing"
	 * when the inventory has no details for that SKU.
	 */
	private String getPrice(Inventory inventory, String sku) {
		SkuDetails skuDetails = inventory.getSkuDetails(sku);
		if (skuDetails != null) {
			return sku + " " + skuDetails.getPrice() + " " + skuDetails.getTitle() + " "
					+ skuDetails.getDescription();
		}
		return "nothing";
	}

	/**
	 * Applies the same purchase test as mGotInventoryListener to any SKU and logs the result under
	 * that SKU.
	 */
	private boolean isPurchased(Inventory inventory, String sku) {
		Purchase Purchase = inventory.getPurchase(sku);
		boolean IsPurchased = (Purchase != null && verifyDeveloperPayload(Purchase));
		MyApp.saveLog(sku + " User is " + (IsPurchased ? "purchased" : "NOT purchased"),
				"googlepayment.txt");
		return IsPurchased;
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// 开发者载荷未做校验，一律视为有效
		return true;
	}

	/**
	 * Asks the server for the device's activation state. It sends the verify key, the package
	 * name, today's hour value and the cached unreported MD5s, so the server also counts those.
	 * The callback stores price, expiry, activation code and play counter, and it broadcasts
	 * ACTIVATEREFRESH on both the success and the failure path.
	 */
	public void activateVerify_server(Context appContext) {

		int hours = OtherAppUtil.getHoursToday();
		String strCachedMd5s = OtherAppUtil.getAudioCachedMd5s();
		String packageName = MyApp.getInstance().getPackageName();
		String strVerifyKey = OtherAppUtil.getVeryfyKey(appContext);
		AsyncTaskActivateVerify asyncTaskGetUserCode = new AsyncTaskActivateVerify(appContext,
				strVerifyKey, packageName, hours + "", strCachedMd5s, new ServerConnectionReturn() {
					@Override
					public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
						if (ioStatusObject.getStatus() == 111) {
							String raw = ioStatusObject.getRaw();
							// The defaults mark absent fields. A status of -1 never counts as
							// success, a count of -1 means unknown, and a daysleft of -99999 is
							// always negative, so a missing value reads as not activated.
							int status = -1;
							JSONObject json = null;
							String strPrice = "";
							String strUnit = "";
							int icount = -1;
							int dayLeft = -99999;
							String strActivateCode = "";
							// Each field is read in its own try block, so a missing key loses only
							// that field. If this first parse fails, json stays null and each
							// later block parses raw again.
							try {
								json = new JSONObject(raw);
								if (json != null) {
									status = json.getInt("status");
								}

							} catch (JSONException e) {
								Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
								e.printStackTrace();
							}
							try {
								if (json == null) {
									json = new JSONObject(raw);
								}
								if (json != null) {
									strPrice = json.getString("price");
								}
							} catch (JSONException e) {
								Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
								e.printStackTrace();
							}
							try {
								if (json == null) {
									json = new JSONObject(raw);
								}
								if (json != null) {
									strUnit = json.getString("unit");
								}
							} catch (JSONException e) {
								Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
								e.printStackTrace();
							}
							// Price and unit are stored only when a price came back, so a
							// previously cached price survives a reply without one;
							// createAudioPlayEndDialog_without_tts_continue shows it.
							if (!strPrice.equals("")) {
								OtherAppUtil.setProductPrice(strPrice);
								OtherAppUtil.setProductPriceUnit(strUnit);
							}
							try {
								if (json == null) {
									json = new JSONObject(raw);
								}
								if (json != null) {
									icount = json.getInt("count");
								}
							} catch (JSONException e) {
								Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
								e.printStackTrace();
							}

							try {
								if (json == null) {
									json = new JSONObject(raw);
								}
								if (json != null) {
									// isNull is true both for a missing key and for a JSON null,
									// so either case keeps the -99999 default.
									if (!json.isNull("daysleft"))
										dayLeft = json.getInt("daysleft");
								}
							} catch (JSONException e) {
								Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
								e.printStackTrace();
							}

							try {
								if (json == null) {
									json = new JSONObject(raw);
								}
								if (json != null) {
									if (!json.isNull("code"))
										strActivateCode = json.getString("code");
								}
							} catch (JSONException e) {
								Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
								e.printStackTrace();
							}

							Loge(TAG, "GetUserCodeAsyncTask success raw=" + raw);
							Loge(TAG, "GetUserCodeAsyncTask success strPrice=" + strPrice);
							Loge(TAG, "GetUserCodeAsyncTask success strUnit=" + strUnit);
							Loge(TAG, "GetUserCodeAsyncTask success status=" + status);
							Loge(TAG, "GetUserCodeAsyncTask success count=" + icount);
							Loge(TAG, "GetUserCodeAsyncTask success daysleft=" + dayLeft);
							// Only a JSON status of 200 is applied. Expiry and activation code are
							// written first, and the counter is replaced only for devices that are
							// not activated: daysleft -3 with count 2 stores 2, while daysleft 10
							// leaves the counter alone.
							if (status == 200) {
								OtherAppUtil.setExpireDateByDays( dayLeft);
								OtherAppUtil.setActivateCode(strActivateCode);
								if (dayLeft >= 0) {
									Loge(TAG, "机器已经激活");
								} else {
									OtherAppUtil.setAudioCount(icount);
									Loge(TAG, "机器还没有激活， 设置音频目前播放数量为  " + icount);
								}
								MyApp.saveLog("handlerIn called", "handlerSetMsg.txt");

								sendActivateAction();

								return;
							}

						} else {
							// On a transport failure it re-checks connectivity and then falls
							// through to the same reset as a reply that is not 200.
							MyApp.getInstance().checkNetWorkConnected();
						}
						// -1 marks the counter as unknown, which makes the next audioPassChecked
						// call ask the server again before an unplayed clip may start.
						OtherAppUtil.setAudioCount(-1);
						MyApp.saveLog("handlerIn called", "handlerSetMsg.txt");

						sendActivateAction();

					}
				});
		asyncTaskGetUserCode.execute();
	}

	/**
	 * Sends through the application instance, so no caller context is needed; any receiver
	 * registered for ACTIVATEREFRESH learns that activation state may have changed.
	 */
	public static void sendActivateAction() {
		MyApp.saveLog("AudioPlayUtil sendActivateAction " , "handlerSetMsg.txt");
		Intent intent = new Intent(ACTIVATEREFRESH);
		Context context = MyApp.getInstance();
		context.sendBroadcast(intent);
	}

	/**
	 * Hands the item, progress and mode to the TTS service's chooseStartPlay, which does the
	 * actual playback for tour items.
	 */
	private static void playAudio(Context context, ITourData iTourData, int mCurrentPlayProgress,
			int PlayMode) {

		if (iTourData.isAudioLocalExist()) {
			MyApp.getInstance().getTtsService()
					.chooseStartPlay(iTourData, mCurrentPlayProgress, PlayMode);
		} else {
			MyApp.getInstance().getTtsService()
					.chooseStartPlay(iTourData, mCurrentPlayProgress, PlayMode);
		}

	}

	/**
	 * Reports the clip for trial builds, then starts online playback at position 0 with
	 * DefinitionAdv.sScenicName 200 ms later on mHandler's thread. The report runs asynchronously
	 * and does not hold up the post.
	 */
	public static void playAudio(final String pathIt) {
		new AudioPlayUtil().checkAndReportAudioEvent(pathIt);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RingPlayer.getShareRingPlayer().onlinePlay(pathIt, 0,
						DefinitionAdv.sScenicName,
						0);
			}
		}, 200);
	}

	/**
	 * Plays a clip at once if it is already in the played set. Otherwise it shows a wait dialog
	 * and asks the server for the activation state, then plays, shows the limit dialog, or leaves
	 * the wait dialog showing a server error. audioPassChecked_without_tts calls it when the
	 * counter is -1.
	 */
	public static void activateVerifyWithPlay(final Context appContext, final String strAudioPath) {
		MyApp.saveLogAbsolute("activateVerifyWithPlay ", "a_9_8.txt");
		// The played set is looked up by the MD5 of the path, not by the path itself.
		final String strMd5 = MD5Util.getStringMd5(strAudioPath);

		if (OtherAppUtil.getAudioPlayed().contains(strMd5)) {
			// 如果已经播放过，直接播放声音。
			playAudio(strAudioPath);
		} else {
			// 如果没有播放过，去服务器检查是否可以播放。

			dialogPlus = new DialogPlus(appContext);
			// 回调中可能新建其他对话框，这里保留等待框的引用
			final DialogPlus waitDialog = dialogPlus;
			Log.e("audioPassChecked", "activateVerifyWithPlay called");
			Log.e("audioPassChecked", "activateVerifyWithPlay called strAudioPath=" + strAudioPath);

			dialogPlus.setCanceledOnTouchOutside(false);
			dialogPlus.setTitleText(appContext.getString(R.string.txt_dialog_title));
			dialogPlus.setImageVisible(false);
			dialogPlus.setDesc(appContext.getString(R.string.wait_for_start));
			dialogPlus.setClose(true);
			dialogPlus.setEditTextStatus(false, "");
			int hours = OtherAppUtil.getHoursToday();
			String strCachedMd5s = OtherAppUtil.getAudioCachedMd5s();
			String packageName = MyApp.getInstance().getPackageName();
			String strVerifyKey = OtherAppUtil.getVeryfyKey(appContext);
			Log.e("audioPassChecked", "activateVerifyWithPlay called packageName=" + packageName);
			// Only whether a verify key exists is logged, masked as ***.
			Log.e("audioPassChecked", "activateVerifyWithPlay called strVerifyKey="
					+ (strVerifyKey == null || strVerifyKey.equals("") ? "" : "***"));
			Log.e("audioPassChecked", "activateVerifyWithPlay called hours=" + hours);
			Log.e("audioPassChecked", "activateVerifyWithPlay called strCachedMd5s="
					+ strCachedMd5s);

			AsyncTaskActivateVerify asyncTaskGetUserCode = new AsyncTaskActivateVerify(appContext,
					strVerifyKey, packageName, hours + "", strCachedMd5s,
					new ServerConnectionReturn() {
						@Override
						public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
							if (ioStatusObject.getStatus() == 111) {
								String raw = ioStatusObject.getRaw();
								Log.e("test", raw);
								int status = -1;
								int icount = -1;
								int dayLeft = -99999;
								String strActivateCode = "";
								JSONObject jsonObject;
								// status is assigned before count is read, so a reply without
								// count keeps its status and leaves icount at -1; daysleft and
								// code are parsed separately for the same reason.
								try {
									jsonObject = new JSONObject(raw);

									status = jsonObject.getInt("status");
									icount = jsonObject.getInt("count");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									jsonObject = new JSONObject(raw);
									dayLeft = jsonObject.getInt("daysleft");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									jsonObject = new JSONObject(raw);
									strActivateCode = jsonObject.getString("code");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Log.e(TAG, "GetUserCodeAsyncTask success status=" + status);

								// Example with a maximum of 5: status 200, daysleft -1 and count 3
								// removes the saved verify key, stores 3 and plays; count 5 shows
								// the limit dialog instead. An empty path only updates the stored
								// state.
								if (status == 200) {
									OtherAppUtil.setExpireDateByDays( dayLeft);
									OtherAppUtil.setActivateCode(strActivateCode);
									if (dayLeft >= 0) {
										if (!strAudioPath.equals(""))

											playAudio(strAudioPath);
									} else {
										OtherAppUtil.removeSavedVerifykey();
										OtherAppUtil.setAudioCount(icount);
										if (!strAudioPath.equals("")) {
											if (icount < OtherAppUtil.getMaxaudioplay()) {
												// 不足最大数量，则可以继续播放音频，否则不允许播放了。
												playAudio(strAudioPath);
												waitDialog.dismiss();
											} else {
												createAudioPlayEndDialog_without_tts_continue(appContext);
											}

										}
										Log.e(TAG, "机器还没有激活， 设置音频目前播放数量为  " + icount);
									}
									// It dismisses waitDialog rather than dialogPlus, because the
									// limit dialog may already have replaced dialogPlus and must
									// stay open.
									waitDialog.dismiss();
									sendActivateAction();
									return;
								}

							} else {
								MyApp.getInstance().checkNetWorkConnected();
							}
							// On failure the counter goes back to -1, nothing plays, and the wait
							// dialog stays open with the server error text.
							OtherAppUtil.setAudioCount(-1);
							String strError = appContext
									.getString(R.string.txt_msg_server_error);

							waitDialog.setDesc(strError);

							sendActivateAction();

						}
					});
			Log.e("audioPassChecked", "1 activateVerifyWithPlay dialogPlus.show() called");
			// Shown before the task starts, so the callback has an open dialog to dismiss or
			// update.
			dialogPlus.show();
			Log.e("audioPassChecked", "2 activateVerifyWithPlay dialogPlus.show() called");
			asyncTaskGetUserCode.execute();

		}

	}

	/**
	 * Server check for a tour item, with the same wait dialog and parsing as the path variant. A
	 * device that is not activated is handed to audio_trial_with_tts, which may also offer
	 * TTS-only playback. A null item does nothing.
	 */
	public static void activateVerifyWithPlay(final Context context, final ITourData iTourDataIn,
			final int currentPlayProgressIn, final int PlayMode) {
		if (iTourDataIn == null) {
			return;
		}

		String strMd5 = MD5Util.getStringMd5(iTourDataIn.getAudioPath_only());
		if (OtherAppUtil.getAudioPlayed().contains(strMd5)) {
			// 如果已经播放过，直接播放声音。
			playAudio(context, iTourDataIn, currentPlayProgressIn, PlayMode);
		} else {
			// 如果没有播放过，去服务器检查是否可以播放。

			dialogPlus = new DialogPlus(context);
			// 回调中可能新建其他对话框，这里保留等待框的引用
			final DialogPlus waitDialog = dialogPlus;
			Log.e("audioPassChecked", "activateVerifyWithPlay called");

			dialogPlus.setCanceledOnTouchOutside(false);
			dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
			dialogPlus.setImageVisible(false);
			dialogPlus.setDesc(context.getString(R.string.wait_for_start));
			dialogPlus.setClose(true);
			dialogPlus.setEditTextStatus(false, "");
			int hours = OtherAppUtil.getHoursToday();
			String strCachedMd5s = OtherAppUtil.getAudioCachedMd5s();
			String packageName = MyApp.getInstance().getPackageName();
			String strVerifyKey = OtherAppUtil.getVeryfyKey(context);
			Loge("audioPassChecked", "activateVerifyWithPlay called packageName=" + packageName);
			Loge("audioPassChecked", "activateVerifyWithPlay called strVerifyKey="
					+ (strVerifyKey == null || strVerifyKey.equals("") ? "" : "***"));
			Loge("audioPassChecked", "activateVerifyWithPlay called hours=" + hours);
			Loge("audioPassChecked", "activateVerifyWithPlay called strCachedMd5s=" + strCachedMd5s);

			AsyncTaskActivateVerify asyncTaskGetUserCode = new AsyncTaskActivateVerify(context,
					strVerifyKey, packageName, hours + "", strCachedMd5s,
					new ServerConnectionReturn() {
						@Override
						public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
							Loge("audioPassChecked", "activateVerifyWithPlay  ioStatusObject.getStatus()="
									+ ioStatusObject.getStatus());
							if (ioStatusObject.getStatus() == 111) {
								String raw = ioStatusObject.getRaw();

								Loge("audioPassChecked", "activateVerifyWithPlay  raw=" + raw);

								int status = -1;
								int icount = -1;
								int dayLeft = -99999;
								String strActivateCode = "";
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(raw);

									status = jsonObject.getInt("status");
									icount = jsonObject.getInt("count");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									jsonObject = new JSONObject(raw);
									dayLeft = jsonObject.getInt("daysleft");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									jsonObject = new JSONObject(raw);
									strActivateCode = jsonObject.getString("code");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Loge("audioPassChecked", "GetUserCodeAsyncTask success status=" + status);

								if (status == 200) {
									OtherAppUtil.setExpireDateByDays( dayLeft);
									OtherAppUtil.setActivateCode(strActivateCode);
									if (dayLeft >= 0) {
										playAudio(context, iTourDataIn, currentPlayProgressIn,
												PlayMode);
									} else {
										// The verify key is dropped for devices that are not
										// activated before the server count is stored.
										// audio_trial_with_tts then decides from that count: count
										// 2 under a maximum of 5 plays.
										OtherAppUtil.removeSavedVerifykey();
										OtherAppUtil.setAudioCount(icount);

										audio_trial_with_tts(icount, context, iTourDataIn,
												currentPlayProgressIn, PlayMode);
										Log.e(TAG, "机器还没有激活， 设置音频目前播放数量为  " + icount);
									}
									// Dismisses the wait dialog even when audio_trial_with_tts
									// opened a limit dialog, because that dialog replaced
									// dialogPlus and not this local reference.
									waitDialog.dismiss();
									sendActivateAction();
									return;
								}

							} else {
								MyApp.getInstance().checkNetWorkConnected();
							}
							// Same failure handling as the path variant: the counter is reset to
							// -1, the error text is shown in the still-open dialog, and the
							// broadcast is sent.
							OtherAppUtil.setAudioCount(-1);
							String strError = context.getString(R.string.txt_msg_server_error);
							waitDialog.setDesc(strError);
							sendActivateAction();

						}
					});
			Log.e("audioPassChecked", "1 activateVerifyWithPlay dialogPlus.show() called");
			dialogPlus.show();
			Log.e("audioPassChecked", "2 activateVerifyWithPlay dialogPlus.show() called");
			asyncTaskGetUserCode.execute();
		}
	}

	/**
	 * Decides whether a plain audio path may play. It returns 0 when playback started, 1 when a
	 * dialog blocked it, and -1 when the decision was handed to activateVerifyWithPlay.
	 */
	public static int audioPassChecked_without_tts(final Context context,
			final String playstringPathIn) {

		MyApp.saveLogAbsolute("audioPassChecked_without_tts  url=" + playstringPathIn, "a_9_8.txt");
		if (GuideManager.getInstance().getIsSimulator()
				&& GuideManager.getInstance().getIsEnterGuideUI()) {
			// 模拟器环境中进入引游的时候不让进行音频播出
			createNoPlayOnSimulatorDialog(context);
			return 1;
		}
		// Only trial builds outside TRUEVOICEFREEUSE mode are gated; any other build plays at once
		// and returns 0.
		if (OtherAppUtil.isTrialApp(context)
				&& OtherAppUtil.getTrialMode() != OtherAppUtil.TRUEVOICEFREEUSE) {

			// Network types 1 and 2 are the only ones accepted; any other value from
			// checkNetworkStatus shows the no-network dialog and returns 1.
			int netType = MyApp.checkNetworkStatus();
			if (netType != 1
					&& netType != 2) {
				// 试用MODE有任意一种都要要求必须要网络正常才可以继续。
				createNoNetworkDialog(context);
				return 1;
			}

			String strMd5 = MD5Util.getStringMd5(playstringPathIn);
			if (OtherAppUtil.getAudioPlayed().contains(strMd5)) {
				// 如果已经播放过，直接播放声音。
				Loge("audioPassChecked", "audioPassChecked_without_tts 已经播报过，继续");

				playAudio(playstringPathIn);
				return 0;// 正常进行
			} else {
				// 如果没有播放过，根据已播放数量决定。

				int iCounter = OtherAppUtil.getAudioCount();

				Loge("audioPassChecked", "audioPassChecked iCounter=" + iCounter);

				// Example with a maximum of 5: counters 0 to 4 play, -1 asks the server, and 5 or
				// more, or any value below -1, shows the limit dialog.
				if (iCounter >= 0 && iCounter < OtherAppUtil.getMaxaudioplay()) {
					// 小于最大数量，则允许继续播放。
					Loge("audioPassChecked", "audioPassChecked_without_tts 在音频文件数允许范围内，继续");
					playAudio(playstringPathIn);
					return 0;

				} else {
					if (iCounter == -1) {// == -1,是cache出现问题了，需要去服务器检查
						activateVerifyWithPlay(context, playstringPathIn);
						Loge("audioPassChecked",
								"audioPassChecked_without_tts iCounter == -1， cache 出問題了， 先去檢查服務器，看看是否可以播放");
						return -1;
					} else {// 应该是用完了，需要购买了
						Loge("audioPassChecked", "audioPassChecked_without_tts 用完了，需要购买了");
						createAudioPlayEndDialog_without_tts_continue(context);
						return 1;
					}

				}
			}
		} else {
			playAudio(playstringPathIn);
			return 0;
		}
	}

	/*
	 * return 1 不能继续播放 return 0 可以继续播放 return -1 不能继续播放，但是需要检查服务器看看是否可以播放
	 */
	public static int audioPassChecked_with_tts(final Context context, final ITourData iTourData,
			final int currentPlayProgress, final int PlayMode) {
		Loge("audioPassChecked", "audioPassChecked 进入");

		// A null item is treated as blocked and returns 1 without showing a dialog.
		if (iTourData == null) {
			return 1;
		}

		if (GuideManager.getInstance().getIsSimulator()
				&& GuideManager.getInstance().getIsEnterGuideUI()) {
			// 模拟器环境中进入引游的时候不让进行音频播出
			createNoPlayOnSimulatorDialog(context);
			return 1;
		}

		// Gating matches audioPassChecked_without_tts, except that tour items go through the TTS
		// service and an exhausted counter may still fall back to TTS in audio_trial_with_tts.
		if (OtherAppUtil.isTrialApp(context)
				&& OtherAppUtil.getTrialMode() != OtherAppUtil.TRUEVOICEFREEUSE) {
			int netType = MyApp.checkNetworkStatus();
			if (netType != 1
					&& netType != 2) {
				// 试用MODE有任意一种都要要求必须要网络正常才可以继续。
				createNoNetworkDialog(context);
				return 1;
			}

			Loge("audioPassChecked", "audioPassChecked 进入 2");

			String strMd5 = MD5Util.getStringMd5(iTourData.getAudioPath_only());

			Loge("audioPassChecked", "audioPassChecked OtherAppUtil.strAudioPlayed="
					+ OtherAppUtil.getAudioPlayed());
			Loge("audioPassChecked", "audioPassChecked strAudioMd5=" + strMd5);

			if (OtherAppUtil.getAudioPlayed().contains(strMd5)) {
				// 如果已经播放过，直接播放声音。
				Log.e("audioPassChecked", "audioPassChecked 已经播报过，继续");
				playAudio(context, iTourData, currentPlayProgress, PlayMode);
				return 0;// 正常进行
			} else {
				// 如果没有播放过，根据已播放数量决定。

				int iCounter = OtherAppUtil.getAudioCount();
				Loge("audioPassChecked", "audioPassChecked iCounter=" + iCounter);

				// iCounter==-1，有可能是cache出现问题了，需要去服务器检查
				if (iCounter == -1) {
					Loge("audioPassChecked", "audioPassChecked activateVerifyWithPlay");
					activateVerifyWithPlay(context, iTourData, currentPlayProgress, PlayMode);
					return -1;
				} else {
					// Every counter except -1, including values below -1, is judged here, and
					// anything outside 0 to max-1 is treated as exhausted.
					return audio_trial_with_tts(iCounter, context, iTourData, currentPlayProgress,
							PlayMode);
				}
			}
		} else {
			playAudio(context, iTourData, currentPlayProgress, PlayMode);
			return 0;
		}
	}

	/**
	 * Applies the trial limit to a known counter. Within range it plays and returns 0. Otherwise
	 * it returns 1 in every case, even when TTSFREEUSE mode lets playback continue without the
	 * reminder dialog.
	 */
	private static int audio_trial_with_tts(int iCounter, final Context context,
			final ITourData iTourData, final int currentPlayProgress, final int PlayMode) {

		if (iCounter >= 0 && iCounter < OtherAppUtil.getMaxaudioplay()) {
			// 小于最大数量，则允许继续播放。
			Loge("audioPassChecked", "audio_trial_with_tts 在音频文件数允许范围内，继续");
			playAudio(context, iTourData, currentPlayProgress, PlayMode);
			return 0;
		} else {// 用完了，需要购买了
			Loge("audioPassChecked", "audio_trial_with_tts 用完了，需要购买了");
			if (OtherAppUtil.getTrialMode() == OtherAppUtil.TTSFREEUSE) {// 试用MODE，音频次数用完后，如果没有购买，只支持TTS
				SharedPreferences sharedPreferences;

				sharedPreferences = MyApp.getInstance().getSharedPreferences(
						"ifremind",
						Context.MODE_PRIVATE);
				// createAudioPlayEndDialog_with_tts_continue writes this flag when its no-remind
				// box is ticked; once the flag is set, exhausted items play straight away.
				boolean bNoReminder = sharedPreferences.getBoolean(
						"nottsplayreminder", false);
				Loge("audioPassChecked", "audio_trial_with_tts bNoReminder=" + bNoReminder);

				// Items without the audio flag skip the dialog and play directly.
				if (!bNoReminder && iTourData.isAudioFlag()) {

					// 弹出对话框告诉，将不再播报音频了
					createAudioPlayEndDialog_with_tts_continue(context, iTourData,
							currentPlayProgress, PlayMode);
				} else {
					playAudio(context, iTourData, currentPlayProgress, PlayMode);
				}

			} else {// 试用MODE，音频次数用完后，如果没有购买，直接禁用

				createAudioPlayEndDialog_without_tts_continue(context);
			}
			return 1;
		}
	}

	/**
	 * Hides, rather than dismisses, only the dialog last stored in dialogPlus; earlier dialogs are
	 * unaffected, and nothing happens before the first dialog is built.
	 */
	public static void hideDialog() {
		if (dialogPlus != null) {
			dialogPlus.hide();
		}
	}

	/**
	 * Announces the trial limit with getMaxaudioplay() formatted into the message. The positive
	 * button opens LoginByCodeActivity and the negative one only closes the dialog.
	 */
	public static void createAudioPlayStartDialog(final Context context) {
		dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
		String strError = String.format(
				context.getString(R.string.txt_msg_audioplay_start),
				OtherAppUtil.getMaxaudioplay() + "");
		dialogPlus.setDesc(strError);
		dialogPlus.setPositiveButtonText(context.getString(R.string.txt_audioplay_pay));
		dialogPlus.setNegativeButtonText(context.getString(R.string.txt_audioplay_continue));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
				Intent intent = new Intent(context, LoginByCodeActivity.class);
				context.startActivity(intent);
				dialogPlus.dismiss();

			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
				dialog.dismiss();

			}
		});
		dialogPlus.show();
	}

	/**
	 * Shown when the trial audio limit is reached and no TTS fallback applies; the negative button
	 * only closes it.
	 */
	public static void createAudioPlayEndDialog_without_tts_continue(final Context context) {
		dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
		String strError = context.getString(R.string.txt_msg_audioplay_end);
		dialogPlus.setDesc(strError);

		String strContinue = context.getString(R.string.txt_msg_audioplay_end_add);

		String strPrice = OtherAppUtil.getProductPrice();
		String strUnit = OtherAppUtil.getProductPriceUnit();

		// With a cached price the extra line uses the price template. Price and unit are joined
		// without a space, so "9.9" and "USD" become "9.9USD". An empty price keeps the generic
		// text.
		if (!strPrice.equals("")) {
			strContinue = String.format(context
					.getString(R.string.txt_msg_audioplay_end_add_with_price), strPrice + strUnit);
		}

		dialogPlus.setDesc_add(strContinue);
		// 修改附加说明的字体颜色
		dialogPlus.getDesc_AddTextView().setTextColor(
				context.getResources().getColor(R.color.dialog_plus_marker_color));
		dialogPlus.setPositiveButtonText(context.getString(R.string.txt_audioplay_payandplay));
		dialogPlus.setNegativeButtonText(context.getString(R.string.txt_audioplay_tomorrow));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {

				// Google builds open the payment selection activity with empty phone and order
				// extras; other builds prompt for an activation code.
				if (GooglePlayUtil.isGoogleVersion(context)) {
					Intent intent = new Intent(context,
							PayMethodSelectGroupForGoogleActivity.class);
					intent.putExtra("phone", "");
					intent.putExtra("strOrderString", "");
					context.startActivity(intent);
				} else {
					createEnterCodeDialog(context);
				}

				dialog.dismiss();

			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
				dialog.dismiss();
			}
		});
		dialogPlus.show();
	}

	/**
	 * Builds an EnterGuiderUtil for the code prompt. App type 1 takes the id and type of the main
	 * tour item, and other types take the last known location. If the main item is missing, it
	 * logs and shows nothing.
	 */
	private static void createEnterCodeDialog(Context context) {
		int id = 0;
		int tourType = 0;
		if (GlobalParam.getCurrentAppType() == 1) {
			ITourData mainScenicSpotData = MyApp.getInstance().getMainTourData("MainFrag gotoTour");
			if (mainScenicSpotData == null) {
                MyApp.saveLogAbsolute("createEnterCodeDialog main null", "UncaughtExceptionHandler.txt");
                return;
            }
			id = mainScenicSpotData.getId();
			tourType = mainScenicSpotData.getTourType();
		} else {
			id = TourDataTool.getLastKnownLocationId();
			tourType = TourDataTool.getLastKnownLocationObjectType();
		}
		EnterGuiderUtil enterGuiderUtil = new EnterGuiderUtil(context, id, tourType, -1);
		enterGuiderUtil.createEnterCodeDialog();

	}

	/**
	 * Offers payment or TTS-only continuation once the audio limit is reached. Either button
	 * stores the no-remind choice when the box is ticked, and audio_trial_with_tts later reads it
	 * to skip this dialog.
	 */
	public static void createAudioPlayEndDialog_with_tts_continue(final Context context,
			final ITourData iTourDataIn, final int currentPlayProgressIn, final int PlayMode) {
		dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
		String strError = String.format(
				context.getString(R.string.txt_msg_audioplay_end_tts_continue),
				OtherAppUtil.getMaxaudioplay() + "");
		dialogPlus.setDesc(strError);
		dialogPlus.setCheckText(context.getString(R.string.no_remind), false);
		dialogPlus.setPositiveButtonText(context.getString(R.string.txt_audioplay_payandplay));
		dialogPlus.setNegativeButtonText(context.getString(R.string.txt_audioplay_ttsplay));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(true);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
				SharedPreferences sharedPreferences;
				if (dialog.getCheck().isChecked()) {
					sharedPreferences = MyApp.getInstance().getSharedPreferences(
							"ifremind",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("nottsplayreminder", true);
					// commit writes synchronously, so the next audio_trial_with_tts call already
					// sees the flag.
					editor.commit();
				}
				if (GooglePlayUtil.isGoogleVersion(context)) {
					Intent intent = new Intent(context,
							PayMethodSelectGroupForGoogleActivity.class);
					intent.putExtra("phone", "");
					intent.putExtra("strOrderString", "");
					context.startActivity(intent);
				} else {
					createEnterCodeDialog(context);
				}

				dialog.dismiss();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				// Dismisses first and then continues the same item at the progress and mode
				// captured when the dialog was built.
				dialogPlus.dismiss();
				SharedPreferences sharedPreferences;
				if (dialogPlus.getCheck().isChecked()) {
					sharedPreferences = MyApp.getInstance().getSharedPreferences(
							"ifremind",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("nottsplayreminder", true);
					editor.commit();
				}

				playAudio(context, iTourDataIn, currentPlayProgressIn, PlayMode);
			}
		});
		dialogPlus.show();
	}

	/**
	 * Both audioPassChecked methods show this when a simulator is in the guide screen, and they
	 * return 1 right after.
	 */
	public static void createNoPlayOnSimulatorDialog(Context context) {
		DialogPlusUtil.createSimpleDialog(context, context
				.getString(R.string.txt_dialog_title), context
				.getString(R.string.txt_no_play_on_simulator));
	}

	/**
	 * Shown by both audioPassChecked methods when the network type is neither 1 nor 2.
	 */
	private static void createNoNetworkDialog(Context context) {
		DialogPlusUtil.createSimpleDialog(context, context
				.getString(R.string.txt_dialog_title), context
				.getString(R.string.no_network));
	}

	/**
	 * Single-message server error dialog, built the same way as the other simple dialogs.
	 */
	private static void createServerErrorDialog(Context context) {
		DialogPlusUtil.createSimpleDialog(context, context
				.getString(R.string.txt_dialog_title), context
				.getString(R.string.txt_msg_server_error));
	}

	/**
	 * Writes through MyApp.saveLog to a file named after the tag, not to Logcat:
	 * Loge("audioPassChecked", ...) goes to audioPassChecked.txt.
	 */
	private static void Loge(String strTag, String strLogInfo) {
		MyApp.saveLog(strLogInfo, strTag + ".txt");
	}
}
