/*
 * Holds one comment record that Gson decodes from JSON. Each key, such as comment_id or
 * comment_upvote_count, maps onto the field named in its @SerializedName. Gson builds the object
 * through the implicit no-argument constructor and fills fields by reflection, so any key missing
 * from the JSON leaves its field null. The getters and setters read and replace values without
 * checks, and toString prints them for logging.
 */
package com.nortazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comment {

    @SerializedName("comment_id")
    @Expose
    private String commentId;
    @SerializedName("lname")
    @Expose
    private String lastName;
    /**
     * The upvote count arrives as a String, so arithmetic needs a parse first. For example,
     * Integer.parseInt("12") gives 12, while a null or non-numeric value makes it throw.
     */
    @SerializedName("comment_upvote_count")
    @Expose
    private String commentUpvoteCount;
    @SerializedName("commentUpvoteFlag")
    @Expose
    private Integer commentUpvoteFlag;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("server_date")
    @Expose
    private String serverDate;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("fname")
    @Expose
    private String firstName;
    @SerializedName("user_image")
    @Expose
    private String userImage;
    /**
     * Boxed like commentUpvoteFlag, so it stays null, not 0, when spam_count is absent.
     */
    @SerializedName("spam_count")
    @Expose
    private Integer spamCount;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCommentUpvoteCount() {
        return commentUpvoteCount;
    }

    public void setCommentUpvoteCount(String commentUpvoteCount) {
        this.commentUpvoteCount = commentUpvoteCount;
    }

    public Integer getCommentUpvoteFlag() {
        return commentUpvoteFlag;
    }

    public void setCommentUpvoteFlag(Integer commentUpvoteFlag) {
        this.commentUpvoteFlag = commentUpvoteFlag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    /**
     * The labels lname and fname follow the JSON key names instead of the field names. Every
     * string value except date and userImage is wrapped in single quotes, and a null prints as the
     * word null.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "commentId='" + commentId + '\'' +
                ", lname='" + lastName + '\'' +
                ", commentUpvoteCount='" + commentUpvoteCount + '\'' +
                ", commentUpvoteFlag=" + commentUpvoteFlag +
                ", userId='" + userId + '\'' +
                ", serverDate='" + serverDate + '\'' +
                ", date=" + date +
                ", comment='" + comment + '\'' +
                ", fname='" + firstName + '\'' +
                ", userImage=" + userImage +
                ", spamCount=" + spamCount +
                '}';
    }
}
