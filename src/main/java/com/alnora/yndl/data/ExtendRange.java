/*
 * Describes an area as a set of rectangles, parsed from text, and tests whether a coordinate lies
 * in any of them. An empty set makes isValid false, and a null coordinate is never inside.
 */
package com.alnora.yndl.data;

import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：扩展范围，由多个矩形区域组成
 */

public class ExtendRange {
    // 范围矩形列表
    List<Rectangle> rectList=new ArrayList<>();

    public boolean isValid(){
        return  rectList.size()>0;
    }

    public  boolean inScene(GeoCoordinate coord){
        boolean res=false;
        if (coord==null)
            return  res;
        for (int i=0;i<rectList.size();i++){
            if (Rectangle.InRectangle(rectList.get(i),coord))
                return  true;
        }
        return  res;
    }
    // 解析
    public void  parseString(String str){
           // The list is cleared first, so an empty string leaves the range empty (invalid).
           rectList.clear();
        if (str.length()<1)
            return;
        String[] array=str.split(";");
        for (int i=0;i<array.length;i++){
            String[] _array=array[i].split(",");
            // Format is "minLat,minLng,maxLat,maxLng" entries separated by ";". Entries with fewer
            // than four parts, or with any value equal to 0, are skipped. For example
            // "1,2,3,4;5,6" yields one rectangle.
            if (_array.length>=4){
                double minLat=DataLoad.getDoubleVal(_array[0]);
                double minLng=DataLoad.getDoubleVal(_array[1]);
                double maxLat=DataLoad.getDoubleVal(_array[2]);
                double maxLng=DataLoad.getDoubleVal(_array[3]);
                if (minLat!=0 && minLng!=0 && maxLat!=0 && maxLng!=0){
                    Rectangle rect=new Rectangle(minLat,minLng,maxLat,maxLng);
                    rectList.add(rect);
                }
            }
        }
    }
}
