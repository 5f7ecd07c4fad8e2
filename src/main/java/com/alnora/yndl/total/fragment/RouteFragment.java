package com.alnora.yndl.total.fragment;

import android.content.Intent;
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
import com.alnora.yndl.data.Route;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.RouteLine.RouteLineListActivity;
import com.alnora.yndl.total.model.OnLocalForeignRoutePressListener;
import com.alnora.yndl.total.model.RouteObject;
import com.alnora.yndl.total.util.EnterGuiderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的“线路”页。
 * 全球版：国内线路、国外线路两项，进入服务器的线路列表（RouteLineListActivity）；
 * 单行本：主对象自带的游览线路，点击后按该线路进入导览。
 */
public class RouteFragment extends MyFragment implements OnLocalForeignRoutePressListener {

	private RecyclerView rv_route;
	private TextView tv_empty;
	private List<RouteObject> routeObjects = new ArrayList<RouteObject>();
	private boolean bWorldMode = false;
	private EnterGuiderUtil enterGuiderUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lists_fragment_list, container, false);
		rv_route = (RecyclerView) view.findViewById(R.id.lists_rv);
		tv_empty = (TextView) view.findViewById(R.id.lists_tv_empty);
		rv_route.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
		rv_route.setAdapter(new RouteAdapter());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bWorldMode = GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode;
		if (!bWorldMode) {
			loadLocalRoutes();
		}
		rv_route.getAdapter().notifyDataSetChanged();
		tv_empty.setVisibility(!bWorldMode && routeObjects.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (enterGuiderUtil != null) {
			enterGuiderUtil.hideDialog();
		}
	}

	/**
	 * 主对象的线路，转成 RouteObject（线路类型 1，父节点为主对象），导览界面按父节点和线路名找到该线路
	 */
	private void loadLocalRoutes() {
		routeObjects.clear();
		ITourData main = MyApp.getInstance().getMainTourData("RouteFragment");
		if (main == null) {
			MyApp.saveLogAbsolute("RouteFragment main null", "UncaughtExceptionHandler.txt");
			return;
		}
		List<Route> routes = TourDataTool.readRouteFromITourData(main);
		for (int i = 0; i < routes.size(); i++) {
			Route route = routes.get(i);
			int spotCount = route.getTourIdList() == null ? 0 : route.getTourIdList().size();
			RouteObject routeObject = new RouteObject(i, "", route.getName(), "", 0, "", main.getTourName(),
					0, 0, 0, 0, null, main.getThumbName());
			routeObject.setRouteType(1);
			routeObject.setParentId(main.getId());
			routeObject.setParentType(main.getTourType());
			routeObject.setRouteSum(spotCount);
			routeObject.setRoute_desc(String.format(getString(R.string.lists_route_desc), route.getTimer(), spotCount));
			routeObjects.add(routeObject);
		}
		Log.e("RouteFragment", "local route num = " + routeObjects.size());
	}

	private void gotoTourWithRoute(RouteObject routeObject) {
		if (getActivity() == null) {
			return;
		}
		enterGuiderUtil = new EnterGuiderUtil(getActivity(), routeObject.getParentId(), routeObject.getParentType(), routeObject);
		enterGuiderUtil.startEnterGuider(true);
	}

	private void gotoRouteLineList(int place) {
		Intent intent = new Intent(getActivity(), RouteLineListActivity.class);
		intent.putExtra("position", place);
		startActivity(intent);
	}

	@Override
	public void onLocalRoutePress(View view) {
		gotoRouteLineList(0);
	}

	@Override
	public void onForeignRoutePress(View view) {
		gotoRouteLineList(1);
	}

	private class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {

		@Override
		public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lists_item_entry, parent, false);
			return new RouteViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RouteViewHolder holder, int position) {
			holder.iv_thumb.setImageResource(R.drawable.icon);
			if (bWorldMode) {
				holder.tv_name.setText(position == 0 ? R.string.lists_local_route : R.string.lists_foreign_route);
				holder.tv_desc.setText("");
			} else {
				RouteObject routeObject = routeObjects.get(position);
				holder.tv_name.setText(routeObject.getName());
				holder.tv_desc.setText(routeObject.getRoute_desc());
			}
		}

		@Override
		public int getItemCount() {
			return bWorldMode ? 2 : routeObjects.size();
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
						if (position < 0) {
							return;
						}
						if (bWorldMode) {
							if (position == 0) {
								onLocalRoutePress(v);
							} else {
								onForeignRoutePress(v);
							}
						} else if (position < routeObjects.size()) {
							gotoTourWithRoute(routeObjects.get(position));
						}
					}
				});
			}
		}
	}
}
