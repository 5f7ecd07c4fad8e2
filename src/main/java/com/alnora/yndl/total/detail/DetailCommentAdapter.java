/*
 * Shows at most the first three comments of the list, using getDataSetCount so that a null list
 * counts as zero.
 */
package com.alnora.yndl.total.detail;

import android.app.Activity;

import com.alnora.yndl.total.model.CommentObject;

import java.util.List;

public class DetailCommentAdapter extends CommentAdapter {

    public DetailCommentAdapter(Activity activity, List<CommentObject> commentObjectList) {
        super(activity, commentObjectList);
    }

    @Override
    public int getItemCount() {
        int count = super.getDataSetCount();
        // For example, 7 comments give 3 rows and 2 comments give 2.
        if (count > 3) {
            return 3;
        } else {
            return count;
        }
    }
}
