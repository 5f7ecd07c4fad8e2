/*
 * Callback that receives the position of a clicked item.
 */
package com.alnora.yndl.animal;

public interface OnItemClickListener {
    void onclick(int pos);
}
