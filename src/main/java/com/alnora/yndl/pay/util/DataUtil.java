/*
 * Turns a comma-separated string of serial records into SerialNumberObject entries, taking each
 * expiry as a start date plus a day count and marking expired entries as used. A second helper
 * shifts a date by whole days. getCodes reads a string resource and writes logs through the MyApp
 * instance, so that instance must exist first.
 */
package com.alnora.yndl.pay.util;

import android.content.Context;
import android.content.res.Resources;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.pay.object.SerialNumberObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataUtil {
    public List<SerialNumberObject> getCodes(String strCodes) {

        Context currContext = MyApp.getInstance().getApplicationContext();
        Resources res = currContext.getResources();

        String strTimeNolimit = res.getString(R.string.txt_nolimit_time);
        MyApp.saveLog("strCodes=" + strCodes, "getCodes.log");
        List<SerialNumberObject> lstCodes = new ArrayList<>();
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
        // A record is skipped unless it has exactly five underscore-separated fields, so an empty
        // input gives an empty list.
        String[] codes = strCodes.split(",");
        for (int i = 0; i < codes.length; i++) {
            // serial_used_validDays_startDate_endDate
            String[] detail = codes[i].split("_");
            if (detail.length == 5) {
                SerialNumberObject cData = new SerialNumberObject();
                cData.serialNumber = detail[0];
                // Any '0' character means unused, so "0" and "10" give false while "1" gives true.
                cData.isUsed = !detail[1].contains("0");
                int valid_days = DataLoad.getIntVal(detail[2]);
                try {
                    Date dNow = df.parse(detail[3]);
                    Date dEnd = df.parse(detail[4]);
                    long lNowTime = dNow.getTime();
                    // The 24L makes the product long so it cannot overflow int: 30 days is
                    // 2,592,000,000 ms, already beyond int's range.
                    long lvalidTime = valid_days * 24L * 60 * 60 * 1000;
                    cData.lExpDate = lNowTime + lvalidTime;
                    Date dcDate = new Date(cData.lExpDate);
                    // Above 10000 days the no-limit resource text is shown instead of a date,
                    // though lExpDate still holds the computed time.
                    if(valid_days > 10000)
                    {
                        cData.strExpDate = strTimeNolimit;
                    }
                    else
                    {
                        cData.strExpDate = df.format(dcDate);
                    }

                    // A fifth-field date later than the computed expiry labels the code expired
                    // and forces it to used, taking precedence over the used label.
                    if (dEnd.getTime() > cData.lExpDate) {
                        cData.strStatusLabel = "已过期";
                        cData.isUsed = true;
                    } else if (cData.isUsed) {
                        cData.strStatusLabel = "已使用";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                MyApp.saveLog("cData.isUsed=" + cData.isUsed, "getCodes.log");
                MyApp.saveLog("cData.strExpDate=" + cData.strExpDate, "getCodes.log");
                MyApp.saveLog("cData.serialNumber=" + cData.serialNumber, "getCodes.log");
                MyApp.saveLog("cData.strStatusLabel=" + cData.strStatusLabel, "getCodes.log");
                lstCodes.add(cData);
            }
        }
        return lstCodes;
    }

    /**
     * Moves the date by num days (backward when negative) and returns yyyy-MM-dd, unlike the
     * MM-dd-yyyy that getCodes parses; the lenient Calendar rolls day 30 plus 5 into the next
     * month.
     */
    public static String getSpecifiedDayAfter(Date specifiedDay, int num) {
        Calendar c = Calendar.getInstance();
        c.setTime(specifiedDay);

        int day = c.get(c.DATE);
        c.set(c.DATE, day + num);

        String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return dayBefore;
    }
}
