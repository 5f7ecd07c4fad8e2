/*
 * Binds one scene into a single list row showing its title, a shortened note, ticket and tips
 * sections, a grid of up to six top spots and a grid of up to six explore spots. getCount reports
 * one row only when a scene was given, so getView runs only with a non-null scene. It inflates the
 * row once, caches the child views in a ViewHolder kept as the view's tag, and on every call
 * rebinds texts, visibility and click listeners. Each tap builds an Intent with extras and starts
 * another activity. The explore grid's listener reads the trueExploreSpots field, which each bind
 * replaces.
 */
package com.alnora.yndl.spotview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alnora.yndl.DetailSpotTestActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.newmainactivity.SpotAdapter;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.spotrectification.SpotExploreActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubSceneAdapter extends BaseAdapter
{
	private SceneObject sceneObject;
	private Context context;
	public SubSceneAdapter(Context context, SceneObject sceneObject)
	{
		this.sceneObject = sceneObject;
		this.context = context;
	}
	@Override
	public int getCount() {
		// At most one row: zero when no scene was given, so getView is never asked to bind a null
		// scene through this count.
		return sceneObject == null ? 0 : 1;
	}
	@Override
	public Object getItem(int position) {
		return sceneObject == null ? null : sceneObject;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// Only a new row is inflated and searched for its children; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscene, null);
			viewHolder.tv_brieftitle = (TextView) convertView.findViewById(R.id.tv_brieftitle);
			viewHolder.tv_general_situation = (TextView) convertView.findViewById(R.id.tv_general_situation);
			viewHolder.ll_general_situation = (LinearLayout) convertView.findViewById(R.id.ll_general_situation);
			viewHolder.ll_ticket_bussiness = (LinearLayout) convertView.findViewById(R.id.ll_ticket_bussiness);
			viewHolder.tv_ticket_business = (TextView) convertView.findViewById(R.id.tv_ticket_business);
			viewHolder.ll_tips = (LinearLayout) convertView.findViewById(R.id.ll_tips);
			viewHolder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
			viewHolder.gv_spots = (GridView)convertView.findViewById(R.id.gv_spots);
			viewHolder.btn_allspots = (Button)convertView.findViewById(R.id.btn_allspots);
			viewHolder.ll_topspots = (LinearLayout)convertView.findViewById(R.id.ll_topspots);
			viewHolder.ll_explore = (LinearLayout)convertView.findViewById(R.id.ll_explore);
			viewHolder.gv_explore = (GridView)convertView.findViewById(R.id.gv_explore);
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolder)convertView.getTag();
		final String scene_name = sceneObject.getScene_name();
		viewHolder.tv_brieftitle.setText(scene_name);
		final String general_situation_string = sceneObject.getScene_note();
		// A note longer than 97 characters is cut to its first 97 plus "...", so at most 100
		// characters show; a 150-character note shows characters 0 to 96 and the ellipsis.
		if(general_situation_string.length() > 97)
			viewHolder.tv_general_situation.setText(general_situation_string.substring(0,97)+"...");
		else
			viewHolder.tv_general_situation.setText(general_situation_string);
		// The tap passes the scene name and the full, uncut note to DetailInfoActivity under
		// "title" and "content".
		viewHolder.ll_general_situation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(parent.getContext(), DetailInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", scene_name);
				bundle.putString("content",general_situation_string);
				intent.putExtras(bundle);
				parent.getContext().startActivity(intent);
			}
		});
		final String ticket_business = sceneObject.getScene_ticket();
		// A blank or whitespace-only ticket string hides the section and clears its text and
		// listener, so a recycled row keeps no earlier scene's content or tap target.
		if(ticket_business.trim().length() == 0)
		{
			viewHolder.ll_ticket_bussiness.setVisibility(View.GONE);
			viewHolder.tv_ticket_business.setText(null);
			viewHolder.ll_ticket_bussiness.setOnClickListener(null);
		}
		else
		{
			viewHolder.ll_ticket_bussiness.setVisibility(View.VISIBLE);
			// Same 97-character cut as the note; the tap below opens the full ticket text.
			if(ticket_business.length() > 97)
				viewHolder.tv_ticket_business.setText(ticket_business.substring(0,97)+"...");
			else
				viewHolder.tv_ticket_business.setText(ticket_business);
			viewHolder.ll_ticket_bussiness.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(parent.getContext(), DetailInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", scene_name);
					bundle.putString("content",ticket_business);
					intent.putExtras(bundle);
					parent.getContext().startActivity(intent);
				}
			});
		}
		final String tips = sceneObject.getScene_tips();
		// Tips follow the same hide-or-show pattern as the ticket section.
		if(tips.trim().length() == 0)
		{
			viewHolder.ll_tips.setVisibility(View.GONE);
			viewHolder.tv_tips.setText(null);
			viewHolder.ll_tips.setOnClickListener(null);
		}
		else
		{
			viewHolder.ll_tips.setVisibility(View.VISIBLE);
			if(tips.length() > 97)
				viewHolder.tv_tips.setText(tips.substring(0,97)+"...");
			else
				viewHolder.tv_tips.setText(tips);
			viewHolder.ll_tips.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(parent.getContext(), DetailInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", scene_name);
					bundle.putString("content",tips);
					intent.putExtras(bundle);
					parent.getContext().startActivity(intent);
				}
			});
		}
		// Asks the scene for up to six highlighted entries; with none the whole top-spots block is
		// hidden.
		final List<ITourData> topSoPlaces = sceneObject.getGoodTourData(6);
		if(topSoPlaces.size() == 0)
			viewHolder.ll_topspots.setVisibility(View.GONE);
		else
		{
			viewHolder.ll_topspots.setVisibility(View.VISIBLE);
			SpotAdapter spotAdapter = new SpotAdapter(topSoPlaces,null);
			viewHolder.gv_spots.setAdapter(spotAdapter);
			// The grid's height is set so all its rows show at once.
			setSize(viewHolder.gv_spots, topSoPlaces.size());
			viewHolder.gv_spots.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id)
				{
					ITourData spotPlace = topSoPlaces.get(position);
					if (spotPlace != null)
					{
						// Entries can be sub-scenes or spots; a sub-scene opens SubSceneActivity
						// with its id under "sub_scene_id".
						if(spotPlace instanceof  SceneObject)
						{
							// This local shadows the adapter's field only inside this branch; the
							// spot branch below reads the adapter's scene.
							SceneObject sceneObject = (SceneObject)spotPlace;
							int sub_scene_id = sceneObject.getScene_id();
							Bundle bundle = new Bundle();
							bundle.putInt("sub_scene_id", sub_scene_id);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(parent.getContext(), SubSceneActivity.class);
							parent.getContext().startActivity(intent);
						}
						else if(spotPlace instanceof SpotPlace)
						{
							// Searches this scene's spot list (up to 1000 entries) for the tapped
							// spot's tour id; the loop keeps the last match, and if none matches
							// nothing opens.
							int truePosition = -1;
							List<SpotPlace> p = GlobalParam.getInstance().getSpotPlaces(1000,TourDataTool.getTourDataId(2, SubSceneAdapter.this.sceneObject.getScene_id()));
							for(int i=0;i<p.size();i++) {
								SpotPlace checkPlace = p.get(i);
								if(spotPlace.getTourId() ==  checkPlace.getTourId())
									truePosition = i;
							}
							if(truePosition != -1)
							{
								// DetailSpotTestActivity gets the found index as "listposi", with
								// spinner index 0 and both flags false.
								Bundle bundle = new Bundle();
								bundle.putInt("spinnerindex", 0);
								bundle.putInt("listposi", truePosition);
								bundle.putInt("scene_id", sceneObject.getScene_id());
								bundle.putBoolean("forguid", false);
								bundle.putBoolean("forsearch", false);
								Intent localIntent = new Intent(parent.getContext(),
										DetailSpotTestActivity.class);
								localIntent.putExtras(bundle);
								parent.getContext().startActivity(localIntent);
							}
						}
					}
				}
			});
		}
		// Only the first six explore spots are shown: nine spots give the first six, four give all
		// four.
		List<SpotPlace> exploreSpots = sceneObject.getAllExploreSpotList();
		final int exploreSpotsCount = exploreSpots.size();
		if(exploreSpotsCount > 0)
		{
			viewHolder.ll_explore.setVisibility(View.VISIBLE);
			// The click listener below reads this field at tap time, so it holds the list from the
			// latest bind.
			trueExploreSpots = new ArrayList<>();
			if(exploreSpotsCount > 6)
			{
				for(int i=0;i<6;i++)
					trueExploreSpots.add(exploreSpots.get(i));
			}
			else
				trueExploreSpots.addAll(exploreSpots);
			SpotAdapter exploreSpotAdapter = new SpotAdapter(trueExploreSpots,null);
			viewHolder.gv_explore.setAdapter(exploreSpotAdapter);
			setSize(viewHolder.gv_explore,trueExploreSpots.size());
			viewHolder.gv_explore.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent,View view,int position,long id)
				{
					// The position indexes the shortened list, which is the same list the grid's
					// adapter shows.
					ITourData spotPlace = trueExploreSpots.get(position);
					Intent intent = new Intent();
					intent.setClass(context, SpotExploreActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("id", spotPlace.getTourId());
					context.startActivity(intent);
				}
			});
		}
		else
			viewHolder.ll_explore.setVisibility(View.GONE);
		// Bound on every call, whichever sections are shown, and opens SpotActivityV3 for this
		// scene's id.
		viewHolder.btn_allspots.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(parent.getContext(), SpotActivityV3.class);
				Bundle bundle = new Bundle();
				bundle.putInt("scene_id",sceneObject.getScene_id());
				intent.putExtras(bundle);
				parent.getContext().startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the row's child views so a recycled row needs no further lookups.
	 */
	public class ViewHolder
	{
		public TextView tv_brieftitle,tv_general_situation,tv_ticket_business,tv_tips;
		public LinearLayout ll_general_situation,ll_ticket_bussiness,ll_tips;
		public GridView gv_spots;
		public Button btn_allspots;
		public LinearLayout ll_topspots,ll_explore;
		public GridView gv_explore;
	}
	/**
	 * Sets an explicit height of rows times 122dp for a three-column grid, with rows rounded up;
	 * five items give 2 remainder so 1 + 1 = 2 rows, 244dp. Nothing changes when the grid or its
	 * adapter is null, so the adapter must be set first, as getView does.
	 */
	private void setSize(GridView gv_spots,int count)
	{
		if(gv_spots != null)
		{
			ListAdapter listAdapter = gv_spots.getAdapter();
			if(listAdapter != null)
			{
				int row = 0;
				int oneItemHeight = Dp2Px(gv_spots.getContext(),122);
				int colNum = 3;
				row = (count % colNum > 0 ? 1 : 0) + count  / colNum;
				int height = row * oneItemHeight;
				ViewGroup.LayoutParams params = gv_spots.getLayoutParams();
				params.height = height;
				gv_spots.setLayoutParams(params);
			}
		}
	}
	private int Dp2Px(Context context, float dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before the int cast to round to nearest: 122dp at density 2.0 gives 244.5,
		// stored as 244.
		return (int) (dp * scale + 0.5f);
	}
	/**
	 * Explore spots from the latest getView call; read by the explore grid's click listener.
	 */
	private List<ITourData> trueExploreSpots;
	/**
	 * Sorts ascending by score and then reverses, giving highest score first; the given list
	 * itself is reordered and returned.
	 */
	private List<SpotPlace> getTopSpotPlaces(List<SpotPlace> spotPlaces)
	{
			Collections.sort(spotPlaces, new Comparator<SpotPlace>()
			{
				public int compare(SpotPlace lhs, SpotPlace rhs)
				{
					Double lSource =lhs.getScore();
					Double rSource =rhs.getScore();
					return lSource.compareTo(rSource);
				}
			});
		Collections.reverse(spotPlaces);
		return spotPlaces;
	}
}
