/*
 * Represents one comment in a career discussion, decoded by Gson from snake_case keys. Each record
 * carries the commenting user's id, a separate post_user_id, and the author's first and last name,
 * type and image, so all of it arrives in one object. Every field has a getter and a setter except
 * deleteStatus, which only deserialisation can fill. Any key missing from the JSON leaves its
 * field null.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

public class CareerComment {

    @SerializedName("comment_id")
    private String commentId;

    @SerializedName("fname")
    private String fname;

    @SerializedName("lname")
    private String lname;

    @SerializedName("user_type")
    private String userType;

    @SerializedName("user_image")
    private String userImage;

    /**
     * Kept separately from user_id below. Nothing in this class compares the two ids.
     */
    @SerializedName("post_user_id")
    private String postUserId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("comment")
    private String comment;

    /**
     * date and server_date are both raw strings. Nothing here parses them or decides which one to
     * trust.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("server_date")
    private String serverDate;

    @SerializedName("comment_type")
    private String commentType;

    /**
     * commentKey, commentType and ceTag are opaque strings with no checks on their values.
     */
    @SerializedName("comment_key")
    private String commentKey;

    @SerializedName("ce_tag")
    private String ceTag;

    /**
     * Declared as Integer with a getter but no setter. Only Gson, which sets fields by reflection,
     * can give it a value, and an absent key leaves null, so unboxing needs a null check.
     */
    @SerializedName("delete_status")
    private Integer deleteStatus;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getPostUserId() {
        return postUserId;
    }

    public void setPostUserId(String postUserId) {
        this.postUserId = postUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCommentKey() {
        return commentKey;
    }

    public void setCommentKey(String commentKey) {
        this.commentKey = commentKey;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public Integer getDeleteStatus() {
        return deleteStatus;
    }

    public String getCeTag() {
        return ceTag;
    }

    public void setCeTag(String ceTag) {
        this.ceTag = ceTag;
    }

    @Override
    public String toString() {
        // Prints serverdate and commentTag as labels for the fields serverDate and ceTag. Search
        // logs by those labels, not by the field names.
        return "CareerComment{" +
                "commentId='" + commentId + '\'' +
                ", fname='" + fname + '\'' +
                ", lname='" + lname + '\'' +
                ", userType='" + userType + '\'' +
                ", userImage='" + userImage + '\'' +
                ", postUserId='" + postUserId + '\'' +
                ", userId='" + userId + '\'' +
                ", comment='" + comment + '\'' +
                ", date='" + date + '\'' +
                ", serverdate='" + serverDate + '\'' +
                ", commentType='" + commentType + '\'' +
                ", commentKey='" + commentKey + '\'' +
                ", commentTag='" + ceTag + '\'' +
                ", deleteStatus=" + deleteStatus +
                '}';
    }
}
