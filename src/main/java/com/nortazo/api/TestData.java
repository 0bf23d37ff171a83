/*
 * Carries one test from the List<TestData> that syncTestList returns. Gson maps each snake_case
 * JSON key onto a field, and the getters and setters let the app read and change the values after
 * parsing. total_ques, total_time and recharge_amount arrive as Strings that callers must parse
 * themselves. exam_id, test_status, is_attempted, test_sequence_no and is_notify are boxed
 * Integers, so an absent key leaves them null and they need a null check before unboxing.
 */
package com.nortazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Mapping of API response attributes with object
public class TestData {

    /**
     * test_hash is the value getOtsTestQuestions, submitOtsResult and fetchOtsResult send back to
     * the server under the same key name.
     */
    @Expose
    @SerializedName("test_hash") private String testHash;
    @Expose
    @SerializedName("exam_id") private Integer examId ;
    @Expose
    @SerializedName("test_name") private String testName ;
    /**
     * total_ques is a String, and fetchOtsResult takes tot_ques as a String too, so the value can
     * be passed on without conversion.
     */
    @Expose
    @SerializedName("total_ques") private String totalQues ;
    @Expose
    @SerializedName("total_time") private String totalTime ;
    @Expose
    @SerializedName("test_desc") private String testDesc ;
    @Expose
    @SerializedName("recharge_amount") private String rechargeAmount ;
    @Expose
    @SerializedName("test_status") private Integer testStatus ;
    @Expose
    @SerializedName("facebook_post_id") private String facebookPostId ;
    @Expose
    @SerializedName("is_attempted") private Integer isAttempted;
    @Expose
    @SerializedName("test_sequence_no") private Integer sequenceNo ;
    @SerializedName("is_notify") private Integer isNotify;

    public String getTestHash() {
        return testHash;
    }

    public void setTestHash(String testHash) {
        this.testHash = testHash;
    }

    public Integer getExamId() {
        return examId;
    }

    public void setExamId(Integer examId) {
        this.examId = examId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTotalQues() {
        return totalQues;
    }

    public void setTotalQues(String totalQues) {
        this.totalQues = totalQues;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getTestDesc() {
        return testDesc;
    }

    public void setTestDesc(String testDesc) {
        this.testDesc = testDesc;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public Integer getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(Integer testStatus) {
        this.testStatus = testStatus;
    }

    public String getFacebookPostId() {
        return facebookPostId;
    }

    public void setFacebookPostId(String facebookPostId) {
        this.facebookPostId = facebookPostId;
    }

    public Integer getIsAttempted() {
        return isAttempted;
    }

    public void setIsAttempted(Integer isAttempted) {
        this.isAttempted = isAttempted;
    }

    public Integer getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(Integer sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public Integer getIsNotify() {
        return isNotify;
    }

    public void setIsNotify(Integer isNotify) {
        this.isNotify = isNotify;
    }


    /**
     * Null fields print as the text null, and Strings are wrapped in single quotes while Integers
     * are not, so an empty string shows as '' and stays distinct from a missing value.
     */
    @Override
    public String toString() {
        return "TestData{" +
                "testHash='" + testHash + '\'' +
                ", examId=" + examId +
                ", testName='" + testName + '\'' +
                ", totalQues='" + totalQues + '\'' +
                ", totalTime='" + totalTime + '\'' +
                ", testDesc='" + testDesc + '\'' +
                ", rechargeAmount='" + rechargeAmount + '\'' +
                ", testStatus=" + testStatus +
                ", facebookPostId='" + facebookPostId + '\'' +
                ", isAttempted=" + isAttempted +
                ", sequenceNo=" + sequenceNo +
                ", isNotify=" + isNotify +
                '}';
    }
}
