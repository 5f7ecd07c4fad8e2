package com.alnora.yndl.total.RouteLine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.total.DetailActivity;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.imagedownloader.ImageDownloaderClass;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.CollectReturnObject;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.LineParamObject;
import com.alnora.yndl.total.model.ModelSpotObject;
import com.alnora.yndl.total.model.RouteObject;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 线路详情：线路简介、提示，按天的行程（tour/LineParam），可收藏线路，可选择日程跳到某一天
 */
public class RouteLineViewActivity extends MyActivity {

	private static final int GOTO_SCHEDULE = 1101;

	private RouteObject routeObject;
	private List<LineParamObject> lineParamObjects = new ArrayList<LineParamObject>();
	private List<View> dayViews = new ArrayList<View>();

	private ScrollView sv_main;
	private LinearLayout ll_days;
	private ProgressBar progressBar;
	private MenuItem menu_collect;
	private MenuItem menu_schedule;
	private boolean bCollected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		Serializable serializable = bundle == null ? null : bundle.getSerializable("route");
		if (!(serializable instanceof RouteObject)) {
			finish();
			return;
		}
		routeObject = (RouteObject) serializable;
		initView();
		bCollected = isCollected();
		new GetLineParamAsyncTask().execute();
	}

	private void initView() {
		setContentView(R.layout.lists_activity_route_view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(routeObject.getName());
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		sv_main = (ScrollView) findViewById(R.id.lists_sv);
		ll_days = (LinearLayout) findViewById(R.id.lists_ll_days);
		progressBar = (ProgressBar) findViewById(R.id.lists_progress);
		((TextView) findViewById(R.id.lists_tv_route_desc)).setText(routeObject.getRoute_desc());
		setTextOrHide((TextView) findViewById(R.id.lists_tv_route_note), routeObject.getRoute_line_note());
		setTextOrHide((TextView) findViewById(R.id.lists_tv_route_tip), routeObject.getRoute_line_tip());
		setTextOrHide((TextView) findViewById(R.id.lists_tv_route_label), getLabelText());

		final ImageView iv_cover = (ImageView) findViewById(R.id.lists_iv_cover);
		String md5 = routeObject.getThumb_file_id();
		if (md5 != null && md5.length() > 0) {
			MyApp.getInstance().loadMidImageUnlimted(md5, iv_cover, new OnImageDownloadedReturn() {
				@Override
				public void onSuccess(final Bitmap bitmap, Object tag, ImageView imageView, boolean isGif) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							iv_cover.setImageBitmap(bitmap);
						}
					});
				}

				@Override
				public void onFailed() {
				}
			});
		}
	}

	private void setTextOrHide(TextView tv, String text) {
		if (text == null || text.trim().length() == 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
		}
	}

	/** 标签：每项为 {标签:说明} */
	private String getLabelText() {
		List<Map<String, String>> labelList = routeObject.getLabelList();
		if (labelList == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> map : labelList) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(entry.getKey()).append(": ").append(entry.getValue());
			}
		}
		return sb.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu_schedule = menu.add(getString(R.string.lists_schedule));
		menu_schedule.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_schedule.setVisible(lineParamObjects.size() > 0);
		menu_schedule.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				gotoSchedule();
				return true;
			}
		});
		if (MyApp.getInstance().isLogin() && routeObject.getRouteType() == 0) {
			menu_collect = menu.add("");
			menu_collect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			updateCollectMenu();
			menu_collect.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					new CollectAsyncTask(!bCollected).execute();
					return true;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void updateCollectMenu() {
		if (menu_collect != null) {
			menu_collect.setTitle(bCollected ? getString(R.string.lists_uncollect) : getString(R.string.lists_collect));
		}
	}

	private boolean isCollected() {
		Map<String, CollectReturnObject> map = MyApp.getInstance().getCollectList();
		return map != null && map.containsKey("7," + routeObject.getId());
	}

	private void gotoSchedule() {
		Intent intent = new Intent(this, ScheduleListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("line", (Serializable) lineParamObjects);
		intent.putExtras(bundle);
		startActivityForResult(intent, GOTO_SCHEDULE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GOTO_SCHEDULE && resultCode == RESULT_OK && data != null) {
			int position = data.getIntExtra("position", -1);
			if (position >= 0 && position < dayViews.size()) {
				final View dayView = dayViews.get(position);
				sv_main.post(new Runnable() {
					@Override
					public void run() {
						sv_main.smoothScrollTo(0, ll_days.getTop() + dayView.getTop());
					}
				});
			}
		}
	}

	private void showDays() {
		ll_days.removeAllViews();
		dayViews.clear();
		for (int i = 0; i < lineParamObjects.size(); i++) {
			LineParamObject day = lineParamObjects.get(i);
			LinearLayout dayView = (LinearLayout) getLayoutInflater().inflate(R.layout.lists_item_route_day, ll_days, false);
			((TextView) dayView.findViewById(R.id.lists_tv_day_title)).setText(getString(R.string.lists_day, i + 1) + " " + day.getDay_title());
			setTextOrHide((TextView) dayView.findViewById(R.id.lists_tv_day_note), day.getDay_note());
			setTextOrHide((TextView) dayView.findViewById(R.id.lists_tv_day_tip), day.getDay_tip());
			LinearLayout ll_spots = (LinearLayout) dayView.findViewById(R.id.lists_ll_day_spots);
			List<ModelSpotObject> spots = day.getSpotList();
			if (spots != null) {
				for (final ModelSpotObject spot : spots) {
					TextView tv_spot = (TextView) getLayoutInflater().inflate(R.layout.lists_item_route_spot, ll_spots, false);
					tv_spot.setText(spot.getName());
					tv_spot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoDetail(spot);
						}
					});
					ll_spots.addView(tv_spot);
				}
			}
			ll_days.addView(dayView);
			dayViews.add(dayView);
		}
	}

	private void gotoDetail(ModelSpotObject spot) {
		Intent intent = new Intent(this, DetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", spot.getComplex_id());
		bundle.putInt("type", spot.getObject_type_id());
		bundle.putString("name", spot.getName());
		bundle.putString("image", spot.getThumb_file_md5());
		bundle.putInt("image_type", ImageDownloaderClass.mid);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 读取线路按天的行程 */
	private class GetLineParamAsyncTask extends AsyncTask<Void, Integer, List<LineParamObject>> {
		private int status = -1;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<LineParamObject> doInBackground(Void... params) {
			if (routeObject.getRouteType() != 0) {
				return new ArrayList<LineParamObject>();
			}
			IOStatusObject io = new ConnectServerObject().getLineParam("" + routeObject.getId());
			status = io.getStatus();
			if (status == IOStatusObject.STATUS_OK) {
				try {
					return DecodeJSONObject.decodeLineParamObject(new JSONArray(io.getRaw()));
				} catch (JSONException e) {
					Log.e("RouteLineViewActivity", "no line param: " + io.getRaw());
				}
			}
			return new ArrayList<LineParamObject>();
		}

		@Override
		protected void onPostExecute(List<LineParamObject> list) {
			if (isFinishing()) {
				return;
			}
			progressBar.setVisibility(View.GONE);
			if (routeObject.getRouteType() == 0 && status != IOStatusObject.STATUS_OK) {
				Toast.makeText(RouteLineViewActivity.this, getString(R.string.lists_load_failed), Toast.LENGTH_SHORT).show();
			}
			lineParamObjects.clear();
			lineParamObjects.addAll(list);
			showDays();
			if (menu_schedule != null) {
				menu_schedule.setVisible(lineParamObjects.size() > 0);
			}
		}
	}

	/** 收藏或取消收藏线路 */
	private class CollectAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private boolean bAdd;
		private UserObject userObject;

		CollectAsyncTask(boolean bAdd) {
			this.bAdd = bAdd;
			this.userObject = MyApp.getInstance().getUserObject();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (userObject == null) {
				return -1;
			}
			ConnectServerObject connectServerObject = new ConnectServerObject();
			IOStatusObject io;
			if (bAdd) {
				io = connectServerObject.collectRouteLine(routeObject.getId(), userObject.getU_type(), userObject.getUser_phone(), userObject.getPw());
			} else {
				io = connectServerObject.removeCollectRouteLine(routeObject.getId(), userObject.getU_type(), userObject.getUser_phone(), userObject.getPw());
			}
			return io == null ? -1 : io.getStatus();
		}

		@Override
		protected void onPostExecute(Integer status) {
			if (isFinishing()) {
				return;
			}
			if (status == IOStatusObject.STATUS_OK) {
				if (bAdd) {
					MyApp.getInstance().addCollectToCollectList(new CollectReturnObject(0, userObject.getUser_id(), 7, routeObject.getName(),
							0, routeObject.getId(), routeObject.getThumb_file_md5()));
				} else {
					MyApp.getInstance().removeCollectFromCollectList(7, routeObject.getId());
				}
				bCollected = bAdd;
				updateCollectMenu();
				Toast.makeText(RouteLineViewActivity.this, getString(bAdd ? R.string.lists_collect_done : R.string.lists_uncollect_done), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RouteLineViewActivity.this, getString(R.string.lists_load_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
