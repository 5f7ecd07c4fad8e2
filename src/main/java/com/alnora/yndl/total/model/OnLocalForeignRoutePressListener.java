/*
 * Callbacks for presses on the two route categories, each receiving the pressed view.
 */
package com.alnora.yndl.total.model;

import android.view.View;

public interface OnLocalForeignRoutePressListener
{
	// 国内线路
	void onLocalRoutePress( View view );

	// 国外线路
	void onForeignRoutePress( View view );
}
