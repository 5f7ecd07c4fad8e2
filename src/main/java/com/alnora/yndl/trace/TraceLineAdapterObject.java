/*
 * Pairs a TraceLine with an integer adapter type, meant to be one of the ADAPTER_TYPE_* constants,
 * so a list adapter can decide how to draw each entry. The no-argument constructor leaves the line
 * null and the type 0, which matches none of the constants.
 */
package com.alnora.yndl.trace;

public class TraceLineAdapterObject {
    public static final int ADAPTER_TYPE_TITLE = 99;
    public static final int ADAPTER_TYPE_TITLE_2 = 100;
    public static final int ADAPTER_TYPE_EMPTY = 101;
    public static final int ADAPTER_TYPE_LOCAL_DATA = 102;
    public static final int ADAPTER_TYPE_NETWORK_DATA = 103;

    private TraceLine traceLine = null;
    private int adapterType = 0;

    public TraceLineAdapterObject() {

    }

    public TraceLineAdapterObject(TraceLine traceLine, int adapterType) {
        this.traceLine = traceLine;
        this.adapterType = adapterType;
    }

    public TraceLine getTraceLine() {
        return traceLine;
    }

    public void setTraceLine(TraceLine traceLine) {
        this.traceLine = traceLine;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }
}
