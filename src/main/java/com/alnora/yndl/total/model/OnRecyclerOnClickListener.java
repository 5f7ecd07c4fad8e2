/*
 * Click callback that takes the item position and any extra objects as varargs.
 */
package com.alnora.yndl.total.model;

public interface OnRecyclerOnClickListener
{
	void onRecyclerOnClick( int position, Object... parentView);
}
