package com.alnora.yndl.total.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.total.model.DownloadDataPackageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 线路版（单行本）首页的“全部景点”页：主线路包含的全部景点，点击进入该景点的语音页
 */
public class AllSpotFragment extends MyFragment {

	private RecyclerView rv_all_spot;
	private TextView tv_empty;
	private List<ITourData> spotList = new ArrayList<ITourData>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lists_fragment_list, container, false);
		rv_all_spot = (RecyclerView) view.findViewById(R.id.lists_rv);
		tv_empty = (TextView) view.findViewById(R.id.lists_tv_empty);
		rv_all_spot.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
		rv_all_spot.setAdapter(new AllSpotAdapter());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadSpotList();
	}

	private void loadSpotList() {
		spotList.clear();
		ITourData main = MyApp.getInstance().getMainTourData("AllSpotFragment");
		if (main instanceof RouteDataObject) {
			spotList.addAll(TourDataTool.getUniArray(((RouteDataObject) main).getAllITourData()));
		} else {
			MyApp.saveLogAbsolute("AllSpotFragment main is not a route", "UncaughtExceptionHandler.txt");
		}
		Log.e("AllSpotFragment", "spot num = " + spotList.size());
		rv_all_spot.getAdapter().notifyDataSetChanged();
		tv_empty.setVisibility(spotList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void gotoSpot(ITourData spot) {
		if (getActivity() == null || spot == null) {
			return;
		}
		int id = spot.getId();
		int type = spot.getTourType();
		ITourData complete = spot;
		if (spot instanceof SubObject) {
			complete = TourDataTool.getCompleteTourDataForId(id, type);
		}
		if (type == 3 && (complete == null || complete.getComplexNum() == 0)) {
			// 单个景点：直接进入景点语音页
			List<Object> objects = new ArrayList<Object>();
			objects.add(TourDataTool.getDownloadDataPackageObjectNoCityName(complete != null ? complete : spot));
			MyApp.startSpotTrueVoiceActivity(getActivity(), objects, 0);
		} else {
			int styleType = (type == 2 || type == 3) ? 2 : 1;
			MyApp.startCityTrueVoiceActivity_with_input(getActivity(), styleType, id, type, spot.getTourName(), false);
		}
	}

	private class AllSpotAdapter extends RecyclerView.Adapter<AllSpotAdapter.SpotViewHolder> {

		@Override
		public SpotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lists_item_entry, parent, false);
			return new SpotViewHolder(view);
		}

		@Override
		public void onBindViewHolder(SpotViewHolder holder, int position) {
			ITourData spot = spotList.get(position);
			holder.tv_name.setText(spot.getTourName());
			String brief = spot.getTtsBrief();
			holder.tv_desc.setText(brief == null ? "" : brief);
			holder.iv_thumb.setImageResource(R.drawable.icon);
			String thumbPath = spot.getThumbPath();
			if (thumbPath != null && new File(thumbPath).isFile()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				Bitmap bmp = BitmapFactory.decodeFile(thumbPath, options);
				if (bmp != null) {
					holder.iv_thumb.setImageBitmap(bmp);
				}
			}
		}

		@Override
		public int getItemCount() {
			return spotList.size();
		}

		class SpotViewHolder extends RecyclerView.ViewHolder {
			ImageView iv_thumb;
			TextView tv_name;
			TextView tv_desc;

			SpotViewHolder(View itemView) {
				super(itemView);
				iv_thumb = (ImageView) itemView.findViewById(R.id.lists_iv_thumb);
				tv_name = (TextView) itemView.findViewById(R.id.lists_tv_name);
				tv_desc = (TextView) itemView.findViewById(R.id.lists_tv_desc);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = getLayoutPosition();
						if (position >= 0 && position < spotList.size()) {
							gotoSpot(spotList.get(position));
						}
					}
				});
			}
		}
	}
}
