/*
 * Routes a press on one list item to an action, using the press-type constant to choose what
 * happens. The pressed ComplexObject is taken from the adapter's current list at the given
 * position. Presses on the whole item, the play control or the source spot go to
 * processOpenActivity. That method opens a spot detail screen built from cached tour data for
 * source-spot presses and ComplexDetailActivity otherwise. Press types not listed in the switch do
 * nothing.
 */
package com.alnora.yndl.total.complex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.total.DetailActivity;

import java.util.List;

public class ComplexItemPressHandler
{
    private static void processZan(ComplexItemAdapter adapter, Context context,
                                   ComplexObject complexObject)
    {
        Toast.makeText(context, "处理赞", Toast.LENGTH_SHORT).show();
    }

    private static void processOpenActivity(Context context, ComplexObject complexObject,
                                            int pressType)
    {
        // Only the source-spot press opens the tour's detail screen. PRESS_ITEM_ALL and
        // PRESS_ITEM_PLAY take the else branch, which forwards pressType unchanged.
        if (pressType == ComplexItemAdapter.PRESS_ITEM_SOURCE_SPOT)
        {
            startSpotDetailActivity(context, complexObject);
        } else
        {
            ComplexDetailActivity.startComplexDetailActivity(context, complexObject, pressType);
        }
    }

    private static void startSpotDetailActivity(Context context, ComplexObject complexObject)
    {
        // The tour data comes from a cache keyed by the object's tour id. If the id has no cached
        // entry, the press opens nothing and gives no feedback.
        ITourData tourData = TourDataTool.getTourDataCacheForId(complexObject.getTourId());
        if(tourData != null)
        {
            Class<?> c = DetailActivity.class;
            // The class is passed through ApplyConfigClass, so the screen actually launched may be
            // a class other than DetailActivity.
            c = ApplyConfigClass.getTrueClassWithConfig(c);
            Intent intent = new Intent(context, c);
            // The keys id, type, name and image carry the tour's fields to the launched screen,
            // which must read them under the same keys.
            Bundle bundle = new Bundle();
            bundle.putInt("id", tourData.getId());
            bundle.putInt("type", tourData.getTourType());
            bundle.putString("name", tourData.getTourName());
            bundle.putString("image", tourData.getThumbName());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    private static void processOpenComments(Context context, ComplexObject complexObject)
    {
        Toast.makeText(context, "ll_comments", Toast.LENGTH_SHORT).show();
    }

    public static void processPress(ComplexItemAdapter adapter, int position, Context context,
                                    int pressType)
    {
        // position indexes the adapter's current list, so a position outside that list makes get
        // throw IndexOutOfBoundsException.
        List<ComplexObject> complexObjectList = adapter.getComplexObjectList();
        ComplexObject complexObject = complexObjectList.get(position);
        switch (pressType)
        {
            case ComplexItemAdapter.PRESS_ITEM_ALL:
            case ComplexItemAdapter.PRESS_ITEM_PLAY:
            case ComplexItemAdapter.PRESS_ITEM_SOURCE_SPOT:
                processOpenActivity(context, complexObject, pressType);
                break;
            case ComplexItemAdapter.PRESS_ITEM_ZAN:
                processZan(adapter, context, complexObject);
                break;
            case ComplexItemAdapter.PRESS_ITEM_COMMENT:
                processOpenComments(context, complexObject);
                break;
        }
    }
}
