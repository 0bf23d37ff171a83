/*
 * Carries a single reading record between JSON and Java. Gson maps each snake_case key onto a
 * field through @SerializedName, and the getters and setters give the rest of the program plain
 * access. No field is checked or defaulted beyond Java's own defaults. Any key missing from the
 * payload therefore leaves null, or 0 for the primitive sequence number. toString lists every
 * field for logging.
 */
package com.nortazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppReading {
    @Expose
    @SerializedName("mob_post_hash")
    private String hash;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("add_date")
    private String addDate;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("subcategory")
    private String subcategory;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Declared as int, so an absent or JSON-null seq_no leaves 0, which cannot be told apart from
     * a real zero.
     */
    @Expose
    @SerializedName("seq_no")
    private int seqNo;

    @SerializedName("status")
    private String status;

    /**
     * Declared as Integer, so an absent is_notify stays null. Callers must check for null before
     * unboxing.
     */
    @SerializedName("is_notify")
    private Integer notify;

    @SerializedName("content")
    private String content;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getNotify() {
        return notify;
    }

    public void setNotify(Integer notify) {
        this.notify = notify;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // The labels differ from the JSON keys (sequenceNo, isNotify), so logged text does not
        // match the payload's key names.
        return "AppReading{" +
                "hash='" + hash + '\'' +
                ", title='" + title + '\'' +
                ", addDate='" + addDate + '\'' +
                ", url='" + url + '\'' +
                ", category='" + category + '\'' +
                ", subcategory='" + subcategory + '\'' +
                ", type='" + type + '\'' +
                ", sequenceNo=" + seqNo +
                ", status='" + status + '\'' +
                ", isNotify=" + notify +
                ", content='" + content + '\'' +
                '}';
    }
}
