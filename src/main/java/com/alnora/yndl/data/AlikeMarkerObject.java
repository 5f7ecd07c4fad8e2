/*
 * Represents one grouped map marker standing for several spots, tagged with type 102. Its icon is
 * a generated group image keyed by the number of spots.
 */
package com.alnora.yndl.data;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.runnable.CreateGroupMarkerRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlikeMarkerObject extends TourDataBase{
	public List<Integer> spotIdList=new ArrayList<Integer>();
	private int alikeId=-1;
	
	public AlikeMarkerObject()
	{
		object_type_id=102;
		classType=102;
	}
	
	@Override
	public int getTourId()
	{		
		// The id is computed lazily starting from -1: spot ids [3, 4] give -1 + 200003 + 200004 =
		// 400006. An empty list keeps -1 and recomputes on each call.
		if (alikeId<0)
		{
			for(int i=0;i<spotIdList.size();i++)
				alikeId+=spotIdList.get(i)+200000;
		}
		return alikeId;
	}
	
	@Override
	public float getMinZoom()
	{
		ITourData itd=MyApp.getInstance().getTourData(getParentType(),getParentId());
		if (itd!=null)
			return itd.getMaxZoom();
		return 0;
	}
	
	public List<Integer> getSpotIdList()
	{
		return spotIdList;
	}
	
	@Override
	public String getIconPath() {
		String strPath=PathTools.getGroupMarkerPath(spotIdList.size(),102);
		if (new File(strPath).exists())
			return strPath;
		// When the group image for this count is not yet on disk, a task is started to build it
		// and the default marker path is returned meanwhile.
		CreateGroupMarkerRunnable.startTask(TourDataTool.getMarkerGroupTypeId(spotIdList.size(),102), strPath, spotIdList.size(),102);
		return DefinitionAdv.getSpotCoodDefPath("exploreMarker");
	}

	@Override
	public String getLabelPath() {
		return "";
	}

	@Override
	public float getMaxZoom() {
		return 22;
	}
}
