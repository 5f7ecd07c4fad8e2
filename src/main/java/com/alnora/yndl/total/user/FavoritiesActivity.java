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
import com.alnora.yndl.total.DetailActivity;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.imagedownloader.ImageDownloaderClass;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.CollectReturnObject;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏：用户收藏的城市、景区、景点（服务器 tour/collectlist，线路除外），点击进入详情，长按取消收藏
 */
public class FavoritiesActivity extends MyActivity implements OnDeletePressed {

	private RecyclerView rv;
	private ProgressBar progressBar;
	private TextView tv_empty;
	private List<CollectReturnObject> collectList = new ArrayList<CollectReturnObject>();
	private UserObject userObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lists_activity_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.lists_my_favorite));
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
		rv.setAdapter(new FavoriteAdapter());

		userObject = MyApp.getInstance().getUserObject();
		if (userObject == null) {
			finish();
			return;
		}
		loadData();
	}

	private void loadData() {
		GetRouteLineCollectAsyncTask task = new GetRouteLineCollectAsyncTask(userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(),
				new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
					@Override
					public void onRouteLineCollectAsyncTaskFinish(int io_status, Object data) {
						if (isFinishing()) {
							return;
						}
						collectList.clear();
						if (io_status == IOStatusObject.STATUS_OK) {
							if (data instanceof List) {
								for (Object o : (List<?>) data) {
									if (o instanceof CollectReturnObject) {
										collectList.add((CollectReturnObject) o);
									}
								}
							}
						} else {
							Toast.makeText(FavoritiesActivity.this, getString(R.string.lists_load_failed), Toast.LENGTH_SHORT).show();
							readCachedList();
						}
						showList();
					}
				}, progressBar);
		task.setSelector(Integer.MAX_VALUE);
		task.execute();
	}

	/** 没有网络时显示本地保存的收藏 */
	private void readCachedList() {
		Map<String, CollectReturnObject> map = MyApp.getInstance().getCollectList();
		if (map == null) {
			return;
		}
		for (CollectReturnObject o : map.values()) {
			if (o.getObject_type_id() != 7) {
				collectList.add(o);
			}
		}
		Collections.sort(collectList, new Comparator<CollectReturnObject>() {
			@Override
			public int compare(CollectReturnObject lhs, CollectReturnObject rhs) {
				return Integer.valueOf(rhs.getCollect_id()).compareTo(lhs.getCollect_id());
			}
		});
	}

	private void showList() {
		rv.getAdapter().notifyDataSetChanged();
		tv_empty.setVisibility(collectList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void gotoDetail(CollectReturnObject collect) {
		Intent intent = new Intent(this, DetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", collect.getComplex_id());
		bundle.putInt("type", collect.getObject_type_id());
		bundle.putString("name", collect.getName());
		bundle.putString("image", collect.getThumb_file_md5());
		bundle.putInt("image_type", ImageDownloaderClass.mid);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onDeletePressed(final int position) {
		if (position < 0 || position >= collectList.size()) {
			return;
		}
		final CollectReturnObject collect = collectList.get(position);
		new AlertDialog.Builder(this)
				.setMessage(String.format(getString(R.string.lists_remove_collect), collect.getName()))
				.setPositiveButton(getString(R.string.lists_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new RemoveCollectAsyncTask(collect).execute();
					}
				})
				.setNegativeButton(getString(R.string.lists_cancel), null)
				.show();
	}

	private class RemoveCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private CollectReturnObject collect;

		RemoveCollectAsyncTask(CollectReturnObject collect) {
			this.collect = collect;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			IOStatusObject io = new ConnectServerObject().removeCollect(collect.getComplex_id(), collect.getObject_type_id(),
					userObject.getU_type(), userObject.getUser_phone(), userObject.getPw());
			return io == null ? -1 : io.getStatus();
		}

		@Override
		protected void onPostExecute(Integer status) {
			if (isFinishing()) {
				return;
			}
			if (status == IOStatusObject.STATUS_OK) {
				MyApp.getInstance().removeCollectFromCollectList(collect.getObject_type_id(), collect.getComplex_id());
				collectList.remove(collect);
				showList();
			} else {
				Toast.makeText(FavoritiesActivity.this, getString(R.string.lists_load_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

		@Override
		public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lists_item_entry, parent, false);
			return new FavoriteViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final FavoriteViewHolder holder, int position) {
			CollectReturnObject collect = collectList.get(position);
			holder.tv_name.setText(collect.getName());
			holder.tv_desc.setText(getTypeName(collect.getObject_type_id()));
			holder.iv_thumb.setImageResource(R.drawable.icon);
			final String md5 = collect.getThumb_file_md5();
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
			return collectList.size();
		}

		class FavoriteViewHolder extends RecyclerView.ViewHolder {
			ImageView iv_thumb;
			TextView tv_name;
			TextView tv_desc;

			FavoriteViewHolder(View itemView) {
				super(itemView);
				iv_thumb = (ImageView) itemView.findViewById(R.id.lists_iv_thumb);
				tv_name = (TextView) itemView.findViewById(R.id.lists_tv_name);
				tv_desc = (TextView) itemView.findViewById(R.id.lists_tv_desc);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = getLayoutPosition();
						if (position >= 0 && position < collectList.size()) {
							gotoDetail(collectList.get(position));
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

	private String getTypeName(int type) {
		switch (type) {
		case 0:
			return getString(R.string.lists_type_city);
		case 1:
			return getString(R.string.lists_type_country);
		case 2:
			return getString(R.string.lists_type_scene);
		case 3:
			return getString(R.string.lists_type_spot);
		default:
			return "";
		}
	}
}
