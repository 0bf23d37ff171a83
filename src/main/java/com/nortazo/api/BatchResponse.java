/*
 * Top-level batch response. It pairs the list of BatchData entries with the BatchSchedule entries
 * under batch_detail, plus an integer flag, all filled by Gson.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BatchResponse {

    @SerializedName("batch_data")
    private List<BatchData> batchList;

    @SerializedName("batch_detail")
    private List<BatchSchedule> batchDetailList;

    /**
     * An absent flag decodes as 0.
     */
    @SerializedName("flag")
    private int flag;

    public List<BatchData> getBatchList() {
        return batchList;
    }

    public List<BatchSchedule> getBatchDetailList() {
        return batchDetailList;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public String toString() {
        // The label reads BatchDetails rather than BatchResponse, which matters when searching
        // logs.
        return "BatchDetails{" +
                "batchList=" + batchList +
                ", batchDetailList=" + batchDetailList +
                ", flag=" + flag +
                '}';
    }
}
