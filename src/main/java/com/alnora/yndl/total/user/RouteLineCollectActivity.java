package com.alnora.yndl.total.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.RouteLine.RouteLineViewActivity;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.RouteObject;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的线路：用户收藏的线路（收藏类型 7），点击查看线路，长按取消收藏
 */
public class RouteLineCollectActivity extends MyActivity implements OnDeletePressed {

	private RecyclerView rv;
	private ProgressBar progressBar;
	private TextView tv_empty;
	private List<RouteObject> routeList = new ArrayList<RouteObject>();
	private UserObject userObject;
	private boolean bNeedReload = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lists_activity_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.lists_my_line));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		rv = (RecyclerView) findViewById(R.id.lists_rv);
		progressBar = (ProgressBar) findViewById(R.id.lists_progress);
		tv_empty = (TextView) findViewById(R.id.lists_tv_empty);
		rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		rv.setAdapter(new RouteCollectAdapter());

		userObject = MyApp.getInstance().getUserObject();
		if (userObject == null) {
			finish();
			return;
		}
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 线路页里可能取消了收藏
		if (bNeedReload) {
			bNeedReload = false;
			loadData();
		}
	}

	private void loadData() {
		GetRouteLineCollectAsyncTask task = new GetRouteLineCollectAsyncTask(userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(),
				new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
					@Override
					public void onRouteLineCollectAsyncTaskFinish(int io_status, Object data) {
						if (isFinishing()) {
							return;
						}
						routeList.clear();
						if (io_status == IOStatusObject.STATUS_OK) {
							if (data instanceof List) {
								for (Object o : (List<?>) data) {
									if (o instanceof RouteObject) {
										routeList.add((RouteObject) o);
									}
								}
							}
						} else {
							Toast.makeText(RouteLineCollectActivity.this, getString(R.string.lists_load_failed), Toast.LENGTH_SHORT).show();
						}
						showList();
					}
				}, progressBar);
		task.setSelector(7);
		task.execute();
	}

	private void showList() {
		rv.getAdapter().notifyDataSetChanged();
		tv_empty.setVisibility(routeList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void gotoRouteLineView(RouteObject routeObject) {
		Intent intent = new Intent(this, RouteLineViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("route", routeObject);
		intent.putExtras(bundle);
		bNeedReload = true;
		startActivity(intent);
	}

	@Override
	public void onDeletePressed(final int position) {
		if (position < 0 || position >= routeList.size()) {
			return;
		}
		final RouteObject routeObject = routeList.get(position);
		new AlertDialog.Builder(this)
				.setMessage(String.format(getString(R.string.lists_remove_collect), routeObject.getName()))
				.setPositiveButton(getString(R.string.lists_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new RemoveRouteCollectAsyncTask(routeObject).execute();
					}
				})
				.setNegativeButton(getString(R.string.lists_cancel), null)
				.show();
	}

	private class RemoveRouteCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private RouteObject routeObject;

		RemoveRouteCollectAsyncTask(RouteObject routeObject) {
			this.routeObject = routeObject;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			IOStatusObject io = new ConnectServerObject().removeCollectRouteLine(routeObject.getId(), userObject.getU_type(),
					userObject.getUser_phone(), userObject.getPw());
			return io == null ? -1 : io.getStatus();
		}

		@Override
		protected void onPostExecute(Integer status) {
			if (isFinishing()) {
				return;
			}
			if (status == IOStatusObject.STATUS_OK) {
				MyApp.getInstance().removeCollectFromCollectList(7, routeObject.getId());
				routeList.remove(routeObject);
				showList();
			} else {
				Toast.makeText(RouteLineCollectActivity.this, getString(R.string.lists_load_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class RouteCollectAdapter extends RecyclerView.Adapter<RouteCollectAdapter.RouteViewHolder> {

		@Override
		public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lists_item_entry, parent, false);
			return new RouteViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RouteViewHolder holder, int position) {
			RouteObject routeObject = routeList.get(position);
			holder.tv_name.setText(routeObject.getName());
			holder.tv_desc.setText(routeObject.getRoute_desc());
			holder.iv_thumb.setImageResource(R.drawable.icon);
			final String md5 = routeObject.getThumb_file_id();
			holder.iv_thumb.setTag(md5);
			if (md5 != null && md5.length() > 0) {
				MyApp.getInstance().loadMidImageUnlimted(md5, holder.iv_thumb, new OnImageDownloadedReturn() {
					@Override
					public void onSuccess(final Bitmap bitmap, Object tag, final ImageView imageView, boolean isGif) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (md5.equals(imageView.getTag())) {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
					}

					@Override
					public void onFailed() {
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return routeList.size();
		}

		class RouteViewHolder extends RecyclerView.ViewHolder {
			ImageView iv_thumb;
			TextView tv_name;
			TextView tv_desc;

			RouteViewHolder(View itemView) {
				super(itemView);
				iv_thumb = (ImageView) itemView.findViewById(R.id.lists_iv_thumb);
				tv_name = (TextView) itemView.findViewById(R.id.lists_tv_name);
				tv_desc = (TextView) itemView.findViewById(R.id.lists_tv_desc);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = getLayoutPosition();
						if (position >= 0 && position < routeList.size()) {
							gotoRouteLineView(routeList.get(position));
						}
					}
				});
				itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						onDeletePressed(getLayoutPosition());
						return true;
					}
				});
			}
		}
	}
}
