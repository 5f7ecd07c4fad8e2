/*
 * Holds one download entry and derives its overall state from two optional parts, data and audio,
 * each with its own status code. The isDownloadData and isDownloadAudio flags decide which
 * statuses count: each method looks at both parts when both are included, at only the included one
 * otherwise, and an entry with neither part is neither paused nor finished.
 */
package com.alnora.yndl.total.download;

import android.util.Log;

public class DownloadDataBaseObject {

    public int tour_id;
    public String tour_name;
    public int tour_type;
    public int sort_id;
    public long download_time;
    // 0: finished, 1: downloading, 2: paused
    public int dataDownloadStatus;
    public int audioDownloadStatus;
    public long dataDownloadLength;
    public long audioDownloadLength;
    public boolean isDownloadData = false;
    public boolean isDownloadAudio = false;

    public boolean isPause() {
        boolean pause;
        if (isDownloadData && isDownloadAudio) {
            pause = dataDownloadStatus == 2 ||
                    audioDownloadStatus == 2;
        } else if (isDownloadData) {
            pause = dataDownloadStatus == 2;
        } else if (isDownloadAudio) {
            pause = audioDownloadStatus == 2;
        } else {
            pause = false;
        }

        return pause;
    }

    public void setPause() {

        if (isDownloadData && isDownloadAudio) {
            // With both parts included, both are forced to 2 together, so a mixed pair such as 1
            // and 2 ends as 2 and 2.
            if (dataDownloadStatus != 2 ||
                    audioDownloadStatus != 2) {
                dataDownloadStatus = 2;
                audioDownloadStatus = 2;
            }
        } else if (isDownloadData) {
            dataDownloadStatus = 2;
        } else if (isDownloadAudio) {
            audioDownloadStatus = 2;
        }
        Log.e("dltrace", "query" + isDownloadData + "," + isDownloadAudio + "," + audioDownloadStatus + "," + dataDownloadStatus);
    }

    /**
     * With both parts included they become 1 only if at least one is 2, so a finished pair 0 and 0
     * stays finished; a single included part is set to 1 unconditionally.
     */
    public void setRusume() {
        if (isDownloadData && isDownloadAudio) {
            if (dataDownloadStatus == 2 ||
                    audioDownloadStatus == 2) {
                dataDownloadStatus = 1;
                audioDownloadStatus = 1;
            }
        } else if (isDownloadData) {
            dataDownloadStatus = 1;
        } else if (isDownloadAudio) {
            audioDownloadStatus = 1;
        }
    }

    /**
     * True only when every included part has status 0; for example both included with data 0 and
     * audio 1 gives false.
     */
    public boolean isDownload() {
        Log.e("dltrace", "isDownloadAudio:" + isDownloadAudio + "" + audioDownloadStatus + "," + "isDownloadData:" + isDownloadData + "" + dataDownloadStatus);
        boolean query = false;
        if (isDownloadAudio && isDownloadData) {
            query = dataDownloadStatus == 0 && audioDownloadStatus == 0;
        } else if (isDownloadAudio) {
            query = audioDownloadStatus == 0;
        } else if (isDownloadData) {
            query = dataDownloadStatus == 0;
        }
        Log.e("dltrace", "query:" + query);
        return query;
    }
}
