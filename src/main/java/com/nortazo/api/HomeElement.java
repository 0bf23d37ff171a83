/*
 * Carries one element read from JSON by Gson: an id, a status, two title strings and a sequence
 * number. The setters and getters copy values with no checks.
 */
package com.nortazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeElement {

   @SerializedName("home_element_id")
   @Expose
   private Integer homeElementId;
   @SerializedName("status")
   @Expose
   private Integer status;
   @SerializedName("title_1")
   @Expose
   private String title1;
   @SerializedName("title_2")
   @Expose
   private String title2;
   /**
    * A boxed Integer that is null when seq_no is absent, so ordering elements by it must handle
    * null before unboxing.
    */
   @SerializedName("seq_no")
   @Expose
   private Integer seqNo;


   public void setHomeElementId(Integer homeElementId) {
      this.homeElementId = homeElementId;
   }

   public void setStatus(Integer status) {
      this.status = status;
   }

   public String getTitle1() {
      return title1;
   }

   public void setTitle1(String title1) {
      this.title1 = title1;
   }

   public String getTitle2() {
      return title2;
   }

   public void setTitle2(String title2) {
      this.title2 = title2;
   }

   public Integer getSeqNo() {
      return seqNo;
   }

   public void setSeqNo(Integer seqNo) {
      this.seqNo = seqNo;
   }

   public Integer getHomeElementId() {
      return homeElementId;
   }

   public Integer getStatus() {
      return status;
   }

   /**
    * Both titles are quoted in the output and the numbers are not; a null field prints as null.
    */
   @Override
   public String toString() {
      return "HomeElement{" +
              "homeElementId=" + homeElementId +
              ", status=" + status +
              ", title1='" + title1 + '\'' +
              ", title2='" + title2 + '\'' +
              ", seqNo=" + seqNo +
              '}';
   }
}
