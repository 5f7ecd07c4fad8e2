/*
 * Keeps one shared store of two spot lists, loaded lazily from a serialized file and written back
 * on request. getInstance reads the saved object under a class lock, or creates an empty store if
 * reading fails or returns null. Callers append entries with the add methods and fetch the newest
 * entry through the no-argument getters. They must call SaveObjectData to persist changes.
 */
package com.alnora.yndl.getmore;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.trace.SerializabelUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class SpotTmp implements Serializable {

    private static final long serialVersionUID = -5046074879811603913L;

    private static SpotTmp instance;

    private static final String cfgName = "morespot";
    public ArrayList<MoreSpot> pointList = new ArrayList<MoreSpot>();
    public ArrayList<MoreSpotOne> spointonelist = new ArrayList<MoreSpotOne>();



    public static SpotTmp getInstance() {

        synchronized (SpotTmp.class) {
            if (instance == null) {
                // Any read or cast failure is swallowed, so the empty instance created below is
                // used instead.
                try {
                    Object obj = SerializabelUtil
                            .ReadObject(DefinitionAdv.AUDIOTOUR_PATH, cfgName);
                    if (obj != null)
                        instance = (SpotTmp) obj;
                } catch (Exception ex) {
                }
            }
            if (instance == null)
                instance = new SpotTmp();
        }
        return instance;
    }

    public int getCurrentIndex() {
        System.out.println("pointList:" + pointList);
        // Index of the last entry; an empty list gives -1, which the getters turn into null.
        return pointList.size() -1;
    }
    public int getCurrentIndexone() {
        System.out.println("spointonelist:" + spointonelist);
        return spointonelist.size() -1;
    }

    public MoreSpot addMoreSpot() {
        MoreSpot mMoreSpot = new MoreSpot();
        pointList.add(mMoreSpot);

        return mMoreSpot;
    }
    public MoreSpotOne addMoreSpotOne() {
        MoreSpotOne mMoreSpotOne = new MoreSpotOne();
        spointonelist.add(mMoreSpotOne);

        return mMoreSpotOne;
    }

    public MoreSpot getMoreSpot() {
        // Returns the most recently added spot; for example, a size of 3 gives index 2.
        return getMoreSpot(getCurrentIndex());
    }
    public MoreSpotOne getMoreSpotOne() {
        return getMoreSpotOne(getCurrentIndexone());
    }




    public synchronized void SaveObjectData() {
        try {
            // Exceptions are only printed, so the caller gets no signal that a save failed.
            SerializabelUtil.SaveObject(DefinitionAdv.AUDIOTOUR_PATH, cfgName,
                    this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    } 

    public MoreSpot getMoreSpot(int index) {
        // Negative or out-of-range indexes, including -1, return null instead of throwing.
        if (index >= 0 && index < pointList.size())
            return pointList.get(index);
        return null;
    }
    public MoreSpotOne getMoreSpotOne(int index) {
        if (index >= 0 && index < spointonelist.size())
            return spointonelist.get(index);
        return null;
    }


}
