/*
 * Holds one parsed serial code with its used flag, status label, and expiry as both display text
 * and epoch milliseconds.
 */
package com.alnora.yndl.pay.object;

public class SerialNumberObject implements Comparable<SerialNumberObject>{
    public String serialNumber = "";
    public boolean isUsed = false;
    public String strStatusLabel = "";
    public String strExpDate = "";
    public long lExpDate = 0;

    @Override
    public int compareTo(SerialNumberObject another) {
        if (isUsed) {
            return 1;
        } else if (another.isUsed) {
            return -1;
        }
        return 0;
    }
}
