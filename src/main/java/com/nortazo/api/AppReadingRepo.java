/*
 * Wraps one sync response. It holds the highest reading sync id the server reports, kept as a
 * string, and the list of AppReading records that Gson builds from reading_arr.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppReadingRepo {
    @SerializedName("max_user_reading_sync_id")
    private String maxReadingSyncId;

    @SerializedName("reading_arr")
    private List<AppReading> appReadingList;

    public String getMaxReadingSyncId() {
        return maxReadingSyncId;
    }

    /**
     * Returns null when reading_arr was absent from the JSON.
     */
    public List<AppReading> getAppReadingList() {
        return appReadingList;
    }

    @Override
    public String toString() {
        return "AppReadingRepo{" +
                "maxReadingSyncId='" + maxReadingSyncId + '\'' +
                ", appReadingList=" + appReadingList +
                '}';
    }
}
