package com.alnora.yndl;

import com.alnora.yndl.total.DetailActivity;

/**
 * 从导览地图打开的详情页：与 DetailActivity 相同的界面和 extras (id, type, name ...)。
 * 在导览界面中时 DetailActivity 自己隐藏"进入导览"。
 */
public class MapViewDetailActivity extends DetailActivity {
}
