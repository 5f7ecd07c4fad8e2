/*
 * Rate-limits an action: isValid returns true only when more than the given number of milliseconds
 * has passed since it last returned true or since construction, so an immediate first call returns
 * false.
 */
package com.alnora.yndl.happytour.utils;

import java.util.Date;

public class TimerSet {
    Date lastDate;
    int iTimerGap;

    public TimerSet(int iMilliSecond) {
        lastDate = null;
        iTimerGap = 0;

        iTimerGap = iMilliSecond;
        lastDate = new Date();
    }

    public boolean isValid() {
        boolean bValid = true;

        Date date = new Date();
        if (lastDate == null) {
            lastDate = date;
        } else {
            long lTimeDiff = date.getTime() - lastDate.getTime();
            // A difference exactly equal to the gap still counts as too soon; with a gap of 500,
            // the next true needs at least 501 ms.
            if (lTimeDiff > (long) iTimerGap) {
                lastDate = date;
            } else {
                bValid = false;
            }
        }

        return bValid;
    }
}
