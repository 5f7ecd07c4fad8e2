/*
 * Holds a status code plus the constructor's varargs values, kept in order as a list; passing no
 * values gives an empty list.
 */
package com.alnora.yndl.total.fragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivityDataReturn {

    public static int STATUS_OK = 0;
    public static int STATUS_FAIL = 1;
    /**
     * The -1 default is always replaced by the status passed to the constructor.
     */
    private int status = -1;

    List<Object> lists;

    public MainActivityDataReturn(int status, Object... objects){
        this.status = status;

        lists = new ArrayList<Object>();
        for(Object object: objects){
            lists.add(object);
        }
    }

    public List<Object> getLists() {
        return lists;
    }

    public int getStatus() {
        return status;
    }
}
