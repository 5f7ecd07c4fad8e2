/*
 * Runs a search screen that lists either recent queries or matching places in one RecyclerView.
 * For app type 1 it filters a shared in-memory search bank; for other app types it asks a server
 * through SearchAsyncTask. Typing at least two characters restarts a one-second Timer, whose task
 * posts to PostHandler so that doSearch runs on the main thread. doSearch saves the query to a
 * five-entry history file, gathers results, and sortArrayAndInitSearchResult filters them into
 * dataList and refreshes the adapter. bSearchBankready blocks searching while SearchBaseAsyncTask
 * builds the bank. Tapping a result either returns id and type to the caller with result code 722
 * when opened from the map, or opens a detail or spot screen.
 */
package com.alnora.yndl.total;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.runnable.DataDownloadRunnable;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.SearchResultObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The unchecked warning comes from casting the stored history object to List<String> in
 * getHistorySearchList.
 */
@SuppressWarnings("unchecked")
public class SearchActivity extends MyActivity implements TextWatcher,
		View.OnKeyListener {

	private AppCompatAutoCompleteTextView aet_search;

	/**
	 * Holds history Strings or SearchResultObjects, never read by type here but by the adapter. It
	 * is the same list instance the adapter holds, so every clear or addAll must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Object> dataList;

	private SearchAdapter searchAdapter;

	public RecyclerView rv_main;

	private ProgressBar progressBar;

	private ProgressDialog progressDialog;

	private TextView tv_no_result;

	private MenuItem cleanMenuItem;

	private Timer timer;

	private PostHandler postHandler;

	/**
	 * When true, tapping a result returns to the caller instead of opening a screen, and an empty
	 * result falls back to a search over all tour data.
	 */
	private boolean fromMap = false;

	/**
	 * Trimmed text from the latest edit. searchstarted replays it once the bank is ready, and
	 * onKey uses it to reject empty input.
	 */
	private String lastInputString = "";

	private boolean isCitySearchOnly = false;

	private int city_type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		isCitySearchOnly = intent.getBooleanExtra("isCitySearchOnly", false);
		city_type = intent.getIntExtra("city_type", 0);

		fromMap = intent.getBooleanExtra("fromMap", false);
		Log.e("searchdbg", "fromMap:" + fromMap);
		setContentView(R.layout.activity_search);

		LinearLayout ll_a = (LinearLayout) findViewById(R.id.ll_a);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		ViewCompat.setTransitionName(ll_a, "a");

		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_no_result = (TextView) findViewById(R.id.tv_no_result);
		tv_no_result.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		rv_main = (RecyclerView) findViewById(R.id.rv_main);
		aet_search = (AppCompatAutoCompleteTextView) findViewById(R.id.aet_search);
		// App type 2 gets a hint only for city-only search. Other types pick the hint by main
		// scene type: 1 and 13 city, 0 scene, 2 spot. Any other value leaves s empty, so the
		// layout's own hint stays.
		String s = "";
		if (GlobalParam.getCurrentAppType() == 2) {
			if (isCitySearchOnly) {
				s = getString(R.string.search_city_only_hint);
			}
		} else {
			int mMainSecneType = GlobalParam.getInstance().getAppMainSceneType();
			if (mMainSecneType == 1) {
				s = getString(R.string.search_hint_city);
			} else if (mMainSecneType == 0) {
				s = getString(R.string.search_hint_scene);
			} else if (mMainSecneType == 2) {
				s = getString(R.string.search_hint_spot);
			} else if (mMainSecneType == 13) {
				s = getString(R.string.search_hint_city);
			}
		}

		if (!s.equals("")) {
			aet_search.setHint(s);
		}

		rv_main.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		aet_search.addTextChangedListener(this);
		aet_search.setOnKeyListener(this);
		// dataList and searchAdapter must exist before showSearchHistory below, which clears the
		// list and notifies the adapter.
		dataList = new ArrayList<>();
		searchAdapter = new SearchAdapter(dataList);
		rv_main.setAdapter(searchAdapter);

		progressDialog = new ProgressDialog(SearchActivity.this,
				R.style.material_design_alert_dialog);
		progressDialog.setMessage(getString(R.string.search_init));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		showSearchHistory();
		postHandler = new PostHandler(SearchActivity.this);
		timer = new Timer();

		// Only app type 1 searches locally. Scene type 13 builds the bank from route data
		// synchronously on the main thread. Other scene types build it in the background only when
		// it is empty, and clear bSearchBankready until then. If the bank is already filled, the
		// flag keeps its initial true.
		if (GlobalParam.getCurrentAppType() == 1) {
			if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
				initSearchBank_routeApp();
			} else {
				if (GlobalParam.getInstance().searchBank.size() == 0) {
					bSearchBankready = false;
					new SearchBaseAsyncTask(progressBar,
							new ServerConnectionReturn() {
								@Override
								public void ServerConnectionReturn(
										IOStatusObject iosobj) {
									Log.e("SearchResultObject",
											"searchBaseAsyncTask finished");
									bSearchBankready = true;
									searchstarted();
									// Closes the dialog that onKey or a history tap shows when the
									// user tried to search before the bank was ready.
									progressDialog.hide();
								}
							}).execute();
				}
			}
		}
	}

	/**
	 * A TimerTask can be scheduled only once, so stopDelaySearch cancels this instance and
	 * replaces it with a fresh one before any new schedule.
	 */
	StartSearchTask mStartSearchTask = new StartSearchTask();

	public void stopDelaySearch() {
		if (timer == null) {
			timer = new Timer();
		}
		mStartSearchTask.cancel();
		mStartSearchTask = new StartSearchTask();
	}

	/**
	 * Debounces typing: each call cancels the pending task and schedules a new one for 1000 ms.
	 * Typing "ab" then "abc" within a second gives one search, for "abc".
	 */
	public void startDelaySearch() {
		stopDelaySearch();
		timer.schedule(mStartSearchTask, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// An untitled action item acting as a clear button. Setting the text to null fires
		// afterTextChanged with an empty string.
		cleanMenuItem = menu.add("");
		cleanMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		cleanMenuItem.setIcon(R.drawable.btn_search_cancel);
		cleanMenuItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {

						if (aet_search != null) {
							aet_search.setText(null);
						}
						return true;
					}
				});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		try {
			// Cancelling the timer drops any pending search task so nothing is posted after the
			// screen is gone. Exceptions here are swallowed so super.onDestroy still runs.
			timer.cancel();
			postHandler = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * While the bank is not ready, only lastInputString is recorded. One character cancels a
	 * pending search. An empty field leaves a pending task alone, and its doSearch then does
	 * nothing because the field is empty. History is shown only when the list is empty, so results
	 * stay visible while the user keeps typing.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		tv_no_result.setVisibility(View.GONE);
		String string = s.toString().trim();
		lastInputString = string;
		if (bSearchBankready) {
			if (string.length() > 0) {
				if (string.length() >= 2) {
					startDelaySearch();
				} else {
					stopDelaySearch();
				}
			}
			if (dataList.size() == 0) {
				showSearchHistory();
			}
		}
	}

	/**
	 * Runs from the bank-loading callback to act on whatever the user typed while waiting. An
	 * empty input shows the history instead.
	 */
	private void searchstarted() {
		if (bSearchBankready) {

			if (lastInputString.length() > 0) {
				if (lastInputString.length() >= 2) {
					startDelaySearch();
				} else {
					stopDelaySearch();
				}
			} else {
				showSearchHistory();
			}

		}

	}

	/**
	 * Runs on the Timer's background thread, where views must not be touched. It posts a message
	 * to PostHandler, which was created on the main thread in onCreate.
	 */
	class StartSearchTask extends TimerTask {

		@Override
		public void run() {
			postHandler.sendEmptyMessage(1);
		}

	}

	/**
	 * Reads the history file on each call. A null or empty history leaves the list empty, but the
	 * adapter is still notified so old rows disappear.
	 */
	private void showSearchHistory() {

		List<String> historySearchList = getHistorySearchList();
		dataList.clear();
		if (historySearchList != null && historySearchList.size() > 0) {
			Log.e("showSearchHistory", "显示搜索记录");
			dataList.addAll(historySearchList);
		}
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Any message triggers doSearch; the message code is not checked. The weak reference check
	 * skips the search once the activity has been collected.
	 */
	class PostHandler extends Handler {

		private WeakReference<SearchActivity> weakReference;

		public PostHandler(SearchActivity act) {
			weakReference = new WeakReference<>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			if (weakReference.get() == null) {
				return;
			}
			super.handleMessage(msg);
			doSearch();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Reacts only to the Enter key-down event on the search field. Returning false when the
		// bank is not ready or the input is empty lets the key event continue; true consumes it.
		if (v.getId() == aet_search.getId() && keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			if (!bSearchBankready) {
				progressDialog.show();
				return false;
			}

			if (lastInputString.length() < 1) {
				Toast.makeText(this,
						getResources().getString(R.string.search_empty),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			Log.e("doSearchcall", "searchText=" + aet_search.getText().toString().trim());
			// Cancels the pending debounced search so the same query does not run a second time a
			// moment later.
			stopDelaySearch();
			doSearch();
			return true;
		}
		return false;
	}

	/**
	 * Reads the field directly rather than lastInputString. The list is cleared before searching
	 * so old results vanish while a remote request is in flight.
	 */
	public void doSearch() {
		String string = aet_search.getText().toString().trim();
		if (string.length() > 0) {
			// 保存搜索记录
			saveHistory(string);
			dataList.clear();
			searchAdapter.notifyDataSetChanged();

			// App type 1 filters the local bank synchronously. Other types search the server, and
			// results arrive in the callback on the main thread.
			if (GlobalParam.getCurrentAppType() == 1) {

				List<SearchResultObject> searchResultObjects = new ArrayList<>();
				searchResultObjects = searchLocal(string);
				sortArrayAndInitSearchResult(searchResultObjects, string);

			} else {
				new SearchAsyncTask(string, progressBar,
						new ServerConnectionReturn() {
							@Override
							public void ServerConnectionReturn(
									IOStatusObject iosobj) {
								int status = iosobj.getStatus();
								List<SearchResultObject> searchResultObjects = new ArrayList<>();
								// Only status 111 is parsed. Any other status, or a JSONException,
								// leaves the list empty, so sortArrayAndInitSearchResult shows the
								// no-result text.
								if (status == 111) {

									String temp = iosobj.getRaw();
									JSONArray jsonArray;
									try {

										jsonArray = new JSONArray(temp);
										Log.e("searchdbg4", jsonArray.toString());
										List<SearchResultObject> searchResultObjects1;
										searchResultObjects1 = DecodeJSONObject
												.decodeSearchResultObjects(
														jsonArray);

										if (searchResultObjects1.size() > 0) {
											searchResultObjects.addAll(searchResultObjects1);
										}
										// addAll copied the element references, so clearing the
										// decoded list does not empty searchResultObjects.
										searchResultObjects1.clear();
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
								sortArrayAndInitSearchResult(
										searchResultObjects, string);
							}
						}).execute();
			}
		}
	}

	/**
	 * Case-insensitive substring match over each bank entry's key string, keeping bank order. For
	 * example, "Lake" matches the key "West lake park". Entries with a null key are skipped.
	 */
	private List<SearchResultObject> searchLocal(String searchText) {
		searchText = searchText.toLowerCase();
		List<SearchResultObject> searchResultObjects = new ArrayList<>();

		MyApp.initSearchBank();

		int n = GlobalParam.getInstance().searchBank.size();
		for (int i = 0; i < n; i++) {
			SearchResultObject searobject = GlobalParam.getInstance().searchBank
					.get(i);
			String keystring = searobject.getKeyString();
			if (keystring != null) {
				if (keystring.toLowerCase().contains(searchText)) {
					searchResultObjects.add(searobject);
				}
			}
		}
		Log.e("SearchResultObject", "searchLocal searchResultObjects=");
		Log.e("SearchResultObject",
				"searchLocal searchResultObjects="
						+ searchResultObjects.size());
		return searchResultObjects;
	}

	/**
	 * Fills the bank only when it is empty, from the main route's item list. If the main tour data
	 * is null, it logs and returns, leaving the bank empty.
	 */
	private void initSearchBank_routeApp() {
		if (GlobalParam.getInstance().searchBank.size() == 0) {
			List<SearchResultObject> searchResultObjects = new ArrayList<>();
			ITourData main = MyApp.getInstance().getMainTourData(
					"SearchActivity initSearchBank_routeApp");

			if (main == null) {
				MyApp.saveLogAbsolute("initSearchBank_routeApp main null",
						"UncaughtExceptionHandler.txt");
				return;
			}
			List<ITourData> sublist = ((RouteDataObject) main).getAllITourData();
			int n = sublist.size();
			for (int i = 0; i < n; i++) {
				ITourData t1 = sublist.get(i);
				ITourData tsub = t1;
				SearchResultObject searchResultObject;
				// SubObject items are replaced by their complete data looked up by id and type. A
				// failed lookup returns null, and the item is skipped.
				if (t1 instanceof SubObject) {
					tsub = TourDataTool.getCompleteTourDataForId(t1.getId(),
							t1.getTourType());
				}
				if (tsub != null) {
					if (tsub.getTourType() == 3) {
						// A type-3 item with complex entries is reloaded complete, and all entries
						// from its readSearchBank go into the bank. Without complex entries it
						// adds a single result, like every other type.
						if (tsub.getComplexNum() > 0) {
							tsub = TourDataTool.getCompleteTourDataForId(
									tsub.getId(), tsub.getTourType());
							if (tsub != null) {
								searchResultObjects.addAll(tsub
										.readSearchBank());
							}
						} else {
							searchResultObject = TourDataTool
									.getSearchResultObject(tsub);
							if (searchResultObject != null) {
								searchResultObjects.add(searchResultObject);
							}
						}
					} else {
						searchResultObject = TourDataTool
								.getSearchResultObject(tsub);
						if (searchResultObject != null) {
							searchResultObjects.add(searchResultObject);
						}
					}
				}
			}
			GlobalParam.getInstance().searchBank.addAll(searchResultObjects);
		}
	}

	/**
	 * Walks backward so remove(i) shifts only indices already visited. With three items and index
	 * 2 then 1 removed, index 0 is still checked.
	 */
	private void sortArrayAndInitSearchResult(
			List<SearchResultObject> searchResultObjects, String string) {
		if (searchResultObjects.size() > 0) {
			for (int i = searchResultObjects.size() - 1; i >= 0; i--) {
				SearchResultObject sobj = searchResultObjects.get(i);
				MyApp.saveLog("---> " + sobj.getId() + " " + sobj.getName(),
						"filterme.log");
				if (DefinitionAdv.isDebugObject(sobj.getId(), 0)) {
					MyApp.saveLog("---> removed " + sobj.getId() + " "
							+ sobj.getName(), "filterme.log");
					searchResultObjects.remove(i);
				}
			}

			dataList.clear();
			dataList.addAll(searchResultObjects);
		} else {

			// With no results, the map flow retries against all tour data. Otherwise it shows
			// either the no-result text or, when offline, the network status text.
			if (fromMap) {
				Log.e("searchdbg", string + ":abc");
				searchResultObjects = TourDataTool
						.searchResultObjectByAllTourData(string);
				if (searchResultObjects.size() > 0) {
					dataList.clear();
					dataList.addAll(searchResultObjects);
				} else {
					tv_no_result.setText(R.string.no_search_result);
					tv_no_result.setVisibility(View.VISIBLE);
				}
			} else {
				if (MyApp.getInstance().isNetworkConnected()) {
					tv_no_result.setText(R.string.no_search_result);
				} else {
					tv_no_result.setText(R.string.txt_network_status_info);
				}
				tv_no_result.setVisibility(View.VISIBLE);
			}
		}
		// Always notifies, including on the empty path, so the cleared list from doSearch is
		// redrawn.
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * In the map flow, a negative type marks a child entry. It is swapped for its parent's id and
	 * type, and its complex object is carried back to the caller.
	 */
	private void toPlace(final SearchResultObject searchResultObject) {
		int id = searchResultObject.getId();
		int type = searchResultObject.getType();
		MyApp.saveLog("id=" + id, "searchResultObject.log");
		MyApp.saveLog("type=" + type, "searchResultObject.log");
		ComplexObject compObject = null;
		String name = searchResultObject.getName();
		if (fromMap) {
			if (type < 0) {// child
				id = searchResultObject.getParent_id();
				type = searchResultObject.getParent_type();
				compObject = searchResultObject.getComplex();
			}
			// If startDataLoad returns false, a full zip download starts and the result is
			// returned 500 ms later through postHandler, on the main thread. Otherwise the result
			// is returned immediately.
			if (!DataLoad.startDataLoad(id, type, 0)) {
				Log.e("FenceTool", "startDownTask  toPlace ");
				DataDownloadRunnable.startDownTask(id, type,
						DataDownTool.data_type_all_zip);
				MyApp.saveLog("1id=" + id, "searchResultObject.log");
				MyApp.saveLog("1type=" + type, "searchResultObject.log");
				final ComplexObject f_compObject = compObject;
				final int f_id = id;
				final int f_type = type;

				postHandler.postDelayed(new Runnable() {
					public void run() {
						CallBackGuid(f_id, f_type, f_compObject);
					}
				}, 500);

			} else {
				CallBackGuid(id, type, compObject);
			}
		} else {
			// Outside the map flow, types 0 to 3 open DetailActivity with empty English name and
			// thumbnail extras. Any other type opens the spot voice screen for its complex object,
			// or does nothing when that object is null.
			if (type != 0 && type != 3
					&& type != 2
					&& type != 1) {// child
				if (searchResultObject.getComplex() != null) {
					List<Object> list = new ArrayList<>();
					list.add(searchResultObject.getComplex());
					MyApp.startSpotTrueVoiceActivity(SearchActivity.this, list,
							0);
				}
			} else {
				Intent intent = new Intent(SearchActivity.this,
						DetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", id);
				bundle.putInt("type", type);
				bundle.putString("name", name);
				bundle.putString("name_en", "");
				bundle.putString("thumb_id", "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * Shares the activity's dataList, so changes made by the activity show after each notify. The
	 * four type icons are loaded once here, not for every bind.
	 */
	public class SearchAdapter extends
			RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

		private List<Object> list;
		private Drawable drawable_attractions;
		private Drawable drawable_city;
		private Drawable drawable_scenic;
		private Drawable drawable_extension;

		public SearchAdapter(List<Object> list) {
			this.list = list;
			drawable_attractions = getResources().getDrawable(
					R.drawable.ic_search_attractions);
			drawable_city = getResources().getDrawable(R.drawable.ic_search_city);
			drawable_scenic = getResources().getDrawable(
					R.drawable.ic_search_scenic);
			drawable_extension = getResources().getDrawable(
					R.drawable.ic_search_extension);
		}

		@Override
		public SearchViewHolder onCreateViewHolder(ViewGroup parent,
												   int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_search_item, null);
			SearchViewHolder vh = new SearchViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(SearchViewHolder holder, int position) {
			// Holders are recycled, so every section is hidden first and then only those the row
			// needs are shown.
			holder.rl_top.setVisibility(View.GONE);
			holder.rl_search.setVisibility(View.GONE);
			holder.rl_clean_history.setVisibility(View.GONE);
			holder.rl_history_or_hot.setVisibility(View.GONE);

			Object obj = list.get(position);
			boolean isTop = position == 0;// isTop
			boolean isBottom = position == list.size() - 1;// isBottom

			// A history row. Tapping it fills the field and moves the cursor to the end. setText
			// fires afterTextChanged, which schedules a delayed search, so stopDelaySearch cancels
			// that before searching at once.
			if (obj instanceof String) {// history or hot
				final String string = (String) list.get(position);
				holder.rl_search.setVisibility(View.GONE);
				holder.rl_history_or_hot.setVisibility(View.VISIBLE);
				holder.tv_history_or_hot_name.setText(string);
				holder.rl_history_or_hot
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								aet_search.setText(string);
								aet_search.setSelection(string.length());

								// 直接搜索
								lastInputString = string;
								if (bSearchBankready) {
									stopDelaySearch();
									doSearch();
								} else {
									progressDialog.show();
								}
							}
						});
				if (isTop) {
					holder.tv_top.setText(getString(R.string.search_history));
				}
				if (isBottom) {
					// The clear-history row appears only under the last history entry and deletes
					// the stored file.
					holder.rl_clean_history.setVisibility(View.VISIBLE);
					holder.rl_clean_history
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cleanHistory();
								}
							});
				}
			} else if (obj instanceof SearchResultObject) {// 搜索到的对象
				final SearchResultObject searchResultObject = (SearchResultObject) obj;
				holder.tv_search_name.setText(searchResultObject.getName());
				// The parent description is shown with five fixed category words removed.
				holder.tv_search_parent_name.setText(searchResultObject
						.getParentDesc().replace("国家", "").replace("城市", "")
						.replace("景区", "").replace("景点", "").replace("线路", ""));
				holder.rl_search.setVisibility(View.VISIBLE);
				holder.rl_history_or_hot.setVisibility(View.GONE);

				int type = searchResultObject.getType();
				// Icon by type: 0 and 1 city, 2 scenic, 3 attractions, any other type extension.
				if (type == 0
						|| type == 1) {
					holder.iv_type.setImageDrawable(drawable_city);
				} else if (type == 2) {
					holder.iv_type.setImageDrawable(drawable_scenic);
				} else if (type == 3) {
					holder.iv_type.setImageDrawable(drawable_attractions);
				} else {
					holder.iv_type.setImageDrawable(drawable_extension);
				}

				if (isTop) {
					holder.tv_top.setText(getString(R.string.search_result));
				}
				if (isBottom) {
					holder.rl_clean_history.setVisibility(View.GONE);
				}
				holder.rl_search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toPlace(searchResultObject);
					}
				});
			}
			// Hides the no-result text whenever any row binds, since a row means the list is not
			// empty.
			if (tv_no_result != null && tv_no_result.getVisibility() == View.VISIBLE) {
				tv_no_result.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		public class SearchViewHolder extends RecyclerView.ViewHolder {

			public RelativeLayout rl_top;
			public TextView tv_top;

			public RelativeLayout rl_search;
			public ImageView iv_type;
			public TextView tv_search_name;
			public TextView tv_search_parent_name;

			public RelativeLayout rl_history_or_hot;
			public TextView tv_history_or_hot_name;

			public RelativeLayout rl_clean_history;

			public SearchViewHolder(View v) {
				super(v);

				rl_top = (RelativeLayout) v.findViewById(R.id.rl_top);
				tv_top = (TextView) v.findViewById(R.id.tv_top);

				rl_search = (RelativeLayout) v.findViewById(R.id.rl_search);
				iv_type = (ImageView) v.findViewById(R.id.iv_type);
				tv_search_name = (TextView) v.findViewById(R.id.tv_search_name);
				tv_search_parent_name = (TextView) v
						.findViewById(R.id.tv_search_parent_name);

				rl_history_or_hot = (RelativeLayout) v
						.findViewById(R.id.rl_history_or_hot);
				tv_history_or_hot_name = (TextView) v
						.findViewById(R.id.tv_history_or_hot_name);

				rl_clean_history = (RelativeLayout) v
						.findViewById(R.id.rl_clean_history);
			}
		}
	}

	/**
	 * May return null when nothing is stored. Every caller here checks for null.
	 */
	private List<String> getHistorySearchList() {
		List<String> list = null;
		list = (List<String>) getObject(MyApp.getInstance().getCachePath(),
				historySaveName);
		return list;
	}

	private void saveHistorySearchList(List<String> list) {// history
		saveObject(list, MyApp.getInstance().getCachePath(), historySaveName);
	}

	private void cleanHistory() {
		deleteFile(MyApp.getInstance().getCachePath(), historySaveName);
		showSearchHistory();
	}

	/**
	 * Moves the query to the front and keeps the five most recent entries. For example,
	 * [a,b,c,d,e] plus "f" becomes [f,a,b,c,d], and saving "c" gives [c,a,b,d,e].
	 */
	private void saveHistory(String name) {
		Log.e("saveHistory", name);
		List<String> list = getHistorySearchList();
		if (list == null) {
			list = new ArrayList<>();
		}
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String string = list.get(i);
				if (name.equals(string)) {
					list.remove(i);
				}
			}
		}
		list.add(0, name);
		if (list.size() > 5) {
			List<String> newlist = new ArrayList<>();
			for (int i = 0; i < 5; i++) {
				newlist.add(list.get(i));
			}
			list.clear();
			list.addAll(newlist);
			newlist.clear();
		}
		saveHistorySearchList(list);
	}

	private String historySaveName = "searchHistory.obj";
	/**
	 * Starts true and becomes false only while SearchBaseAsyncTask builds the bank in onCreate.
	 */
	private boolean bSearchBankready = true;

	/**
	 * Sends id, type and, when present, the complex object back to the launching screen under
	 * result code 722, then closes this screen.
	 */
	private void CallBackGuid(int id, int type, ComplexObject compObject) {
		MyApp.saveLog("CallBackGuid called=" + id + " " + type,
				"searchResultObject.log");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putInt("result", id); // the older spot screens (via search.SearchActivity) read "result"
		bundle.putInt("type", type);
		if (compObject != null) {
			bundle.putSerializable("compobject", compObject);
		}
		intent.putExtras(bundle);
		setResult(722, intent);
		finish();
	}

	/**
	 * Builds the search bank off the main thread, then runs the callback on the main thread.
	 * ioStatusObject is never assigned here, so the callback receives null; the callback in
	 * onCreate ignores it.
	 */
	public class SearchBaseAsyncTask extends AsyncTask<Void, Integer, Integer> {

		private ProgressBar progressBar;
		private ServerConnectionReturn serverConnectionReturn;
		private IOStatusObject ioStatusObject;

		public SearchBaseAsyncTask(ProgressBar progressBar,
								   ServerConnectionReturn serverConnectionReturn) {
			this.progressBar = progressBar;
			this.serverConnectionReturn = serverConnectionReturn;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isCancelled()) {
				return;
			}

		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}

			MyApp.initSearchBank();
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (isCancelled()) {
				return;
			}
			serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
		}
	}

	/**
	 * A limit of -1, which the three-argument constructor leaves in place, selects the search
	 * overload without a limit. The progress bar is visible from onPreExecute until onPostExecute.
	 */
	public class SearchAsyncTask extends AsyncTask<Void, Integer, Integer> {

		private String text;
		private int limit = -1;
		private ProgressBar progressBar;
		private ServerConnectionReturn serverConnectionReturn;
		private IOStatusObject ioStatusObject;

		public SearchAsyncTask(String text, int limit, ProgressBar progressBar,
							   ServerConnectionReturn serverConnectionReturn) {
			this.text = text;
			this.progressBar = progressBar;
			this.serverConnectionReturn = serverConnectionReturn;
			this.limit = limit;
		}
		public SearchAsyncTask(String text,ProgressBar progressBar,
							   ServerConnectionReturn serverConnectionReturn) {
				this.text=text;
			this.progressBar=progressBar;
		this.serverConnectionReturn=serverConnectionReturn;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isCancelled()) {
				return;
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}

			if (limit == -1) {
				ioStatusObject = new ConnectServerObject().search(text);
			} else {
				ioStatusObject = new ConnectServerObject().search(text, limit);
			}


			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (isCancelled()) {
				return;
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
		}
	}
}
