package com.alnora.yndl.total;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.total.detail.CityInfoActivity;
import com.alnora.yndl.total.detail.CommentActivity;
import com.alnora.yndl.total.detail.DetailCommentAdapter;
import com.alnora.yndl.total.detail.GetCommentAsyncTask;
import com.alnora.yndl.total.detail.ITourDataInfoAdapter;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.total.fragment.PictureFragment;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.CommentObject;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.util.EnterGuiderUtil;
import com.alnora.yndl.util.GuideManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 城市/景区/景点/国家的详情页：图片、名称、介绍、攻略/图片/怎么去，
 * 进入导览、听讲解、下载数据包，以及最新的几条评论。
 * extras: id, type, name, image (图片 md5 或网址)
 */
public class DetailActivity extends MyActivity implements View.OnClickListener, ITourDataInfoAdapter.OnInfoClick {
	private static final int REQUEST_COMMENT = 1;
	private static final int SHOW_COMMENT_NUM = 3;

	private int id = -1, type = -1;
	private String name, image;
	private ITourData tourData;

	private ImageView iv_image;
	private TextView tv_name, tv_been, tv_desc, tv_no_comment, tv_more_comment;
	private RecyclerView rv_info, rv_comment;
	private Button btn_guide, btn_audio, btn_download, btn_retry;
	private View sv_content;
	private ProgressBar progressBar;
	private ViewPager vp_picture;

	private List<CommentObject> comments;
	private DetailCommentAdapter commentAdapter;
	private EnterGuiderUtil enterGuiderUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getInt("id", -1);
			type = bundle.getInt("type", -1);
			name = bundle.getString("name");
			image = bundle.getString("image");
		}
		if (id == -1 || type == -1) {
			finish();
			return;
		}
		initView();
		loadTourData();
		loadComments();
	}

	private void initView() {
		setContentView(R.layout.activity_detail);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(name != null ? name : "");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		sv_content = findViewById(R.id.sv_content);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btn_retry = (Button) findViewById(R.id.btn_retry);
		btn_retry.setOnClickListener(this);

		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(name);
		tv_been = (TextView) findViewById(R.id.tv_been);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		rv_info = (RecyclerView) findViewById(R.id.rv_info);
		rv_info.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

		btn_guide = (Button) findViewById(R.id.btn_guide);
		btn_guide.setOnClickListener(this);
		btn_audio = (Button) findViewById(R.id.btn_audio);
		btn_audio.setOnClickListener(this);
		btn_download = (Button) findViewById(R.id.btn_download);
		btn_download.setOnClickListener(this);

		tv_more_comment = (TextView) findViewById(R.id.tv_more_comment);
		tv_more_comment.setOnClickListener(this);
		tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
		rv_comment = (RecyclerView) findViewById(R.id.rv_comment);
		rv_comment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		rv_comment.setNestedScrollingEnabled(false);
		comments = new ArrayList<>();
		commentAdapter = new DetailCommentAdapter(this, comments);
		rv_comment.setAdapter(commentAdapter);

		vp_picture = (ViewPager) findViewById(R.id.vp_picture);
		vp_picture.setVisibility(View.GONE);

		loadImage(image);
	}

	/**
	 * 本地有数据直接显示，否则下载该对象的数据包后显示
	 */
	private void loadTourData() {
		progressBar.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.GONE);
		sv_content.setVisibility(View.GONE);
		TourDataTool.loadCompleteTourDataForId(id, type, new TourDataTool.onTourDataLoadListener() {
			@Override
			public void Success(ITourData data) {
				if (isFinishing()) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				showTourData(data);
			}

			@Override
			public void Failure() {
				if (isFinishing()) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				btn_retry.setVisibility(View.VISIBLE);
				if (MyApp.checkNetworkStatus() == 0) {
					Toast.makeText(DetailActivity.this, getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DetailActivity.this, getString(R.string.detail_load_failed), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void showTourData(ITourData data) {
		tourData = data;
		sv_content.setVisibility(View.VISIBLE);
		if (name == null || name.isEmpty()) {
			name = data.getTourName();
			getSupportActionBar().setTitle(name);
		}
		tv_name.setText(data.getTourName());
		tv_desc.setText(data.getDesc());
		// 传入的不是图片 md5 或网址时用对象自己的缩略图
		if (image == null || (image.length() != 32 && !image.startsWith("http://"))) {
			image = data.getThumbName();
			loadImage(image);
		}
		tv_been.setVisibility(MyApp.getInstance().checkIsWOQUGUO(type, id) ? View.VISIBLE : View.GONE);

		new ITourDataInfoAdapter(data, rv_info, this);

		// 已在导览界面中（从地图进入）时不再显示进入导览
		btn_guide.setVisibility(GuideManager.getInstance().getIsEnterGuideUI() ? View.GONE : View.VISIBLE);
		btn_audio.setVisibility(View.VISIBLE);
		ITourData downloadData = TourDataTool.getDownloadObject(id, type);
		if (downloadData != null && DownloadService.isThisItemDownload(downloadData.getId(), downloadData.getTourType(),
				TourDataTool.getDataType(downloadData.getTourType())) != DownloadService.STATUS_DONE) {
			btn_download.setVisibility(View.VISIBLE);
		} else {
			btn_download.setVisibility(View.GONE);
		}
	}

	private void loadImage(final String md5) {
		if (md5 == null || md5.isEmpty()) {
			return;
		}
		iv_image.setTag(md5);
		MyApp.getInstance().loadMidImageUnlimted(md5, iv_image, new OnImageDownloadedReturn() {
			@Override
			public void onSuccess(final Bitmap bitmap, Object tag, ImageView imageView, boolean isGif) {
				if (bitmap == null) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (md5.equals(iv_image.getTag())) {
							iv_image.setImageBitmap(bitmap);
						}
					}
				});
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * 取第一页评论，显示最新的几条（第一页的第一个元素不是评论）
	 */
	private void loadComments() {
		new GetCommentAsyncTask(id, type, 1, new ServerConnectionReturn() {
			@Override
			public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
				List<CommentObject> list = new ArrayList<>();
				// 没有评论时服务器回的不是数组
				if (ioStatusObject != null && ioStatusObject.getStatus() == IOStatusObject.STATUS_OK && ioStatusObject.getRaw() != null
						&& ioStatusObject.getRaw().trim().startsWith("[")) {
					try {
						JSONArray jsonArray = new JSONArray(ioStatusObject.getRaw());
						JSONArray commentArray = new JSONArray();
						for (int i = 1; i < jsonArray.length(); i++) {
							commentArray.put(jsonArray.get(i));
						}
						list.addAll(DecodeJSONObject.decodeCommentObject(commentArray));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Collections.sort(list, new Comparator<CommentObject>() {
					@Override
					public int compare(CommentObject o1, CommentObject o2) {
						return Integer.valueOf(o2.getComment_id()).compareTo(o1.getComment_id());
					}
				});
				comments.clear();
				for (int i = 0; i < list.size() && i < SHOW_COMMENT_NUM; i++) {
					comments.add(list.get(i));
				}
				commentAdapter.notifyDataSetChanged();
				tv_no_comment.setVisibility(comments.size() > 0 ? View.GONE : View.VISIBLE);
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_retry:
				loadTourData();
				break;
			case R.id.btn_guide:
				enterGuiderUtil = new EnterGuiderUtil(this, id, type, -1);
				enterGuiderUtil.startEnterGuider(false);
				break;
			case R.id.btn_audio:
				MyApp.startCityTrueVoiceActivity_ITourData(this, tourData, false);
				break;
			case R.id.btn_download:
				MyApp.startDownloadProcess(this, TourDataTool.getDownloadObject(id, type));
				break;
			case R.id.tv_more_comment:
				gotoCommentActivity();
				break;
		}
	}

	private void gotoCommentActivity() {
		Intent intent = new Intent(this, CommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putInt("type", type);
		bundle.putString("name", name);
		bundle.putString("image", image);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_COMMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
			loadComments();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (enterGuiderUtil != null) {
			enterGuiderUtil.hideDialog();
		}
	}

	// ---------------------------------------------------------------- ITourDataInfoAdapter.OnInfoClick

	/**
	 * 怎么去：交给地图应用显示该地点
	 */
	@Override
	public void navi(View view) {
		if (tourData == null) {
			return;
		}
		double lat = tourData.getTourLat();
		double lng = tourData.getTourLng();
		if (lat == 999 || lng == 999) {
			Toast.makeText(this, getString(R.string.detail_no_location), Toast.LENGTH_SHORT).show();
			return;
		}
		Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")");
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.detail_no_navi_app), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 攻略
	 */
	@Override
	public void info() {
		Intent intent = new Intent(this, CityInfoActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		intent.putExtra("title", name);
		startActivity(intent);
	}

	/**
	 * 图片：全屏逐张查看，点图片关闭
	 */
	@Override
	public void image() {
		if (tourData == null || tourData.getImageList() == null || tourData.getImageList().isEmpty()) {
			return;
		}
		final List<String> images = new ArrayList<>(tourData.getImageList());
		vp_picture.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				PictureFragment fragment = new PictureFragment(images.get(position));
				fragment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hidePictures();
					}
				});
				return fragment;
			}

			@Override
			public int getCount() {
				return images.size();
			}
		});
		vp_picture.setVisibility(View.VISIBLE);
	}

	private boolean hidePictures() {
		if (vp_picture != null && vp_picture.getVisibility() == View.VISIBLE) {
			vp_picture.setVisibility(View.GONE);
			vp_picture.setAdapter(null);
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!hidePictures()) {
			super.onBackPressed();
		}
	}
}
