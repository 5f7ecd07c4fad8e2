/*
 * Package-private callback interface whose single method receives an int video id.
 */
package com.alnora.yndl.total.user;

interface OnDeletePressed {
	public void onDeletePressed(final int video_id);
}
