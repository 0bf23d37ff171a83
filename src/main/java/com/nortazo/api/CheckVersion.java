/*
 * Decodes the server's version and account check into one object. It holds update flags,
 * collaboration and account status, the user's institute name, three header text lines and an app
 * expiry notice. It also holds an admin flag and lists of Exam and HomeElement entries. Only
 * getters exist, so every value comes from Gson. The two lists start as empty ArrayLists, so
 * absent keys give an empty list, but an explicit JSON null still replaces them with null.
 */
package com.nortazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CheckVersion {

    /**
     * Declared as Integer, so an absent force_update is null and needs a check before unboxing.
     * appUpdate below is a primitive and defaults to false instead.
     */
    @Expose
    @SerializedName("force_update")
    private Integer forceUpdate;

    @Expose
    @SerializedName("app_update")
    private boolean appUpdate;

    @Expose
    @SerializedName("collab_status")
    private String collabStatus;

    @Expose
    @SerializedName("account_status")
    private String accountStatus;

    @SerializedName("inst_name")
    private String instName;

    @SerializedName("text_line_1")
    private String textLine1;

    @SerializedName("text_line_2")
    private String textLine2;

    @SerializedName("text_line_3")
    private String textLine3;

    @SerializedName("date_app_expiry")
    private String appExpiryDate;

    /**
     * The generic title and description keys are read as the expiry notice's heading and text.
     */
    @SerializedName("title")
    private String appExpiryTitle;

    @SerializedName("description")
    private String appExpiryDescription;

    /**
     * Gson binds this through the field and its is_admin key, not through the isAdmin() getter, so
     * renaming the getter does not affect parsing.
     */
    @SerializedName("is_admin")
    private boolean isAdmin;

    @Expose
    @SerializedName("exams")
    private List<Exam> exams = new ArrayList<>();

    @Expose
    @SerializedName("home_elements")
    private List<HomeElement> homeElements = new ArrayList<>();


    public Integer getForceUpdate() {
        return forceUpdate;
    }

    public boolean isAppUpdate() {
        return appUpdate;
    }

    public String getCollabStatus() {
        return collabStatus;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getInstName() {
        return instName;
    }

    public String getTextLine1() {
        return textLine1;
    }

    public String getTextLine2() {
        return textLine2;
    }

    public String getTextLine3() {
        return textLine3;
    }

    public List<Exam> getExams() {
        return exams;
    }

    public List<HomeElement> getHomeElements() {
        return homeElements;
    }

    public String getAppExpiryTitle() {
        return appExpiryTitle;
    }

    public String getAppExpiryDate() {
        return appExpiryDate;
    }

    public String getAppExpiryDescription() {
        return appExpiryDescription;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    @Override
    public String toString() {
        // Several labels rename fields (isAppUpdate, userInstName, examHeaderTitle1 to 3), so log
        // text does not match the JSON keys or the field names.
        return "CheckVersion{" +
                "forceUpdate=" + forceUpdate +
                ", isAppUpdate=" + appUpdate +
                ", collabStatus='" + collabStatus + '\'' +
                ", accountStatus='" + accountStatus + '\'' +
                ", userInstName='" + instName + '\'' +
                ", examHeaderTitle1='" + textLine1 + '\'' +
                ", examHeaderTitle2='" + textLine2 + '\'' +
                ", examHeaderTitle3='" + textLine3 + '\'' +
                ", appExpiryDate='" + appExpiryDate + '\'' +
                ", appExpiryTitle='" + appExpiryTitle + '\'' +
                ", appExpiryDescription='" + appExpiryDescription + '\'' +
                ", isAdmin=" + isAdmin +
                ", exams=" + exams +
                ", homeElements=" + homeElements +
                '}';
    }
}
