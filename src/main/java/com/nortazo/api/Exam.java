/*
 * Describes one exam entry parsed by Gson, with an id, name, tag, ordering number, status and two
 * title lines; the accessors only copy values in and out.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

public class Exam {

   @SerializedName("exam_id")
   private Integer examId;

   @SerializedName("exam_name")
   private String examName;

   @SerializedName("tag")
   private String tag;

   /**
    * Boxed Integer that stays null when sequence_no is absent, so comparing two exams by it after
    * unboxing would throw NullPointerException.
    */
   @SerializedName("sequence_no")
   private Integer sequenceNo;

   @SerializedName("status")
   private Integer status;

   @SerializedName("exam_title_1")
   private String examTitle1;

   @SerializedName("exam_title_2")
   private String examTitle2;

   private String date;

   public Integer getExamId() {
      return examId;
   }

   public void setExamId(Integer examId) {
      this.examId = examId;
   }

   public String getExamName() {
      return examName;
   }

   public void setExamName(String examName) {
      this.examName = examName;
   }

   public String getTag() {
      return tag;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public Integer getSequenceNo() {
      return sequenceNo;
   }

   public void setSequenceNo(Integer sequenceNo) {
      this.sequenceNo = sequenceNo;
   }

   public Integer getStatus() {
      return status;
   }

   public void setStatus(Integer status) {
      this.status = status;
   }

   public String getExamTitle1() {
      return examTitle1;
   }

   public void setExamTitle1(String examTitle1) {
      this.examTitle1 = examTitle1;
   }

   public String getExamTitle2() {
      return examTitle2;
   }

   public void setExamTitle2(String examTitle2) {
      this.examTitle2 = examTitle2;
   }

   @Override
   public String toString() {
      return "Exam{" +
              "examId=" + examId +
              ", examName='" + examName + '\'' +
              ", tag='" + tag + '\'' +
              ", sequenceNo=" + sequenceNo +
              ", status=" + status +
              ", examTitle1='" + examTitle1 + '\'' +
              ", examTitle2='" + examTitle2 + '\'' +
              ", date='" + date + '\'' +
              '}';
   }
}
