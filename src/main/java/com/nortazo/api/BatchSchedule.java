/*
 * One scheduled session, decoded by Gson into raw strings for faculty, date, time and subject. It
 * carries the same batch_id key as BatchData, so the two lists in BatchResponse can be matched on
 * it.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

public class BatchSchedule {

    @SerializedName("batch_id")
    private String batchId;

    @SerializedName("faculty_name")
    private String facultyName;

    @SerializedName("batch_date")
    private String batchDate;

    /**
     * Date and time stay unparsed strings, and nothing here formats or orders them. Any comparison
     * is up to the caller.
     */
    @SerializedName("batch_time")
    private String batchTime;

    @SerializedName("subject")
    private String subject;



    public String getBatchId() {
        return batchId;
    }
    public String getFacultyName() {
        return facultyName;
    }

    public String getBatchDate() {
        return batchDate;
    }

    public String getBatchTime() {
        return batchTime;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String toString() {
        // Prints with the BatchDetails label, the same one BatchResponse uses, so the two can look
        // alike in logs.
        return "BatchDetails{" +
                "batchId='" + batchId + '\'' +
                ", facultyName='" + facultyName + '\'' +
                ", batchDate='" + batchDate + '\'' +
                ", batchTime='" + batchTime + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }
}
