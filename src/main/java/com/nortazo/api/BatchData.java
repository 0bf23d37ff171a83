/*
 * Read-only batch descriptor decoded by Gson from batch_id, batch_name and batch_inst_id. There
 * are no setters.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

public class BatchData {

    @SerializedName("batch_id")
    private String batchId;

    @SerializedName("batch_name")
    private String batchName;

    /**
     * Shown only through toString; no getter returns it.
     */
    @SerializedName("batch_inst_id")
    private String instId;

    public String getBatchId() {
        return batchId;
    }

    public String getBatchName() {
        return batchName;
    }

    @Override
    public String toString() {
        return "BatchData{" +
                "batchId='" + batchId + '\'' +
                ", batchName='" + batchName + '\'' +
                ", instId='" + instId + '\'' +
                '}';
    }

}
