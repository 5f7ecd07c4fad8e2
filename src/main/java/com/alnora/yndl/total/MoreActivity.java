package com.alnora.yndl.total;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.imagedownloader.ImageDownloaderClass;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.ModelCityObject;
import com.alnora.yndl.total.model.ThemePlayObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 首页"更多"列表：
 * data=2 当月推荐城市 (tour/rm_month_city)，data=3 主题玩法 (tour/rm_subject_list)，
 * data=7 某主题的城市 (tour/rm_subject_city，extras title, id = 主题类型)。
 * 点城市进入详情页，点主题进入该主题的城市列表。
 */
public class MoreActivity extends MyActivity {
	public static final int DATA_MONTH_CITY = 2;
	public static final int DATA_THEME = 3;
	public static final int DATA_THEME_CITY = 7;

	private int data = -1;
	private int themeId = -1;
	private int month;
	private int nowPage = 0;
	private boolean noMore = false;

	private List<Object> items;
	private MoreAdapter adapter;
	private MyRecyclerView rv;
	private ProgressBar progressBar;
	private TextView tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		data = intent.getIntExtra("data", -1);
		themeId = intent.getIntExtra("id", -1);
		String title = intent.getStringExtra("title");
		if (data != DATA_MONTH_CITY && data != DATA_THEME && data != DATA_THEME_CITY) {
			finish();
			return;
		}
		month = MyApp.getInstance().getMonth();
		if (title == null) {
			if (data == DATA_MONTH_CITY) {
				if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode) {
					title = getString(R.string.recommend_city);
				} else {
					title = String.format(getString(R.string.season_play), month);
				}
			} else {
				title = getString(R.string.more_theme_title);
			}
		}

		setContentView(R.layout.activity_more_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_empty.setVisibility(View.GONE);
		rv = (MyRecyclerView) findViewById(R.id.rv);
		rv.setLayoutManager(new GridLayoutManager(this, 3));
		items = new ArrayList<>();
		adapter = new MoreAdapter();
		rv.setAdapter(adapter);
		rv.setLoadMoreListener(new MyRecyclerView.onLoadMoreListener() {
			@Override
			public void loadMore() {
				if (!noMore) {
					loadPage();
				}
			}
		});

		progressBar.setVisibility(View.VISIBLE);
		loadPage();
	}

	private void loadPage() {
		new GetMoreAsyncTask(nowPage + 1).execute();
	}

	private void onPageLoaded(IOStatusObject ioStatusObject) {
		if (isFinishing()) {
			return;
		}
		progressBar.setVisibility(View.GONE);
		if (ioStatusObject != null && ioStatusObject.getStatus() == IOStatusObject.STATUS_OK) {
			List<?> list = null;
			try {
				JSONArray array = new JSONArray(ioStatusObject.getRaw());
				if (data == DATA_THEME) {
					list = DecodeJSONObject.decodeThemePlayObejct(array);
				} else {
					list = DecodeJSONObject.decodeCityObject(array);
				}
			} catch (JSONException e) {
				// 不是数组：没有更多数据
			}
			if (list != null && list.size() > 0) {
				nowPage++;
				int position = items.size();
				items.addAll(list);
				adapter.notifyItemRangeInserted(position, list.size());
			} else {
				noMore = true;
			}
			// 主题列表只有一页
			if (data == DATA_THEME) {
				noMore = true;
			}
		} else if (MyApp.checkNetworkStatus() == 0) {
			Toast.makeText(this, getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.more_load_failed), Toast.LENGTH_SHORT).show();
		}
		tv_empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		rv.loadFinish(null);
	}

	private void onItemClick(Object object) {
		if (object instanceof ModelCityObject) {
			ModelCityObject city = (ModelCityObject) object;
			Intent intent = new Intent(this, ApplyConfigClass.getTrueClassWithConfig(DetailActivity.class));
			Bundle bundle = new Bundle();
			bundle.putInt("id", city.getCity_id());
			bundle.putInt("type", 0);
			bundle.putString("name", city.getName());
			bundle.putInt("image_type", ImageDownloaderClass.mid);
			bundle.putString("image", city.getThumb_file_md5());
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (object instanceof ThemePlayObject) {
			ThemePlayObject theme = (ThemePlayObject) object;
			Intent intent = new Intent(this, MoreActivity.class);
			intent.putExtra("data", DATA_THEME_CITY);
			intent.putExtra("title", theme.name);
			intent.putExtra("id", theme.type);
			startActivity(intent);
		}
	}

	private class GetMoreAsyncTask extends AsyncTask<Void, Integer, IOStatusObject> {
		private int page;

		GetMoreAsyncTask(int page) {
			this.page = page;
		}

		@Override
		protected IOStatusObject doInBackground(Void... params) {
			ConnectServerObject connectServerObject = new ConnectServerObject();
			if (data == DATA_MONTH_CITY) {
				return connectServerObject.getRecommendMonthCitys(page, month);
			} else if (data == DATA_THEME) {
				return connectServerObject.getIndexRecommendThemes();
			} else {
				return connectServerObject.getRecommendCityUseThemeID(themeId, page);
			}
		}

		@Override
		protected void onPostExecute(IOStatusObject ioStatusObject) {
			onPageLoaded(ioStatusObject);
		}
	}

	private class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.MoreViewHolder> {

		@Override
		public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_more_item, parent, false);
			return new MoreViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final MoreViewHolder holder, int position) {
			Object object = items.get(position);
			String md5 = null;
			if (object instanceof ModelCityObject) {
				ModelCityObject city = (ModelCityObject) object;
				holder.tv_name.setText(city.getName());
				md5 = city.getThumb_file_md5();
			} else if (object instanceof ThemePlayObject) {
				ThemePlayObject theme = (ThemePlayObject) object;
				holder.tv_name.setText(theme.name);
				md5 = theme.thumb_file_md5;
			}
			holder.iv_image.setImageBitmap(ImageDownLoader.getDefaultBitmap());
			holder.iv_image.setTag(md5);
			if (md5 == null) {
				return;
			}
			final String imageMd5 = md5;
			MyApp.getInstance().loadMidImageUnlimted(imageMd5, holder.iv_image, new OnImageDownloadedReturn() {
				@Override
				public void onSuccess(final Bitmap bitmap, Object tag, ImageView imageView, boolean isGif) {
					if (bitmap == null) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (imageMd5.equals(holder.iv_image.getTag())) {
								holder.iv_image.setImageBitmap(bitmap);
							}
						}
					});
				}

				@Override
				public void onFailed() {
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		class MoreViewHolder extends RecyclerView.ViewHolder {
			ImageView iv_image;
			TextView tv_name;

			MoreViewHolder(View itemView) {
				super(itemView);
				iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = getAdapterPosition();
						if (position != RecyclerView.NO_POSITION) {
							onItemClick(items.get(position));
						}
					}
				});
			}
		}
	}
}
