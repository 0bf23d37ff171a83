/*
 * Holds one entry of the list_app_data reply: Gson fills title, sub_title and url from the
 * matching JSON keys, leaving a field null when its key is absent, and the class offers only
 * getters.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

public class StudyZoneData {

    @SerializedName("title") private String title ;
    @SerializedName("sub_title") private String subTitle ;
    @SerializedName("url") private String url ;


    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getUrl() {
        return url;
    }


    @Override
    public String toString() {
        return "StudyZoneData{" +
                "title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
