package com.alnora.yndl;

/**
 * 移动地图取坐标的页面：就是 MoveToGetGps（读 lastlat, lasting, onlypoi，返回 1041/1051 和新坐标）
 */
public class MoveToGetGps_SdkMap extends MoveToGetGps {
}
