package com.alnora.yndl.spotrectification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.BaseFragmentActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.download.FileUtil;

import java.util.List;

/**
 * An explore spot (a spot found by users, shown in the scene's "explore" list): its picture, name,
 * distance and description. Extras: id (tour id of the spot), position (its place in the list),
 * and from the map's explore popup also target_id / object_type_id (the scene holding the list).
 */
public class SpotExploreActivity extends BaseFragmentActivity {

    private ImageView iv_spot;
    private TextView tv_spot_name, tv_spot_distance, tv_spot_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_spot_explore);
        iv_spot = (ImageView) findViewById(R.id.iv_spot);
        tv_spot_name = (TextView) findViewById(R.id.tv_spot_name);
        tv_spot_distance = (TextView) findViewById(R.id.tv_spot_distance);
        tv_spot_desc = (TextView) findViewById(R.id.tv_spot_desc);

        int tourId = getIntent().getIntExtra("id", -1);
        int position = getIntent().getIntExtra("position", -1);
        int targetId = getIntent().getIntExtra("target_id", -1);
        int objectTypeId = getIntent().getIntExtra("object_type_id", -1);

        ITourData td = findSpot(tourId, position, targetId, objectTypeId);
        if (td == null) {
            tv_spot_name.setText(R.string.txt_explore_spot_not_found);
            return;
        }
        showSpot(td);
    }

    private ITourData findSpot(int tourId, int position, int targetId, int objectTypeId) {
        ITourData td = TourDataTool.getTourDataCacheForId(tourId);
        if (td == null) {
            td = TourDataTool.getCompleteTourDataForId(tourId);
        }
        if (td != null || targetId < 0) {
            return td;
        }
        ITourData parent = TourDataTool.getCompleteTourDataForId(targetId, objectTypeId);
        if (parent instanceof SceneObject) {
            List<SpotPlace> list = ((SceneObject) parent).getAllExploreSpotList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getTourId() == tourId) {
                    return list.get(i);
                }
            }
            if (position >= 0 && position < list.size()) {
                return list.get(position);
            }
        }
        return null;
    }

    private void showSpot(ITourData td) {
        setTitle(td.getTourName());
        tv_spot_name.setText(td.getTourName());
        int distance = td.getToSelfDistance();
        if (distance > 0) {
            if (distance < 1000) {
                tv_spot_distance.setText(getString(R.string.txt_explore_distance_m, distance));
            } else {
                tv_spot_distance.setText(getString(R.string.txt_explore_distance_km, distance / 1000f));
            }
        }
        String desc = td.getDesc();
        if (desc != null) {
            tv_spot_desc.setText(desc);
        }
        String thumb = td.getThumbPath();
        if (thumb != null && FileUtil.fileExist(thumb)) {
            Bitmap bm = BitmapFactory.decodeFile(thumb);
            if (bm != null) {
                iv_spot.setImageBitmap(bm);
            }
        }
    }
}
